/*
 * Carries no data; an instance only signals that a notification occurred.
 */
package draravex.running.buddies.event;

public class NotificationEvent {
	
	public NotificationEvent() {
	}
	
}
