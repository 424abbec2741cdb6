package draravex.running.buddies.event;

/**
 * Result of rejecting a buddy request; uid is the other user.
 */
public class RejectRequestEvent {

    private String uid;

    private boolean success;

    public RejectRequestEvent(String uid, boolean success) {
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
