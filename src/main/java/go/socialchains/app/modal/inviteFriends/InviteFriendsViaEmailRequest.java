/*
 * Holds a text and an email address that Gson writes under the keys "userText" and "email"; fields
 * left null are dropped from the JSON under Gson's default settings.
 */
package go.socialchains.app.modal.inviteFriends;

import com.google.gson.annotations.SerializedName;

public class InviteFriendsViaEmailRequest{

	@SerializedName("userText")
	private String userText;

	@SerializedName("email")
	private String email;

	public void setUserText(String userText){
		this.userText = userText;
	}

	public String getUserText(){
		return userText;
	}

	public void setEmail(String email){
		this.email = email;
	}

	public String getEmail(){
		return email;
	}

	/**
	 * Shows both fields in quotes, printing 'null' for any unset one.
	 */
	@Override
 	public String toString(){
		return 
			"InviteFriendsViaEmailRequest{" + 
			"userText = '" + userText + '\'' + 
			",email = '" + email + '\'' + 
			"}";
		}
}
