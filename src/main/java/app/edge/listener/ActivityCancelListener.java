package app.edge.listener;

import android.content.DialogInterface;

import com.alnevex.edgetouch.EdgeActivity;

/** Marks the activity's landscape hint as shown when the dialog is cancelled. */
public final class ActivityCancelListener implements DialogInterface.OnCancelListener {
    public final EdgeActivity activity;
    public ActivityCancelListener(EdgeActivity a) { this.activity = a; }
    /**
     * A cancel is followed by a dismiss, so an attached ActivityDismissListener calls
     * onDialogClosed again.
     */
    @Override public final void onCancel(DialogInterface dialog) { activity.getFtueStore().markLandscapeHintShown(); }
}
