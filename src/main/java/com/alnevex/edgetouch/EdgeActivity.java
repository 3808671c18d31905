/*
 * Shows a one-time landscape hint dialog when the activity resumes. It first checks whether the
 * separate donation package is installed. If it is, the lazily built SyncDialogController shows
 * its migrate dialog instead. onPause undoes that controller's callback, timeout and dialog, and
 * onDestroy dismisses the hint dialog kept in the field.
 */
package com.alnevex.edgetouch;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.os.Bundle;
import android.provider.Settings;

import androidx.appcompat.app.AppCompatActivity;

import app.edge.listener.ActivityCancelListener;
import app.edge.listener.ActivityDismissListener;
import app.edge.listener.CloseDialogClickListener;
import app.onboarding.FtueStore;
import app.onboarding.SharedPreferencesFtueStore;
import app.sync.ui.SyncDialogController;
import androidx.appcompat.app.AppCompatDialog;

import androidx.preference.PreferenceManager;
import kotlin.LazyKt;
import kotlin.ResultKt;

import com.alnevex.edgetouch.sync.SyncResponseBroadcastReceiver;

import kotlin.jvm.internal.Lambda;

import java.util.Objects;

@SuppressLint({"ApplySharedPref", "WrongConstant"})
public final class EdgeActivity extends AppCompatActivity {
    public static final int DEFAULT_CODE = 0;
    // NONE mode adds no locking, so this lazy must only be read from one thread, here the main
    // thread.
    public final kotlin.Lazy<FtueStore> ftueStoreLazy = LazyKt.lazy(kotlin.LazyThreadSafetyMode.NONE, new FtueStoreFactory());
    public final kotlin.Lazy overlayLazy = LazyKt.lazy(new OverlayControllerFactory());
    // The hint dialog last shown, or null before the first one; onResume checks it and onDestroy
    // dismisses it.
    public androidx.appcompat.app.AlertDialog dialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edge);
    }

    @Override
    public void onDestroy() {
        AppCompatDialog dialog = this.dialog;
        if (dialog != null) dialog.dismiss();
        super.onDestroy();
    }

    @Override
    public void onPause() {
        SyncDialogController overlayController = (SyncDialogController) overlayLazy.getValue();
        Objects.requireNonNull(overlayController);
        // Drops what the controller registered with the shared static receiver list and its
        // handler, so no timeout or callback outlives the paused screen.
        SyncResponseBroadcastReceiver.callbacks.remove(overlayController.timeoutAction);
        overlayController.getHandler().removeCallbacks(overlayController.timeoutRunnable);
        AlertDialog alertDialog = overlayController.dialog;
        if ((alertDialog != null)) alertDialog.dismiss();
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();

        SyncDialogController overlayController = (SyncDialogController) overlayLazy.getValue();
        Objects.requireNonNull(overlayController);
        Object result;
        try {
            // getPackageInfo throws when the package is absent, so reaching the next line means it
            // is installed.
            overlayController.activity.getPackageManager().getPackageInfo("com.alnevex.edgetouch.donation", 0);
            overlayController.showMigrateDialog();
            result = Boolean.FALSE;
        } catch (Throwable t) {
            // An exception thrown by showMigrateDialog also lands here and counts the same as a
            // missing package.
            result = ResultKt.createFailure(t);
        }

        // The lookup failed, so the package is not installed
        if ((result instanceof kotlin.Result.Failure ? ((kotlin.Result.Failure) result).exception : null) != null) {
            SyncResponseBroadcastReceiver.callbacks.remove(overlayController.timeoutAction);
            // The missing-package path becomes TRUE, so only that path goes on to the hint.
            result = Boolean.TRUE;
        }

        // result is always a Boolean here: FALSE when the package was found and TRUE when it was
        // not.
        if ((Boolean) result) {
            // A hint still open from an earlier resume (the activity was only paused) is not
            // shown a second time on top of it.
            if (this.dialog != null && this.dialog.isShowing()) return;
            try {
                // Reads the system list of enabled accessibility services; if reading throws, the
                // value becomes null and no hint is shown.
                result = Settings.Secure.getString(getContentResolver(), "enabled_accessibility_services");
            } catch (Throwable t) {
                result = ResultKt.createFailure(t);
            }

            String enabledServices = result instanceof kotlin.Result.Failure ? null : (String) result;
            // Plain substring test, for example for package p it looks for
            // "p/com.alnevex.edgetouch.EdgeService"; the FtueStore flag must also be true.
            if ((enabledServices != null && enabledServices.contains(getPackageName() + '/' + EdgeService.class.getName())) && getFtueStore().isLandscapeHintShown()) {
                androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(this);
                builder.setTitle(R.string.landscape_title);
                builder.setMessage(R.string.landscape_message);
                builder.setCancelable(true);
                CloseDialogClickListener listener = CloseDialogClickListener.INSTANCE;
                builder.setPositiveButton(android.R.string.ok, listener);
                builder.setOnDismissListener(new ActivityDismissListener(this));
                builder.setOnCancelListener(new ActivityCancelListener(this));

                androidx.appcompat.app.AlertDialog dialog = builder.create();
                dialog.show();
                // Kept so a later resume can skip re-showing it and onDestroy can dismiss it.
                this.dialog = dialog;
            }
        }
    }

    // The onboarding store, built on first use.
    public final FtueStore getFtueStore() {
        return this.ftueStoreLazy.getValue();
    }

    // Wraps the default SharedPreferences of this activity, read on the first getFtueStore call.
    private final class FtueStoreFactory extends Lambda<SharedPreferencesFtueStore> implements kotlin.jvm.functions.Function0<SharedPreferencesFtueStore> {
        FtueStoreFactory() {
            super(0);
        }

        @Override
        public SharedPreferencesFtueStore invoke() {
            return new SharedPreferencesFtueStore(PreferenceManager.getDefaultSharedPreferences(EdgeActivity.this));
        }
    }

    // Builds a controller bound to this activity, on the first onPause or onResume.
    private final class OverlayControllerFactory extends Lambda<SyncDialogController> implements kotlin.jvm.functions.Function0<SyncDialogController> {
        OverlayControllerFactory() {
            super(0);
        }

        @Override
        public SyncDialogController invoke() {
            return new SyncDialogController(EdgeActivity.this);
        }
    }
}
