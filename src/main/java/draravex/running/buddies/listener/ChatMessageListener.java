/*
 * Turns each chat message added under one Firebase room into a local ChatMessage, stores it
 * through the database helper and posts a NewChatMessageEvent. Messages are read from the fields u
 * (sender), r (read), m (text) and t (timestamp). The buddy id is derived once from the room id
 * and the local uid. Changes, moves, removals and cancellations are ignored, so only additions
 * reach the database.
 */
package draravex.running.buddies.listener;

import com.firebase.client.ChildEventListener;
import com.firebase.client.DataSnapshot;
import com.firebase.client.FirebaseError;

import de.greenrobot.event.EventBus;

import draravex.running.buddies.Util;
import draravex.running.buddies.event.NewChatMessageEvent;
import draravex.running.buddies.model.ChatMessage;

public class ChatMessageListener implements ChildEventListener {

	private final static String TAG = ChatMessageListener.class.getName();

	
	
	private String uid;
	private String roomId;
	
	private String buddyId;
	
	
	public ChatMessageListener(String uid, String roomId) {
		super();
		// uid must be assigned before the next line, because getBuddyIdFromRoomId compares the
		// room id parts against it.
		this.uid = uid;
		this.roomId = roomId;
		// The buddy id is computed only here, so a later setUid or setRoomId does not update it.
		this.buddyId = getBuddyIdFromRoomId(roomId);
	}

	@Override
	public void onCancelled(FirebaseError error) {
		
		
	}

	@Override
	public void onChildAdded(DataSnapshot dataSnapshot, String prevChildKey) {
		
		Util.d(TAG, "a chat message has been added: " + dataSnapshot.child("m").getValue());
		final ChatMessage msg = new ChatMessage();
		
		msg.setUid(uid);
		msg.setBuddyId(buddyId);
		
		msg.setMessageId(dataSnapshot.getKey());
		
		final String senderUid = dataSnapshot.child("u").getValue(String.class);
		
		// Own messages are always flagged sent and read (1, 1). A buddy's message gets send 0, and
		// its read flag comes from r, true giving 1 and false giving 0.
		if (senderUid.equals(uid)) {	
			// we sent this message
			msg.setSend(1);
			msg.setRead(1);
		} else {
			// buddy sent this message
			msg.setSend(0);
			final boolean read = dataSnapshot.child("r").getValue(Boolean.class);
			msg.setRead(read ? 1 : 0);
		
		}
		
		msg.setMessage(dataSnapshot.child("m").getValue(String.class));
		msg.setTimestamp(dataSnapshot.child("t").getValue(Long.class));
		
		// The message is stored before the event is posted.
		Util.getDbHelper().insertChatMessage(msg);
		
		// notify subscribers about the new message
		EventBus.getDefault().post(new NewChatMessageEvent(msg));
		
	}

	@Override
	public void onChildChanged(DataSnapshot dataSnapshot, String prevChildKey) {

		
	}

	@Override
	public void onChildMoved(DataSnapshot dataSnapshot, String prevChildKey) {

		
	}

	@Override
	public void onChildRemoved(DataSnapshot dataSnapshot) {

		
	}
	
	
	/**
	 * Expects a room id of the form "first&&second" and returns whichever part is not uid. For
	 * example, with "u1&&u2" and uid "u2", idx is 2, part1 is "u1" and part2 is "u2", and the
	 * method returns "u1". Without "&&", idx is -1 and substring throws
	 * StringIndexOutOfBoundsException.
	 */
	public String getBuddyIdFromRoomId(String roomId) {
		final int idx = roomId.indexOf("&&");
		final String part1 = roomId.substring(0, idx);
		final String part2 = roomId.substring(idx + 2);
		if (!part1.equals(uid)) {
			return part1;
		} else {
			return part2;
		}
		
	}

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public String getRoomId() {
		return roomId;
	}

	public void setRoomId(String roomId) {
		this.roomId = roomId;
	}

	
	
	
}
