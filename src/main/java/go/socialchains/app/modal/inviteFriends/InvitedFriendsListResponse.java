package go.socialchains.app.modal.inviteFriends;

import com.google.gson.annotations.SerializedName;

/**
 * One user who joined through this user's invite, from GET a/{uid}/api/v1/user/subscribe/ (a JSON
 * array of these). InvitedfriendsListAdapter shows logo, first and last name, email, and a check
 * mark when kyc_done is true (a clock icon otherwise).
 */
public class InvitedFriendsListResponse{

	/**
	 * Profile picture URL, as "logo" in LoggedInUserResponse.
	 */
	@SerializedName("logo")
	private String logo;

	@SerializedName("first_name")
	private String firstName;

	@SerializedName("last_name")
	private String lastName;

	@SerializedName("email")
	private String email;

	/**
	 * A primitive boolean, so an absent or null kyc_done reads as false.
	 */
	@SerializedName("kyc_done")
	private boolean kycDone;

	public void setLogo(String logo){
		this.logo = logo;
	}

	public String getLogo(){
		return logo;
	}

	public void setFirstName(String firstName){
		this.firstName = firstName;
	}

	public String getFirstName(){
		return firstName;
	}

	public void setLastName(String lastName){
		this.lastName = lastName;
	}

	public String getLastName(){
		return lastName;
	}

	public void setEmail(String email){
		this.email = email;
	}

	public String getEmail(){
		return email;
	}

	public void setKycDone(boolean kycDone){
		this.kycDone = kycDone;
	}

	public boolean isKycDone(){
		return kycDone;
	}

	@Override
 	public String toString(){
		return 
			"InvitedFriendsListResponse{" + 
			"logo = '" + logo + '\'' + 
			",first_name = '" + firstName + '\'' + 
			",last_name = '" + lastName + '\'' + 
			",email = '" + email + '\'' + 
			",kyc_done = '" + kycDone + '\'' + 
			"}";
		}
}
