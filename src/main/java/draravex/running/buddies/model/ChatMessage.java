/*
 * Plain bean for one chat message: the owning uid, the buddy it is exchanged with, a message id,
 * the text and a timestamp, plus read and send states held as ints. Only id has a setter and no
 * getter, so it cannot be read back through this class.
 */
package draravex.running.buddies.model;

/**
 * A chat message as stored in user_messages; read and send are 0/1 flags.
 */
public class ChatMessage {
    private long id;
    private String uid;
    private String buddyId;
    private String messageId;
    private String message;
    private long timestamp;
    /**
     * Plain ints, so nothing in this class limits them to the two flag values.
     */
    private int read;
    private int send;

    /**
     * Fields start at 0 or null until set.
     */
    public ChatMessage() { }

    public void setId(long id) {
        this.id = id;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getBuddyId() {
        return buddyId;
    }

    public void setBuddyId(String buddyId) {
        this.buddyId = buddyId;
    }

    public String getMessageId() {
        return messageId;
    }

    public void setMessageId(String messageId) {
        this.messageId = messageId;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public int getRead() {
        return read;
    }

    public void setRead(int read) {
        this.read = read;
    }

    public int getSend() {
        return send;
    }

    public void setSend(int send) {
        this.send = send;
    }
}
