/*
 * Slider listener that writes the raw progress to setWidth during user drags and again on release.
 */
package app.edge.listener;

import android.widget.SeekBar;

import app.settings.SettingsStore;

/** Live and final level updates. */
public final class PercentSeekBarListener implements SeekBar.OnSeekBarChangeListener {
    public final SettingsStore settings;
    public PercentSeekBarListener(SettingsStore s) { this.settings = s; }
    @Override public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Unlike PercentChangeHandler, nothing is scaled by getTimeout here; the progress is
        // stored as is.
        if (fromUser) settings.setWidth(progress);
    }
    @Override public void onStartTrackingTouch(SeekBar seekBar) { }
    @Override public void onStopTrackingTouch(SeekBar seekBar) {
        settings.setWidth(seekBar.getProgress());
    }
}
