/*
 * Kotlin one-argument callback that forwards an integer to setHeight unchanged.
 */
package app.edge.listener;

import app.settings.SettingsStore;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

/** Passes a new size value to the settings. */
public final class SizeChangeHandler extends Lambda<Unit> implements Function1<Integer, Unit> {
    public final SettingsStore settings;
    public SizeChangeHandler(SettingsStore s) { super(1); this.settings = s; }
    /**
     * The value is neither clamped nor scaled here; Unit.INSTANCE is returned because Function1
     * requires a result.
     */
    @Override public Unit invoke(Integer size) { settings.setHeight(size); return Unit.INSTANCE; }
}
