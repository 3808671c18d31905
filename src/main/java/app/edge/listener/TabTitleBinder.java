package app.edge.listener;

import com.google.android.material.tabs.TabLayout;

import app.ui.pager.MainPagerAdapter;

import c.c.a.a.a0.e.b_2;

/** Sets each tab's title from the pager adapter. */
public final class TabTitleBinder implements b_2 {
    public final MainPagerAdapter tabProvider;
    public TabTitleBinder(MainPagerAdapter tp) { this.tabProvider = tp; }
    /**
     * The label comes from pageTitle at the same position, so adapter order decides tab order.
     */
    @Override public final void a(TabLayout.g tab, int pos) {
        tab.a(tabProvider.pageTitle(pos));
    }
}
