/*
 * Lets the user change their phone number. The number and country code are prefilled from
 * PrefManager, and the country picker falls back to network, then locale, detection when no code
 * is stored. Next validates the pair through Utilities and hands it to verifyPhoneScreen tagged as
 * an update, then closes this screen.
 */
package go.socialchains.app.views.updatephone

import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import android.view.View
import android.widget.EditText
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity

import com.google.android.material.button.MaterialButton
import com.hbb20.CountryCodePicker

import go.socialchains.app.R
import go.socialchains.app.helper.Utilities
import go.socialchains.app.manager.PrefManager
import go.socialchains.app.manager.SecurePrefsManager
import go.socialchains.app.views.verifyPhoneScreen.verifyPhoneScreen

class UpdatePhoneNumber : AppCompatActivity(), View.OnClickListener {
    lateinit var securePrefsManager : SecurePrefsManager
    lateinit var prefManager : PrefManager
    lateinit var   countryCode  : String
    lateinit var  mobileNumber  : String
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.update_phone_layout)

        securePrefsManager = SecurePrefsManager.getInstance(this)
        prefManager = PrefManager(this)
        initViews()
    }
private fun initViews(){
    // The !! throws if the key was never stored, so the stored phone number and country code must
    // exist before this screen opens.
    mobileNumber = prefManager.getString("phoneNo")!!
    countryCode = prefManager.getString("countryCode")!!
    Log.d("TAG", "countryCode " + countryCode + " ")
    findViewById<EditText>(R.id.mobileNumberInput).setText(mobileNumber)

    if (!TextUtils.isEmpty(countryCode)) {

        // toInt throws if the stored code is not numeric; a stored "91" selects that dialling
        // code.
        findViewById<CountryCodePicker>(R.id.ccp).setCountryForPhoneCode(countryCode.toInt())
    } else {
        findViewById<CountryCodePicker>(R.id.ccp)?.detectNetworkCountry(true)

        // Locale detection runs only when network detection left no country selected.
        if (TextUtils.isEmpty(findViewById<CountryCodePicker>(R.id.ccp)?.selectedCountryCode)) {
            findViewById<CountryCodePicker>(R.id.ccp)?.detectLocaleCountry(true)
        }

    }
    findViewById<MaterialButton>(R.id.btnNext).setOnClickListener(this)

}

    override fun onClick(v: View?) {
            when (v?.id) {
                R.id.btnNext -> {

                    // These locals shadow the fields, so the fields keep the prefilled values.
                    val countryCode = findViewById<CountryCodePicker>(R.id.ccp)!!.selectedCountryCode
                    val mobileNumber = findViewById<EditText>(R.id.mobileNumberInput)!!.text.toString()

                    if (Utilities.isMobileNumberValid(countryCode, mobileNumber)) {

                           var intent = Intent(this,verifyPhoneScreen::class.java)
                        // "From" tells the verification screen which flow started it.
                        intent.putExtra("From","updatePhone")
                        intent.putExtra("phoneNo",mobileNumber)
                        intent.putExtra("countryCode",countryCode)
                        intent.putExtra("name_code",findViewById<CountryCodePicker>(R.id.ccp)!!.selectedCountryNameCode)
                    startActivity(intent)
                        // Finishing removes this screen, so going back from verification does not
                        // return here.
                        finish()

                    }else{
                        // The screen stays open so the user can correct the number.
                        Toast.makeText(this, "Invalid phone number", Toast.LENGTH_SHORT).show()
                    }



                }

        }
    }
}
