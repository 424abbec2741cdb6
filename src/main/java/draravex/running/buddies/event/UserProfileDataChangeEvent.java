package draravex.running.buddies.event;

/**
 * sent when some of the user's profile data changes
 * 
 */
public class UserProfileDataChangeEvent {
	
	
	private String displayName;
	
	/**
	 * Set only by setDisplayName, even when the same name is passed, and never reset.
	 */
	private boolean displayNameChg = false;

	public String getDisplayName() {
		return displayName;
	}

	public void setDisplayName(String displayName) {
		this.displayName = displayName;
		this.displayNameChg = true;
	}

	
	
	public boolean isDisplayNameChanged() {
		return displayNameChg;
	}
	
	
}
