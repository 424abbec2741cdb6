/*
 * Fills a chat row holder's card, message text and timestamp fields from a row view, and reset
 * nulls them. The holder's constructor in BuddyChatFragment reaches this through
 * ButterKnife.inject once for each newly inflated row.
 */
package draravex.running.buddies;

import android.support.v7.widget.CardView;
import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

public class BuddyChatFragment$ChatArrayAdapter$ViewHolder$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final BuddyChatFragment.ChatArrayAdapter.ViewHolder target, Object source) {
    View view;
    // The casts are unchecked, so the layout must put a CardView at card_view and TextViews at
    // message and message_timestamp.
    view = finder.findRequiredView(source, R.id.card_view, "field 'mCard'");
    target.mCard = (CardView) view;
    view = finder.findRequiredView(source, R.id.message, "field 'mText'");
    target.mText = (TextView) view;
    view = finder.findRequiredView(source, R.id.message_timestamp, "field 'mTime'");
    target.mTime = (TextView) view;
  }

  public static void reset(BuddyChatFragment.ChatArrayAdapter.ViewHolder target) {
    target.mCard = null;
    target.mText = null;
    target.mTime = null;
  }
}
