package com.alnevex.edgetouch;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.os.Bundle;
import android.provider.Settings;

import androidx.appcompat.app.AlertController;

import app.edge.listener.ActivityCancelListener;
import app.edge.listener.ActivityDismissListener;
import app.edge.listener.CloseDialogClickListener;
import app.onboarding.FtueStore;
import app.onboarding.SharedPreferencesFtueStore;
import app.sync.ui.SyncDialogController;
import app.lib.ui.base.RuntimeHelpers;

import b.b.c.d_2;
import b.b.c.e;
import b.b.c.m;

import com.alnevex.edgetouch.sync.SyncResponseBroadcastReceiver;

import d.m.b.f;

import java.util.Objects;

@SuppressLint({"ApplySharedPref", "WrongConstant"})
public final class EdgeActivity extends e {
    public static final int DEFAULT_CODE = 0;
    public final d.a_2 billingLazy = RuntimeHelpers.lazyWithMode(d.b_2.NONE, new BillingHelperFactory());
    public final d.a_2 overlayLazy = RuntimeHelpers.lazy(new OverlayControllerFactory());
    public d_2 dialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edge);
    }

    @Override
    public void onDestroy() {
        m dialog = this.dialog;
        // Dismissed here so a dialog shown in onResume is not left attached to a destroyed
        // activity.
        if (dialog != null) dialog.dismiss();
        super.onDestroy();
    }

    @Override
    public void onPause() {
        SyncDialogController overlayController = (SyncDialogController) overlayLazy.getValue();
        Objects.requireNonNull(overlayController);
        // The pending timeout is cancelled in both places it is queued, so it cannot fire after
        // the activity pauses.
        SyncResponseBroadcastReceiver.pendingCallbacks.remove(overlayController.timeoutAction);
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
            // getPackageInfo throws when the package is absent. If it succeeds, the migrate dialog
            // is shown and the rest of onResume is skipped, because result stays FALSE.
            overlayController.activity.getPackageManager().getPackageInfo("com.alnevex.edgetouch.donation", 0);
            overlayController.showMigrateDialog();
            result = Boolean.FALSE;
        } catch (Throwable t) {
            result = RuntimeHelpers.createFailure(t);
        }

        // The lookup failed, so the package is not installed
        if ((result instanceof d.e ? ((d.e) result).b : null) != null) {
            SyncResponseBroadcastReceiver.pendingCallbacks.remove(overlayController.timeoutAction);
            result = Boolean.TRUE;
        }

        // The cast is safe: result is FALSE when the lookup succeeded, or was replaced with TRUE
        // when it failed.
        if ((Boolean) result) {
            try {
                result = Settings.Secure.getString(getContentResolver(), "enabled_accessibility_services");
            } catch (Throwable t) {
                result = RuntimeHelpers.createFailure(t);
            }

            // A failed settings read gives null here, which skips the dialog.
            String enabledServices = result instanceof d.e ? null : (String) result;
            // The landscape dialog appears only when EdgeService is in the enabled list and
            // isLandscapeHintShown() returns true.
            if ((enabledServices != null && d.q.d_2.a(enabledServices, getPackageName() + '/' + EdgeService.class.getName(), false, 2)) && getBilling().isLandscapeHintShown()) {
                d_2.a_2 builder = new d_2.a_2(this);
                AlertController.b_2 p = builder.a;
                p.d = p.a.getText(R.string.landscape_title);
                p.f = p.a.getText(R.string.landscape_message);
                p.i = true;
                CloseDialogClickListener listener = CloseDialogClickListener.instance;
                p.g = p.a.getText(android.R.string.ok);
                p.h = listener;
                p.k = new ActivityDismissListener(this);
                p.j = new ActivityCancelListener(this);

                d_2 dialog = builder.a();
                dialog.show();
                // Kept so onDestroy can dismiss it.
                this.dialog = dialog;
            }
        }
    }

    // Despite its name, this returns the onboarding store, built on first use.
    public final FtueStore getBilling() {
        return (FtueStore) this.billingLazy.getValue();
    }

    private final class BillingHelperFactory extends f implements d.m.a.a_2<SharedPreferencesFtueStore> {
        BillingHelperFactory() {
            super(0);
        }

        @Override
        public SharedPreferencesFtueStore a() {
            return new SharedPreferencesFtueStore(b.o.a_2.a(EdgeActivity.this));
        }
    }

    private final class OverlayControllerFactory extends f implements d.m.a.a_2<SyncDialogController> {
        OverlayControllerFactory() {
            super(0);
        }

        @Override
        public SyncDialogController a() {
            return new SyncDialogController(EdgeActivity.this);
        }
    }
}
