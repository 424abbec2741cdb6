/*
 * Reads and writes the signed-in user's data in the Firebase realtime database: finished workouts
 * and running stats, private chat rooms and messages, buddy requests and replies, and default
 * user, public-info, stats and buddy nodes after sign-in. Most write results reach the rest of the
 * app as EventBus events or GeoFireListAdapter callbacks, and successful chat and request writes
 * also start a SendMessageNotification. The static listener fields are shared by
 * registerModelListeners, which attaches them to the user's nodes, and unregisterModelListeners,
 * which detaches them and sets them to null. Chat message listeners are kept per room id in
 * chatListenerMap so that a room removal or an unregister pass can detach them.
 */
package draravex.running.buddies;

import android.text.TextUtils;
import android.util.Log;

import com.firebase.client.AuthData;
import com.firebase.client.ChildEventListener;
import com.firebase.client.DataSnapshot;
import com.firebase.client.Firebase;
import com.firebase.client.FirebaseError;
import com.firebase.client.MutableData;
import com.firebase.client.Query;
import com.firebase.client.ServerValue;
import com.firebase.client.Transaction;
import com.firebase.client.ValueEventListener;
import com.firebase.geofire.GeoLocation;
import com.firebase.geofire.util.GeoUtils;
import com.google.android.gms.common.api.GoogleApiClient;

import de.greenrobot.event.EventBus;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import draravex.running.buddies.backend.SendMessageNotification;
import draravex.running.buddies.event.AcceptRequestEvent;
import draravex.running.buddies.event.InsertRequestEvent;
import draravex.running.buddies.event.InsertSessionStatusEvent;
import draravex.running.buddies.event.RejectRequestEvent;
import draravex.running.buddies.event.RemoveRequestEvent;
import draravex.running.buddies.event.UnbuddyRequestEvent;
import draravex.running.buddies.listener.BuddyEventListener;
import draravex.running.buddies.listener.ChatMessageListener;
import draravex.running.buddies.listener.PublicInfoListener;
import draravex.running.buddies.listener.UserInfoListener;
import draravex.running.buddies.listener.UserStatsListener;
import draravex.running.buddies.model.NearbyUser;
import draravex.running.buddies.model.PublicInfo;
import draravex.running.buddies.model.RunRecord;
import draravex.running.buddies.model.RunStats;
import draravex.running.buddies.model.User;
import draravex.running.buddies.model.Workout;

/**
 * Every member is static, so the listener fields act as one process-wide set tied to whichever
 * user Util reports at the time of each call.
 */
public class FirebaseUtil {
    private static final String TAG = FirebaseUtil.class.getName();
    /**
     * Held so that unregisterModelListeners can remove the same instance that
     * registerUserInfoListener attached; null means no listener is held.
     */
    private static UserInfoListener userInfoListener;
    private static PublicInfoListener publicInfoListener;
    private static UserStatsListener userStatsListener;
    /**
     * Three listener instances, one per buddy list child ("accepted", "in", "out"), each filling
     * its own map obtained from Util.
     */
    private static BuddyEventListener buddyListener;
    private static BuddyEventListener buddyInListener;
    private static BuddyEventListener buddyOutListener;
    /**
     * Watches user_rooms/<uid>; its onChildAdded fills chatListenerMap with one message listener
     * per room.
     */
    private static ChildEventListener chatRoomListener;
    /**
     * Room id to the ChatMessageListener attached for that room; entries are removed in
     * onChildRemoved and all cleared by unregisterModelListeners.
     */
    private static Map<String, ChildEventListener> chatListenerMap = new HashMap<>();

