/*
 * Wraps a network result as one of three states, each carrying optional data, an optional
 * throwable and a matching STATUS.
 */
package go.socialchains.app.services

sealed class NetworkResponse<T>(
    val data: T?,
    val error: Throwable?,
    val status: STATUS
) {
    class Success<T>(data: T, status: STATUS = STATUS.SUCCESS) :
        NetworkResponse<T>(data, null, status)

    class Loading<T>(data: T? = null, status: STATUS = STATUS.INPROGRESS) :
        NetworkResponse<T>(data, null, status)

    /**
     * Error can carry data alongside the throwable, and both default to null.
     */
    class Error<T>(throwable: Throwable? = null, data: T? = null, status: STATUS = STATUS.ERROR) :
        NetworkResponse<T>(data, throwable, status)

    enum class STATUS {
        INPROGRESS,
        SUCCESS,
        ERROR
    }
}
