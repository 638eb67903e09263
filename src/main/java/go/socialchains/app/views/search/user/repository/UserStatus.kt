/*
 * Connection-state codes held as strings "0" to "4"; compare them as strings.
 */
package go.socialchains.app.views.search.user.repository

class UserStatus {
    companion object {
        val NOT_A_CONNECTION:String = "0"
        val REQUEST_SENT:String = "1"
        val CONNECTION:String = "2"
        val DISCONNECTED:String = "3"
        val BLOCKED:String = "4"
    }
}
