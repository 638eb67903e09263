/*
 * Carries stored calendar settings as Gson reads them from JSON: the same account strings as
 * CalendarSettingsRequest, plus a numeric id, a password1 string and a list of calendar entries.
 * Each field is filled straight from its key, and no code here relates selected_calendar_url to
 * the entries in the list.
 */
package go.socialchains.app.modal.CalendarSettings;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class GetSelectedCalendarResponse{

	@SerializedName("password")
	private String password;

	/**
	 * Stays null if the JSON has no calendars key and is an empty list for an empty array, so
	 * callers must handle both before iterating.
	 */
	@SerializedName("calendars")
	private List<CalendarsItem> calendars;

	@SerializedName("caldav_server_url")
	private String caldavServerUrl;

	@SerializedName("selected_calendar_url")
	private String selectedCalendarUrl;

	/**
	 * A primitive int, so a missing id key leaves it at 0 rather than null.
	 */
	@SerializedName("id")
	private int id;

	@SerializedName("password1")
	private String password1;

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

	public void setCalendars(List<CalendarsItem> calendars){
		this.calendars = calendars;
	}

	public List<CalendarsItem> getCalendars(){
		return calendars;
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

	public void setId(int id){
		this.id = id;
	}

	public int getId(){
		return id;
	}

	public void setPassword1(String password1){
		this.password1 = password1;
	}

	public String getPassword1(){
		return password1;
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
		// The calendars value comes from List.toString, which calls each CalendarsItem's toString,
		// e.g. '[CalendarsItem{calendar_name = 'Work',...}]'; numbers are quoted as well, so id 7
		// prints as '7'.
		return 
			"GetSelectedCalendarResponse{" + 
			"password = '" + password + '\'' + 
			",calendars = '" + calendars + '\'' + 
			",caldav_server_url = '" + caldavServerUrl + '\'' + 
			",selected_calendar_url = '" + selectedCalendarUrl + '\'' + 
			",id = '" + id + '\'' + 
			",password1 = '" + password1 + '\'' + 
			",caldav_type = '" + caldavType + '\'' + 
			",username = '" + username + '\'' + 
			"}";
		}
}
