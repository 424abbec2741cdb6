package draravex.running.buddies.event;

/**
 * Result of sending a buddy request.
 */
public class InsertRequestEvent extends RequestEvent {

    public InsertRequestEvent(String uid, boolean success) {
        super(uid, success);
    }
}
