/*
 * Binds the chat fragment's three view fields to views found by id in an inflated layout, and
 * wires the send button's click to the fragment's sendMessage. reset nulls those same three fields
 * again. Each lookup goes through findRequiredView with a label naming the field or method, so a
 * missing id fails during injection instead of leaving a null field behind.
 */
package draravex.running.buddies;

import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import butterknife.ButterKnife;

public class BuddyChatFragment$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final BuddyChatFragment target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.dummy_layout, "field 'mDummy'");
    target.mDummy = (LinearLayout) view;
    view = finder.findRequiredView(source, R.id.list, "field 'mListView'");
    target.mListView = (ListView) view;
    view = finder.findRequiredView(source, R.id.input_message, "field 'mInputMessage'");
    target.mInputMessage = (EditText) view;
    // The button itself is not kept in a field; only its click listener is set, and it calls
    // sendMessage on the captured target.
    view = finder.findRequiredView(source, R.id.button_send, "method 'sendMessage'");
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override public void onClick(
          android.view.View p0
        ) {
          target.sendMessage();
        }
      });
  }

  /**
   * Only the field references are cleared; the send button keeps its listener.
   */
  public static void reset(BuddyChatFragment target) {
    target.mDummy = null;
    target.mListView = null;
    target.mInputMessage = null;
  }
}
