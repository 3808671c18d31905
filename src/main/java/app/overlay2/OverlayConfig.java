/*
 * Builds the SharedPreferences key strings for one overlay, named by a side and an orientation,
 * and exposes them through the OverlayKeys getters. Each key joins the side's value, an
 * underscore, the orientation's lowercase value and a fixed suffix; with Orientation.PORTRAIT, for
 * example, the alpha key ends in "_portrait_alpha". Every key is computed once in the constructor
 * and stored in a final field, so an instance never changes after it is built.
 */
package app.overlay2;

import app.overlay.orientation.Orientation;
import com.example.app.overlay.side.Side;

/**
 * Preference keys of one overlay, built from its {@link Side} and {@link Orientation}.
 */
public final class OverlayConfig implements OverlayKeys {
    public final Side side;
    public final Orientation orientation;
    public final String enabledKey;
    public final String avoidSystemUiKey;
    public final String widthKey;
    public final String heightKey;
    public final String positionKey;
    public final String keyboardKey;
    public final String showingKey;
    public final String alphaKey;
    public final String redKey;
    public final String greenKey;
    public final String blueKey;
    public final String gradientKey;
    public final String gradientLengthKey;
    public final String avoidableIncludeOrExcludeKey;
    public final String avoidableAppsKey;

    public OverlayConfig(Side side, Orientation orientation) {
        this.side = side;
        this.orientation = orientation;

        // Left and right landscape overlays use enabled, width, height and position keys with a "_2" suffix.
        this.enabledKey = (side == Side.LEFT && orientation == Orientation.LANDSCAPE) || (side == Side.RIGHT && orientation == Orientation.LANDSCAPE) ?
                side.value + '_' + orientation.value + "_enabled_2" :
                side.value + '_' + orientation.value + "_enabled";
        // The suffix rule above covers only the enabled, width, height and position keys; this key
        // and all the others keep their plain suffix for every side and orientation.
        this.avoidSystemUiKey = side.value + '_' + orientation.value + "_avoid_system_ui";
        // The condition reduces to landscape with Side.LEFT or Side.RIGHT; top and bottom
        // landscape and every portrait overlay get the unsuffixed key. For example, Side.TOP with
        // LANDSCAPE gives a width key ending in "_landscape_width".
        this.widthKey = (side == Side.LEFT && orientation == Orientation.LANDSCAPE) || (side == Side.RIGHT && orientation == Orientation.LANDSCAPE) ?
                side.value + '_' + orientation.value + "_width_2" :
                side.value + '_' + orientation.value + "_width";
        this.heightKey = (side == Side.LEFT && orientation == Orientation.LANDSCAPE) || (side == Side.RIGHT && orientation == Orientation.LANDSCAPE) ?
                side.value + '_' + orientation.value + "_height_2" :
                side.value + '_' + orientation.value + "_height";
        // Changing a suffix here makes the getter return a different preference key, so values
        // saved under the old key are no longer found through this config.
        this.positionKey = (side == Side.LEFT && orientation == Orientation.LANDSCAPE) || (side == Side.RIGHT && orientation == Orientation.LANDSCAPE) ?
                side.value + '_' + orientation.value + "_position_2" :
                side.value + '_' + orientation.value + "_position";
        this.keyboardKey = side.value + '_' + orientation.value + "_keyboard";
        this.showingKey = side.value + '_' + orientation.value + "_showing";
        this.alphaKey = side.value + '_' + orientation.value + "_alpha";
        this.redKey = side.value + '_' + orientation.value + "_red";
        this.greenKey = side.value + '_' + orientation.value + "_green";
        this.blueKey = side.value + '_' + orientation.value + "_blue";
        this.gradientKey = side.value + '_' + orientation.value + "_gradient";
        this.gradientLengthKey = side.value + '_' + orientation.value + "_gradient_length";
        // Keys are matched exactly, so this long suffix must not be shortened; if it were, the
        // setting would be looked up under a different name.
        this.avoidableIncludeOrExcludeKey = side.value + '_' + orientation.value + "_avoidable_include_or_exclude_avoidable_apps";
        this.avoidableAppsKey = side.value + '_' + orientation.value + "_avoidable_apps";
    }

    @Override
    public Side getSide() {
        return side;
    }

    @Override
    public Orientation getOrientation() {
        return orientation;
    }

    @Override
    public String getEnabledKey() {
        return enabledKey;
    }

    @Override
    public String getAvoidSystemUiKey() {
        return avoidSystemUiKey;
    }

    @Override
    public String getWidthKey() {
        return widthKey;
    }

    @Override
    public String getHeightKey() {
        return heightKey;
    }

    @Override
    public String getPositionKey() {
        return positionKey;
    }

    @Override
    public String getKeyboardKey() {
        return keyboardKey;
    }

    @Override
    public String getShowingKey() {
        return showingKey;
    }

    @Override
    public String getAlphaKey() {
        return alphaKey;
    }

    @Override
    public String getRedKey() {
        return redKey;
    }

    @Override
    public String getGreenKey() {
        return greenKey;
    }

    @Override
    public String getBlueKey() {
        return blueKey;
    }

    @Override
    public String getGradientKey() {
        return gradientKey;
    }

    @Override
    public String getGradientLengthKey() {
        return gradientLengthKey;
    }

    @Override
    public String getAvoidableIncludeOrExcludeKey() {
        return avoidableIncludeOrExcludeKey;
    }

    @Override
    public String getAvoidableAppsKey() {
        return avoidableAppsKey;
    }

    /**
     * Uses the enum constants' toString rather than their value fields. With Orientation.PORTRAIT
     * this gives "config_", the side's string form and "_PORTRAIT", which differs from the
     * lowercase text used in the keys.
     */
    @Override
    public String toString() {
        return "config_" + side + '_' + orientation;
    }
}
