/*
 * Wraps a database flow in NetworkResponse states: when shouldFetch accepts the first stored
 * value, it fetches from the API, saves the result and streams the database as Success, or as
 * Error on failure.
 */
package go.socialchains.app.views.homeScreen.newUI.ui.feeds

import go.socialchains.app.services.NetworkResponse
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.map

inline fun <ResultType, RequestType> feedsBoundsResource(
    crossinline fetchFromDb: () -> Flow<ResultType>,
    crossinline fetchFromApi: suspend () -> RequestType,
    crossinline saveFetchResult: suspend (RequestType) -> Unit,
    crossinline shouldFetch: (ResultType) -> Boolean = { true }
) = flow {
    val dbFlow = fetchFromDb()
    // Only this first value decides whether to fetch; dbFlow itself is reused when no fetch is
    // needed.
    val dbValue = dbFlow.first()

    if (shouldFetch(dbValue)) {
        emit(NetworkResponse.Loading())
        val resource = try {
            saveFetchResult(fetchFromApi())
            fetchFromDb().map {
                NetworkResponse.Success(it)
            }
        } catch (t: Throwable) {
            t.printStackTrace()
            // The database is still streamed, so observers keep the stored data alongside the
            // error.
            fetchFromDb().map {
                NetworkResponse.Error(t, it)
            }
        }
        emitAll(resource)
    } else {
        emitAll(dbFlow.map {
            NetworkResponse.Success(it)
        })
    }
}
