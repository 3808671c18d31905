/*
 * Runs on the controller's handler when the 30-second sync timeout elapses. It unregisters the
 * controller's response callback, dismisses the dialog currently shown and shows a non-cancellable
 * timeout dialog. OK on that dialog retries the sync and Cancel goes to the uninstall prompt.
 */
package app.sync.ui;

import android.app.AlertDialog;

import com.alnevex.edgetouch.R;
import com.alnevex.edgetouch.sync.SyncResponseBroadcastReceiver;

public final class TimeoutRunnable implements Runnable {
    public TimeoutRunnable(SyncDialogController controller) {
        this.controller = controller;
    }

    public final SyncDialogController controller;

    @Override
    public final void run() {
        SyncDialogController controller = this.controller;

        SyncResponseBroadcastReceiver.callbacks.remove(controller.timeoutAction);

        AlertDialog currentDialog = controller.dialog;

        if(currentDialog != null) {
            currentDialog.dismiss();
        }

        AlertDialog newDialog = new AlertDialog.Builder(controller.activity)
                .setMessage(R.string.sync_timeout_msg)
                .setPositiveButton(android.R.string.ok, new TimeoutConfirmListener(controller))
                .setNegativeButton(android.R.string.cancel, new TimeoutNegativeListener(controller))
                .setCancelable(false)
                .create();
        newDialog.show();
        // Storing the new dialog lets the next show call dismiss it.
        controller.dialog = newDialog;
    }
}
