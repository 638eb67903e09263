/*
 * Gson model mapping the connections_count and feed_count JSON fields to integer counts.
 */
package go.socialchains.app.views.homeScreen.newUI.ui.feeds.mybuzz.repository

import com.google.gson.annotations.SerializedName

data class ProfileAnalytics(
    @SerializedName("connections_count")
    var connectionsCount: Int,
    @SerializedName("feed_count")
    var feedCount: Int
)
