package draravex.running.buddies.event;

/**
 * Result of accepting a buddy request; uid is the other user.
 */
public class AcceptRequestEvent {

    private String uid;

    private boolean success;

    public AcceptRequestEvent(String uid, boolean success) {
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
