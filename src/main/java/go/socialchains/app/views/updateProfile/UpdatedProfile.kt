/*
 * Holds the fields of a profile update; id and user default to secure-preference values and throw
 * when either stored key is absent.
 */
package go.socialchains.app.views.updateProfile

import go.socialchains.app.SocialChainApp
import go.socialchains.app.manager.SecurePrefsManager

data class UpdatedProfile (
    val id: String = SecurePrefsManager.getInstance(SocialChainApp.getContext()).getString("meProfileId")!!,
    val email: String = "",
    val name: String,
    val aadhar: String = "account",
    val user: String = SecurePrefsManager.getInstance(SocialChainApp.getContext()).getString("userId")!!
)
