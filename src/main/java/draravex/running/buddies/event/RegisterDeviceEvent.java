package draravex.running.buddies.event;

/**
 * Sent when the backend device registration has finished; the id is null on failure.
 */
public class RegisterDeviceEvent {

    private boolean success;

    private String regId;

    public RegisterDeviceEvent(boolean success, String regId) {
        this.success = success;
        this.regId = regId;
    }

    public boolean isSuccess() {
        return success;
    }

    public String getRegId() {
        return regId;
    }
}
