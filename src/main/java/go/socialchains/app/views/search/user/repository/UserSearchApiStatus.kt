/*
 * Progress states reported for a user search request.
 */
package go.socialchains.app.views.search.user.repository

enum class UserSearchApiStatus {
    LOADING,
    ERROR,
    COMPLETED,
}
