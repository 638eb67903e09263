/*
 * Holds the CalDAV account details and the chosen calendar as five strings, which Gson maps to and
 * from the snake_case JSON keys named in each annotation. The setters and getters only store and
 * return values without any checks, so any field may be null or empty.
 */
package go.socialchains.app.modal.CalendarSettings;

import com.google.gson.annotations.SerializedName;

public class CalendarSettingsRequest{

	@SerializedName("password")
	private String password;

	@SerializedName("caldav_server_url")
	private String caldavServerUrl;

	@SerializedName("selected_calendar_url")
	private String selectedCalendarUrl;

	@SerializedName("caldav_type")
	private String caldavType;

	@SerializedName("username")
	private String username;

	public void setPassword(String password){
		this.password = password;
	}

	public String getPassword(){
		return password;
	}

	public void setCaldavServerUrl(String caldavServerUrl){
		this.caldavServerUrl = caldavServerUrl;
	}

	public String getCaldavServerUrl(){
		return caldavServerUrl;
	}

	public void setSelectedCalendarUrl(String selectedCalendarUrl){
		this.selectedCalendarUrl = selectedCalendarUrl;
	}

	public String getSelectedCalendarUrl(){
		return selectedCalendarUrl;
	}

	public void setCaldavType(String caldavType){
		this.caldavType = caldavType;
	}

	public String getCaldavType(){
		return caldavType;
	}

	public void setUsername(String username){
		this.username = username;
	}

	public String getUsername(){
		return username;
	}

	@Override
 	public String toString(){
		// Builds a debug string that lists every field in declaration order under its JSON key,
		// with each value in single quotes; a null field prints as 'null'.
		return 
			"CalendarSettingsRequest{" + 
			"password = '" + password + '\'' + 
			",caldav_server_url = '" + caldavServerUrl + '\'' + 
			",selected_calendar_url = '" + selectedCalendarUrl + '\'' + 
			",caldav_type = '" + caldavType + '\'' + 
			",username = '" + username + '\'' + 
			"}";
		}
}
