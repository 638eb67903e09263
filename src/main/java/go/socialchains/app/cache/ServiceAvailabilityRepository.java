package go.socialchains.app.cache;

import android.util.Log;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import go.socialchains.app.SocialChainApp;
import go.socialchains.app.chat.server.NetworkManager;
import go.socialchains.app.helper.Constant;
import go.socialchains.app.manager.PreferenceManager;
import go.socialchains.app.manager.SecurePrefsManager;
import go.socialchains.app.modal.TermsVideoResponse;
import go.socialchains.app.services.ApiClient;

import java.util.Locale;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Process-wide holder of the server's availability and of the legal links.
 * <p>
 * getServiceStatus asks the maintenance endpoint whether the service is up. The answer is
 * exposed as LiveData: the availability flag (false means the service is down and screens show
 * ServiceDownDialogue, which reads getServiceMessage), and a notice message that screens toast
 * while the service is up. A failed request changes nothing, so a network problem is never
 * reported as an outage.
 * <p>
 * getTermsAndConditions fetches the terms, privacy policy, EULA and walkthrough video links and
 * stores them in the prefs the sign-in and menu screens build their links from.
 */
public class ServiceAvailabilityRepository {

    private static final String TAG = "ServiceAvailability";
    private static final String DEFAULT_SERVICE_DOWN_MESSAGE =
            "Our services are temporarily unavailable due to maintenance. Please try again later.";
    private static final int HTTP_SERVICE_UNAVAILABLE = 503;

    private static ServiceAvailabilityRepository instance;

    private final MutableLiveData<Boolean> serviceStatusLiveData = new MutableLiveData<>();
    private final MutableLiveData<String> serviceStateMessage = new MutableLiveData<>();
    private volatile String serviceMessage = DEFAULT_SERVICE_DOWN_MESSAGE;
    private final ApiClient apiClient = new ApiClient();

    private ServiceAvailabilityRepository() {
    }

    public static synchronized ServiceAvailabilityRepository getInstance() {
        if (instance == null) {
            instance = new ServiceAvailabilityRepository();
        }
        return instance;
    }

    /**
     * True while the service is up, false during maintenance. Holds no value until the first
     * answer arrives, so observers are not called before that.
     */
    public LiveData<Boolean> getServiceStatusLiveData() {
        return serviceStatusLiveData;
    }

    /**
     * A notice from the server while the service is up (for example announced maintenance), or
     * null when there is none.
     */
    public LiveData<String> getServiceStateMessage() {
        return serviceStateMessage;
    }

    /**
     * The text for the service-down dialog: the server's message, or a default one.
     */
    public String getServiceMessage() {
        return serviceMessage;
    }

