/*
 * Loads a user's conversation list and hands it to the conversations view. The constructor gets
 * the secure-preferences instance. getAllConversationMessages sends the stored "token" and
 * "userId" with each request, so both must be saved before it is called.
 */
package go.socialchains.app.presenter;

import android.content.Context;

import go.socialchains.app.manager.SecurePrefsManager;
import go.socialchains.app.modal.messages.conversations.Conversations;
import go.socialchains.app.services.ApiClient;
import go.socialchains.app.views.Fragments.Conversations.messagesConversationsView;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class messageConversationsPresenter {

    private ApiClient apiClient;
    private messagesConversationsView messagesConversationsView;
    SecurePrefsManager securePrefsManager;



    public messageConversationsPresenter(Context context, messagesConversationsView messagesConversationsView) {

        this.messagesConversationsView = messagesConversationsView;
        if (apiClient==null)
            apiClient=new ApiClient();
        securePrefsManager = SecurePrefsManager.Companion.getInstance(context);


    }


    public void getAllConversationMessages() {

        apiClient.getApi().getAllConversations(securePrefsManager.getString("token"),
                securePrefsManager.getString("userId")).enqueue(new Callback<List<Conversations>>() {
            @Override
            public void onResponse(Call<List<Conversations>> call, Response<List<Conversations>> response) {
                // A 2xx with a null body, or any error status, produces no callback, so the view
                // gets nothing in those cases; only transport failures reach onFailure.
                if (response.isSuccessful() && response.body() != null)
                    messagesConversationsView.onSuccess(response);

            }

            @Override
            public void onFailure(Call<List<Conversations>> call, Throwable t) {
                messagesConversationsView.onFailure(t.toString());
            }
        });
    }


}
