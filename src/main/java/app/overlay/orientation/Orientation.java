/*
 * Pairs each screen orientation with the lowercase text that OverlayConfig puts into preference
 * keys.
 */
package app.overlay.orientation;

public enum Orientation {
    PORTRAIT("portrait"), LANDSCAPE("landscape");

    public final String value;

    Orientation(String value) {
        this.value = value;
    }
}
