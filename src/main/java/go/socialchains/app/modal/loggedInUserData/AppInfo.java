/*
 * Gson fills this from a JSON object whose "name", "current_version", "last_compulsory_version"
 * and "download_path" keys map onto the four fields; the Java names differ from the keys, so
 * renaming a key means changing the annotation, not the field.
 */
package go.socialchains.app.modal.loggedInUserData;

import com.google.gson.annotations.SerializedName;

public class AppInfo {

	@SerializedName("name")
	String osName;

	/**
	 * Versions are kept as the strings received; nothing here parses or compares them.
	 */
	@SerializedName("current_version")
	String currentVersion;

	@SerializedName("last_compulsory_version")
	String lastCompulsaryVersion;

	@SerializedName("download_path")
	String downloadPath;

	public String getOsName() {
		return osName;
	}

	public void setOsName(String osName) {
		this.osName = osName;
	}

	public String getCurrentVersion() {
		return currentVersion;
	}

	public void setCurrentVersion(String currentVersion) {
		this.currentVersion = currentVersion;
	}

	public String getLastCompulsaryVersion() {
		return lastCompulsaryVersion;
	}

	public void setLastCompulsaryVersion(String lastCompulsaryVersion) {
		this.lastCompulsaryVersion = lastCompulsaryVersion;
	}

	public String getDownloadPath() {
		return downloadPath;
	}

	public void setDownloadPath(String downloadPath) {
		this.downloadPath = downloadPath;
	}
}
