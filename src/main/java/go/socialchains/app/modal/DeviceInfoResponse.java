/*
 * Holds three strings that Gson reads from a JSON reply: a download path, a current version and a
 * last compulsory version.
 */
package go.socialchains.app.modal;

import com.google.gson.annotations.SerializedName;

public class DeviceInfoResponse{

	@SerializedName("download_path")
	private String downloadPath;

	/**
	 * Both version fields are plain strings, so ordering them requires the caller to parse the
	 * numbers; plain string comparison would put '10' before '9'.
	 */
	@SerializedName("current_version")
	private String currentVersion;

	@SerializedName("last_compulsory_version")
	private String lastCompulsoryVersion;

	public void setDownloadPath(String downloadPath){
		this.downloadPath = downloadPath;
	}

	public String getDownloadPath(){
		return downloadPath;
	}

	public void setCurrentVersion(String currentVersion){
		this.currentVersion = currentVersion;
	}

	public String getCurrentVersion(){
		return currentVersion;
	}

	public void setLastCompulsoryVersion(String lastCompulsoryVersion){
		this.lastCompulsoryVersion = lastCompulsoryVersion;
	}

	public String getLastCompulsoryVersion(){
		return lastCompulsoryVersion;
	}

	@Override
 	public String toString(){
		return 
			"DeviceInfoResponse{" + 
			"download_path = '" + downloadPath + '\'' + 
			",current_version = '" + currentVersion + '\'' + 
			",last_compulsory_version = '" + lastCompulsoryVersion + '\'' + 
			"}";
		}
}
