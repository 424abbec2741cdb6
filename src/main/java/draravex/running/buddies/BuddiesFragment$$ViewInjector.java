/*
 * Binds a BuddiesFragment's tab strip and pager from the source view by id, failing if either view
 * is absent. reset nulls both fields again.
 */
package draravex.running.buddies;

import android.support.v4.view.ViewPager;
import android.view.View;

import butterknife.ButterKnife;

public class BuddiesFragment$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final draravex.running.buddies.BuddiesFragment target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.tabs, "field 'mTab'");
    target.mTab = (PagerSlidingTabStrip) view;
    view = finder.findRequiredView(source, R.id.pager, "field 'mViewPager'");
    target.mViewPager = (ViewPager) view;
  }

  public static void reset(draravex.running.buddies.BuddiesFragment target) {
    target.mTab = null;
    target.mViewPager = null;
  }
}
