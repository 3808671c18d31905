package app.edge.listener;

import com.alnevex.edgetouch.R;
import com.google.android.material.tabs.TabLayout;

import app.ui.pager.TwoPagePagerAdapter;

import com.google.android.material.tabs.TabLayoutMediator;

/** Binds tab labels for the two-page pager: position 0 gets the Left/Right
 * label, every other position Top/Bottom. */
public final class TabLabelBinder implements TabLayoutMediator.TabConfigurationStrategy {
    public final TwoPagePagerAdapter themeProvider;
    public TabLabelBinder(TwoPagePagerAdapter tp) { this.themeProvider = tp; }
    @Override public final void onConfigureTab(TabLayout.Tab tab, int pos) {
        // Every position other than 0 gets Top/Bottom, so a third tab would repeat that label.
        tab.setText(themeProvider.fragment.requireContext().getString(pos == 0 ? R.string.left_right : R.string.top_bottom));
    }
}
