/*
 * Shows the private chat with the buddy stored in the "activeBuddyInfo" app-context slot. onCreate
 * picks up that buddy, onCreateView loads its stored messages into a ChatArrayAdapter and marks
 * any unread ones read both remotely and locally, and the send button pushes new text through
 * FirebaseUtil. Between onStart and onStop the fragment listens on the default EventBus, appending
 * incoming messages for this buddy and cancelling matching notifications. ChatArrayAdapter keeps
 * its own timestamp-sorted copy plus a set of message ids, so repeated deliveries are dropped and
 * rows render oldest first.
 */
package draravex.running.buddies;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.CardView;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import draravex.running.buddies.event.NewChatMessageEvent;
import draravex.running.buddies.event.NewNotificationEvent;
import draravex.running.buddies.model.BuddyInfo;
import draravex.running.buddies.model.ChatMessage;
import draravex.running.buddies.model.User;

public class BuddyChatFragment extends Fragment {
    private static final String TAG = BuddyChatFragment.class.getSimpleName();

    @InjectView(R.id.dummy_layout) LinearLayout mDummy;
    @InjectView(R.id.list) ListView mListView;
    @InjectView(R.id.input_message) EditText mInputMessage;
    private BuddyInfo mBuddy;
    private ArrayAdapter<ChatMessage> mAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // BuddyListAdapter fills this slot when a buddy row is clicked. Clearing hasChat here
        // drops that buddy's unread marker.
        mBuddy = (BuddyInfo) Util.getAppContextObject("activeBuddyInfo");
        if (mBuddy != null) {
            mBuddy.setHasChat(false);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_buddy_chat, container, false);
        ButterKnife.inject(this, rootView);

        List<ChatMessage> messages = new ArrayList<>();
        User user = Util.getAppUser();
        // The query dereferences mBuddy, so a null buddy ends up in this catch, is logged, and
        // leaves the list empty.
        try {
            Cursor c = Util.getDbHelper().getAllPrivateMessages(mBuddy.getUid());
            if (c != null) {
                // Columns are read in the order id, message id, text, timestamp, read flag, send
                // flag. A send value of 1 later puts the row on the right in getView.
                for (boolean hasData = c.moveToFirst(); hasData; hasData = c.moveToNext()) {
                    ChatMessage msg = new ChatMessage();
                    // Every loaded message is stamped with the current user's uid and this buddy's
                    // uid, so buddy-id checks in onEvent treat it like incoming ones.
                    msg.setUid(user.getUid());
                    msg.setBuddyId(mBuddy.getUid());
                    msg.setId(c.getLong(0));
                    msg.setMessageId(c.getString(1));
                    msg.setMessage(c.getString(2));
                    msg.setTimestamp(c.getLong(3));
                    msg.setRead(c.getInt(4));
                    msg.setSend(c.getInt(5));
                    messages.add(msg);
                }
                c.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG, "Fail to retrieve messages locally: " + e.getMessage());
        }

        mAdapter = new ChatArrayAdapter(getActivity(), R.layout.fragment_buddy_chat_message,
                messages);
        mListView.setAdapter(mAdapter);
        mListView.setDividerHeight(0);
        mListView.setDivider(null);

        // Unread ids are handled in three steps. First each message's remote
        // "private_messages/<room>/<id>/r" flag is set, then all are marked read locally in one
        // call, and then a NewChatMessageEvent with a null message is posted. Both onEvent
        // handlers in this document ignore a null message.
        List<String> ids = mBuddy == null ? new ArrayList<String>()
                : Util.getDbHelper().getAllUnreadMessageId(mBuddy.getUid());
        if (ids.size() > 0) {
            for (String msgId : ids) {
                // The room id depends only on the buddy uid, so every iteration writes into the
                // same room.
                String roomId = FirebaseUtil.getRoomId(mBuddy.getUid());
                Util.getFirebase().child("private_messages/" + roomId + "/" + msgId).child("r")
                        .setValue(true);
            }
            Util.getDbHelper().markAllMessageRead(mBuddy.getUid());
            EventBus.getDefault().post(new NewChatMessageEvent(null));
        }

        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();

        User user = Util.getAppUser();
        if (user != null) {
            // Clears the user's pending message notifications whenever the chat becomes visible;
            // nothing is cancelled if no user is signed in.
            Util.cancelMessageNotification(user.getUid());
        }
        // EventBus rejects registering the same subscriber twice, so this must stay paired with
        // the unregister in onStop.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        super.onStop();

