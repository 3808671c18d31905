/*
 * Kotlin one-argument function object that unboxes its Integer argument and stores it through
 * SettingsStore.setOffset before returning Unit; null input throws NullPointerException when
 * unboxed.
 */
package app.edge.listener;

import app.settings.SettingsStore;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

public final class RedChangeHandler extends Lambda<Unit> implements Function1<Integer, Unit> {
    public final SettingsStore settings;

    public RedChangeHandler(SettingsStore settings) {
        super(1);
        this.settings = settings;
    }

    @Override
    public Unit invoke(Integer obj) {
        // No bounds are applied here, so setOffset sees the raw value.
        int i = obj.intValue();
        settings.setOffset(i);
        return Unit.INSTANCE;
    }
}
