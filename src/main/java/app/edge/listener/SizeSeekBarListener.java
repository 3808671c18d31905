/*
 * Slider listener that forwards progress to setHeight while the user drags and again when the
 * touch ends.
 */
package app.edge.listener;

import android.widget.SeekBar;

import app.settings.SettingsStore;

/** Live and final size updates from the Size slider. */
public final class SizeSeekBarListener implements SeekBar.OnSeekBarChangeListener {
    public final SettingsStore settings;
    public SizeSeekBarListener(SettingsStore s) { this.settings = s; }
    @Override public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Progress set from code has fromUser false and is skipped.
        if (fromUser) settings.setHeight(progress);
    }
    @Override public void onStartTrackingTouch(SeekBar seekBar) { }
    @Override public void onStopTrackingTouch(SeekBar seekBar) {
        // On release the final value is stored once more.
        settings.setHeight(seekBar.getProgress());
    }
}
