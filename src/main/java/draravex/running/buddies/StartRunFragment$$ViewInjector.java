/*
 * Binds the views of a run screen's layout to the fields of a StartRunFragment and clears them
 * again. inject looks up eleven ids in source through the finder, casts each view to its field's
 * type and assigns it, while reset sets the same eleven fields back to null, so the two calls form
 * a pair.
 */
package draravex.running.buddies;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.shamanland.fab.FloatingActionButton;

public class StartRunFragment$$ViewInjector {
  /**
   * Every id is looked up with findRequiredView, and the quoted field name goes along as the
   * description of that lookup. The fields are set in a fixed order, and each lookup reuses the
   * single local view.
   */
  public static void inject(ButterKnife.Finder finder, final draravex.running.buddies.StartRunFragment target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.info_panel, "field 'mInfoPanel'");
    target.mInfoPanel = view;
    view = finder.findRequiredView(source, R.id.info_gps, "field 'mGPS'");
    target.mGPS = (TextView) view;
    view = finder.findRequiredView(source, R.id.info_lbl_distance, "field 'mLblDistance'");
    target.mLblDistance = (TextView) view;
    view = finder.findRequiredView(source, R.id.info_lbl_duration, "field 'mLblDuration'");
    target.mLblDuration = (TextView) view;
    view = finder.findRequiredView(source, R.id.info_distance, "field 'mDistance'");
    target.mDistance = (TextView) view;
    view = finder.findRequiredView(source, R.id.info_duration, "field 'mDuration'");
    target.mDuration = (TextView) view;
    view = finder.findRequiredView(source, R.id.start_run, "field 'mBtnStart'");
    // The plain Java cast throws a ClassCastException here if the layout puts some other widget
    // type under this id.
    target.mBtnStart = (FloatingActionButton) view;
    view = finder.findRequiredView(source, R.id.pause_run, "field 'mBtnPause'");
    target.mBtnPause = (FloatingActionButton) view;
    view = finder.findRequiredView(source, R.id.stop_run, "field 'mBtnStop'");
    target.mBtnStop = (FloatingActionButton) view;
    view = finder.findRequiredView(source, R.id.icon_fit, "field 'mIconFit'");
    target.mIconFit = (ImageView) view;
    view = finder.findRequiredView(source, R.id.txt_fit, "field 'mTxtFit'");
    target.mTxtFit = (TextView) view;
  }

  /**
   * Only the eleven view fields are touched, so no source is needed. After this call the fragment
   * must not use those fields until inject runs again.
   */
  public static void reset(draravex.running.buddies.StartRunFragment target) {
    target.mInfoPanel = null;
    target.mGPS = null;
    target.mLblDistance = null;
    target.mLblDuration = null;
    target.mDistance = null;
    target.mDuration = null;
    target.mBtnStart = null;
    target.mBtnPause = null;
    target.mBtnStop = null;
    target.mIconFit = null;
    target.mTxtFit = null;
  }
}
