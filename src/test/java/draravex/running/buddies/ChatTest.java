/*
 * Robolectric scenarios for chat between accepted buddies who take turns signing in on one device.
 * In the first test, a message sent from the profile's chat is stored in Firebase and in the local
 * database, then read by the other user, which marks it read on both sides. The second test checks
 * that an unread chat moves its buddy to the top of the buddy list until the chat is opened. The
 * helpers type into the message box and read back the chat rows.
 */
package draravex.running.buddies;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.Test;

import java.util.Map;

import draravex.running.buddies.listener.ChatMessageListener;

public class ChatTest extends BuddyAppTest {

    @Test
    public void messageIsSentReceivedFromTheLocalStoreAndMarkedRead() {
        String bob = register("bob@gmail.com");
        MainActivity main = signIn("alice@gmail.com");
        String alice = uid();
        FirebaseUtil.acceptBuddyRequest(bob);
        pump(200);
        drawer(main, 2);
        buddyTab(main, 0).getChildAt(0).performClick();
        BuddyProfileActivity profile = next(main, BuddyProfileActivity.class);
        pump(300);
        send(profile, "007");
        assertEquals("007", messages(profile));
        // The room id is the two uids in lexicographic order joined by &&, so both users derive
        // the same key; uids a1 and b2 give a1&&b2 whichever of them sends.
        String room = alice.compareTo(bob) < 0 ? alice + "&&" + bob : bob + "&&" + alice;
        assertEquals(true, tree("user_rooms/" + alice + "/" + room));
        assertEquals(true, tree("user_rooms/" + bob + "/" + room));
        Map<?, ?> roomMessages = (Map<?, ?>) tree("private_messages/" + room);
        String messageId = (String) roomMessages.keySet().iterator().next();
        Map<?, ?> sent = (Map<?, ?>) roomMessages.get(messageId);
        assertEquals("007", sent.get("m"));
        assertEquals(alice, sent.get("u"));
        // The stored copy carries r false until the receiver opens the chat.
        assertEquals(false, sent.get("r"));
        // The sender's own message never counts as unread in the local store.
        assertEquals(0, Util.getDbHelper().getNumUnreadMessage(alice, bob));
        profile.finish();
        logout(main);

        main = signIn("bob@gmail.com");
        // Bob's count is already 1 right after sign-in, before any chat is opened, so the message
        // reached his local store during login.
        assertEquals(1, Util.getDbHelper().getNumUnreadMessage(bob, alice));
        drawer(main, 2);
        View row = buddyTab(main, 0).getChildAt(0);
        assertEquals(View.VISIBLE, row.findViewById(R.id.message_icon).getVisibility());
        row.performClick();
        profile = next(main, BuddyProfileActivity.class);
        pump(300);
        assertEquals("007", messages(profile));
        // Opening the chat flips r to true in Firebase and brings the local unread count back to
        // 0.
        assertEquals(true, tree("private_messages/" + room + "/" + messageId + "/r"));
        assertEquals(0, Util.getDbHelper().getNumUnreadMessage(bob, alice));

        // Whitespace-only text is not stored, yet the box is still cleared, so only two messages
        // exist afterwards.
        send(profile, "   ");
        send(profile, "Got it");
        assertEquals("007, Got it", messages(profile));
        assertEquals(2, ((Map<?, ?>) tree("private_messages/" + room)).size());
        // Both messages share the single room created by the first send.
        assertEquals(1, ((Map<?, ?>) tree("private_rooms")).size());

        // the room's messages delivered again, as to a listener attached anew, show once
        Util.getFirebase().child("private_messages/" + room)
                .addChildEventListener(new ChatMessageListener(bob, room));
        pump(300);
        assertEquals(2, ((ListView) profile.findViewById(R.id.list)).getCount());
    }

    @Test
    public void unreadChatFlagsItsBuddyFirstUntilTheChatIsOpened() {
        String alice = register("alice@gmail.com");
        MainActivity main = signIn("bob@gmail.com");
        FirebaseUtil.acceptBuddyRequest(alice);
        pump(200);
        logout(main);
        main = signIn("carol@gmail.com");
        String carol = uid();
        FirebaseUtil.acceptBuddyRequest(alice);
        FirebaseUtil.insertChatMessage(alice, "Hi!");
        pump(300);
        logout(main);

        main = signIn("alice@gmail.com");
        drawer(main, 2);
        ListView buddies = buddyTab(main, 0);
        // Carol's unread message puts her first and shows her icon; Bob's row, with nothing
        // unread, keeps its icon invisible.
        assertEquals("carol 0.0%, bob 0.0%", rows(buddies));
        assertEquals(View.VISIBLE, buddies.getChildAt(0).findViewById(R.id.message_icon).getVisibility());
        assertEquals(View.INVISIBLE, buddies.getChildAt(1).findViewById(R.id.message_icon).getVisibility());
        buddies.getChildAt(0).performClick();
        BuddyProfileActivity profile = next(main, BuddyProfileActivity.class);
        pump(300);
        assertEquals("Hi!", messages(profile));
        assertEquals(0, Util.getDbHelper().getNumUnreadMessage(alice, carol));
        profile.finish();

        drawer(main, 2);
        // Once Carol's chat has been read, the order falls back with Bob first.
        assertEquals("bob 0.0%, carol 0.0%", rows(buddyTab(main, 0)));
    }

    private static void send(BuddyProfileActivity profile, String message) {
        EditText input = (EditText) profile.findViewById(R.id.input_message);
        input.setText(message);
        profile.findViewById(R.id.button_send).performClick();
        pump(500);
        // Every send, blank or not, must leave the input empty.
        assertEquals("", input.getText().toString());
    }

    /**
     * Texts of the visible chat rows, joined by a comma and a space.
     */
    private static String messages(BuddyProfileActivity profile) {
        ListView list = (ListView) profile.findViewById(R.id.list);
        StringBuilder s = new StringBuilder();
        for (int i = 0; i < list.getChildCount(); i++) {
            s.append(i > 0 ? ", " : "").append(text(list.getChildAt(i), R.id.message));
        }
        return s.toString();
    }
}
