/*
 * Kotlin one-argument callback that forwards an integer to setColor unchanged.
 */
package app.edge.listener;

import app.settings.SettingsStore;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

/** Passes a new width value to the settings. */
public final class WidthChangeHandler extends Lambda<Unit> implements Function1<Integer, Unit> {
    public final SettingsStore settings;
    public WidthChangeHandler(SettingsStore s) { super(1); this.settings = s; }
    /**
     * The value goes to setColor as is; Unit.INSTANCE is returned because Function1 requires a
     * result.
     */
    @Override public Unit invoke(Integer width) { settings.setColor(width); return Unit.INSTANCE; }
}
