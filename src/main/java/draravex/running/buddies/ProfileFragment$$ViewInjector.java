/*
 * Binds ProfileFragment's eight view fields from a layout and clears them again. inject finds each
 * view by its id in the source, casts it to the field's type and assigns it, and reset sets the
 * same eight fields to null. Each lookup uses findRequiredView, so the first id missing from the
 * layout stops injection with an error naming that field, and the fields after it stay unset.
 */
package draravex.running.buddies;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.ButterKnife;

// Codes injected by ButterKnife
public class ProfileFragment$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final draravex.running.buddies.ProfileFragment target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.edit_displayName, "field 'mDisplayName'");
    target.mDisplayName = (EditText) view;
    view = finder.findRequiredView(source, R.id.edit_places, "field 'mPlaces'");
    target.mPlaces = (EditText) view;
    view = finder.findRequiredView(source, R.id.text_sign_in, "field 'mSignIn'");
    target.mSignIn = (TextView) view;
    view = finder.findRequiredView(source, R.id.text_email, "field 'mEmail'");
    target.mEmail = (TextView) view;
    view = finder.findRequiredView(source, R.id.txtCount, "field 'mCount'");
    target.mCount = (TextView) view;
    view = finder.findRequiredView(source, R.id.txtPace, "field 'mPace'");
    target.mPace = (TextView) view;
    view = finder.findRequiredView(source, R.id.txtTotalDist, "field 'mTotalDist'");
    target.mTotalDist = (TextView) view;
    view = finder.findRequiredView(source, R.id.txtTotalDur, "field 'mTotalDur'");
    target.mTotalDur = (TextView) view;
  }

  /**
   * Must null every field that inject assigns, so a binding added above needs its matching null
   * here.
   */
  public static void reset(draravex.running.buddies.ProfileFragment target) {
    target.mDisplayName = null;
    target.mPlaces = null;
    target.mSignIn = null;
    target.mEmail = null;
    target.mCount = null;
    target.mPace = null;
    target.mTotalDist = null;
    target.mTotalDur = null;
  }
}
