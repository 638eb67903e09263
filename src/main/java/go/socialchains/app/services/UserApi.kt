/*
 * Retrofit endpoint that updates the current user's profile and returns the server's reply as a
 * raw Gson JsonObject.
 */
package go.socialchains.app.services

import com.google.gson.JsonObject

import go.socialchains.app.views.updateProfile.UpdatedProfile

import retrofit2.http.Body
import retrofit2.http.Header
import retrofit2.http.Headers
import retrofit2.http.PUT
import retrofit2.http.Path

interface UserApi {
    /**
     * As a suspend call, it throws on a non-2xx response instead of returning a body.
     */
    @Headers("Content-type: application/json")
    @PUT("/a/{domain}/api/v1/users/me/")
    suspend fun updateUserProfile(
        @Header("Authorization") token: String,
        @Path("domain", encoded = true) domain: String,
        @Body body: UpdatedProfile
    ): JsonObject
}
