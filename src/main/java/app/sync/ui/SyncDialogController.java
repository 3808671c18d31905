/*
 * Drives a sync exchange with a separate donation package through a chain of non-cancellable
 * dialogs. From the migrate dialog the user goes either to the syncing step or straight to the
 * uninstall prompt. The syncing step registers a response callback, arms a 30-second timeout on a
 * main-thread handler and broadcasts a request. When the callback runs it cancels the timeout and
 * shows the uninstall prompt; if the timeout runs first, a retry dialog appears. Each show method,
 * and the timeout runnable, dismisses the current dialog before replacing it.
 */
package app.sync.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;

import com.alnevex.edgetouch.R;
import com.alnevex.edgetouch.sync.SyncRequestBroadcastReceiver;
import com.alnevex.edgetouch.sync.SyncResponseBroadcastReceiver;

import kotlin.Lazy;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

public final class SyncDialogController {

    public SyncDialogController(Activity context) {
        this.activity = context;
        // The Handler is created on the first getHandler call and reused after that, so the
        // timeout is posted and removed through the same instance.
        this.handler = kotlin.LazyKt.lazy(MainHandlerFactory.INSTANCE);
        // Runs when the sync response arrives: stops the timeout and offers to uninstall the donation app.
        final class ResponseCallback extends Lambda<Unit> implements Function0<Unit> {
            ResponseCallback() {
                super(0);
            }

            @Override
            public Unit invoke() {
                // Removing the pending timeout first stops TimeoutRunnable from later replacing
                // the uninstall prompt with the timeout dialog.
                getHandler().removeCallbacks(timeoutRunnable);
                showUninstallDialog();
                return Unit.INSTANCE;
            }
        }
        this.timeoutAction = new ResponseCallback();
        this.timeoutRunnable = new TimeoutRunnable(this);
    }

    public final Handler getHandler() {
        return (Handler)this.handler.getValue();
    }

    public final Activity activity;
    public final Lazy handler;
    public final Function0<Unit> timeoutAction;
    public final Runnable timeoutRunnable;

    /**
     * The one dialog on screen, null until the first show call.
     */
    public AlertDialog dialog;

    public final void showUninstallDialog() {
        AlertDialog dialog = this.dialog;
        if (dialog != null) {
            dialog.dismiss();
        }

        AlertDialog newDialog = new AlertDialog.Builder(this.activity)
                .setTitle(R.string.sync_title)
                .setMessage(R.string.sync_uninstall)
                .setPositiveButton(android.R.string.ok, new UninstallConfirmListener(this))
                .setCancelable(false)
                .create();
        newDialog.show();
        this.dialog = newDialog;
    }

    public final void showMigrateDialog() {
        AlertDialog currentDialog = this.dialog;
        if (currentDialog != null) {
            currentDialog.dismiss();
        }
        AlertDialog newDialog = new AlertDialog.Builder(this.activity)
                .setTitle(R.string.sync_title)
                .setMessage(R.string.sync_migrate_msg)
                .setPositiveButton(android.R.string.ok, new MigrateConfirmListener(this))
                .setNegativeButton(android.R.string.cancel, new MigrateCancelListener(this))
                .setCancelable(false)
                .create();
        newDialog.show();
        this.dialog = newDialog;
    }

    public final void showSyncingDialog() {
        AlertDialog previous = this.dialog;
        if (previous != null) {
            previous.dismiss();
        }
        AlertDialog dialog = new AlertDialog.Builder(this.activity)
                .setMessage(R.string.syncing)
                .setCancelable(false)
                .setOnDismissListener(new SyncDialogDismissListener(this))
                .setOnCancelListener(new SyncDialogCancelListener(this))
                .create();
        dialog.show();
        // The callback is registered before the request goes out. removeCallbacks ahead of
        // postDelayed leaves only one pending timeout when the sync is retried, and 30000 ms gives
        // 30 seconds.
        SyncResponseBroadcastReceiver.callbacks.add(this.timeoutAction);
        getHandler().removeCallbacks(this.timeoutRunnable);
        getHandler().postDelayed(this.timeoutRunnable, 30000);
        Context context = this.activity;
        Intent intent = new Intent("com.alnevex.edgetouch.SYNC_DATA_REQUEST");
        intent.putExtra("requester", context.getPackageName());
        // FLAG_INCLUDE_STOPPED_PACKAGES
        intent.addFlags(32);
        // The receiver's qualified class name is used as the target class inside the donation
        // package; if the name is null, an empty string is used instead.
        String requestClassShortName = kotlin.jvm.internal.Reflection.getOrCreateKotlinClass(SyncRequestBroadcastReceiver.class).getQualifiedName();
        if (requestClassShortName == null) {
            requestClassShortName = "";
        }
        intent.setComponent(new ComponentName("com.alnevex.edgetouch.donation", requestClassShortName));
        context.sendBroadcast(intent);
        this.dialog = dialog;
    }
}
