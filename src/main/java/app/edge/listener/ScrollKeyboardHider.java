/*
 * Scroll listener that hides the soft keyboard whenever the watched view scrolls.
 */
package app.edge.listener;

import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.alnevex.edgetouch.EdgeFragment;

/** Hides the keyboard when the scroll view is scrolled. */
public final class ScrollKeyboardHider implements View.OnScrollChangeListener {
    public final EdgeFragment fragment;
    public ScrollKeyboardHider(EdgeFragment f) { this.fragment = f; }
    /**
     * Runs on every scroll change, whatever the offsets, and uses the scrolled view's window token
     * with flag 0.
     */
    @Override public final void onScrollChange(View scrollView, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
        ((InputMethodManager) fragment.inputMethodManager.getValue())
                .hideSoftInputFromWindow(scrollView.getWindowToken(), 0);
    }
}
