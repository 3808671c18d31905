package app.edge.listener;

import com.alnevex.edgetouch.R;
import com.google.android.material.tabs.TabLayout;

import app.ui.pager.TwoPagePagerAdapter;

import c.c.a.a.a0.e.b_2;

/** Binds tab labels for the two-page pager: position 0 gets the Left/Right
 * label, every other position Top/Bottom. */
public final class TabLabelBinder implements b_2 {
    public final TwoPagePagerAdapter themeProvider;
    public TabLabelBinder(TwoPagePagerAdapter tp) { this.themeProvider = tp; }
    @Override public final void a(TabLayout.g tab, int pos) {
        // Every position other than 0 gets Top/Bottom, so a third tab would repeat that label.
        tab.a(themeProvider.fragment.h0().getString(pos == 0 ? R.string.left_right : R.string.top_bottom));
    }
}