        EventBus.getDefault().unregister(this);
    }

    @OnClick(R.id.button_send)
    public void sendMessage() {
        String msg = mInputMessage.getText().toString();

        // Whitespace-only input, or input with no buddy, is not sent, but the field is still cleared.
        if (mBuddy != null && !TextUtils.isEmpty(msg) && !msg.trim().isEmpty()) {
            // The text was already captured in msg, so hiding the keyboard and clearing the field
            // before the insert loses nothing.
            InputMethodManager imm = (InputMethodManager)
                    getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(mInputMessage.getWindowToken(), 0);

            mInputMessage.setText("");
            // Nothing is added to the list here; rows are appended only by onEvent when a
            // NewChatMessageEvent for this buddy arrives.
            FirebaseUtil.insertChatMessage(mBuddy.getUid(), msg);
        } else {
            mInputMessage.setText(""); // just to suppress the white space
        }
    }

    /**
     * Appends a message that belongs to this buddy and marks it read. The adapter drops ids it
     * already shows, but the read flag, the DB update and the hasChat reset still run for such
     * duplicates.
     */
    public void onEvent(NewChatMessageEvent event) {
        ChatMessage msg = event.getMessage();
        if (msg != null && mBuddy != null && msg.getBuddyId().equals(mBuddy.getUid())) {
            mAdapter.add(msg);
            msg.setRead(1);
            Util.getDbHelper().markMessageRead(msg);
            mBuddy.setHasChat(false);
        }
    }

    /**
     * Only new-message notifications for the open buddy trigger a cancel; those for other buddies
     * are left in place.
     */
    public void onEvent(NewNotificationEvent event) {
        String messageType = event.getMessageType();
        if ("new_message".equals(messageType)) {
            if (mBuddy != null && event.getBuddyId().equals(mBuddy.getUid())) {
                Util.cancelMessageNotification(null);
            }
        }
    }

    /**
     * Rows are drawn from mMessages, a sorted copy, while getCount still comes from the list held
     * by ArrayAdapter. add keeps both lists growing together, and mMessageIds records which
     * message ids are present.
     */
    public static class ChatArrayAdapter extends ArrayAdapter<ChatMessage> {
        private List<ChatMessage> mMessages;
        private Set<String> mMessageIds;
        /**
         * Orders messages by ascending timestamp, comparing explicitly rather than subtracting so
         * that large long gaps cannot overflow an int. For example, 1000 against 2000 gives -1.
         */
        private Comparator<ChatMessage> comparator = new Comparator<ChatMessage>() {
            @Override
            public int compare(ChatMessage obj1, ChatMessage obj2) {
                long lhs = obj1.getTimestamp();
                long rhs = obj2.getTimestamp();
                return lhs < rhs ? -1 : lhs == rhs ? 0 : 1;
            }
        };

        public ChatArrayAdapter(Context context, int resource, List<ChatMessage> objects) {
            super(context, resource, objects);

            // The copy is sorted independently; the caller's list stays in cursor order for the
            // base class.
            mMessages = new ArrayList<>(objects);
            mMessageIds = new HashSet<>();
            for (ChatMessage message : objects) {
                mMessageIds.add(message.getMessageId());
            }
            // After sorting, position 0 holds the oldest message.
            Collections.sort(mMessages, comparator);
        }

        @Override
        public void add(ChatMessage object) {
            // A null message, or one whose message id is already present, is ignored. For example,
            // the same message arriving twice by event is shown once.
            if (object != null && !mMessageIds.contains(object.getMessageId())) {
                // super.add keeps the base list, and so getCount, in step with mMessages.
                super.add(object);

                mMessages.add(object);
                mMessageIds.add(object.getMessageId());
                // The whole copy is re-sorted on each add, so a message with an older timestamp
                // lands in its time slot rather than at the end.
                Collections.sort(mMessages, comparator);
            }
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View v = convertView;
            ViewHolder vh;
            // A row is inflated, and its holder stored in the tag, only when there is no view to
            // recycle; recycled rows reuse the holder from their tag.
            if (v == null) {
                LayoutInflater vi = (LayoutInflater) getContext().getSystemService(
                        Context.LAYOUT_INFLATER_SERVICE);
                v = vi.inflate(R.layout.fragment_buddy_chat_message, null);
                vh = new ViewHolder(v);
                v.setTag(vh);
            } else {
                vh = (ViewHolder) v.getTag();
            }

            // The position indexes the sorted copy, not the base list.
            ChatMessage msg = mMessages.get(position);
            vh.mText.setText(msg.getMessage());
            vh.mTime.setText(Util.formatTime(msg.getTimestamp()));
            FrameLayout.LayoutParams l = (FrameLayout.LayoutParams) vh.mCard.getLayoutParams();
            // Sent messages (send 1) sit on the right on blue; everything else sits on the left on
            // green. Both branches must set gravity and color, because recycled rows keep their
            // last values.
            if (msg.getSend() == 1) {
                l.gravity = Gravity.RIGHT;
                vh.mCard.setCardBackgroundColor(getContext().getResources().getColor(
                        R.color.material_blue_50));
            } else {
                l.gravity = Gravity.LEFT;
                vh.mCard.setCardBackgroundColor(getContext().getResources().getColor(
                        R.color.material_light_green_100));
            }
            vh.mCard.setLayoutParams(l);

            return v;
        }

        static class ViewHolder {
            @InjectView(R.id.card_view) CardView mCard;
            @InjectView(R.id.message) TextView mText;
            @InjectView(R.id.message_timestamp) TextView mTime;

            public ViewHolder(View view) {
                ButterKnife.inject(this, view);
            }
        }
    }
}
