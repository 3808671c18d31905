/*
 * Kotlin one-argument callback that forwards an integer straight to setPosition, unchanged.
 */
package app.edge.listener;

import app.settings.SettingsStore;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

/** Passes a new gap value to the settings. */
public final class GapChangeHandler extends Lambda<Unit> implements Function1<Integer, Unit> {
    public final SettingsStore settings;
    public GapChangeHandler(SettingsStore s) { super(1); this.settings = s; }
    /**
     * Returns Unit.INSTANCE because Function1 must give Kotlin callers a Unit result.
     */
    @Override public Unit invoke(Integer gap) { settings.setPosition(gap); return Unit.INSTANCE; }
}
