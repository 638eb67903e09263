/*
 * Collects device and app details as eight strings that Gson maps to the JSON keys given in the
 * annotations. Values are set one at a time through the setters, and nothing is derived or
 * validated here, so any field left unset stays null.
 */
package go.socialchains.app.modal;

import com.google.gson.annotations.SerializedName;

public class DeviceInfoRequest{

	/**
	 * The key spellings are mixed: device_name and os_version use underscores, while appVersion,
	 * timeZone, deviceId and appVersionCode are camelCase. Gson writes and reads each annotated
	 * string exactly as it is, so each key must be kept as spelled.
	 */
	@SerializedName("device_name")
	private String deviceName;

	@SerializedName("appVersion")
	private String appVersion;

	@SerializedName("os")
	private String os;

	@SerializedName("os_version")
	private String osVersion;

	@SerializedName("timeZone")
	private String timeZone;

	@SerializedName("deviceId")
	private String deviceId;

	/**
	 * Held as a String despite the name, so a numeric version code must be converted, for example
	 * with String.valueOf, before it is set.
	 */
	@SerializedName("appVersionCode")
	private String appVersionCode;

	@SerializedName("user")
	private String user;

	public void setDeviceName(String deviceName){
		this.deviceName = deviceName;
	}

	public String getDeviceName(){
		return deviceName;
	}

	public void setAppVersion(String appVersion){
		this.appVersion = appVersion;
	}

	public String getAppVersion(){
		return appVersion;
	}

	public void setOs(String os){
		this.os = os;
	}

	public String getOs(){
		return os;
	}

	public void setOsVersion(String osVersion){
		this.osVersion = osVersion;
	}

	public String getOsVersion(){
		return osVersion;
	}

	public void setTimeZone(String timeZone){
		this.timeZone = timeZone;
	}

	public String getTimeZone(){
		return timeZone;
	}

	public void setDeviceId(String deviceId){
		this.deviceId = deviceId;
	}

	public String getDeviceId(){
		return deviceId;
	}

	public void setAppVersionCode(String appVersionCode){
		this.appVersionCode = appVersionCode;
	}

	public String getAppVersionCode(){
		return appVersionCode;
	}

	public void setUser(String user){
		this.user = user;
	}

	public String getUser(){
		return user;
	}

	@Override
 	public String toString(){
		return 
			"DeviceInfoRequest{" + 
			"device_name = '" + deviceName + '\'' + 
			",appVersion = '" + appVersion + '\'' + 
			",os = '" + os + '\'' + 
			",os_version = '" + osVersion + '\'' + 
			",timeZone = '" + timeZone + '\'' + 
			",deviceId = '" + deviceId + '\'' + 
			",appVersionCode = '" + appVersionCode + '\'' + 
			",user = '" + user + '\'' + 
			"}";
		}
}
