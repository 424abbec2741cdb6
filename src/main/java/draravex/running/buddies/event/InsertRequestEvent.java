package draravex.running.buddies.event;

/**
 * Result of sending a buddy request; uid is the other user.
 */
public class InsertRequestEvent {

    private String uid;

    private boolean success;

    public InsertRequestEvent(String uid, boolean success) {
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
