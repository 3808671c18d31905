/*
 * Abstract FragmentStateAdapter that passes its host fragment to the ViewPager2 adapter
 * constructor; subclasses supply the page count and pages.
 */
package app.ui.pager;

import androidx.fragment.app.Fragment;
import androidx.viewpager2.adapter.FragmentStateAdapter;

public abstract class FragmentPagerBase extends FragmentStateAdapter {
    public FragmentPagerBase(Fragment fragment) {
        super(fragment);
    }
}
