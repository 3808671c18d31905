/*
 * Switch listener that writes the new checked state to setQuickSettings.
 */
package app.edge.listener;

import android.widget.CompoundButton;

import app.overlay.settings.OverlaySettings;

/** Passes a toggle change on to the settings. */
public final class ToggleCheckListener implements CompoundButton.OnCheckedChangeListener {
    public final OverlaySettings shapeSettings;
    public ToggleCheckListener(OverlaySettings s) { this.shapeSettings = s; }
    @Override public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // It fires for user taps and for setChecked calls from code alike, whenever the state
        // changes.
        shapeSettings.setQuickSettings(isChecked);
    }
}
