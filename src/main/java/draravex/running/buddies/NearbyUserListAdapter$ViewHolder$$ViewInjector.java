/*
 * Binds the four views of a nearby-user list row into a ViewHolder and later releases them. inject
 * looks up each view by its id in the source, casts it and stores it in the matching holder field,
 * and reset sets the same four fields back to null.
 */
package draravex.running.buddies;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import de.hdodenhof.circleimageview.CircleImageView;

// Codes injected by ButterKnife
public class NearbyUserListAdapter$ViewHolder$$ViewInjector {
  /**
   * Every lookup goes through findRequiredView, so a row layout that lacks any of the four ids
   * stops injection with an error naming that field, rather than leaving a null field behind.
   */
  public static void inject(ButterKnife.Finder finder, final draravex.running.buddies.NearbyUserListAdapter.ViewHolder target, Object source) {
    View view;
    target.icon = (CircleImageView) finder.findRequiredView(source, R.id.buddy_icon, "field 'icon'");
    view = finder.findRequiredView(source, R.id.buddy_name, "field 'name'");
    target.name = (TextView) view;
    view = finder.findRequiredView(source, R.id.buddy_match, "field 'match'");
    target.match = (TextView) view;
    target.star = (ImageView) finder.findRequiredView(source, R.id.buddy_mark, "field 'star'");
  }

  public static void reset(draravex.running.buddies.NearbyUserListAdapter.ViewHolder target) {
    target.icon = null;
    target.name = null;
    target.match = null;
    target.star = null;
  }
}
