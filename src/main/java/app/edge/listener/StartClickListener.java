/*
 * Click handler that sends the user to accessibility settings through the fragment. Unlike
 * ForceRunClickListener, it leaves the consent flag alone.
 */
package app.edge.listener;

import android.view.View;

import com.alnevex.edgetouch.EdgeFragment;

/** Opens accessibility settings when clicked. */
public final class StartClickListener implements View.OnClickListener {
    public final EdgeFragment fragment;
    public StartClickListener(EdgeFragment f) { this.fragment = f; }
    @Override public final void onClick(View view) { fragment.openAccessibilitySettings(); }
}
