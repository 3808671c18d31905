/*
 * Click handler that ends the screen hosting the given fragment.
 */
package app.edge.listener;

import android.view.View;

import com.alnevex.edgetouch.EdgeFragment;

/** Finishes the fragment's host activity when clicked. */
public final class FinishClickListener implements View.OnClickListener {
    public final EdgeFragment fragment;
    public FinishClickListener(EdgeFragment f) { this.fragment = f; }
    /**
     * requireActivity throws IllegalStateException if the fragment is not attached when the click
     * arrives.
     */
    @Override public final void onClick(View view) { fragment.requireActivity().finish(); }
}
