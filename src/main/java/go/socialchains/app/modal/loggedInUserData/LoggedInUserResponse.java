/*
 * Holds the signed-in account's profile as decoded from a JSON object. Each field's
 * @SerializedName key, not its Java name, decides which snake_case JSON key Gson reads it from and
 * writes it to. Gson sets the private fields directly by reflection, so the setters are only used
 * when code builds or edits an instance itself. A key missing from the JSON leaves its field at
 * the Java default: null, 0 or false. Getters and setters pass values straight through with no
 * checks or conversion, and toString gives a one-line text dump of a fixed subset of the fields.
 */
package go.socialchains.app.modal.loggedInUserData;

import com.google.gson.annotations.SerializedName;

import go.socialchains.app.modal.connections.ConnectionsItem;

import java.io.Serializable;
import java.util.List;

/**
 * Implementing Serializable lets the whole object go through Java serialization, but that only
 * succeeds if the objects held in kyc, cardMessage, appsInfo and connections are themselves
 * Serializable; a non-null value of a non-serializable type makes writeObject throw
 * NotSerializableException.
 */
public class LoggedInUserResponse implements Serializable {

    /**
     * Income and several other numeric-looking values (experience, coins, postcode) are kept as
     * String, so any arithmetic or comparison needs the caller to parse them and handle null.
     */
    @SerializedName("income")
    private String income;

    @SerializedName("skillset")
    private String skillset;

    @SerializedName("about_me")
    private String aboutMe;

    /**
     * Must arrive as a JSON array of strings; if the server sends a plain string or an object
     * here, Gson stops with a JsonSyntaxException and the whole response fails to decode, not just
     * this field.
     */
    @SerializedName("education")
    private List<String> education;

    @SerializedName("city")
    private String city;

    @SerializedName("date_of_birth")
    private String dateOfBirth;

    /**
     * Like every boolean flag here, a missing key and an explicit false both end up as false, so
     * callers cannot tell the two apart from this object.
     */
    @SerializedName("is_marketing_admin")
    private boolean isMarketingAdmin;

    @SerializedName("experience")
    private String experience;

    @SerializedName("user_status")
    private String userStatus;

    @SerializedName("feedback")
    private String feedback;

    @SerializedName("is_admin")
    private boolean isAdmin;

    @SerializedName("relationship_status")
    private String relationshipStatus;

    @SerializedName("user_type")
    private String userType;

    @SerializedName("is_sales_admin")
    private boolean isSalesAdmin;

    @SerializedName("attachment")
    private String attachment;

    @SerializedName("iam_looking_for")
    private String iamLookingFor;

    @SerializedName("interest_profile")
    private boolean interestProfile;

    @SerializedName("monetize")
    private boolean monetize;

    @SerializedName("aadhar")
    private String aadhar;

    /**
     * An int, so a JSON value that is not a number makes decoding fail, and a missing key reads
     * back as 0.
     */
    @SerializedName("referral_code")
    private int referral_code;

    @SerializedName("logo")
    private String logo;

    /**
     * The capital_* lists come from their own JSON keys and are independent of education, sports
     * and interests; nothing in this class derives one set from the other.
     */
    @SerializedName("capital_education")
    private List<String> capitalEducation;

    @SerializedName("capital_sports")
    private List<String> capitalSports;

    @SerializedName("capital_interests")
    private List<String> capitalInterests;

    /**
     * The int under "connection" is separate from the "connections" list below; nothing here keeps
     * it equal to that list's size.
     */
    @SerializedName("connection")
    private int connection;

    @SerializedName("id")
    private int id;

    @SerializedName("state")
    private String state;

    @SerializedName("country_iso2")
    private String countryIso2;

    @SerializedName("is_user")
    private boolean isUser;

    @SerializedName("political_interests")
    private String politicalInterests;

    /**
     * Each element is decoded as a ConnectionsItem; an empty JSON array gives an empty list, while
     * a missing key leaves null, so callers iterating it must check for null first.
     */
    @SerializedName("connections")
    private List<ConnectionsItem> connections;

    @SerializedName("email")
    private String email;

    @SerializedName("profession")
    private String profession;

    @SerializedName("is_business")
    private boolean isBusiness;

    @SerializedName("invite_id")
    private String inviteId;

    @SerializedName("address")
    private String address;

    @SerializedName("mail_configured")
    private boolean mailConfigured;

    @SerializedName("sports")
    private List<String> sports;

    /**
     * Kept as text, so a value such as "12.5" must be parsed before use, and a missing key gives
     * null, not "0".
     */
    @SerializedName("coins")
    private String coins;

