package draravex.running.buddies.event;

import draravex.running.buddies.model.User;

/**
 * Sent when the signed-in user's profile is ready.
 */
public class UserLoginEvent {

    private User user;

    public UserLoginEvent(User user) {
        this.user = user;
    }

    public User getUser() {
        return user;
    }
}
