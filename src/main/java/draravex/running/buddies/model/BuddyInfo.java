/*
 * Plain bean for one row of the buddy lists: the other user's uid and display name, an optional
 * message with its creation time, and three flags. Every field has a setter, but createdTime has
 * no getter, so it is only ever written through this class.
 */
package draravex.running.buddies.model;

/**
 * A buddy entry (accepted, incoming or sent request) with its list flags.
 */
public class BuddyInfo {
    private String uid;
    private String displayName;
    private String message;
    /**
     * Boxed, so it stays null until setCreatedTime is called.
     */
    private Long createdTime;
    private boolean read;
    private boolean hasChat;
    private boolean hasInvite;

    /**
     * Fields start as null or false until their setters run.
     */
    public BuddyInfo() { }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setCreatedTime(Long createdTime) {
        this.createdTime = createdTime;
    }

    public boolean isRead() {
        return read;
    }

    public void setRead(boolean read) {
        this.read = read;
    }

    public boolean isHasChat() {
        return hasChat;
    }

    public void setHasChat(boolean hasChat) {
        this.hasChat = hasChat;
    }

    public boolean isHasInvite() {
        return hasInvite;
    }

    public void setHasInvite(boolean hasInvite) {
        this.hasInvite = hasInvite;
    }
}