    @SerializedName("last_login")
    private String lastLogin;

    @SerializedName("address1")
    private String address1;

    @SerializedName("profile_details")
    private boolean profileDetails;

    @SerializedName("postcode")
    private String postcode;

    @SerializedName("notifications_count")
    private int notifications_count;

    @SerializedName("invitee")
    private boolean invitee;

    /**
     * The nested "kyc" object and the "kyc_message" boolean further down are separate JSON keys
     * and are read independently.
     */
    @SerializedName("kyc")
    private Kyc kyc;

    @SerializedName("phone")
    private String phone;

    @SerializedName("is_apps_admin")
    private boolean isAppsAdmin;

    @SerializedName("address_verified")
    private boolean addressVerified;

    @SerializedName("name")
    private String name;

    @SerializedName("first_name")
    private String firstName;

    @SerializedName("last_name")
    private String lastName;

    @SerializedName("is_subscribed")
    private boolean isSubscribed;

    @SerializedName("interests")
    private List<String> interests;

    /**
     * The int under "user" is separate from the int under "id"; this class does not relate the
     * two.
     */
    @SerializedName("user")
    private int user;

    @SerializedName("device")
    private String device;

    @SerializedName("photo_id")
    private String photo_id;

    @SerializedName("account_details")
    private boolean account_details;

    @SerializedName("selfie")
    private boolean selfie;

    @SerializedName("country_iso_code")
    private String countryIsoCode;

    @SerializedName("attempts")
    private int attempts;

    @SerializedName("kyc_message")
    private boolean kycMessage;

    @SerializedName("contacts_count")
    private int contacts_count;

    /**
     * Read from the "blockchain_token" key but exposed only through getEthereumWallet and
     * setEthereumWallet, so searches for the JSON name will not find the accessors.
     */
    @SerializedName("blockchain_token")
    private String blockchain_token;

    @SerializedName("country_iso3")
    private String countryIso3;

    /**
     * The JSON key is "message", yet it is held as cardMessage and read through getCardMessage.
     */
    @SerializedName("message")
    private CardMessage cardMessage;

    @SerializedName("scanned")
    private boolean scanned;

    @SerializedName("email_verified")
    private boolean emailVerified;

    /**
     * Decoded element by element as AppInfo; as with the other lists, a missing key leaves null
     * while an empty array gives an empty list.
     */
    @SerializedName("apps_info")
    private List<AppInfo> appsInfo;

    public String getCountryIso3() {
        return countryIso3;
    }

    public void setCountryIso3(String countryIso3) {
        this.countryIso3 = countryIso3;
    }

    /**
     * Returns 0 both when the server reports zero attempts and when the "attempts" key is absent.
     */
    public int getAttempts()
    {
        return attempts;
    }

    public void setAttempts(int attempts)
    {
        this.attempts = attempts;
    }

    public String getCountryIsoCode() {
        return countryIsoCode;
    }

    public void setCountryIsoCode(String countryIsoCode) {
        this.countryIsoCode = countryIsoCode;
    }

    public void setIncome(String income){
        this.income = income;
    }

    public String getIncome(){
        return income;
    }

    public void setSkillset(String skillset){
        this.skillset = skillset;
    }

    public String getSkillset(){
        return skillset;
    }

    /**
     * Stores the caller's list reference without copying, so later changes the caller makes to
     * that list show up through getEducation.
     */
    public void setEducation(List<String> education){
        this.education = education;
    }

    public String getAboutMe(){
        return aboutMe;
    }

    public void setAboutMe(String aboutMe){
        this.aboutMe = aboutMe;
    }


    /**
     * Returns the stored list itself, so edits made by the caller change this object's state; it
     * can be null if the key was absent.
     */
    public List<String> getEducation(){
        return education;
    }

    public void setCity(String city){
        this.city = city;
    }

    public String getCity(){
        return city;
    }

    public void setDateOfBirth(String dateOfBirth){
        this.dateOfBirth = dateOfBirth;
    }

    public String getDateOfBirth(){
        return dateOfBirth;
    }

    public void setIsMarketingAdmin(boolean isMarketingAdmin){
        this.isMarketingAdmin = isMarketingAdmin;
    }

    /**
     * The doubled "isIs" prefix has no effect on JSON mapping, because Gson reads the field's
     * annotation, not accessor names.
     */
    public boolean isIsMarketingAdmin(){
        return isMarketingAdmin;
    }

    public void setExperience(String experience){
        this.experience = experience;
    }

    public String getExperience(){
        return experience;
    }

    public String getUserStatus() {
        return userStatus;
    }

