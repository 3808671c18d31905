/*
 * Refreshes the four edge overlays in one pass. It first runs the four supplied callbacks in left,
 * right, top, bottom order, then repaints each edge view through applyBackground. Each call gets
 * the side's name and a gradient that starts at that edge. The enabled flag picks portrait values
 * when true and landscape values when false. When the config is in sharing mode, the right edge
 * reuses the left values and the bottom edge reuses the top values.
 */
package app.edge.listener;

import android.graphics.drawable.GradientDrawable;
import android.view.View;

import app.overlay.settings.OverlaySettings;
import app.settings.SettingsStore;

import com.alnevex.edgetouch.EdgeService;

import kotlin.jvm.functions.Function0;

/** Runs the four callbacks, then rebuilds all four edge gradients in one batch. */
public final class GradientUpdater implements Runnable {
    public final Function0 leftUpdate;
    public final Function0 rightUpdate;
    public final Function0 topUpdate;
    public final Function0 bottomUpdate;
    public final EdgeService service;
    /**
     * True selects portrait settings for all four edges; false selects landscape settings.
     */
    public final boolean enabled;
    public GradientUpdater(Function0 lu, Function0 ru, Function0 tu, Function0 bu, EdgeService s, boolean e) {
        this.leftUpdate = lu; this.rightUpdate = ru; this.topUpdate = tu;
        this.bottomUpdate = bu; this.service = s; this.enabled = e;
    }
    @Override public final void run() {
        // The callbacks all run before any background is applied.
        leftUpdate.invoke();
        rightUpdate.invoke();
        topUpdate.invoke();
        bottomUpdate.invoke();
        View leftEdgeView = service.getLeftEdgeView();
        GradientDrawable.Orientation orientation = GradientDrawable.Orientation.LEFT_RIGHT;
        // Each edge reads the config from the service at its own step instead of reusing one
        // fetched earlier.
        OverlaySettings shapeSettings = service.getConfigProvider();
        service.applyBackground(leftEdgeView, "left", 0, orientation,
                enabled ? shapeSettings.getLeftPortrait() : shapeSettings.getLeftLandscape());
        View rightEdgeView = service.getRightEdgeView();
        GradientDrawable.Orientation orientationR = GradientDrawable.Orientation.RIGHT_LEFT;
        OverlaySettings shapeSettings2 = service.getConfigProvider();
        SettingsStore rightColor;
        // For example, with sharing on and enabled false the right edge gets the left landscape
        // values; with sharing off and enabled true it gets getActivePortraitSide.
        if (shapeSettings2.isSharing() && enabled) {
            rightColor = shapeSettings2.getLeftPortrait();
        } else if (shapeSettings2.isSharing() && !enabled) {
            rightColor = shapeSettings2.getLeftLandscape();
        } else if (enabled) {
            rightColor = shapeSettings2.getActivePortraitSide();
        } else {
            rightColor = shapeSettings2.getActiveLandscapeSide();
        }
        service.applyBackground(rightEdgeView, "right", 0, orientationR, rightColor);
        View topEdgeView = service.getTopEdgeView();
        GradientDrawable.Orientation orientationT = GradientDrawable.Orientation.TOP_BOTTOM;
        OverlaySettings shapeSettings3 = service.getConfigProvider();
        service.applyBackground(topEdgeView, "top", 0, orientationT,
                enabled ? shapeSettings3.getTopPortrait() : shapeSettings3.getTopLandscape());
        View bottomEdgeView = service.getBottomEdgeView();
        GradientDrawable.Orientation orientationB = GradientDrawable.Orientation.BOTTOM_TOP;
        OverlaySettings shapeSettings4 = service.getConfigProvider();
        SettingsStore bottomColor;
        // Same choice as for the right edge, with top values in place of left ones.
        if (shapeSettings4.isSharing() && enabled) {
            bottomColor = shapeSettings4.getTopPortrait();
        } else if (shapeSettings4.isSharing() && !enabled) {
            bottomColor = shapeSettings4.getTopLandscape();
        } else if (enabled) {
            bottomColor = shapeSettings4.getActivePortraitVertical();
        } else {
            bottomColor = shapeSettings4.getActiveLandscapeVertical();
        }
        service.applyBackground(bottomEdgeView, "bottom", 0, orientationB, bottomColor);
    }
}
