package draravex.running.buddies.event;

/**
 * Result of saving a run session.
 */
public class InsertSessionStatusEvent {

    private Boolean status;

    public InsertSessionStatusEvent(Boolean status) {
        this.status = status;
    }

    public Boolean getStatus() {
        return status;
    }
}
