package go.socialchains.app.modal.CalendarSettings;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Page returned by GET a/{uid}/api/v1/caldav_settings/. Only "results" is read: each entry is a
 * CalendarSettings.ResultsItem. The whole object is also cached as JSON by PreferenceManager
 * (key "calendar_setiings") and read back with Gson.
 */
public class GetCaldavSettingsResponse{

	/**
	 * Null, not an empty list, when the key is missing. Callers call isEmpty() on it directly, so
	 * the server should always send the key.
	 */
	@SerializedName("results")
	private List<ResultsItem> results;

	public void setResults(List<ResultsItem> results){
		this.results = results;
	}

	public List<ResultsItem> getResults(){
		return results;
	}

	@Override
 	public String toString(){
		return 
			"GetCaldavSettingsResponse{" + 
			"results = '" + results + '\'' + 
			"}";
		}
}
