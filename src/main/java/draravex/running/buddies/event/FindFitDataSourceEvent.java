package draravex.running.buddies.event;

import com.google.android.gms.fitness.result.DataSourcesResult;

/**
 * Carries the result of a Google Fit data source lookup
 * 
 */
public class FindFitDataSourceEvent {
	
	/**
	 * Stored as given with no null check; setResult can replace it after construction.
	 */
	private DataSourcesResult result;
		
	
	
	public FindFitDataSourceEvent(DataSourcesResult result) {
		this.result = result;
	}



	public DataSourcesResult getResult() {
		return result;
	}



	public void setResult(DataSourcesResult result) {
		this.result = result;
	}
	
	
}
