package draravex.running.buddies.event;

/**
 * sent when there is one or more new buddy notifications
 * 
 */
public class BuddyNotificationEvent {

	/**
	 * Carries no data; subscribers re-read the buddy state after it is posted.
	 */
	public BuddyNotificationEvent() {
		
	}
}
