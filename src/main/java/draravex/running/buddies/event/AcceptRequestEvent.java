package draravex.running.buddies.event;

/**
 * Result of accepting a buddy request.
 */
public class AcceptRequestEvent extends RequestEvent {

    public AcceptRequestEvent(String uid, boolean success) {
        super(uid, success);
    }
}
