package app.edge.listener;

import app.settings.SettingsStore;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

/**
 * Stores the given integer as the priority. The value is passed through unchanged, with no range
 * check here.
 */
public final class SetPriorityFunction extends Lambda implements Function1<Integer, Unit> {
    public final SettingsStore settings;

    public SetPriorityFunction(SettingsStore settings) {
        super(1);
        this.settings = settings;
    }

    @Override
    public Unit invoke(Integer obj) {
        int i = obj.intValue();
        settings.setPriority(i);
        return Unit.INSTANCE;
    }
}
