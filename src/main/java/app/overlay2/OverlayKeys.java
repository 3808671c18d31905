/*
 * Describes one overlay by its side and orientation and by the preference key strings under which
 * each of its settings is kept, so that a reader can fetch every value through these getters.
 */
package app.overlay2;

import app.overlay.orientation.Orientation;
import com.example.app.overlay.side.Side;

/**
 * Preference keys of one overlay, as read by PrefsSettings.
 */
public interface OverlayKeys {
    Side getSide();

    Orientation getOrientation();

    String getEnabledKey();

    String getAvoidSystemUiKey();

    String getWidthKey();

    String getHeightKey();

    String getPositionKey();

    String getKeyboardKey();

    String getShowingKey();

    String getAlphaKey();

    String getRedKey();

    String getGreenKey();

    String getBlueKey();

    String getGradientKey();

    String getGradientLengthKey();

    String getAvoidableIncludeOrExcludeKey();

    String getAvoidableAppsKey();
}
