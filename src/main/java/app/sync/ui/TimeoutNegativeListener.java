/*
 * Negative-button handler of the timeout dialog: it gives up on syncing and shows the uninstall
 * prompt.
 */
package app.sync.ui;

import android.content.DialogInterface;

public final class TimeoutNegativeListener implements DialogInterface.OnClickListener {
    public TimeoutNegativeListener(SyncDialogController controller) {
        this.controller = controller;
    }

    public final SyncDialogController controller;

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        controller.showUninstallDialog();
    }
}