    public void setUserStatus(String userStatus) {
        this.userStatus = userStatus;
    }

    public void setFeedback(String feedback){
        this.feedback = feedback;
    }

    public String getFeedback(){
        return feedback;
    }

    public void setIsAdmin(boolean isAdmin){
        this.isAdmin = isAdmin;
    }

    public boolean isIsAdmin(){
        return isAdmin;
    }

    public void setRelationshipStatus(String relationshipStatus){
        this.relationshipStatus = relationshipStatus;
    }

    public String getRelationshipStatus(){
        return relationshipStatus;
    }

    public void setUserType(String userType){
        this.userType = userType;
    }

    public String getUserType(){
        return userType;
    }

    public void setIsSalesAdmin(boolean isSalesAdmin){
        this.isSalesAdmin = isSalesAdmin;
    }

    public boolean isIsSalesAdmin(){
        return isSalesAdmin;
    }

    public void setAttachment(String attachment){
        this.attachment = attachment;
    }

    public String getAttachment(){
        return attachment;
    }

    public void setIamLookingFor(String iamLookingFor){
        this.iamLookingFor = iamLookingFor;
    }

    public String getIamLookingFor(){
        return iamLookingFor;
    }

    public void setInterestProfile(boolean interestProfile){
        this.interestProfile = interestProfile;
    }

    public boolean isInterestProfile(){
        return interestProfile;
    }

    public void setMonetize(boolean monetize){
        this.monetize = monetize;
    }

    public boolean isMonetize(){
        return monetize;
    }

    public void setAadhar(String aadhar){
        this.aadhar = aadhar;
    }

    public String getAadhar(){
        return aadhar;
    }

    /**
     * The underscore in the accessor name mirrors the field name; renaming either one does not
     * change the JSON key, which stays "referral_code" through the annotation.
     */
    public int getReferral_code() {
        return referral_code;
    }

    public void setReferral_code(int referral_code) {
        this.referral_code = referral_code;
    }

    public void setLogo(String logo){
        this.logo = logo;
    }

    public String getLogo(){
        return logo;
    }

    public void setConnection(int connection){
        this.connection = connection;
    }

    public int getConnection(){
        return connection;
    }

    /**
     * Comes from "contacts_count"; like the other int counters it reads 0 when the key is missing.
     */
    public int getContacts_count() {
        return contacts_count;
    }

    public void setContacts_count(int contacts_count) {
        this.contacts_count = contacts_count;
    }

    public void setId(int id){
        this.id = id;
    }

    public int getId(){
        return id;
    }

    public void setState(String state){
        this.state = state;
    }

    public String getState(){
        return state;
    }

    public void setCountryIso2(String countryIso2){
        this.countryIso2 = countryIso2;
    }

    public String getCountryIso2(){
        return countryIso2;
    }

    public void setIsUser(boolean isUser){
        this.isUser = isUser;
    }

    public boolean isIsUser(){
        return isUser;
    }

    public void setPoliticalInterests(String politicalInterests){
        this.politicalInterests = politicalInterests;
    }

    public String getPoliticalInterests(){
        return politicalInterests;
    }

    public void setConnections(List<ConnectionsItem> connections){
        this.connections = connections;
    }

    /**
     * Returns the live list from decoding; adding or removing items here changes what this object
     * holds.
     */
    public List<ConnectionsItem> getConnections(){
        return connections;
    }

    public void setEmail(String email){
        this.email = email;
    }

    public String getEmail(){
        return email;
    }

    public void setProfession(String profession){
        this.profession = profession;
    }

    public String getProfession(){
        return profession;
    }

    public void setIsBusiness(boolean isBusiness){
        this.isBusiness = isBusiness;
    }

    public boolean isIsBusiness(){
        return isBusiness;
    }

    public void setInviteId(String inviteId){
        this.inviteId = inviteId;
    }

    public String getInviteId(){
        return inviteId;
    }

    public void setAddress(String address){
        this.address = address;
    }

    public String getAddress(){
        return address;
    }

    public void setMailConfigured(boolean mailConfigured){
        this.mailConfigured = mailConfigured;
    }

    public boolean isMailConfigured(){
        return mailConfigured;
    }

    public void setSports(List<String> sports){
        this.sports = sports;
    }

    public List<String> getSports(){
        return sports;
    }

    public void setCoins(String coins){
        this.coins = coins;
    }

    public String getCoins(){
        return coins;
    }

    public void setLastLogin(String lastLogin){
        this.lastLogin = lastLogin;
    }

    public String getLastLogin(){
        return lastLogin;
    }

