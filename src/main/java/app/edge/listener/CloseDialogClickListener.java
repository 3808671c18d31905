/*
 * Holds no state, so one shared instance can close any dialog.
 */
package app.edge.listener;

import android.content.DialogInterface;

/** Dismisses the dialog on click. */
public final class CloseDialogClickListener implements DialogInterface.OnClickListener {
    public static final CloseDialogClickListener INSTANCE = new CloseDialogClickListener();
    /**
     * The button index is ignored, so every button closes the dialog.
     */
    @Override public final void onClick(DialogInterface dialog, int which) { dialog.dismiss(); }
}
