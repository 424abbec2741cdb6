/*
 * Binds seven view fields of a run fragment to views found under a source by resource id, and
 * clears them again. inject looks each id up through the finder and casts the view to the field's
 * type. reset sets the same fields to null so the fragment no longer holds views from a destroyed
 * layout.
 */
package draravex.running.buddies;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

public class AbstractRunFragment$$ViewInjector {
	public static void inject(ButterKnife.Finder finder, final draravex.running.buddies.AbstractRunFragment target, Object source) {
		View view;
		// The text names the field for the error raised when the id has no view under source.
		view = finder.findRequiredView(source, R.id.main_layout, "field 'mLayout'");
		target.mLayout = (LinearLayout) view;
		view = finder.findRequiredView(source, R.id.statsPanel, "field 'mStatsPanel'");
		target.mStatsPanel = (LinearLayout) view;
		view = finder.findRequiredView(source, R.id.txtDate, "field 'mDate'");
		target.mDate = (TextView) view;
		view = finder.findRequiredView(source, R.id.txtStartTime, "field 'mStartTime'");
		target.mStartTime = (TextView) view;
		view = finder.findRequiredView(source, R.id.txtPace, "field 'mPace'");
		target.mPace = (TextView) view;
		view = finder.findRequiredView(source, R.id.txtDist, "field 'mDistance'");
		target.mDistance = (TextView) view;
		view = finder.findRequiredView(source, R.id.txtDur, "field 'mDuration'");
		target.mDuration = (TextView) view;
	}

	public static void reset(draravex.running.buddies.AbstractRunFragment target) {
		target.mLayout = null;
		target.mStatsPanel = null;
		target.mDate = null;
		target.mStartTime = null;
		target.mPace = null;
		target.mDistance = null;
		target.mDuration = null;
	}
}