    public void setAddress1(String address1){
        this.address1 = address1;
    }

    public String getAddress1(){
        return address1;
    }

    public void setProfileDetails(boolean profileDetails){
        this.profileDetails = profileDetails;
    }

    public boolean isProfileDetails(){
        return profileDetails;
    }

    public void setPostcode(String postcode){
        this.postcode = postcode;
    }

    public String getPostcode(){
        return postcode;
    }

    public void setInvitee(boolean invitee){
        this.invitee = invitee;
    }

    public boolean isInvitee(){
        return invitee;
    }

    public void setKyc(Kyc kyc){
        this.kyc = kyc;
    }

    public Kyc getKyc(){
        return kyc;
    }

    /**
     * Reflects the "kyc_message" key only and is independent of whatever getKyc returns.
     */
    public boolean isKycMessage() {
        return kycMessage;
    }

    /**
     * The parameter keeps the JSON-style name, but the value is written to the kycMessage field.
     */
    public void setKycMessage(boolean kyc_message) {
        this.kycMessage = kyc_message;
    }

    public void setPhone(String phone){
        this.phone = phone;
    }

    public String getPhone(){
        return phone;
    }

    public void setIsAppsAdmin(boolean isAppsAdmin){
        this.isAppsAdmin = isAppsAdmin;
    }

    public boolean isIsAppsAdmin(){
        return isAppsAdmin;
    }

    public void setAddressVerified(boolean addressVerified){
        this.addressVerified = addressVerified;
    }

    public boolean isAddressVerified(){
        return addressVerified;
    }

    public void setName(String name){
        this.name = name;
    }

    public String getName(){
        return name;
    }

    public void setIsSubscribed(boolean isSubscribed){
        this.isSubscribed = isSubscribed;
    }

    public boolean isIsSubscribed(){
        return isSubscribed;
    }

    public void setInterests(List<String> interests){
        this.interests = interests;
    }

    public List<String> getInterests(){
        return interests;
    }

    public void setUser(int user){
        this.user = user;
    }

    public int getUser(){
        return user;
    }

    public void setDevice(String device){
        this.device = device;
    }

    public String getDevice(){
        return device;
    }

    public String getPhoto_id()
    {
        return photo_id;
    }

    public void setPhoto_id(String photo_id)
    {
        this.photo_id = photo_id;
    }

    /**
     * Defaults to 0 when the server omits "notifications_count".
     */
    public int getNotifications_count() {

        return notifications_count;
    }

    public void setNotifications_count(int notifications_count) {
        this.notifications_count = notifications_count;
    }

    public List<String> getCapitalEducation() {
        return capitalEducation;
    }

    public void setCapitalEducation(List<String> capitalEducation) {
        this.capitalEducation = capitalEducation;
    }

    public List<String> getCapitalSports() {
        return capitalSports;
    }

    public void setCapitalSports(List<String> capitalSports) {
        this.capitalSports = capitalSports;
    }

    public List<String> getCapitalInterests() {
        return capitalInterests;
    }

    public void setCapitalInterests(List<String> capitalInterests) {
        this.capitalInterests = capitalInterests;
    }

