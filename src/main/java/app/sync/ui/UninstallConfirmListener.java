/*
 * OK handler of the uninstall prompt. It starts an ACTION_DELETE intent for the donation package
 * from the controller's activity, which asks the system to show its uninstall screen.
 */
package app.sync.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

public final class UninstallConfirmListener implements DialogInterface.OnClickListener {
    public UninstallConfirmListener(SyncDialogController controller) {
        this.controller = controller;
    }

    public final SyncDialogController controller;

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        SyncDialogController controller = this.controller;
        Intent intent = new Intent(Intent.ACTION_DELETE);
        // The package: scheme is how ACTION_DELETE identifies the app to remove.
        intent.setData(Uri.parse("package:com.alnevex.edgetouch.donation"));
        controller.activity.startActivity(intent);

        kotlin.jvm.internal.Intrinsics.stringPlus("Start deleting ", "package:com.alnevex.edgetouch.donation");
    }
}
