package draravex.running.buddies.event;

/**
 * Result of a buddy request action; uid is the other user.
 */
public abstract class RequestEvent {

    private String uid;

    private boolean success;

    protected RequestEvent(String uid, boolean success) {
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
