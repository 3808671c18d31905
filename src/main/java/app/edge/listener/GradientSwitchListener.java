/*
 * Checked-change listener that forwards the new checked state of its button to
 * SettingsStore.setVerbose, ignoring the button that raised the event.
 */
package app.edge.listener;

import android.widget.CompoundButton;

import app.settings.SettingsStore;

public final class GradientSwitchListener implements CompoundButton.OnCheckedChangeListener {
    public final SettingsStore settings;

    public GradientSwitchListener(SettingsStore settings) {
        this.settings = settings;
    }

    @Override
    public final void onCheckedChanged(CompoundButton compoundButton, boolean z) {
        settings.setVerbose(z);
    }
}
