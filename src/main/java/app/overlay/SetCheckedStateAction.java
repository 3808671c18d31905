/*
 * Zero-argument function that checks the first box and unchecks the second, returning Unit. The
 * checked-side listeners hand it to DialogController.runWithoutCheckListeners.
 */
package app.overlay;

import android.widget.CheckBox;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

public final class SetCheckedStateAction extends Lambda<Unit> implements Function0<Unit> {
    public final CheckBox checkedBox;
    public final CheckBox uncheckedBox;

    public SetCheckedStateAction(CheckBox checkedBox, CheckBox uncheckedBox) {
        super(0);
        this.checkedBox = checkedBox;
        this.uncheckedBox = uncheckedBox;
    }

    @Override
    public Unit invoke() {
        // Each setChecked call fires whatever checked-change listener is attached to that box at
        // the moment it runs.
        checkedBox.setChecked(true);
        uncheckedBox.setChecked(false);
        return Unit.INSTANCE;
    }
}
