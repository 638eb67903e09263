/*
 * Named states for tracking an API call from idle to outcome.
 */
package go.socialchains.app.services

enum class ApiStatus {
    NONE,INPREOGRES,SUCCESS,FAIL,ERROR
}
