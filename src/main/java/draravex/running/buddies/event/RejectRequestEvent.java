package draravex.running.buddies.event;

/**
 * Result of rejecting a buddy request.
 */
public class RejectRequestEvent extends RequestEvent {

    public RejectRequestEvent(String uid, boolean success) {
        super(uid, success);
    }
}
