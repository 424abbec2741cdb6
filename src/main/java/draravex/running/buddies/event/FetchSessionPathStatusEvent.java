package draravex.running.buddies.event;

import java.util.List;

import draravex.running.buddies.model.RunLocation;

/**
 * Result of fetching a session's path from the backend; the path is null on failure.
 */
public class FetchSessionPathStatusEvent {

    private boolean status;

    private List<RunLocation> path;

    public FetchSessionPathStatusEvent(boolean status, List<RunLocation> path) {
        this.status = status;
        this.path = path;
    }

    public boolean getStatus() {
        return status;
    }

    public List<RunLocation> getPath() {
        return path;
    }
}
