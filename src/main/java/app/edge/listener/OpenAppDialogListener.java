/*
 * Opens the application-choice dialog on click. The fragment's DialogController must exist, or the
 * click does nothing. The handler dismisses the controller's dialog and inflates a fresh layout.
 * It starts the two checkboxes in opposite states taken from SettingsStore.isShown, wires both
 * checkboxes and their captions to four listeners that share two listener holders, and shows the
 * new AlertDialog. The installed-app list is not built here: a LoadInstalledAppsTask is queued on
 * the controller's threadHandler and fills the ListView later.
 */
package app.edge.listener;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ListView;

import app.overlay.AvoidCheckedClickListener;
import app.overlay.AvoidCheckedSwitchListener;
import app.overlay.AvoidUncheckedClickListener;
import app.overlay.AvoidUncheckedSwitchListener;
import app.overlay.ClearChoicesClickListener;
import app.overlay.DialogController;
import app.overlay.LoadInstalledAppsTask;
import app.settings.SettingsStore;

import com.alnevex.edgetouch.R;

import kotlin.jvm.internal.Ref;

public final class OpenAppDialogListener implements View.OnClickListener {
    public final SettingsFragment fragment;
    public final SettingsStore settings;

    public OpenAppDialogListener(SettingsFragment fragment, SettingsStore settings) {
        this.fragment = fragment;
        this.settings = settings;
    }

    @Override
    public final void onClick(View it) {
        SettingsFragment fragment2 = fragment;
        SettingsStore settingsStore = settings;
        DialogController dialogController = fragment2.appSettingsDialog;
        // With no controller there is no context to inflate from, so nothing happens.
        if (dialogController != null) {
            // The earlier dialog is dismissed before a new one is built and stored in
            // dialogController.dialog below.
            dialogController.dismiss();
            Context context = dialogController.context;
            View inflate = LayoutInflater.from(context).inflate(R.layout.dialog_application, null, false);
            ListView listView = inflate.findViewById(R.id.dialog_application_list);
            View findViewById = inflate.findViewById(R.id.avoid_checked_application_text);
            CheckBox checkBox = inflate.findViewById(R.id.avoid_checked_application_checkbox);
            View findViewById2 = inflate.findViewById(R.id.avoid_unchecked_application_text);
            CheckBox checkBox2 = inflate.findViewById(R.id.avoid_unchecked_application_checkbox);
            boolean isShown = settingsStore.isShown();
            // The boxes always start opposite: isShown true gives first checked and second
            // unchecked, and false gives the reverse.
            if (isShown) {
                checkBox.setChecked(true);
                checkBox2.setChecked(false);
            } else if (!isShown) {
                checkBox.setChecked(false);
                checkBox2.setChecked(true);
            }
            // Each listener gets both holders, so it can reach a listener that is created later.
            // The checked listener is built while uncheckedListener.element is still null, and
            // that field is filled further down.
            Ref.ObjectRef checkedListener = new Ref.ObjectRef<>();
            Ref.ObjectRef uncheckedListener = new Ref.ObjectRef<>();
            checkedListener.element = new AvoidCheckedSwitchListener(settings, checkBox, checkBox2, checkedListener, uncheckedListener);
            // The listener is attached only after the initial setChecked calls above, so those
            // calls do not fire it and do not write to the store.
            checkBox.setOnCheckedChangeListener((CompoundButton.OnCheckedChangeListener) checkedListener.element);
            findViewById.setOnClickListener(new AvoidCheckedClickListener(settings, checkBox, checkBox2, checkedListener, uncheckedListener));
            View findViewById3 = inflate.findViewById(R.id.clear_button);
            // 4 is View.INVISIBLE, so the clear button keeps its layout space.
            // ApplyAppListRunnable makes it visible once the app list has at least one label.
            findViewById3.setVisibility(4);
            findViewById3.setOnClickListener(new ClearChoicesClickListener(settings, listView));
            uncheckedListener.element = new AvoidUncheckedSwitchListener(settings, checkBox, checkBox2, checkedListener, uncheckedListener);
            findViewById2.setOnClickListener(new AvoidUncheckedClickListener(settings, checkBox, checkBox2, checkedListener, uncheckedListener));
            Object obj = uncheckedListener.element;
            // The second box gets its listener only after both holders are filled, which also
            // keeps the initial setChecked calls from reaching it.
            checkBox2.setOnCheckedChangeListener((CompoundButton.OnCheckedChangeListener) obj);
            Context context2 = dialogController.context;
            AlertDialog.Builder builder = new AlertDialog.Builder(context2);
            builder.setView(inflate);
            AlertDialog create = builder.create();
            create.show();
            // Keeping the shown dialog in the controller means the next click's dismiss call
            // closes this one.
            dialogController.dialog = create;
            // The app query runs on the handler from threadHandler, and LoadInstalledAppsTask
            // hands its result on to mainHandler.
            Handler handler = (Handler) dialogController.threadHandler.getValue();
            Object obj2 = DialogController.messageToken;
            LoadInstalledAppsTask runnable = new LoadInstalledAppsTask(dialogController, listView, settingsStore, findViewById3);
            // Replace any pending load request with a new one
            handler.removeCallbacksAndMessages(obj2);
            // Tagging the message with messageToken is what lets the removeCallbacksAndMessages
            // call above find and drop an earlier load.
            Message obtain = Message.obtain(handler, runnable);
            obtain.obj = obj2;
            obtain.setAsynchronous(true);
            // An uptime of now plus 0 ms queues the task to run as soon as the handler is free.
            handler.sendMessageAtTime(obtain, SystemClock.uptimeMillis() + 0L);
        }
    }
}
