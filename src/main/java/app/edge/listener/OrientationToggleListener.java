/*
 * Click handler that reads the current screen orientation and asks the host activity for the
 * opposite one.
 */
package app.edge.listener;

import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.view.View;

import com.alnevex.edgetouch.EdgeFragment;

/** Toggles between portrait and landscape on the host activity. */
public final class OrientationToggleListener implements View.OnClickListener {
    public final EdgeFragment fragment;
    public OrientationToggleListener(EdgeFragment f) { this.fragment = f; }
    @Override public final void onClick(View view) {
        Configuration config = fragment.requireContext().getResources().getConfiguration();
        int orientation;
        // Landscape maps to portrait and portrait maps to landscape. Any other value, such as
        // undefined, maps to -1.
        switch (config.orientation) {
            case Configuration.ORIENTATION_LANDSCAPE:
                orientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
                break;
            case Configuration.ORIENTATION_PORTRAIT:
                orientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
                break;
            default:
                orientation = -1;
        }
        // With -1 no request is made, so an unknown orientation leaves the activity as it is.
        if (orientation != -1) {
            fragment.requireActivity().setRequestedOrientation(orientation);
        }
    }
}