    /**
     * Does nothing when there is no user ref or the workout is null. The stats node is updated in
     * a transaction whose first successful doTransaction also pushes the run record under the
     * sessions node. On commit, if Fit is enabled the workout is handed to
     * FitApiUtil.saveFitSession and this method posts no InsertSessionStatusEvent itself;
     * otherwise it posts TRUE. A failed or aborted transaction posts FALSE.
     */
    public static void insertSession(final Workout workout, final GoogleApiClient fitClient) {
        Firebase userRef = Util.getFirebaseUserRef();
        if (userRef != null && workout != null) {
            Firebase userStatsRef = Util.getFirebaseUserStatsRef(null);
            // Firebase may call doTransaction more than once if the stats node changes on the
            // server before the commit. The record is pushed and counted on the first call only;
            // a later call writes the stats that already hold this workout.
            userStatsRef.runTransaction(new Transaction.Handler() {
                // Per-transaction flag that survives Firebase retries of doTransaction, so the
                // workout is added to the stats and the record pushed at most once per
                // insertSession call.
                private boolean counted;

                @Override
                public Transaction.Result doTransaction(MutableData mutableData) {
                    Firebase pushRef = null;
                    boolean isSuccess = false;
                    if (counted) {
                        mutableData.setValue(Util.getAppUser().getRunStats());
                        return Transaction.success(mutableData);
                    }
                    try {
                        // push() makes a new unique child key on the client; it is stored in
                        // workout.sessionId before the RunRecord is built so the record is created
                        // from a workout that already has its id.
                        pushRef = Util.getFirebaseUserSessionsRef(null).push();
                        workout.sessionId = pushRef.getKey();
                        RunRecord rec = new RunRecord(workout);

                        // insert record
                        pushRef.setValue(rec.getData());

                    } catch (Exception ex) {
                        // Aborting leaves the stats node unchanged and makes onComplete run with
                        // committed false, which posts a FALSE status event.
                        Log.e(TAG, "Fail to insert record " + ex.getMessage());
                        if (isSuccess) {
                            // delete the record
                            pushRef.removeValue();
                        }
                        return Transaction.abort();
                    }
                    // Set value and report transaction success
                    User appUser = Util.getAppUser();
                    // The workout is folded into the in-memory user's stats, and that object is
                    // written as the node value, so the server ends up holding the local stats
                    // rather than a merge with the current value in mutableData.
                    appUser.updateStats(workout);
                    // Set only after the stats are updated, so a retry takes the early branch and
                    // writes the already updated stats without counting the workout twice.
                    counted = true;
                    mutableData.setValue(appUser.getRunStats());
                    return Transaction.success(mutableData);
                }

                @Override
                public void onComplete(FirebaseError firebaseError, boolean committed, DataSnapshot snapshot) {
                    // committed is false both for a Firebase error and for the abort returned from
                    // doTransaction.
                    if (committed) {
                        if (SettingsHelper.isFitEnabled()) {
                            FitApiUtil.saveFitSession(fitClient, workout);
                        } else {
                            EventBus.getDefault().post(new InsertSessionStatusEvent(Boolean.TRUE));
                        }

                    } else {
                        EventBus.getDefault().post(new InsertSessionStatusEvent(Boolean.FALSE));
                    }

                }
            });
        }
    }

    /**
     * Reads the room node once; if it is missing, the room is created and listed under user_rooms
     * for both users. The message is then pushed in either case with the sender uid, text, server
     * timestamp and r set to false. A notification is sent only after the message write succeeds.
     */
    public static void insertChatMessage(final String buddyId, final String msg) {
        final User user = Util.getAppUser();
        final String roomId = getRoomId(buddyId);
        Firebase roomRef = Util.getFirebase().child("private_rooms/" + roomId);
        roomRef.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                // A missing room node means this is the first message between the two users.
                if (dataSnapshot == null || dataSnapshot.getValue() == null) {
                    // insert room into firebase
                    Map<String, Object> room = new HashMap<>();
                    // f holds the sender's uid and s the buddy id; the room id itself is built by
                    // getRoomId.
                    room.put("f", user.getUid());
                    room.put("s", buddyId);
                    room.put("t", ServerValue.TIMESTAMP);
                    Util.getFirebase().child("private_rooms/" + roomId).setValue(room);

                    // register the room for both users
                    Util.getFirebase().child("user_rooms/" + user.getUid() + "/" + roomId).setValue(true);
                    Util.getFirebase().child("user_rooms/" + buddyId + "/" + roomId).setValue(true);
                }

                // insert room message
                Firebase msgRef = Util.getFirebase().child("private_messages/" + roomId).push();
                // push() above gives each message its own time-ordered key under the room, so
                // messages never overwrite each other.
                Map<String, Object> msgMap = new HashMap<>();
                msgMap.put("u", user.getUid());
                msgMap.put("m", msg);
                msgMap.put("t", ServerValue.TIMESTAMP);
                msgMap.put("r", false);
                msgRef.setValue(msgMap, new Firebase.CompletionListener() {
                    @Override
                    public void onComplete(FirebaseError error, Firebase firebase) {
                        if (error == null) {
                            try {
                                String from = "Unknown";
                                // Re-reads the app user when the write completes; without a user
                                // or public info the sender name sent is "Unknown".
                                User user = Util.getAppUser();
                                if (user != null && user.getPublicInfo() != null) {
                                    from = user.getPublicInfo().getDispName();
                                }
                                // The notification carries the type "new_message", the recipient
                                // buddy id and the sender's display name; any exception is only
                                // logged because the message is already stored.
                                new SendMessageNotification().execute("new_message", buddyId, from);
                            } catch (Exception ex) {
                                Log.e(TAG, "Fail to send message notification", ex);
                            }
                        }
                    }
                });
            }

