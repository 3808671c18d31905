/*
 * Checked-change listener that writes the new checked state of its button into
 * SettingsStore.setVisible; which button fired is ignored.
 */
package app.edge.listener;

import android.widget.CompoundButton;

import app.settings.SettingsStore;

public final class ShowSettingsSwitchListener implements CompoundButton.OnCheckedChangeListener {
    public final SettingsStore settings;

    public ShowSettingsSwitchListener(SettingsStore settings) {
        this.settings = settings;
    }

    @Override
    public final void onCheckedChanged(CompoundButton compoundButton, boolean z) {
        settings.setVisible(z);
    }
}
