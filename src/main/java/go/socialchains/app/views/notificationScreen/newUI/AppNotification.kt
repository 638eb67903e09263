/*
 * Holds one notification as parsed by Gson, with each property bound to its snake_case JSON key
 * through @SerializedName.
 */
package go.socialchains.app.views.notificationScreen.newUI

import com.google.gson.annotations.SerializedName

/**
 * Gson fills properties by reflection, so a missing or null JSON value can still leave a non-null
 * property such as email null at runtime. The fragment passes actor to profile navigation as a
 * user id, and requests is a list of string lists.
 */
class AppNotification(
    @SerializedName("actor") val actor: Int,
    @SerializedName("actor_jid") val actorJid: String,
    @SerializedName("actor_pic") val actorPic: String?,
    @SerializedName("blocked_by") val blockedBy: Int,
    @SerializedName("chat_id") val chatId: Int,
    @SerializedName("connected") val connected: Int,
    @SerializedName("connected_jid") val connectedJid: String,
    @SerializedName("connected_name") val connectedName: String,
    @SerializedName("connector_profession") val connectorProfession: String,
    @SerializedName("email") val email: String,
    @SerializedName("first_name") val firstName: String,
    @SerializedName("id") val id: Int,
    @SerializedName("is_active") val isActive: Boolean,
    @SerializedName("is_connected") val isConnected: Boolean,
    @SerializedName("is_read") val isRead: Boolean,
    @SerializedName("last_name") val lastName: String?,
    @SerializedName("name") val name: String?,
    @SerializedName("phone") val phone: String?,
    @SerializedName("private_email") val privateEmail: String?,
    @SerializedName("profession") val profession: String,
    @SerializedName("requests") val requests: List<List<String>>,
    @SerializedName("status") val status: String?,
    @SerializedName("user_pic") val userPic: String?,
    @SerializedName("user_profile") val userProfile: String?
)
