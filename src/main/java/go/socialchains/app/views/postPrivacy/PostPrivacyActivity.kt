/*
 * Lets the user pick one of three post visibility levels and hands the pick back to the screen
 * that started it. onCreate reads the incoming choice and sharing flag, then setDufultSelection
 * highlights the matching option. Each option handler stores its constant in SELECTED_PRIVACY and
 * swaps the selector icons. Both the toolbar back click and the system back go through
 * onBackPressed, which returns SELECTED_PRIVACY under the PRIVACY key with RESULT_OK.
 */
package go.socialchains.app.views.postPrivacy

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View

import androidx.appcompat.app.AppCompatActivity

import go.socialchains.app.R
import kotlinx.android.synthetic.main.activity_post_privacy.*

class PostPrivacyActivity : AppCompatActivity(), View.OnClickListener {

    // PRIVACY and IS_SHARING are the intent extra keys, while PUBLIC, MY_NETWORK and
    // FRIENDS_OF_MY_NETWORK are the values kept in SELECTED_PRIVACY and sent back.
    companion object {
        val PRIVACY = "PRIVACY"
        val IS_SHARING = "IS_SHARING"

        val PUBLIC = "public"
        val MY_NETWORK = "connections"
        val FRIENDS_OF_MY_NETWORK = "Connections connections"

        val PRIVACY_PUBLIC = "public"
        val PRIVACY_NETWORK = "My Network"
        val PRIVACY_FRIENDS_OF_NETWORK = "Friends of My Network"
    }

    // Holds the current pick, and it is the value onBackPressed returns, so each selection handler
    // must update it.
    var SELECTED_PRIVACY = PUBLIC
    var SHARING = false


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_post_privacy)
        // handleIntent must run first because setDufultSelection reads the SELECTED_PRIVACY value
        // it sets.
        handleIntent()
        setDufultSelection()
    }

    private fun handleIntent() {
        // A missing extra becomes the string "null", which matches no constant, so the screen
        // falls back to public, or to my network when sharing.
        SELECTED_PRIVACY = intent.getStringExtra(PRIVACY).toString()
        SHARING = intent.getBooleanExtra(IS_SHARING, false)
        // When sharing, the incoming value is narrowed to the two network options. For example,
        // "public" becomes MY_NETWORK, while FRIENDS_OF_MY_NETWORK is kept.
        if (SHARING) {
            if (SELECTED_PRIVACY != FRIENDS_OF_MY_NETWORK) {
                SELECTED_PRIVACY = MY_NETWORK
            }
            // Public visibility is not offered when sharing
            _actionPublic.visibility = View.GONE
        }
    }

    // A tap on an option records the choice and then returns it at once, so selecting also closes
    // the screen.
    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.actionBack -> onBackPressed()
            R.id._actionPublic -> {
                onPrivacyPublicSelected()
                onBackPressed()
            }
            R.id._actionMyNetwork -> {
                onPrivacyMyNetworkSelected()
                onBackPressed()
            }
            R.id._actionFrindsOfMyNetwork -> {
                onPrivacyFriendsOfMyNetworkSelected()
                onBackPressed()
            }

        }
    }

    // Overrides the system back so every exit returns RESULT_OK with the current choice, and the
    // caller never gets a cancel from here. finish() closes the screen in place of the super call.
    override fun onBackPressed() {
        val intent = Intent()
        intent.putExtra(PRIVACY, SELECTED_PRIVACY)
        setResult(Activity.RESULT_OK, intent)
        finish()
    }


    // Any value other than the two network constants, including PUBLIC or an unknown string, falls
    // through to public.
    fun setDufultSelection() {
        if (SELECTED_PRIVACY == MY_NETWORK) {
            onPrivacyMyNetworkSelected()
        } else if (SELECTED_PRIVACY == FRIENDS_OF_MY_NETWORK) {
            onPrivacyFriendsOfMyNetworkSelected()
        } else {
            onPrivacyPublicSelected()
        }
    }

    // Each handler sets its constant, marks its own selector active and marks the other two
    // inactive, so exactly one icon shows as selected.
    private fun onPrivacyPublicSelected() {
        SELECTED_PRIVACY = PUBLIC
        publicSelector.setImageResource(R.drawable.ic_privacy_selector)
        mynetworkSelector.setImageResource(R.drawable.ic_privacy_slector_inactive)
        frindsOfMynetworkSelector.setImageResource(R.drawable.ic_privacy_slector_inactive)
    }

    private fun onPrivacyMyNetworkSelected() {
        SELECTED_PRIVACY = MY_NETWORK
        publicSelector.setImageResource(R.drawable.ic_privacy_slector_inactive)
        mynetworkSelector.setImageResource(R.drawable.ic_privacy_selector)
        frindsOfMynetworkSelector.setImageResource(R.drawable.ic_privacy_slector_inactive)
    }

    private fun onPrivacyFriendsOfMyNetworkSelected() {
        SELECTED_PRIVACY = FRIENDS_OF_MY_NETWORK
        publicSelector.setImageResource(R.drawable.ic_privacy_slector_inactive)
        mynetworkSelector.setImageResource(R.drawable.ic_privacy_slector_inactive)
        frindsOfMynetworkSelector.setImageResource(R.drawable.ic_privacy_selector)
    }
}
