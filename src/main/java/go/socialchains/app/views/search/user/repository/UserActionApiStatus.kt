/*
 * Outcomes carried by the user-action status holder: loading, error, completed, or which specific
 * action succeeded.
 */
package go.socialchains.app.views.search.user.repository

enum class UserActionApiStatus {
    LOADING,
    ERROR,
    COMPLETED,
    REQUEST_SENT_SUCUSSES,
    ACCEPTED_SUCUSSES,
    BLOCKED_SUCUSSES,
    UNBLOCKED_SUCUSSES,
    DISCONNECTED_SUCUSSES
}
