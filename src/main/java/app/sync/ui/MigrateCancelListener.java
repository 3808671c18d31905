/*
 * Negative-button handler of the migrate dialog: it skips syncing and goes straight to the
 * uninstall prompt.
 */
package app.sync.ui;

import android.content.DialogInterface;

public final class MigrateCancelListener implements DialogInterface.OnClickListener {
    public MigrateCancelListener(SyncDialogController controller) {
        this.controller = controller;
    }

    public final SyncDialogController controller;

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        controller.showUninstallDialog();
    }
}
