/*
 * Checked-change listener that writes the button's new checked state straight into
 * SettingsStore.setEnabled; buttonView is not consulted, so one instance can serve any toggle.
 */
package app.edge.listener;

import android.widget.CompoundButton;

import app.settings.SettingsStore;

public final class EnableSwitchListener implements CompoundButton.OnCheckedChangeListener {
    public final SettingsStore settings;

    public EnableSwitchListener(SettingsStore settings) {
        this.settings = settings;
    }

    @Override
    public final void onCheckedChanged(
            CompoundButton buttonView, boolean isChecked) {
        settings.setEnabled(isChecked);
    }
}
