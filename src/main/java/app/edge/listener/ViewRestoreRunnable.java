package app.edge.listener;

import android.view.View;

/**
 * Binds the settings views from a posted task. Any Throwable from binding is caught and passed to
 * ResultKt.createFailure rather than thrown.
 */
public final class ViewRestoreRunnable implements Runnable {
    public final SettingsFragment fragment;
    public final View view;

    public ViewRestoreRunnable(SettingsFragment fragment, View view) {
        this.fragment = fragment;
        this.view = view;
    }

    @Override
    public final void run() {
        SettingsFragment settingsFragment = fragment;
        View inflated = view;
        try {
            settingsFragment.bindSettingsViews(inflated);
        } catch (Throwable th) {
            kotlin.ResultKt.createFailure(th);
        }
    }
}
