package draravex.running.buddies.event;

/**
 * sent when a new notification -
 * 			messages or requests - arrives
 * 
 */
public class NewNotificationEvent {
	
	private String messageType;
	
	private String buddyId;
	
	
	
	/**
	 * Both values are stored as passed, unchecked, and cannot change afterwards.
	 */
	public NewNotificationEvent(String messageType, String buddyId) {
		this.messageType = messageType;
		this.buddyId = buddyId;
	}

	public String getMessageType() {
		return messageType;
	}

	public String getBuddyId() {
		return buddyId;
	}
}
