/*
 * Zero-argument function that unchecks the first box and checks the second, returning Unit. The
 * unchecked-side listeners pass it to DialogController.runWithoutCheckListeners.
 */
package app.overlay;

import android.widget.CheckBox;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

public final class SetUncheckedStateAction extends Lambda<Unit> implements Function0<Unit> {
    public final CheckBox checkedBox;
    public final CheckBox uncheckedBox;

    public SetUncheckedStateAction(CheckBox checkedBox, CheckBox uncheckedBox) {
        super(0);
        this.checkedBox = checkedBox;
        this.uncheckedBox = uncheckedBox;
    }

    @Override
    public Unit invoke() {
        // Each setChecked call fires whatever checked-change listener is attached to that box when
        // it runs.
        checkedBox.setChecked(false);
        uncheckedBox.setChecked(true);
        return Unit.INSTANCE;
    }
}
