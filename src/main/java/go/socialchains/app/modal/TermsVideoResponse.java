/*
 * Holds the privacy policy, terms and video URLs along with a language and an id, all as strings
 * that Gson fills from the annotated keys.
 */
package go.socialchains.app.modal;

import com.google.gson.annotations.SerializedName;

public class TermsVideoResponse{

	@SerializedName("privacy_policy_url")
	private String privacyPolicyUrl;

	@SerializedName("terms_conditions_url")
	private String termsConditionsUrl;

	@SerializedName("video_url")
	private String videoUrl;

	/**
	 * The language is stored exactly as received; no locale parsing happens here.
	 */
	@SerializedName("language")
	private String language;

	/**
	 * Unlike the int ids in the settings classes, this id is a String, so compare it with equals
	 * rather than ==.
	 */
	@SerializedName("id")
	private String id;

	public void setPrivacyPolicyUrl(String privacyPolicyUrl){
		this.privacyPolicyUrl = privacyPolicyUrl;
	}

	public String getPrivacyPolicyUrl(){
		return privacyPolicyUrl;
	}

	public void setTermsConditionsUrl(String termsConditionsUrl){
		this.termsConditionsUrl = termsConditionsUrl;
	}

	public String getTermsConditionsUrl(){
		return termsConditionsUrl;
	}

	public void setVideoUrl(String videoUrl){
		this.videoUrl = videoUrl;
	}

	public String getVideoUrl(){
		return videoUrl;
	}

	public void setLanguage(String language){
		this.language = language;
	}

	public String getLanguage(){
		return language;
	}

	public void setId(String id){
		this.id = id;
	}

	public String getId(){
		return id;
	}

	@Override
 	public String toString(){
		// Each value is quoted, and a null field prints as 'null'.
		return 
			"TermsVideoResponse{" + 
			"privacy_policy_url = '" + privacyPolicyUrl + '\'' + 
			",terms_conditions_url = '" + termsConditionsUrl + '\'' + 
			",video_url = '" + videoUrl + '\'' + 
			",language = '" + language + '\'' + 
			",id = '" + id + '\'' + 
			"}";
		}
}
