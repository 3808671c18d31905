/*
 * Reacts to the sharing switch by saving the new state in the overlay settings, then rebuilding
 * the tabs with that same flag. It uses the pager, adapters and tab layout captured when the
 * handler was built.
 */
package app.edge.listener;

import android.widget.CompoundButton;

import androidx.viewpager2.widget.ViewPager2;

import com.alnevex.edgetouch.EdgeFragment;
import com.google.android.material.tabs.TabLayout;

import app.overlay.settings.OverlaySettings;
import app.ui.pager.MainPagerAdapter;
import app.ui.pager.TwoPagePagerAdapter;

/** Stores the sharing switch state and passes it on to the tab setup. */
public final class CheckedChangeHandler implements CompoundButton.OnCheckedChangeListener {
    public final OverlaySettings shapeSettings;
    /**
     * A Kotlin Ref holder that is passed on as the holder itself, so setupTabs works with its
     * current element.
     */
    public final kotlin.jvm.internal.Ref.ObjectRef owner;
    public final ViewPager2 pager;
    public final TwoPagePagerAdapter themeProvider;
    public final TabLayout tabLayout;
    public final MainPagerAdapter tabProvider;
    public CheckedChangeHandler(OverlaySettings s, kotlin.jvm.internal.Ref.ObjectRef or, ViewPager2 vp,
                                 TwoPagePagerAdapter tp, TabLayout tl, MainPagerAdapter tm) {
        this.shapeSettings = s; this.owner = or; this.pager = vp;
        this.themeProvider = tp; this.tabLayout = tl; this.tabProvider = tm;
    }
    @Override public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // This is saved first, so the settings already hold the new state when the tabs are
        // rebuilt.
        shapeSettings.setSharing(isChecked);
        EdgeFragment.setupTabs(owner, pager, themeProvider, tabLayout, tabProvider, isChecked);
    }
}
