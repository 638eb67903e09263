/*
 * Holds one stored calendar settings record as read by Gson: the same fields as
 * GetSelectedCalendarResponse except the calendars list. Its simple name is the same as the
 * EmailSettings ResultsItem, so code that uses both must refer to one by its full package name.
 */
package go.socialchains.app.modal.CalendarSettings;

import com.google.gson.annotations.SerializedName;

public class ResultsItem{

	@SerializedName("password")
	private String password;

	@SerializedName("caldav_server_url")
	private String caldavServerUrl;

	@SerializedName("selected_calendar_url")
	private String selectedCalendarUrl;

	/**
	 * A primitive int, so when the id key is absent the field keeps Java's default of 0.
	 */
	@SerializedName("id")
	private int id;

	/**
	 * Read from the key password1, which is stored separately from password.
	 */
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
		// Every value is wrapped in single quotes, including the int id; a null string prints as
		// 'null'.
		return 
			"ResultsItem{" + 
			"password = '" + password + '\'' + 
			",caldav_server_url = '" + caldavServerUrl + '\'' + 
			",selected_calendar_url = '" + selectedCalendarUrl + '\'' + 
			",id = '" + id + '\'' + 
			",password1 = '" + password1 + '\'' + 
			",caldav_type = '" + caldavType + '\'' + 
			",username = '" + username + '\'' + 
			"}";
		}
}
