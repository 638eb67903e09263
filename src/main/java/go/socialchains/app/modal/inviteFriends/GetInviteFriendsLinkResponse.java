/*
 * Gson fills the link and the integer from the "referral_link" and "invited_by" keys; toString
 * prints both in quotes.
 */
package go.socialchains.app.modal.inviteFriends;

import com.google.gson.annotations.SerializedName;

public class GetInviteFriendsLinkResponse{

	@SerializedName("referral_link")
	private String referralLink;

	/**
	 * A primitive int, so a missing "invited_by" reads as 0, and a non-integer value there makes
	 * Gson fail.
	 */
	@SerializedName("invited_by")
	private int invitedBy;

	public void setReferralLink(String referralLink){
		this.referralLink = referralLink;
	}

	public String getReferralLink(){
		return referralLink;
	}

	public void setInvitedBy(int invitedBy){
		this.invitedBy = invitedBy;
	}

	public int getInvitedBy(){
		return invitedBy;
	}

	@Override
 	public String toString(){
		return 
			"GetInviteFriendsLinkResponse{" + 
			"referral_link = '" + referralLink + '\'' + 
			",invited_by = '" + invitedBy + '\'' + 
			"}";
		}
}
