package app.edge.listener;

import android.content.DialogInterface;

import com.alnevex.edgetouch.EdgeActivity;

/** Marks the activity's landscape hint as shown when the dialog is dismissed. */
public final class ActivityDismissListener implements DialogInterface.OnDismissListener {
    public final EdgeActivity activity;
    public ActivityDismissListener(EdgeActivity a) { this.activity = a; }
    /**
     * Fires on every dismissal, cancels included, so with ActivityCancelListener also set
     * onDialogClosed runs twice.
     */
    @Override public final void onDismiss(DialogInterface dialog) { activity.getFtueStore().markLandscapeHintShown(); }
}
