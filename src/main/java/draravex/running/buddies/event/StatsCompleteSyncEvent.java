package draravex.running.buddies.event;

/**
 * (Run) Stats data sync is complete, we can update UI.
 * 
 */
public class StatsCompleteSyncEvent {
	
}