    public String getFirstName() {
        return firstName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    /**
     * Backed by the field annotated "account_details"; the camelCase accessor name has no bearing
     * on the JSON key.
     */
    public boolean isAccountDetails() {
        return account_details;
    }

    public void setAccountDetails(boolean accountdetails) {
        this.account_details = accountdetails;
    }

    public boolean isSelfie() {
        return selfie;
    }

    public void setSelfie(boolean selfie) {
        this.selfie = selfie;
    }

    /**
     * Returns the string Gson read from "blockchain_token", or null if that key was missing.
     */
    public String getEthereumWallet() {
        return blockchain_token;
    }

    /**
     * Writes the same field that Gson serializes back under "blockchain_token".
     */
    public void setEthereumWallet(String blockchain_token) {
        this.blockchain_token = blockchain_token;
    }

    /**
     * Returns the object decoded from the "message" key, or null when that key was absent.
     */
    public CardMessage getCardMessage() {
        return cardMessage;
    }

    public void setCardMessage(CardMessage cardMessage) {
        this.cardMessage = cardMessage;
    }

    public boolean isScanned() {
        return scanned;
    }

    public void setScanned(boolean scanned) {
        this.scanned = scanned;
    }

    public boolean isEmailVerified() {
        return emailVerified;
    }

    public void setEmailVerified(boolean emailVerified) {
        this.emailVerified = emailVerified;
    }

    public List<AppInfo> getAppsInfo() {
        return appsInfo;
    }

    public void setAppsInfo(List<AppInfo> appsInfo) {
        this.appsInfo = appsInfo;
    }

    /**
     * Declared after the methods, which makes no difference to Gson; it is mapped from
     * "user_profile" all the same and read through getUserProfileType.
     */
    @SerializedName("user_profile")
    private String userProfile;

    /**
     * Returns the raw "user_profile" string as sent, with no normalisation or check against a
     * fixed set of values.
     */
    public String getUserProfileType()
    {
        return userProfile;
    }

    public void setUserProfileType(String userProfile) {
        this.userProfile = userProfile;
    }

    /**
     * Filled from the "vaccine_registration" key; absent or false both give false.
     */
    @SerializedName("vaccine_registration")
    private boolean isVaccinated;

    public boolean isVaccinated() {
        return isVaccinated;
    }

    /**
     * Sets the field that Gson writes back out under "vaccine_registration".
     */
    public void setVaccinated(boolean vaccinated) {
        isVaccinated = vaccinated;
    }

    /**
     * Builds one line by concatenation in a fixed order. Some labels use JSON names
     * (date_of_birth) and others Java names (aboutMe, userStatus). Null values print as the text
     * null inside the quotes; for example a null city gives ",city = 'null'". Lists and nested
     * objects print through their own toString. Fields not listed here do not appear in the
     * output, for example firstName, lastName, kycMessage, appsInfo, userProfile, isVaccinated and
     * the capital_* lists. A field added to the class must be added here by hand if it should show
     * up.
     */
    @Override
    public String toString()
    {
        // Every value, booleans and ints included, is wrapped in single quotes, so is_admin prints
        // as 'false' and id prints as '0' when those keys were missing from the JSON.
        return
                "LoggedInUserResponse{" +
                        "income = '" + income + '\'' +
                        ",skillset = '" + skillset + '\'' +
                        ",aboutMe = '" + aboutMe + '\'' +
                        ",education = '" + education + '\'' +
                        ",city = '" + city + '\'' +
                        ",date_of_birth = '" + dateOfBirth + '\'' +
                        ",is_marketing_admin = '" + isMarketingAdmin + '\'' +
                        ",experience = '" + experience + '\'' +
                        ",userStatus = '" + userStatus + '\'' +
                        ",feedback = '" + feedback + '\'' +
                        ",is_admin = '" + isAdmin + '\'' +
                        ",relationship_status = '" + relationshipStatus + '\'' +
                        ",user_type = '" + userType + '\'' +
                        ",is_sales_admin = '" + isSalesAdmin + '\'' +
                        ",attachment = '" + attachment + '\'' +
                        ",iam_looking_for = '" + iamLookingFor + '\'' +
                        ",interest_profile = '" + interestProfile + '\'' +
                        ",monetize = '" + monetize + '\'' +
                        ",aadhar = '" + aadhar + '\'' +
                        ",referral_code = '" + referral_code + '\'' +
                        ",logo = '" + logo + '\'' +
                        ",connection = '" + connection + '\'' +
                        ",id = '" + id + '\'' +
                        ",state = '" + state + '\'' +
                        ",country_iso2 = '" + countryIso2 + '\'' +
                        ",is_user = '" + isUser + '\'' +
                        ",political_interests = '" + politicalInterests + '\'' +
                        ",connections = '" + connections + '\'' +
                        ",email = '" + email + '\'' +
                        ",profession = '" + profession + '\'' +
                        ",is_business = '" + isBusiness + '\'' +
                        ",invite_id = '" + inviteId + '\'' +
                        ",address = '" + address + '\'' +
                        ",mail_configured = '" + mailConfigured + '\'' +
                        ",sports = '" + sports + '\'' +
                        ",coins = '" + coins + '\'' +
                        ",last_login = '" + lastLogin + '\'' +
                        ",address1 = '" + address1 + '\'' +
                        ",profile_details = '" + profileDetails + '\'' +
                        ",postcode = '" + postcode + '\'' +
                        ",invitee = '" + invitee + '\'' +
                        ",kyc = '" + kyc + '\'' +
                        ",phone = '" + phone + '\'' +
                        ",is_apps_admin = '" + isAppsAdmin + '\'' +
                        ",address_verified = '" + addressVerified + '\'' +
                        ",name = '" + name + '\'' +
                        ",is_subscribed = '" + isSubscribed + '\'' +
                        ",interests = '" + interests + '\'' +
                        ",user = '" + user + '\'' +
                        ",device = '" + device + '\'' +
                        ",photo_id = '" + photo_id + '\'' +
                        "}";
    }
}
