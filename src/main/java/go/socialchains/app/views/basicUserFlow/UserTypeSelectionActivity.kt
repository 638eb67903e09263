/*
 * Shows two cards, business and individual, and lets the user pick one before going on to
 * BasicRegistrationActivity. The checkbox listeners keep the choice exclusive, store it in
 * userType, restyle the cards and enable or dim the continue button. Tapping a card's row only
 * checks its box, so every state change goes through those listeners. onClick routes the back and
 * continue buttons, and sendData passes userType to the next screen as an Intent extra.
 */
package go.socialchains.app.views.basicUserFlow

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.CheckBox
import android.widget.RelativeLayout

import androidx.appcompat.app.AppCompatActivity
import androidx.cardview.widget.CardView

import com.google.android.material.button.MaterialButton

import go.socialchains.app.R

class UserTypeSelectionActivity : AppCompatActivity(), View.OnClickListener {
    /**
     * Holds "business" or "individual" once a box is checked; unchecking does not reset it, so
     * only the button's enabled state shows whether a choice stands.
     */
    var userType : String = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.user_type_selection)
        // Both cards start with the unfocused background; the listeners swap in the focused one
        // for the checked card.
        findViewById<CardView>(R.id.card1).apply {
            background = getDrawable(R.drawable.card_view_background)
        }

        findViewById<CardView>(R.id.card2).apply {
            background = getDrawable(R.drawable.card_view_background)
        }
        // The two checkboxes act as a single choice: checking one unchecks the other
        findViewById<CheckBox>(R.id.cb_business).setOnCheckedChangeListener { compoundButton, isChecked ->
            if(isChecked){
                // Unchecking the other box fires its listener, which disables the button and
                // resets that card, and this runs before buttonEnable below, so the enabled state
                // wins. For example, when switching from individual, individual's listener first
                // disables the button, then this branch enables it again.
                findViewById<CheckBox>(R.id.cb_individual).apply {
                    this.isChecked = false
                }
                userType = "business"

                buttonEnable()
                findViewById<CardView>(R.id.card1).apply {
                    background = getDrawable(R.drawable.card_view_background_focused)
                }

                findViewById<CardView>(R.id.card2).apply {
                    background = getDrawable(R.drawable.card_view_background)
                }
            }
            else {
                // Reached only when the business box itself goes unchecked, including when the
                // individual listener unchecks it.
                buttonDisable()
                findViewById<CardView>(R.id.card1).apply {
                    background = getDrawable(R.drawable.card_view_background)
                }
            }
        }

        findViewById<CheckBox>(R.id.cb_individual).setOnCheckedChangeListener { compoundButton, isChecked ->
            if(isChecked){
                findViewById<CheckBox>(R.id.cb_business).apply {
                    this.isChecked = false
                }
                userType = "individual"

                buttonEnable()
                findViewById<CardView>(R.id.card2).apply {
                    background = getDrawable(R.drawable.card_view_background_focused)
                }

                findViewById<CardView>(R.id.card1).apply {
                    background = getDrawable(R.drawable.card_view_background)
                }
            }
            else {
                buttonDisable()
                findViewById<CardView>(R.id.card2).apply {
                    background = getDrawable(R.drawable.card_view_background)
                }
            }
        }

        // Setting isChecked to true on a box that is already checked fires no change, so tapping
        // the row never unchecks it.
        findViewById<RelativeLayout>(R.id.rlBusiness).setOnClickListener {
            findViewById<CheckBox>(R.id.cb_business).apply {
                this.isChecked = true
            }
        }

        findViewById<RelativeLayout>(R.id.rlIndividual).setOnClickListener {
            findViewById<CheckBox>(R.id.cb_individual).apply {
                this.isChecked = true
            }
        }
    }

    /**
     * Sets enabled, clickable and full opacity together so the button both accepts taps and looks
     * active; buttonDisable mirrors this with half opacity.
     */
    private fun buttonEnable() {
        findViewById<MaterialButton>(R.id._user_type_button).apply {
            isEnabled = true
        }
        findViewById<MaterialButton>(R.id._user_type_button).apply {
            isClickable = true
        }
        findViewById<MaterialButton>(R.id._user_type_button).apply {
            alpha = 1f
        }
    }

    private fun buttonDisable() {
        findViewById<MaterialButton>(R.id._user_type_button).apply {
            isEnabled = false
        }
        findViewById<MaterialButton>(R.id._user_type_button).apply {
            isClickable = false
        }
        findViewById<MaterialButton>(R.id._user_type_button).apply {
            alpha = .5f
        }
    }

    override fun onResume() {
        super.onResume()

    }

    override fun onClick(v: View?) {
        when(v?.id){
            R.id.actionBack->{
                 onBackPressed()
            }

            R.id._user_type_button->{
                sendData()
            }
        }
    }

    private fun sendData() {
        val basicRegistrationActivity = Intent(this, BasicRegistrationActivity::class.java)
        // Sends the current userType under the "typeSelection" key; the receiving screen must read
        // the same key.
        basicRegistrationActivity.putExtra("typeSelection", userType)
        startActivity(basicRegistrationActivity)
    }

}
