/*
 * One calendar entry, a name and a URL, read from the keys calendar_name and calendar_url;
 * GetSelectedCalendarResponse holds a list of these.
 */
package go.socialchains.app.modal.CalendarSettings;

import com.google.gson.annotations.SerializedName;

public class CalendarsItem{

	@SerializedName("calendar_name")
	private String calendarName;

	@SerializedName("calendar_url")
	private String calendarUrl;

	public void setCalendarName(String calendarName){
		this.calendarName = calendarName;
	}

	public String getCalendarName(){
		return calendarName;
	}

	public void setCalendarUrl(String calendarUrl){
		this.calendarUrl = calendarUrl;
	}

	public String getCalendarUrl(){
		return calendarUrl;
	}

	@Override
 	public String toString(){
		// This output is what appears inside the calendars list when GetSelectedCalendarResponse
		// prints itself.
		return 
			"CalendarsItem{" + 
			"calendar_name = '" + calendarName + '\'' + 
			",calendar_url = '" + calendarUrl + '\'' + 
			"}";
		}
}
