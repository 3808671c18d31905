/*
 * Checked-change listener that copies the new checked state of whatever button it is attached to
 * into SettingsStore.setKeyboard, ignoring which button fired.
 */
package app.edge.listener;

import android.widget.CompoundButton;

import app.settings.SettingsStore;

public final class AvoidKeyboardSwitchListener implements CompoundButton.OnCheckedChangeListener {
    public final SettingsStore settings;

    public AvoidKeyboardSwitchListener(SettingsStore settings) {
        this.settings = settings;
    }

    @Override
    public final void onCheckedChanged(CompoundButton compoundButton, boolean z) {
        settings.setKeyboard(z);
    }
}
