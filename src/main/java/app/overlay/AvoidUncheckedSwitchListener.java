/*
 * Checked-change listener on the second checkbox. Only a change to checked records shown as false.
 * Any event then applies SetUncheckedStateAction via DialogController.runWithoutCheckListeners, so
 * the pair settles with the first box unchecked and the second checked. For example, unchecking
 * the second box by tapping it skips the store write, and the action checks that box again, so it
 * cannot be turned off directly.
 */
package app.overlay;

import android.widget.CheckBox;
import android.widget.CompoundButton;

import app.settings.SettingsStore;

import kotlin.jvm.internal.Ref;

public final class AvoidUncheckedSwitchListener implements CompoundButton.OnCheckedChangeListener {
    public final SettingsStore settings;
    public final CheckBox checkedBox;
    public final CheckBox uncheckedBox;
    public final Ref.ObjectRef checkedRef;
    public final Ref.ObjectRef uncheckedRef;

    public AvoidUncheckedSwitchListener(SettingsStore settings, CheckBox checkedBox, CheckBox uncheckedBox, Ref.ObjectRef checkedListener, Ref.ObjectRef uncheckedListener) {
        this.settings = settings;
        this.checkedBox = checkedBox;
        this.uncheckedBox = uncheckedBox;
        this.checkedRef = checkedListener;
        this.uncheckedRef = uncheckedListener;
    }

    @Override
    public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        SettingsStore settings2 = settings;
        CheckBox acceptedCheckbox = checkedBox;
        CheckBox avoidedCheckbox = uncheckedBox;
        Ref.ObjectRef acceptedCheckListener = checkedRef;
        Ref.ObjectRef avoidedCheckListener = uncheckedRef;
        // The store changes only when this box is turned on; uncheck events leave it alone.
        if (isChecked) {
            settings2.setShown(false);
        }
        // The action runs on every event, checked or not, which keeps the two boxes in opposite
        // states.
        DialogController.runWithoutCheckListeners(acceptedCheckbox, avoidedCheckbox, acceptedCheckListener, avoidedCheckListener,
                new SetUncheckedStateAction(acceptedCheckbox, avoidedCheckbox));
    }
}
