/*
 * Four-page adapter that builds a SettingsFragment for each page and provides a title string for
 * each page from the host fragment's context.
 */
package app.ui.pager;

import androidx.fragment.app.Fragment;

import app.edge.listener.SettingsFragment;

import com.alnevex.edgetouch.R;

public final class MainPagerAdapter extends FragmentPagerBase {
    /** Read by EdgeFragment before it clears focus; nothing sets it. */
    public static boolean isTouched;

    public final Fragment fragment;

    public MainPagerAdapter(Fragment fragment) {
        super(fragment);
        this.fragment = fragment;
    }

    @Override
    public int getItemCount() {
        return 4;
    }

    @Override
    public Fragment createFragment(int i) {
        // Pages 1, 2 and 3 get newInstance with the same number. Page 0, and any other value,
        // falls through to newInstance(0).
        return i != 1 ? i != 2 ? i != 3 ? SettingsFragment.newInstance(0) : SettingsFragment.newInstance(3)
                : SettingsFragment.newInstance(2) : SettingsFragment.newInstance(1);
    }

    public String pageTitle(int i) {
        // Titles by page: 0 is left, 1 is right, 2 is top and 3 is bottom; any other value also
        // gives left. requireContext throws if the host fragment is not attached.
        int id = i != 1 ? i != 2 ? i != 3 ? R.string.left : R.string.bottom : R.string.top
                : R.string.right;
        return fragment.requireContext().getString(id);
    }
}
