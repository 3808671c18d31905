/*
 * Click listener for the caption beside the first checkbox. It records shown as true in
 * SettingsStore. It then has DialogController.runWithoutCheckListeners apply
 * SetCheckedStateAction, which leaves the first box checked and the second unchecked. The two
 * holders carry the checkbox listeners created in OpenAppDialogListener.
 */
package app.overlay;

import android.view.View;
import android.widget.CheckBox;

import app.settings.SettingsStore;

import kotlin.jvm.internal.Ref;

public final class AvoidCheckedClickListener implements View.OnClickListener {
    public final SettingsStore settings;
    public final CheckBox checkedBox;
    public final CheckBox uncheckedBox;
    public final Ref.ObjectRef checkedRef;
    public final Ref.ObjectRef uncheckedRef;

    public AvoidCheckedClickListener(SettingsStore settings, CheckBox checkedBox, CheckBox uncheckedBox, Ref.ObjectRef checkedListener, Ref.ObjectRef uncheckedListener) {
        this.settings = settings;
        this.checkedBox = checkedBox;
        this.uncheckedBox = uncheckedBox;
        this.checkedRef = checkedListener;
        this.uncheckedRef = uncheckedListener;
    }

    @Override
    public final void onClick(View it) {
        SettingsStore settings2 = settings;
        CheckBox acceptedCheckbox = checkedBox;
        CheckBox avoidedCheckbox = uncheckedBox;
        Ref.ObjectRef acceptedCheckListener = checkedRef;
        Ref.ObjectRef avoidedCheckListener = uncheckedRef;
        // The store is updated unconditionally, even when the first box was already checked.
        settings2.setShown(true);
        // The box changes go through runWithoutCheckListeners together with both listener holders,
        // rather than calling setChecked directly.
        DialogController.runWithoutCheckListeners(acceptedCheckbox, avoidedCheckbox, acceptedCheckListener, avoidedCheckListener,
                new SetCheckedStateAction(acceptedCheckbox, avoidedCheckbox));
    }
}
