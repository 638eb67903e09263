/*
 * Holds verification flags, attempt counts and a country code that Gson reads from snake_case JSON
 * keys. Boxed Boolean and Integer types keep a missing key as null, so absent data stays distinct
 * from false or 0, and callers unboxing a getter into a primitive must check for null first.
 * Serializable allows the object to be passed through Java serialization along with its fields.
 */
package go.socialchains.app.modal.loggedInUserData;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Kyc implements Serializable {

	@SerializedName("id_matched")
	@Expose
	private Boolean idMatched;

	@SerializedName("scan_attempts")
	@Expose
	private Integer scanAttempts;

	@SerializedName("manual_verify")
	@Expose
	private Boolean manualVerify;

	@SerializedName("id_match_attempts")
	@Expose
	private Integer idMatchAttempts;

	@SerializedName("country_code")
	@Expose
	private String countryCode;

	@SerializedName("id_verified")
	@Expose
	private Boolean idVerified;

	@SerializedName("id_laminated")
	@Expose
	private Boolean idLaminated;

	@SerializedName("phone_verified")
	@Expose
	private Boolean phoneVerified;

	public String getCountryCode() {
		return countryCode;
	}

	public void setCountryCode(String countryCode) {
		this.countryCode = countryCode;
	}

	public Boolean getIdMatched() {
		return idMatched;
	}

	public void setIdMatched(Boolean idMatched) {
		this.idMatched = idMatched;
	}

	public Integer getScanAttempts() {
		return scanAttempts;
	}

	public void setScanAttempts(Integer scanAttempts) {
		this.scanAttempts = scanAttempts;
	}

	public Boolean getManualVerify() {
		return manualVerify;
	}

	public void setManualVerify(Boolean manualVerify) {
		this.manualVerify = manualVerify;
	}

	public Integer getIdMatchAttempts() {
		return idMatchAttempts;
	}

	public void setIdMatchAttempts(Integer idMatchAttempts) {
		this.idMatchAttempts = idMatchAttempts;
	}

	public Boolean getIdVerified() {
		return idVerified;
	}

	public void setIdVerified(Boolean idVerified) {
		this.idVerified = idVerified;
	}

	public Boolean getIdLaminated() {
		return idLaminated;
	}

	public void setIdLaminated(Boolean idLaminated) {
		this.idLaminated = idLaminated;
	}

	public Boolean getPhoneVerified() {
		return phoneVerified;
	}

	public void setPhoneVerified(Boolean phoneVerified) {
		this.phoneVerified = phoneVerified;
	}

	/**
	 * Lists the fields in a different order from their declarations, quotes every value, and
	 * prints 'null' for each field that was never set.
	 */
	@Override
	public String toString() {
		return
				"Kyc{" +
						"country_code = '" + countryCode + '\'' +
						",phone_verified = '" + phoneVerified + '\'' +
						",id_verified = '" + idVerified + '\'' +
						",id_laminated = '" + idLaminated + '\'' +
						",scan_attempts = '" + scanAttempts + '\'' +
						",manual_verify = '" + manualVerify + '\'' +
						",id_match_attempts = '" + idMatchAttempts + '\'' +
						",id_matched = '" + idMatched + '\'' +
						"}";
	}
}
