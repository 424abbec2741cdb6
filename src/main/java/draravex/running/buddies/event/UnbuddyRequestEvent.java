package draravex.running.buddies.event;

/**
 * Result of removing a buddy.
 */
public class UnbuddyRequestEvent extends RequestEvent {

    public UnbuddyRequestEvent(String uid, boolean success) {
        super(uid, success);
    }
}