            // If the room read is cancelled, no message is written and the error is logged.
            @Override
            public void onCancelled(FirebaseError firebaseError) {
                // The failure is only logged here; the caller gets no event.
                Log.e(TAG, "Fail to read room " + roomId + ": " + firebaseError.getMessage());

            }
        });
    }

    /**
     * Builds a room id that is the same on both sides by putting the smaller uid first. Example:
     * app uid "b7" and buddy "a3" give "b7".compareTo("a3") > 0, so the id is "a3&&b7", which the
     * buddy's device also computes. Returns null when there is no app user or the buddy id is null
     * or empty.
     */
    public static String getRoomId(String buddyId) {
        User user = Util.getAppUser();
        if (user != null && !TextUtils.isEmpty(buddyId)) {
            // alphabetical order in buddy id
            return user.getUid().compareTo(buddyId) < 0 ? user.getUid() + "&&" + buddyId : buddyId + "&&" + user.getUid();
        }
        return null;
    }

    /**
     * Each block removes a listener only when both the listener and its ref are non-null, and then
     * sets the field to null so the next register pass creates a fresh listener. If a ref is null,
     * its listener field stays set. The refs are taken from Util at call time, so this should run
     * while Util still points at the same user.
     */
    public static void unregisterModelListeners() {
        // remove user info listeners
        Firebase ref = Util.getFirebaseUserRef();
        if (userInfoListener != null && ref != null) {
            ref.removeEventListener(userInfoListener);
            userInfoListener = null;
        }

        // remove public info listeners
        ref = Util.getFirebasePublicInfoRef(null);
        if (publicInfoListener != null && ref != null) {
            ref.removeEventListener(publicInfoListener);
            publicInfoListener = null;
        }

        // remove stats listeners
        ref = Util.getFirebaseUserStatsRef(null);
        if (userStatsListener != null && ref != null) {
            ref.removeEventListener(userStatsListener);
            userStatsListener = null;
        }

        // remove buddy listeners
        ref = Util.getFirebaseBuddiesRef(null);
        // The children named here match those used by registerBuddyListener, so each listener is
        // removed from the node it was added to.
        if (ref != null) {
            if (buddyListener != null) {
                ref.child("accepted").removeEventListener(buddyListener);
                buddyListener = null;
            }
            if (buddyInListener != null) {
                ref.child("in").removeEventListener(buddyInListener);
                buddyInListener = null;
            }
            if (buddyOutListener != null) {
                ref.child("out").removeEventListener(buddyOutListener);
                buddyOutListener = null;
            }
        }

        // remove chat room listeners
        ref = Util.getFirebaseChatRoomRef();
        if (chatRoomListener != null && ref != null) {
            ref.removeEventListener(chatRoomListener);
            chatRoomListener = null;
        }

        // The map is cleared once after the loop rather than inside it, because removing entries
        // from the map while iterating its key set without the iterator would throw
        // ConcurrentModificationException.
        Iterator<String> roomIds = chatListenerMap.keySet().iterator();
        while (roomIds.hasNext()) {
            String roomId = roomIds.next();
            ChildEventListener listener = chatListenerMap.get(roomId);
            Firebase childRef = Util.getFirebase().child("private_messages/" + roomId);
            childRef.removeEventListener(listener);
        }
        chatListenerMap.clear();
    }

    /**
     * Requires a non-null app user, since its uid is read directly. Attaches user info, public
     * info, stats, buddy list and chat room listeners in that order.
     */
    public static void registerModelListeners() {
        Util.d(TAG, "register model listeners");
        User user = Util.getAppUser();
        registerUserInfoListener(user);
        registerPublicInfoListener(user);
        registerStatsListener(user);
        registerBuddyListener(user);
        registerChatMessageListener(user.getUid());
    }

    /**
     * The listener is created once and reused; it is added to the user ref only when that ref is
     * non-null.
     */
    public static void registerUserInfoListener(User user) {
        Util.d(TAG, "register user info listener");
        Firebase ref = Util.getFirebaseUserRef();
        if (ref != null) {
            if (userInfoListener == null) {
                userInfoListener = new UserInfoListener(user);
            }
            ref.addValueEventListener(userInfoListener);
        }
    }

    public static void registerPublicInfoListener(User user) {
        Util.d(TAG, "register public info listeners");
        Firebase ref = Util.getFirebasePublicInfoRef(null);
        if (ref != null) {
            if (publicInfoListener == null) {
                publicInfoListener = new PublicInfoListener(user);
            }
            ref.addValueEventListener(publicInfoListener);
        }
    }

    public static void registerStatsListener(User user) {
        Util.d(TAG, "register user stats listeners");
        Firebase ref = Util.getFirebaseUserStatsRef(null);
        if (ref != null) {
            if (userStatsListener == null) {
                userStatsListener = new UserStatsListener(user);
            }
            ref.addValueEventListener(userStatsListener);
        }
    }

    /**
     * Unlike the other register methods, the three listeners are created even when the buddies ref
     * is null. exists(Firebase, String) only checks for a non-null ref and child reference, so
     * each list listener is attached whenever the ref is non-null, whether or not data is stored
     * there.
     */
    public static void registerBuddyListener(User user) {
        Util.d(TAG, "register buddy list listeners");
        Firebase ref = Util.getFirebaseBuddiesRef(null);
        if (buddyListener == null) {
            buddyListener = new BuddyEventListener(Util.getBuddyMap());
        }
        if (buddyInListener == null) {
            buddyInListener = new BuddyEventListener(Util.getInboundBuddyMap());
        }
        if (buddyOutListener == null) {
            buddyOutListener = new BuddyEventListener(Util.getOutboundBuddyMap());
        }

        if (exists(ref, "accepted"))
            ref.child("accepted").addChildEventListener(buddyListener);

        if (exists(ref, "in"))
            ref.child("in").addChildEventListener(buddyInListener);

        if (exists(ref, "out"))
            ref.child("out").addChildEventListener(buddyOutListener);
    }

    /**
     * Each room key under user_rooms/<uid> gets a ChatMessageListener on that room's messages
     * newer than the last read time kept in the local database. Room removals detach that room's
     * listener. The new room listener is stored in chatRoomListener so unregisterModelListeners
     * can remove it.
     */
    public static void registerChatMessageListener(final String uid) {
        Query roomsQuery = Util.getFirebase().child("user_rooms/" + uid);
        chatRoomListener = new ChildEventListener() {

            @Override
            public void onChildAdded(DataSnapshot dataSnapshot, String s) {
                String roomId = dataSnapshot.getKey();

                // Only listen to messages newer than the last read one
                long last = Util.getDbHelper().getLastReadMessageTime(uid, getBuddyIdFromRoomId(roomId));
                // Ordering by t and starting at last + 1 skips every message already read.
                // Example: a last read time of 1000 loads messages with t of 1001 or more, so the
                // message stamped 1000 is not delivered again.
                Query msgQuery = Util.getFirebase().child("private_messages/" + roomId).orderByChild("t").startAt(last + 1);
                ChildEventListener msgListener = new ChatMessageListener(uid, roomId);
                msgQuery.addChildEventListener(msgListener);
                // Keeping the listener lets onChildRemoved and unregisterModelListeners detach the
                // same instance.
                chatListenerMap.put(roomId, msgListener);
            }

            @Override
            public void onChildChanged(DataSnapshot dataSnapshot, String s) {

            }

            @Override
            public void onChildRemoved(DataSnapshot dataSnapshot) {
                // A room removed from the user's room list stops being watched, and its map entry
                // is dropped.
                String roomId = dataSnapshot.getKey();
                Firebase childRef = Util.getFirebase().child("private_messages/" + roomId);
                childRef.removeEventListener(chatListenerMap.get(roomId));
                chatListenerMap.remove(roomId);
            }

            @Override
            public void onChildMoved(DataSnapshot dataSnapshot, String s) {

            }

            @Override
            public void onCancelled(FirebaseError firebaseError) {

            }

            // Splits the room id at the first "&&" and returns the part that is not this user's
            // uid. Example: "a3&&b7" with uid "b7" gives idx 2, str1 "a3" and str2 "b7", so it
            // returns "a3". An id without "&&" gives idx -1, and substring(0, -1) throws
            // StringIndexOutOfBoundsException.
            public String getBuddyIdFromRoomId(String roomId) {
                int idx = roomId.indexOf("&&");
                String str1 = roomId.substring(0, idx);
                String str2 = roomId.substring(idx + 2);
                return str1.equals(uid) ? str2 : str1;
            }
        };
        // Once attached, onChildAdded runs for every room already listed and for each room added
        // later.
        roomsQuery.addChildEventListener(chatRoomListener);
    }

    /**
     * setValue replaces the whole users/<uid> node, so any earlier children are lost. The display
     * name falls back to "" and provider_id is left out when the provider data lacks those keys.
     */
    public static void createEmptyUserNode(AuthData authData) {
        Firebase userRef = Util.getFirebase().child("users/" + authData.getUid());
        Map<String, Object> user = new HashMap<>();
        user.put("provider", authData.getProvider());
        if (authData.getProviderData().containsKey("id")) {
            user.put("provider_id", authData.getProviderData().get("id").toString());
        }

        String displayName = "";
        if (authData.getProviderData().containsKey("displayName")) {
            displayName = authData.getProviderData().get("displayName").toString();
        }
        user.put("providerDisplayName", displayName);
        user.put("created_time", ServerValue.TIMESTAMP);

        // put user gender
        user.put("gender", getUserGender(authData));

        // Write to firebase
        userRef.setValue(user);
    }

    /**
     * Starts from "male" and keeps it when auth is null or reading the nested profile throws, for
     * example when cachedUserProfile is missing or is not a map. If the profile map exists but has
     * no gender entry, the cast of null succeeds and null is returned.
     */
    public static String getUserGender(AuthData auth) {
        String gen = "male";
        if (auth != null) {
            try {
                Map<String, Object> prof = auth.getProviderData();
                gen = (String) ((Map) prof.get("cachedUserProfile")).get("gender");
            } catch (Throwable t) {
                Log.e(TAG, "Fail to get user gender", t);
            }
        }
        return gen;
    }

    /**
     * Writes default public info when the node is missing, or always when forceCreate is true.
     * Read errors are only printed and logged.
     */
    public static void createEmptyPublicInfoNodeIfNotExists(final AuthData authData, final boolean forceCreate) {
        Util.d(TAG, "createEmptyPublicInfoNodeIfNotExists: " + authData);
        final Firebase ref = Util.getFirebasePublicInfoRef(authData.getUid());
        ref.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                Util.d(TAG, "createEmptyPublicInfoNodeIfNotExists: data = " + dataSnapshot);
                if (forceCreate || dataSnapshot == null || dataSnapshot.getValue() == null) {
                    Util.d(TAG, "create public info");
                    // No public info stored yet (or forced), so set up a default one.
                    PublicInfo publicInfo = new PublicInfo();
                    publicInfo.setReadProfMode(2L);
                    publicInfo.setReadActMode(1L);

                    String displayName = "";
                    if (authData.getProviderData().containsKey("displayName")) {
                        displayName = authData.getProviderData().get("displayName").toString();
                    }
                    publicInfo.setDispName(displayName);
                    publicInfo.setCountry("");
                    // Each field is written with its own setValue, so other children of the public
                    // info node stay as they are. The four writes are separate and not applied as
                    // one.
                    ref.child("country").setValue(publicInfo.getCountry());
                    ref.child("dispName").setValue(publicInfo.getDispName());
                    ref.child("readAct").setValue(publicInfo.getReadActMode());
                    ref.child("readProf").setValue(publicInfo.getReadProfMode());
                }
            }

            @Override
            public void onCancelled(FirebaseError firebaseError) {
                firebaseError.toException().printStackTrace();
                Util.d(TAG, "createEmptyPublicInfoNodeIfNotExists: error = " + firebaseError.getMessage());
            }
        });
    }

    /**
     * Writes a default RunStats object only when no stats node exists; read errors are ignored.
     */
    public static void createEmptyStatsNodeIfNotExists(final AuthData authData) {
        final Firebase ref = Util.getFirebaseUserStatsRef(authData.getUid());
        ref.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                if (dataSnapshot == null || dataSnapshot.getValue() == null) {
                    // No stats stored yet, so set up empty ones.
                    RunStats stats = new RunStats();
                    ref.setValue(stats);
                }
            }

            @Override
            public void onCancelled(FirebaseError firebaseError) {

            }
        });
    }

    /**
     * Creates the accepted, in and out lists when the buddies node is missing; read errors are
     * ignored.
     */
    public static void createEmptyBuddyNodeIfNotExists(AuthData authData) {
        final Firebase ref = Util.getFirebaseBuddiesRef(authData.getUid());
        ref.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                if (dataSnapshot == null || dataSnapshot.getValue() == null) {
                    // No buddy lists stored yet, so set up empty ones.
                    Map<String, Object> buddyMap = new HashMap<>();
                    Map<String, Object> acceptedList = new HashMap<>();
                    Map<String, Object> inList = new HashMap<>();
                    Map<String, Object> outList = new HashMap<>();
                    buddyMap.put("accepted", acceptedList);
                    buddyMap.put("in", inList);
                    buddyMap.put("out", outList);
                    // Firebase does not store empty maps, so the count entry is what keeps each
                    // list node present after the write.
                    acceptedList.put("count", 0L);
                    inList.put("count", 0L);
                    outList.put("count", 0L);
                    ref.setValue(buddyMap);
                }
            }

            @Override
            public void onCancelled(FirebaseError firebaseError) {

            }
        });
    }

    /**
     * updateChildren changes only google_fit_acc and leaves the other children of the user node as
     * they are. The user ref is used without a null check.
     */
    public static void updateGoogleFitAccount(String fitAccount) {
        Firebase ref = Util.getFirebaseUserRef();
        Map<String, Object> map = new HashMap<>();
        map.put("google_fit_acc", fitAccount);
        ref.updateChildren(map);
    }

    /**
     * Writes the same request data twice, in order: first under the sender's out/<uid>, and only
     * after that succeeds under the recipient's in/<senderUid>. A failure at either step posts
     * InsertRequestEvent false. The success event and the "new_request" notification follow only
     * the second write.
     */
    public static void insertBuddyRequest(final String uid, final String msg) {
        final Firebase outboundRef = Util.getFirebaseBuddiesRef(null).child("out");
        final Firebase inboundRef = Util.getFirebaseBuddiesRef(uid).child("in");
        final Map<String, Object> data = new HashMap<>();
        data.put("t", ServerValue.TIMESTAMP);
        data.put("msg", msg);
        data.put("r", false);

        // insert outbound request
        outboundRef.child(uid).setValue(data, new Firebase.CompletionListener() {
            @Override
            public void onComplete(FirebaseError firebaseError, Firebase firebase) {
                if (firebaseError != null) {
                    Log.e(TAG, firebaseError.getDetails());
                    EventBus.getDefault().post(new InsertRequestEvent(uid, false));
                } else {
                    // insert inbound request
                    inboundRef.child(Util.getAppUser().getUid()).setValue(data, new Firebase.CompletionListener() {
                        @Override
                        public void onComplete(FirebaseError firebaseError, Firebase firebase) {
                            if (firebaseError != null) {
                                Log.e(TAG, firebaseError.getDetails());
                                EventBus.getDefault().post(new InsertRequestEvent(uid, false));
                            } else {
                                EventBus.getDefault().post(new InsertRequestEvent(uid, true));

                                // The sender name is read after both writes and falls back to
                                // "Unknown" without a user or public info.
                                String from = "Unknown";
                                User user = Util.getAppUser();
                                if (user != null && user.getPublicInfo() != null) {
                                    from = user.getPublicInfo().getDispName();
                                }
                                try {
                                    new SendMessageNotification().execute("new_request", uid, from);
                                } catch (Exception ex) {
                                    Log.e(TAG, "Fail to send buddy request to server", ex);
                                }
                            }
                        }
                    });
                }
            }
        });
    }

    /**
     * Both wrappers pass a fixed isAccept flag to replyBuddyRequest.
     */
    public static void acceptBuddyRequest(final String uid) {
        replyBuddyRequest(uid, true);
    }

    public static void rejectBuddyRequest(final String uid) {
        replyBuddyRequest(uid, false);
    }

    /**
     * When accepting, a timestamp entry is written under my accepted/<uid>, and only after that
     * succeeds under the buddy's accepted/<myUid>. AcceptRequestEvent reports whether both writes
     * happened.
     */
    public static void replyBuddyRequest(final String uid, boolean isAccept) {
        final Firebase myIn = Util.getFirebaseBuddiesRef(null).child("in");
        final Firebase buddyOut = Util.getFirebaseBuddiesRef(uid).child("out");
        final Firebase myAccept = Util.getFirebaseBuddiesRef(null).child("accepted");
        final Firebase acceptBuddyRef = Util.getFirebaseBuddiesRef(uid).child("accepted");

        final Map<String, Object> data = new HashMap<>();
        data.put("t", ServerValue.TIMESTAMP);

        if (isAccept) {
            // insert into my buddy list
            myAccept.child(uid).setValue(data, new Firebase.CompletionListener() {
                @Override
                public void onComplete(FirebaseError firebaseError, Firebase firebase) {
                    if (firebaseError != null) {
                        Log.e(TAG, firebaseError.getDetails());
                        EventBus.getDefault().post(new AcceptRequestEvent(uid, false));
                    } else {
                        // insert into buddy list accepted requests
                        acceptBuddyRef.child(Util.getAppUser().getUid()).setValue(data, new Firebase.CompletionListener() {
                            @Override
                            public void onComplete(FirebaseError firebaseError, Firebase firebase) {
                                if (firebaseError != null) {
                                    Log.e(TAG, firebaseError.getDetails());
                                    // Undoes the first write, so a failed second write does not
                                    // leave the buddy listed on this user's side only.
                                    myAccept.child(uid).removeValue();
                                    EventBus.getDefault().post(new AcceptRequestEvent(uid, false));
                                } else {
                                    EventBus.getDefault().post(new AcceptRequestEvent(uid, true));
                                }
                            }
                        });
                    }
                }
            });
        }

        if (!isAccept) {
            // a rejection only notifies the subscribers
            EventBus.getDefault().post(new RejectRequestEvent(uid, true));
        }
    }

    /**
     * Removes the request on both sides without waiting for the results and posts
     * RemoveRequestEvent true at once, whatever the removals later return.
     */
    public static void cancelBuddyRequest(final String uid) {
        final Firebase myOut = Util.getFirebaseBuddiesRef(null).child("out");
        final Firebase otherIn = Util.getFirebaseBuddiesRef(uid).child("in");
        otherIn.child(Util.getAppUser().getUid()).removeValue();
        myOut.child(uid).removeValue();
        EventBus.getDefault().post(new RemoveRequestEvent(uid, true));
    }

    /**
     * Removes my accepted/<uid> entry first, and the buddy's accepted/<myUid> entry only after
     * that succeeds. UnbuddyRequestEvent is true only when both removals report no error.
     */
    public static void unbuddyRequest(final String uid) {
        final Firebase myRef = Util.getFirebaseBuddiesRef(null).child("accepted");
        final Firebase yourRef = Util.getFirebaseBuddiesRef(uid).child("accepted");
        myRef.child(uid).removeValue(new Firebase.CompletionListener() {
            @Override
            public void onComplete(FirebaseError firebaseError, Firebase firebase) {
                if (firebaseError == null) {
                    yourRef.child(Util.getAppUser().getUid()).removeValue(new Firebase.CompletionListener() {
                        @Override
                        public void onComplete(FirebaseError firebaseError, Firebase firebase) {
                            if (firebaseError == null) {
                                EventBus.getDefault().post(new UnbuddyRequestEvent(uid, true));
                            } else {
                                EventBus.getDefault().post(new UnbuddyRequestEvent(uid, false));
                            }
                        }
                    });
                } else {
                    EventBus.getDefault().post(new UnbuddyRequestEvent(uid, false));
                }
            }
        });
    }

    /**
     * The value listener stays attached, so the callback can run again each time the public info
     * at key changes. On each change it rebuilds a NearbyUser, works out the read rights and, when
     * the profile is readable, reads stats/<key> once to add match and stats fields.
     */
    public static void getBuddyPublicInfo(final String key, final GeoFireListAdapter.DataCallback<NearbyUser> callback) {
        final Query pRef = Util.getFirebasePublicInfoRef(key);
        pRef.addValueEventListener(new ValueEventListener() {
            @Override
            public void onCancelled(FirebaseError firebaseError) {
                callback.onAccessRejected(firebaseError.getMessage());
            }

            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                if (dataSnapshot != null && dataSnapshot.exists()) {
                    // The node value is taken to be a map of fields; PublicInfo reads its settings
                    // from it.
                    Map<String, Object> dataMap = (Map<String, Object>) dataSnapshot.getValue();
                    final PublicInfo publicInfo = new PublicInfo();
                    publicInfo.setDataMap(dataMap);

                    // check prof & act read rights
                    boolean canReadProf = false;
                    boolean canReadSessions = false;
                    boolean isBuddy = false;
                    // Buddy status comes from the locally held buddy map, so it depends on the
                    // accepted-list listener having filled that map.
                    if (Util.getBuddyMap().containsKey(key)) {
                        isBuddy = true;
                    }
                    // && binds tighter than ||, so this reads as public, or buddies-only and the
                    // viewer is a buddy; the sessions check below follows the same rule.
                    if (publicInfo.getReadProfMode() == PublicInfo.READ_MODE_PUBLIC || publicInfo.getReadProfMode() == PublicInfo.READ_MODE_BUDDIES && isBuddy) {
                        canReadProf = true;
                    }
                    if (publicInfo.getReadActMode() == PublicInfo.READ_MODE_PUBLIC || publicInfo.getReadActMode() == PublicInfo.READ_MODE_BUDDIES && isBuddy) {
                        canReadSessions = true;
                    }
                    final NearbyUser user = new NearbyUser();
                    user.setUid(key);
                    user.setDisplayName(publicInfo.getDispName());
                    user.setImageUrl(publicInfo.getImageUrl());
                    user.setBase64Image(publicInfo.getImage());
                    user.setCanReadProf(canReadProf);
                    user.setCanReadSessions(canReadSessions);
                    if (canReadProf) {
                        // Stats are loaded only when the profile is readable; otherwise the user
                        // is passed on with display data and rights only.
                        Query statsRef = Util.getFirebase().child("stats/" + key);
                        statsRef.addListenerForSingleValueEvent(new ValueEventListener() {
                            @Override
                            public void onCancelled(FirebaseError firebaseError) {
                                callback.onAccessRejected(firebaseError.getMessage());
                            }

                            @Override
                            public void onDataChange(DataSnapshot dataSnapshot) {
                                RunStats buddyStats = dataSnapshot.getValue(RunStats.class);
                                if (buddyStats == null) {
                                    // no stats node yet: a runner with no runs
                                    buddyStats = new RunStats();
                                }
                                // The app user's stats are used directly, so a null app user would
                                // fail at this point.
                                RunStats myStats = Util.getAppUser().getRunStats();

                                // calculate distance between buddy and myself
                                float match = 0;
                                // When either side lacks a stored start location, -1 is passed as
                                // the distance and calculateMatchFactor decides the match without
                                // it.
                                if (buddyStats.getHasLatLng() && myStats.getHasLatLng()) {
                                    double distance = GeoUtils.distance(new GeoLocation(buddyStats.getLastStartLat(), buddyStats.getLastStartLng()), new GeoLocation(myStats.getLastStartLat(), myStats.getLastStartLng()));

                                    // calculate buddy match factor
                                    match = Util.calculateMatchFactor(distance, myStats, buddyStats);
                                } else {
                                    match = Util.calculateMatchFactor(-1, myStats, buddyStats);
                                }

                                // construct buddy data model
                                user.setCount(buddyStats.getCount());
                                user.setMatch(match);
                                user.setTotDist(buddyStats.getTotDist());
                                user.setTotTime(buddyStats.getTotTime());
                                user.setAvgPace(buddyStats.getAvgPace());
                                user.setPlaces(buddyStats.getPlaces());

                                // pass the buddy data to the caller
                                callback.onDataReady(user);
                            }
                        });
                    } else {
                        callback.onDataReady(user);
                    }
                } else {
                    // A missing snapshot or node is reported through onAccessRejected, not
                    // onDataReady.
                    callback.onAccessRejected("No user with the input key");
                }
            }
        });
    }

    /**
     * Never queries the server: it returns true whenever ref is non-null and child() gives a
     * reference, whether or not data is stored at the path.
     */
    public static boolean exists(Firebase ref, String path) {
        boolean result = false;
        if (ref != null) {
            Firebase child = ref.child(path);
            if (child != null) {
                result = true;
            }
        }
        return result;
    }

    /**
     * Checks the already loaded snapshot, so it returns true only when data is present at the path
     * in that snapshot.
     */
    public static boolean exists(DataSnapshot snapshot, String path) {
        boolean result = false;
        if (snapshot != null) {
            DataSnapshot child = snapshot.child(path);
            if (child != null && child.exists()) {
                result = true;
            }
        }
        return result;
    }

}
