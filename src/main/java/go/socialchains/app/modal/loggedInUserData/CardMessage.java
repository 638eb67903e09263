/*
 * Holds one message per platform, read by Gson from the keys "IOS", "Android" and "Web"; key
 * matching is case-sensitive, so "ios" or "android" would leave the fields null.
 */
package go.socialchains.app.modal.loggedInUserData;

import com.google.gson.annotations.SerializedName;

public class CardMessage {

	@SerializedName("IOS")
	String iosMessage;

	@SerializedName("Android")
	String androidMessage;

	@SerializedName("Web")
	String webMessage;

	public String getAndroidMessage() {
		return androidMessage;
	}

	public void setAndroidMessage(String androidMessage) {
		this.androidMessage = androidMessage;
	}

	public String getWebMessage() {
		return webMessage;
	}

	public void setWebMessage(String webMessage) {
		this.webMessage = webMessage;
	}

	public String getIosMessage() {
		return iosMessage;
	}

	public void setIosMessage(String iosMessage) {
		this.iosMessage = iosMessage;
	}
}
