/*
 * Click handler that records consent on the fragment before sending the user to the system
 * accessibility screen.
 */
package app.edge.listener;

import android.view.View;

import com.alnevex.edgetouch.EdgeFragment;

/** Sets the consent flag, then opens accessibility settings. */
public final class ForceRunClickListener implements View.OnClickListener {
    public final EdgeFragment fragment;
    public ForceRunClickListener(EdgeFragment f) { this.fragment = f; }
    @Override public final void onClick(View view) {
        // The flag is set first, so it is already true when openAccessibilitySettings runs.
        fragment.consentGiven = true;
        fragment.openAccessibilitySettings();
    }
}
