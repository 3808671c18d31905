package app.orientation;

import android.content.Context;
import android.view.OrientationEventListener;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

/**
 * Reports the device orientation as 1 (portrait) or 0 (landscape) whenever it changes.
 * Angles between those ranges are ignored, and so is upside down unless reverse is allowed.
 */
public final class OrientationListener extends OrientationEventListener {
    public OrientationListener(Context context, int rate, boolean allowReverse,
                               Function1<? super Integer, Unit> callback) {
        super(context, rate);

        this.allowReverse = allowReverse;
        this.callback = (Function1<Integer, Unit>) callback;
        this.lastOrientation = -1;
    }

    @Override
    public void onOrientationChanged(int angle) {
        // ORIENTATION_UNKNOWN is reported when the device is flat.
        if (angle == ORIENTATION_UNKNOWN) {
            return;
        }

        // Stays -1 for angles in the gaps between ranges, such as 24..67. Those readings are
        // dropped, so the last reported value holds until a band is clearly entered.
        int t = -1;

        if ((0 <= angle && angle <= 23) || (337 <= angle && angle <= 360)) {            // upright
            t = 1;
        } else if (159 <= angle && angle <= 202) {                                       // upside down
            if (allowReverse) {
                t = 1;
            }
        } else if ((68 <= angle && angle <= 112) || (248 <= angle && angle <= 292)) {   // sideways
            t = 0;
        }

        if (t == -1) {
            return;
        }

        // Starting lastOrientation at -1 makes the first valid reading always fire.
        if (lastOrientation == t) {
            return;
        }

        lastOrientation = t;

        callback.invoke(lastOrientation);
    }

    public final Function1<Integer, Unit> callback;
    public final boolean allowReverse;
    public int lastOrientation;
}
