/*
 * Positive-button handler of the timeout dialog: it retries by showing the syncing dialog again,
 * which resends the request and restarts the timeout.
 */
package app.sync.ui;

import android.content.DialogInterface;

public final class TimeoutConfirmListener implements DialogInterface.OnClickListener {
    public TimeoutConfirmListener(SyncDialogController controller) {
        this.controller = controller;
    }

    public final SyncDialogController controller;

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        controller.showSyncingDialog();
    }
}
