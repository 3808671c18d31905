/*
 * Cancel listener of the syncing dialog. It takes the controller's response callback out of the
 * receiver's static callbacks list, undoing the add made when the syncing dialog was shown.
 */
package app.sync.ui;

import android.content.DialogInterface;

import com.alnevex.edgetouch.sync.SyncResponseBroadcastReceiver;

public final class SyncDialogCancelListener implements DialogInterface.OnCancelListener {
    public SyncDialogCancelListener(SyncDialogController controller) {
        this.controller = controller;
    }

    public final SyncDialogController controller;

    @Override
    public final void onCancel(DialogInterface dialog) {
        SyncDialogController controller = this.controller;
        SyncResponseBroadcastReceiver.callbacks.remove(controller.timeoutAction);
    }
}
