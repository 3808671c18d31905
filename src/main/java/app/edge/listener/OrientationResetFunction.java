/*
 * Kotlin one-argument function that takes an orientation value and, only if the activity still
 * requests exactly that orientation, changes the request to 4; otherwise it leaves the request
 * untouched.
 */
package app.edge.listener;

import com.alnevex.edgetouch.EdgeFragment;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

public final class OrientationResetFunction extends Lambda<Unit> implements Function1<Integer, Unit> {
    public final EdgeFragment fragment;

    public OrientationResetFunction(EdgeFragment fragment) {
        super(1);
        this.fragment = fragment;
    }

    @Override
    public Unit invoke(Integer obj) {
        // Unlock the orientation again if it is still the one that was requested
        if (obj.intValue() == fragment.requireActivity().getRequestedOrientation()) {
            // 4 is ActivityInfo.SCREEN_ORIENTATION_SENSOR. Example: invoked with 1 while the
            // activity requests 1, it switches to 4; invoked with 1 while it requests 0, it does
            // nothing.
            fragment.requireActivity().setRequestedOrientation(4);
        }
        return Unit.INSTANCE;
    }
}
