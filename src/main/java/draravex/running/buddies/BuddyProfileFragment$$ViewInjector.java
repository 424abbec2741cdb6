/*
 * Binds the ten view fields of BuddyProfileFragment to views found by id in a source, and clears
 * them again. inject casts each view it finds to the declared type of its field, so if the view at
 * an id has another type, inject fails at that cast. reset sets every field back to null.
 */
package draravex.running.buddies;

import android.view.View;

import butterknife.ButterKnife;

public class BuddyProfileFragment$$ViewInjector {
  /**
   * Each lookup goes through findRequiredView, which fails when the id is absent from source and
   * names the field from its third argument, such as field 'mTab'; the assignments follow the
   * fragment's field order.
   */
  public static void inject(ButterKnife.Finder finder, final draravex.running.buddies.BuddyProfileFragment target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.tabs, "field 'mTab'");
    target.mTab = (PagerSlidingTabStrip) view;
    view = finder.findRequiredView(source, R.id.pager, "field 'mViewPager'");
    target.mViewPager = (android.support.v4.view.ViewPager) view;
    view = finder.findRequiredView(source, R.id.buddy_name, "field 'mName'");
    target.mName = (android.widget.TextView) view;
    view = finder.findRequiredView(source, R.id.buddy_icon, "field 'mIcon'");
    target.mIcon = (de.hdodenhof.circleimageview.CircleImageView) view;
    view = finder.findRequiredView(source, R.id.buddy_match, "field 'mMatch'");
    target.mMatch = (android.widget.TextView) view;
    view = finder.findRequiredView(source, R.id.button_invite, "field 'mInviteButton'");
    target.mInviteButton = (android.widget.Button) view;
    view = finder.findRequiredView(source, R.id.button_cancel, "field 'mCancelButton'");
    target.mCancelButton = (android.widget.Button) view;
    view = finder.findRequiredView(source, R.id.button_accept, "field 'mAcceptButton'");
    target.mAcceptButton = (android.widget.Button) view;
    view = finder.findRequiredView(source, R.id.button_reject, "field 'mRejectButton'");
    target.mRejectButton = (android.widget.Button) view;
    view = finder.findRequiredView(source, R.id.button_unbuddy, "field 'mUnbuddyButton'");
    target.mUnbuddyButton = (android.widget.Button) view;
  }

  /**
   * Nulls exactly the ten fields that inject assigns; it leaves the views themselves untouched.
   */
  public static void reset(draravex.running.buddies.BuddyProfileFragment target) {
    target.mTab = null;
    target.mViewPager = null;
    target.mName = null;
    target.mIcon = null;
    target.mMatch = null;
    target.mInviteButton = null;
    target.mCancelButton = null;
    target.mAcceptButton = null;
    target.mRejectButton = null;
    target.mUnbuddyButton = null;
  }
}
