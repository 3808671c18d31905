/*
 * Positive-button handler of the migrate dialog: it starts the sync request by showing the syncing
 * dialog.
 */
package app.sync.ui;

import android.content.DialogInterface;

public final class MigrateConfirmListener implements DialogInterface.OnClickListener {
    public MigrateConfirmListener(SyncDialogController controller) {
        this.controller = controller;
    }

    public final SyncDialogController controller;

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        controller.showSyncingDialog();
    }
}
