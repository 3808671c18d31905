/*
 * Click listener for the clear button. It calls SettingsStore.reset and then removes every check
 * from the app ListView.
 */
package app.overlay;

import android.view.View;
import android.widget.ListView;

import app.settings.SettingsStore;

public final class ClearChoicesClickListener implements View.OnClickListener {
    public final SettingsStore settings;
    public final ListView list;

    public ClearChoicesClickListener(SettingsStore settings, ListView list) {
        this.settings = settings;
        this.list = list;
    }

    @Override
    public final void onClick(View it) {
        SettingsStore settingsStore = settings;
        ListView listView = list;
        settingsStore.reset();
        // clearChoices only clears the recorded check states; requestLayout follows so the visible
        // rows are laid out again without their checks.
        listView.clearChoices();
        listView.requestLayout();
    }
}
