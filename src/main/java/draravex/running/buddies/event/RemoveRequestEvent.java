package draravex.running.buddies.event;

/**
 * Result of cancelling a sent buddy request.
 */
public class RemoveRequestEvent extends RequestEvent {

    public RemoveRequestEvent(String uid, boolean success) {
        super(uid, success);
    }
}
