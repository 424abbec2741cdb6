package draravex.running.buddies.event;

/**
 * Result of removing a buddy; uid is the other user.
 */
public class UnbuddyRequestEvent {

    private String uid;

    private boolean success;

    public UnbuddyRequestEvent(String uid, boolean success) {
        this.uid = uid;
        this.success = success;
    }

    public String getUid() {
        return uid;
    }

    public boolean isSuccess() {
        return success;
    }
}
