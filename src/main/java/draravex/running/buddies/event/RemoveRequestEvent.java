package draravex.running.buddies.event;

/**
 * Result of cancelling a sent buddy request; uid is the other user.
 */
public class RemoveRequestEvent {

    private String uid;

    private boolean success;

    public RemoveRequestEvent(String uid, boolean success) {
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
