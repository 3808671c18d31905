/*
 * Slider listener that turns progress into a fraction and stores it through setScale during user
 * drags and again on release.
 */
package app.edge.listener;

import android.widget.SeekBar;

import app.settings.SettingsStore;

/** Live and final opacity updates. */
public final class OpacitySeekBarListener implements SeekBar.OnSeekBarChangeListener {
    public final SettingsStore settings;
    public OpacitySeekBarListener(SettingsStore s) { this.settings = s; }
    @Override public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Only user drags are forwarded; for example, progress 40 stores 0.4.
        if (fromUser) settings.setScale(progress / 100f);
    }
    @Override public void onStartTrackingTouch(SeekBar seekBar) { }
    @Override public void onStopTrackingTouch(SeekBar seekBar) {
        settings.setScale(seekBar.getProgress() / 100f);
    }
}
