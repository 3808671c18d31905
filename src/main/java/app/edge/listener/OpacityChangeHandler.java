/*
 * Kotlin callback that scales an integer percentage to a fraction and stores it through setScale.
 */
package app.edge.listener;

import app.settings.SettingsStore;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

/** Passes a percentage as opacity (0.0 to 1.0) to the settings. */
public final class OpacityChangeHandler extends Lambda<Unit> implements Function1<Integer, Unit> {
    public final SettingsStore settings;
    public OpacityChangeHandler(SettingsStore s) { super(1); this.settings = s; }
    /**
     * Dividing by 100f forces float math, so 75 gives 0.75 where integer division would give 0.
     */
    @Override public Unit invoke(Integer progress) { settings.setScale(progress / 100f); return Unit.INSTANCE; }
}
