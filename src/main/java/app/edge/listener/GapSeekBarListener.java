/*
 * Forwards the slider value to setPosition while the user drags, and once more on release.
 */
package app.edge.listener;

import android.widget.SeekBar;

import app.settings.SettingsStore;

/** Live and final updates from the Gap slider. */
public final class GapSeekBarListener implements SeekBar.OnSeekBarChangeListener {
    public final SettingsStore settings;
    public GapSeekBarListener(SettingsStore s) { this.settings = s; }
    @Override public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Changes made from code have fromUser false and are not written back.
        if (fromUser) settings.setPosition(progress);
    }
    @Override public void onStartTrackingTouch(SeekBar seekBar) { }
    @Override public void onStopTrackingTouch(SeekBar seekBar) {
        // Writes the final value even if the drag already sent it.
        settings.setPosition(seekBar.getProgress());
    }
}
