/*
 * Tab setup strategy for a TabLayoutMediator that labels each tab by asking the adapter for the
 * title at its position.
 */
package app.edge.listener;

import com.google.android.material.tabs.TabLayout;

import app.ui.pager.MainPagerAdapter;

import com.google.android.material.tabs.TabLayoutMediator;

/** Sets each tab's title from the pager adapter. */
public final class TabTitleBinder implements TabLayoutMediator.TabConfigurationStrategy {
    public final MainPagerAdapter tabProvider;
    public TabTitleBinder(MainPagerAdapter tp) { this.tabProvider = tp; }
    @Override public final void onConfigureTab(TabLayout.Tab tab, int pos) {
        // The mediator calls this once for each tab it creates.
        tab.setText(tabProvider.pageTitle(pos));
    }
}
