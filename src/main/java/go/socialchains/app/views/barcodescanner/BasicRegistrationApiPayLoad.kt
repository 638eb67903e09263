/*
 * Carries one basic registration request for Gson, which writes each property under the key in its
 * SerializedName. The properties are private and there are no other members, so values come only
 * from the constructor. teamsize is the one field allowed to be null.
 */
package go.socialchains.app.views.barcodescanner

import com.google.gson.annotations.SerializedName

data class BasicRegistrationApiPayLoad (
    @SerializedName("name")
    private val name:String,
    @SerializedName("aadhar")
    private var aadhar:String,
    @SerializedName("gender")
    private var gender:String,
    @SerializedName("email")
    private var email:String,
    @SerializedName("scanned")
    private val scanned:Boolean,
    @SerializedName("date_of_birth")
    private var dateOfBirth:String,
    @SerializedName("company")
    private var company:String,
    @SerializedName("teamsize")
    private  var teamsize:String?,
    @SerializedName("sector")
    private var sector:String,
    @SerializedName("is_business")
    private val isBusiness:Boolean,
    @SerializedName("referral_code")
    private val referralCode:String
)
