/*
 * Holds one account's privacy and mailing preferences as read from JSON, with each field bound to
 * a snake_case key through Gson's @SerializedName. Gson writes the fields directly, so no setter
 * runs during parsing and keys absent from the JSON leave ints at 0, booleans at false and strings
 * at null. The getters and setters only read and write the matching field. toString prints every
 * field under its JSON key name, and Serializable lets whole instances go through Java
 * serialization.
 */
package go.socialchains.app.modal.privacySettings;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Java serialization derives the stream version from this class's shape, so adding, removing or
 * retyping a field changes it, and bytes written before such a change then fail to read back with
 * an InvalidClassException.
 */
public class PrivacySettingsResponse implements Serializable {


    /**
     * Kept as one string exactly as the JSON gives it; this class does not split it into separate
     * words.
     */
    @SerializedName("keywords")
    private String keywords;

    /**
     * The visible_*_to_others fields are ints copied as sent, and this class gives no meaning to
     * particular values; a key missing from the JSON reads back as 0, which looks the same as an
     * explicit 0.
     */
    @SerializedName("visible_lastname_to_others")
    private int visibleLastnameToOthers;

    /**
     * Stored apart from added_to_mailing_list below, and nothing here keeps the two flags
     * consistent, so both can be true at once or both false.
     */
    @SerializedName("opted_out_of_mailing_list")
    private boolean optedOutOfMailingList;

    @SerializedName("email_signature")
    private String emailSignature;

    @SerializedName("added_to_mailing_list")
    private boolean addedToMailingList;

    @SerializedName("visible_phone_to_others")
    private int visiblePhoneToOthers;

    /**
     * A JSON value that is not a number, such as a non-numeric string, makes Gson fail the parse
     * of the whole object rather than leaving this field at 0.
     */
    @SerializedName("feeds_type_display")
    private int feedsTypeDisplay;

    @SerializedName("mobile_access_code")
    private String mobileAccessCode;

    @SerializedName("visible_profile_to_others")
    private int visibleProfileToOthers;

    @SerializedName("visible_interest_to_others")
    private int visibleInterestToOthers;

    /**
     * A String, so a numeric JSON id arrives as its text: 42 becomes "42".
     */
    @SerializedName("id")
    private String id;

    @SerializedName("visible_profession_to_others")
    private int visibleProfessionToOthers;

    @SerializedName("preferred_language")
    private String preferredLanguage;

    @SerializedName("visible_email_to_others")
    private int visibleEmailToOthers;

    public void setKeywords(String keywords) {
        this.keywords = keywords;
    }

    public String getKeywords() {
        return keywords;
    }

    public void setVisibleLastnameToOthers(int visibleLastnameToOthers) {
        this.visibleLastnameToOthers = visibleLastnameToOthers;
    }

    public int getVisibleLastnameToOthers() {
        return visibleLastnameToOthers;
    }

    public void setOptedOutOfMailingList(boolean optedOutOfMailingList) {
        this.optedOutOfMailingList = optedOutOfMailingList;
    }

    public boolean isOptedOutOfMailingList() {
        return optedOutOfMailingList;
    }

    public void setEmailSignature(String emailSignature) {
        this.emailSignature = emailSignature;
    }

    public String getEmailSignature() {
        return emailSignature;
    }

    public void setAddedToMailingList(boolean addedToMailingList) {
        this.addedToMailingList = addedToMailingList;
    }

    public boolean isAddedToMailingList() {
        return addedToMailingList;
    }

    public void setVisiblePhoneToOthers(int visiblePhoneToOthers) {
        this.visiblePhoneToOthers = visiblePhoneToOthers;
    }

    public int getVisiblePhoneToOthers() {
        return visiblePhoneToOthers;
    }

    public void setFeedsTypeDisplay(int feedsTypeDisplay) {
        this.feedsTypeDisplay = feedsTypeDisplay;
    }

    public int getFeedsTypeDisplay() {
        return feedsTypeDisplay;
    }

    public void setMobileAccessCode(String mobileAccessCode) {
        this.mobileAccessCode = mobileAccessCode;
    }

    /**
     * The return type is Object although the field is a String, so callers must cast or call
     * toString; a null field comes back as null.
     */
    public Object getMobileAccessCode() {
        return mobileAccessCode;
    }

    public void setVisibleProfileToOthers(int visibleProfileToOthers) {
        this.visibleProfileToOthers = visibleProfileToOthers;
    }

    public int getVisibleProfileToOthers() {
        return visibleProfileToOthers;
    }

    public void setVisibleInterestToOthers(int visibleInterestToOthers) {
        this.visibleInterestToOthers = visibleInterestToOthers;
    }

    public int getVisibleInterestToOthers() {
        return visibleInterestToOthers;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }

    public void setVisibleProfessionToOthers(int visibleProfessionToOthers) {
        this.visibleProfessionToOthers = visibleProfessionToOthers;
    }

    public int getVisibleProfessionToOthers() {
        return visibleProfessionToOthers;
    }

    public void setPreferredLanguage(String preferredLanguage) {
        this.preferredLanguage = preferredLanguage;
    }

    public String getPreferredLanguage() {
        return preferredLanguage;
    }

    public void setVisibleEmailToOthers(int visibleEmailToOthers) {
        this.visibleEmailToOthers = visibleEmailToOthers;
    }

    public int getVisibleEmailToOthers() {
        return visibleEmailToOthers;
    }

    @Override
    public String toString() {
        // Every value is wrapped in single quotes, ints and booleans included, and a null String
        // prints as the word null inside them, e.g. keywords = 'null'.
        return
                "PrivacySettingsResponse{" +
                        "keywords = '" + keywords + '\'' +
                        ",visible_lastname_to_others = '" + visibleLastnameToOthers + '\'' +
                        ",opted_out_of_mailing_list = '" + optedOutOfMailingList + '\'' +
                        ",email_signature = '" + emailSignature + '\'' +
                        ",added_to_mailing_list = '" + addedToMailingList + '\'' +
                        ",visible_phone_to_others = '" + visiblePhoneToOthers + '\'' +
                        ",feeds_type_display = '" + feedsTypeDisplay + '\'' +
                        ",mobile_access_code = '" + mobileAccessCode + '\'' +
                        ",visible_profile_to_others = '" + visibleProfileToOthers + '\'' +
                        ",visible_interest_to_others = '" + visibleInterestToOthers + '\'' +
                        ",id = '" + id + '\'' +
                        ",visible_profession_to_others = '" + visibleProfessionToOthers + '\'' +
                        ",preferred_language = '" + preferredLanguage + '\'' +
                        ",visible_email_to_others = '" + visibleEmailToOthers + '\'' +
                        "}";
    }
}
