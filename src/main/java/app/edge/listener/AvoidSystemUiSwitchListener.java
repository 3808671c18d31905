/*
 * Checked-change listener that copies the new checked state of its button into
 * SettingsStore.setPaused; the button argument itself is not used.
 */
package app.edge.listener;

import android.widget.CompoundButton;

import app.settings.SettingsStore;

public final class AvoidSystemUiSwitchListener implements CompoundButton.OnCheckedChangeListener {
    public final SettingsStore settings;

    public AvoidSystemUiSwitchListener(SettingsStore settings) {
        this.settings = settings;
    }

    @Override
    public final void onCheckedChanged(CompoundButton compoundButton, boolean z) {
        settings.setPaused(z);
    }

}
