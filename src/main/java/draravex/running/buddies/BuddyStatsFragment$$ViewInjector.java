/*
 * Binds the five statistic text views of BuddyStatsFragment by id and clears them again. inject
 * casts each view it finds to TextView, and reset nulls the same fields.
 */
package draravex.running.buddies;

import android.view.View;

import butterknife.ButterKnife;

public class BuddyStatsFragment$$ViewInjector {
  /**
   * findRequiredView fails when an id is missing and quotes the field name, so all five ids must
   * exist in the inflated layout.
   */
  public static void inject(ButterKnife.Finder finder, final draravex.running.buddies.BuddyStatsFragment target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.txtCount, "field 'mCount'");
    target.mCount = (android.widget.TextView) view;
    view = finder.findRequiredView(source, R.id.txtPace, "field 'mPace'");
    target.mPace = (android.widget.TextView) view;
    view = finder.findRequiredView(source, R.id.txtTotalDist, "field 'mTotalDist'");
    target.mTotalDist = (android.widget.TextView) view;
    view = finder.findRequiredView(source, R.id.txtTotalDur, "field 'mTotalDur'");
    target.mTotalDur = (android.widget.TextView) view;
    view = finder.findRequiredView(source, R.id.txtPlaces, "field 'mPlaces'");
    target.mPlaces = (android.widget.TextView) view;
  }

  /**
   * Drops all five view references; the views themselves are not touched.
   */
  public static void reset(draravex.running.buddies.BuddyStatsFragment target) {
    target.mCount = null;
    target.mPace = null;
    target.mTotalDist = null;
    target.mTotalDur = null;
    target.mPlaces = null;
  }
}
