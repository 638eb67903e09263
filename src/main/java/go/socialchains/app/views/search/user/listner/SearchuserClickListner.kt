/*
 * Declares ten callbacks, each receiving the ResultsItem acted on, for opening a profile or
 * conversation, tapping the item, and sending, resending, cancelling, accepting, disconnecting,
 * blocking or unblocking a connection.
 */
package go.socialchains.app.views.search.user.listner

import go.socialchains.app.modal.searchUsers.ResultsItem

interface SearchuserClickListner {
    fun onShowProfile(
        item:ResultsItem
    )

    fun onStartConveration(
        item:ResultsItem
    )

    fun onConnectClicked(
        item:ResultsItem
    )

    fun onUserItemClicked(
        item:ResultsItem
    )

    fun onResendClicked(
        item:ResultsItem
    )

    fun onCancelClicked(
        item:ResultsItem
    )

    fun onDisconnectConnection(
        item:ResultsItem
    )

    fun onBlockUser(
        item:ResultsItem
    )

    fun onUnBlockUser(
        item:ResultsItem
    )

    fun onAcceptedRequest(
        item:ResultsItem
    )
}
