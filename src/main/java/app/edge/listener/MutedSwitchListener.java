package app.edge.listener;

import android.widget.CompoundButton;

import app.settings.SettingsStore;

/**
 * Stores the switch state as the muted flag whenever its checked state changes.
 */
public final class MutedSwitchListener implements CompoundButton.OnCheckedChangeListener {
    public final SettingsStore settings;

    public MutedSwitchListener(SettingsStore settings) {
        this.settings = settings;
    }

    @Override
    public final void onCheckedChanged(CompoundButton compoundButton, boolean z) {
        settings.setMuted(z);
    }
}
