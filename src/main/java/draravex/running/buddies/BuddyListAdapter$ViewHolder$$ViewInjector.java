/*
 * Binds a buddy row holder's icon, name, message marker and match text to views found by id, and
 * reset nulls the four fields. BuddyListAdapter.ViewHolder's constructor reaches this through
 * ButterKnife.inject for each row whose tag holds no holder yet.
 */
package draravex.running.buddies;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import de.hdodenhof.circleimageview.CircleImageView;

public class BuddyListAdapter$ViewHolder$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final BuddyListAdapter.ViewHolder target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.buddy_icon, "field 'icon'");
    target.icon = (CircleImageView) view;
    view = finder.findRequiredView(source, R.id.buddy_name, "field 'name'");
    target.name = (TextView) view;
    view = finder.findRequiredView(source, R.id.message_icon, "field 'messageIcon'");
    target.messageIcon = (ImageView) view;
    view = finder.findRequiredView(source, R.id.buddy_match, "field 'match'");
    target.match = (TextView) view;
  }

  public static void reset(BuddyListAdapter.ViewHolder target) {
    target.icon = null;
    target.name = null;
    target.messageIcon = null;
    target.match = null;
  }
}
