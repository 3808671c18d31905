package app.edge.listener;

import app.settings.SettingsStore;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

/** Turns a percentage of the timeout into an absolute level, rounded up, and stores it. */
public final class PercentChangeHandler extends Lambda<Unit> implements Function1<Integer, Unit> {
    public final SettingsStore settings;
    public PercentChangeHandler(SettingsStore s) { super(1); this.settings = s; }
    @Override public Unit invoke(Integer level) {
        // The float cast avoids integer division; 33% of a timeout of 10 gives 3.3, rounded up to
        // 4.
        float ceil = (float) Math.ceil((float) level / 100 * settings.getTimeout());
        settings.setWidth((int) ceil);
        return Unit.INSTANCE;
    }
}