    /**
     * Asks the maintenance endpoint for the current state; the result arrives in the LiveData.
     * Nothing is requested without a network.
     */
    public void getServiceStatus() {
        try {
            if (!NetworkManager.isNetworkAvailable()) {
                return;
            }
            apiClient.getApi().getApiStatus().enqueue(new Callback<JsonElement>() {
                @Override
                public void onResponse(Call<JsonElement> call, Response<JsonElement> response) {
                    try {
                        if (response.isSuccessful()) {
                            handleStatus(response.body());
                        } else if (response.code() == HTTP_SERVICE_UNAVAILABLE) {
                            serviceMessage = DEFAULT_SERVICE_DOWN_MESSAGE;
                            serviceStatusLiveData.postValue(false);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(Call<JsonElement> call, Throwable t) {
                    Log.d(TAG, "status check failed: " + t);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Fetches the legal and walkthrough links and stores every non-empty one, so a missing field
     * keeps the link stored earlier.
     */
    public void getTermsAndConditions() {
        try {
            if (!NetworkManager.isNetworkAvailable()) {
                return;
            }
            apiClient.getApi().getTermsAndPolicyLinks().enqueue(new Callback<JsonElement>() {
                @Override
                public void onResponse(Call<JsonElement> call, Response<JsonElement> response) {
                    try {
                        if (response.isSuccessful() && response.body() != null) {
                            saveLinks(pickLanguageEntry(response.body()));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(Call<JsonElement> call, Throwable t) {
                    Log.d(TAG, "terms links failed: " + t);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads the maintenance answer. The flag may come as "maintenance" (true means down), or as
     * "status"/"is_active"/"available" (true or "up"/"active" means up); the message as
     * "message", "msg" or "detail". An answer without any flag counts as up.
     */
    private void handleStatus(JsonElement body) {
        boolean isAvailable = true;
        String message = null;

        JsonObject jsonObject = null;
        if (body != null && body.isJsonArray() && body.getAsJsonArray().size() > 0
                && body.getAsJsonArray().get(0).isJsonObject()) {
            jsonObject = body.getAsJsonArray().get(0).getAsJsonObject();
        } else if (body != null && body.isJsonObject()) {
            jsonObject = body.getAsJsonObject();
        }

        if (jsonObject != null) {
            Boolean maintenance = readFlag(jsonObject, "maintenance", "is_maintenance", "maintenance_mode", "under_maintenance");
            Boolean available = readFlag(jsonObject, "status", "is_active", "active", "available", "is_available", "service_status");
            if (maintenance != null) {
                isAvailable = !maintenance;
            } else if (available != null) {
                isAvailable = available;
            }
            message = readString(jsonObject, "message", "msg", "maintenance_message", "detail");
        }

        if (isAvailable) {
            serviceStateMessage.postValue(isEmpty(message) ? null : message);
        } else {
            serviceMessage = isEmpty(message) ? DEFAULT_SERVICE_DOWN_MESSAGE : message;
        }
        serviceStatusLiveData.postValue(isAvailable);
    }

    /**
     * The endpoint answers with one entry per language. The English one is used when present,
     * otherwise the first.
     */
    private JsonObject pickLanguageEntry(JsonElement body) {
        if (body.isJsonObject()) {
            return body.getAsJsonObject();
        }
        if (!body.isJsonArray()) {
            return null;
        }
        JsonArray entries = body.getAsJsonArray();
        JsonObject first = null;
        for (JsonElement entry : entries) {
            if (!entry.isJsonObject()) {
                continue;
            }
            JsonObject entryObject = entry.getAsJsonObject();
            if (first == null) {
                first = entryObject;
            }
            String language = readString(entryObject, "language");
            if (language != null) {
                String lower = language.toLowerCase(Locale.ENGLISH);
                if (lower.equals("en") || lower.startsWith("en-") || lower.startsWith("english")) {
                    return entryObject;
                }
            }
        }
        return first;
    }

    private void saveLinks(JsonObject entry) {
        if (entry == null) {
            return;
        }
        TermsVideoResponse links = new Gson().fromJson(entry, TermsVideoResponse.class);
        saveLink(Constant.TERMS_CONDITIONS_URL, links.getTermsConditionsUrl());
        saveLink(Constant.PRIVACY_URL, links.getPrivacyPolicyUrl());
        saveLink(Constant.WALKTHROUGH_VIDEO_URL, links.getVideoUrl());
        // The EULA link is not part of TermsVideoResponse; any field whose name mentions "eula"
        // (e.g. "eula" or "eula_url") carries it.
        for (Map.Entry<String, JsonElement> field : entry.entrySet()) {
            if (field.getKey().toLowerCase(Locale.ENGLISH).contains("eula")
                    && field.getValue() != null && field.getValue().isJsonPrimitive()) {
                saveLink(Constant.EULA, field.getValue().getAsString());
                break;
            }
        }
    }

    /**
     * Written to the secure store, which the sign-in and menu screens read. A copy that already
     * exists in the plain store is updated too, because PrefManager reads a key from there first.
     */
    private void saveLink(String key, String value) {
        if (isEmpty(value)) {
            return;
        }
        try {
            SecurePrefsManager.Companion.getInstance(SocialChainApp.getContext()).saveString(key, value.trim());
            if (PreferenceManager.getPreference() != null && PreferenceManager.contains(key)) {
                PreferenceManager.setString(key, value.trim());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static Boolean readFlag(JsonObject jsonObject, String... keys) {
        for (String key : keys) {
            if (!jsonObject.has(key) || !jsonObject.get(key).isJsonPrimitive()) {
                continue;
            }
            JsonPrimitive value = jsonObject.getAsJsonPrimitive(key);
            if (value.isBoolean()) {
                return value.getAsBoolean();
            }
            if (value.isNumber()) {
                return value.getAsInt() != 0;
            }
            String text = value.getAsString().trim().toLowerCase(Locale.ENGLISH);
            if (text.equals("true") || text.equals("1") || text.equals("up") || text.equals("active")
                    || text.equals("ok") || text.equals("on") || text.equals("yes") || text.equals("available")) {
                return true;
            }
            if (text.equals("false") || text.equals("0") || text.equals("down") || text.equals("inactive")
                    || text.equals("off") || text.equals("no") || text.equals("maintenance") || text.equals("unavailable")) {
                return false;
            }
        }
        return null;
    }

    private static String readString(JsonObject jsonObject, String... keys) {
        for (String key : keys) {
            if (jsonObject.has(key) && jsonObject.get(key).isJsonPrimitive()) {
                return jsonObject.get(key).getAsString();
            }
        }
        return null;
    }

    private static boolean isEmpty(String value) {
        return value == null || value.trim().isEmpty() || value.equalsIgnoreCase("null");
    }
}
