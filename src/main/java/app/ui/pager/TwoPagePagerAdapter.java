/*
 * Two-page adapter that builds a SettingsFragment for each page and supplies no titles.
 */
package app.ui.pager;

import androidx.fragment.app.Fragment;

import app.edge.listener.SettingsFragment;

public final class TwoPagePagerAdapter extends FragmentPagerBase {
    public final Fragment fragment;

    public TwoPagePagerAdapter(Fragment fragment) {
        super(fragment);
        this.fragment = fragment;
    }

    @Override
    public int getItemCount() {
        return 2;
    }

    @Override
    public Fragment createFragment(int i) {
        // Page 0 gets newInstance(0), and any other position gets newInstance(2), so page 1 uses
        // the same argument as page 2 in MainPagerAdapter.
        return i == 0 ? SettingsFragment.newInstance(0) : SettingsFragment.newInstance(2);
    }
}
