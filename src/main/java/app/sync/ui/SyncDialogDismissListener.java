/*
 * Dismiss listener of the syncing dialog. Every dismissal, including replacement by the
 * controller's show methods or the timeout runnable, removes the controller's response callback
 * from the receiver's static callbacks list.
 */
package app.sync.ui;

import android.content.DialogInterface;

import com.alnevex.edgetouch.sync.SyncResponseBroadcastReceiver;

public final class SyncDialogDismissListener implements DialogInterface.OnDismissListener {
    public SyncDialogDismissListener(SyncDialogController controller) {
        this.controller = controller;
    }

    public final SyncDialogController controller;

    @Override
    public final void onDismiss(DialogInterface dialog) {
        SyncDialogController controller = this.controller;
        SyncResponseBroadcastReceiver.callbacks.remove(controller.timeoutAction);
    }
}
