/*
 * Looks up the invitation text view by id on injection and stores it in the fragment's mMsg; reset
 * sets mMsg back to null.
 */
package draravex.running.buddies;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

public class BuddyInvitationFragment$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final BuddyInvitationFragment target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.invite_message, "field 'mMsg'");
    target.mMsg = (TextView) view;
  }

  public static void reset(BuddyInvitationFragment target) {
    target.mMsg = null;
  }
}
