/*
 * Kotlin one-argument function object that unboxes the Integer it is invoked with and stores it
 * through SettingsStore.setMode, then returns Unit; a null argument throws NullPointerException at
 * unboxing.
 */
package app.edge.listener;

import app.settings.SettingsStore;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

public final class AlphaChangeHandler extends Lambda<Unit> implements Function1<Integer, Unit> {
    public final SettingsStore settings;

    public AlphaChangeHandler(SettingsStore settings) {
        super(1);
        this.settings = settings;
    }

    @Override
    public Unit invoke(Integer obj) {
        // The value is passed on unchanged, so any range checks are left to SettingsStore.setMode.
        int i = obj.intValue();
        settings.setMode(i);
        return Unit.INSTANCE;
    }
}
