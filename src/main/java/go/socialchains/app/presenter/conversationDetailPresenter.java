/*
 * Loads the messages exchanged with one recipient and sends new messages, reporting results to a
 * conversationDetailView. getAllMessages and getInstantChatData make the same request with the
 * same arguments and differ only in which view callbacks receive the result. In every method, a
 * non-success status produces no callback; only successes with a body or transport failures reach
 * the view.
 */
package go.socialchains.app.presenter;

import android.content.Context;

import go.socialchains.app.manager.SecurePrefsManager;
import go.socialchains.app.modal.messages.conversationDetail.Message;
import go.socialchains.app.modal.messages.conversationDetail.PostMessageRequest;
import go.socialchains.app.modal.messages.conversationDetail.Recipient;
import go.socialchains.app.services.ApiClient;
import go.socialchains.app.views.conversationDetailScreen.conversationDetailView;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class conversationDetailPresenter {

    private conversationDetailView conversationDetailView;
    SecurePrefsManager securePrefsManager;
    private ApiClient apiClient;

    public conversationDetailPresenter(Context context, conversationDetailView conversationDetailView) {
        this.conversationDetailView = conversationDetailView;
        securePrefsManager = SecurePrefsManager.Companion.getInstance(context);
        if (apiClient == null) {
            apiClient = new ApiClient();
        }

    }
    /*Get all messages*/
    public void getAllMessages(String recipientId) {

        // The whole message list comes back in one call, since no offset or limit is sent.
        apiClient.getApi().getAllMessages(securePrefsManager.getString("token"),
                securePrefsManager.getString("userId"),recipientId).enqueue(new Callback<List<Message>>() {
            @Override
            public void onResponse(Call<List<Message>> call, Response<List<Message>> response) {

                if (response.isSuccessful()) {
                    if (response.body() != null) {
                        conversationDetailView.onSuccess(response);
                    }
                }
            }

            @Override
            public void onFailure(Call<List<Message>> call, Throwable t) {
                conversationDetailView.onFailure(t.toString());
            }
        });
    }


    /**
     * Hits the same endpoint as getAllMessages, but results go to the onInstantChat callbacks, so
     * the view can handle this load apart from the main one.
     */
    public void getInstantChatData(String recipientId) {

        apiClient.getApi().getAllMessages(securePrefsManager.getString("token"),
                securePrefsManager.getString("userId"),recipientId).enqueue(new Callback<List<Message>>() {
            @Override
            public void onResponse(Call<List<Message>> call, Response<List<Message>> response) {

                if (response.isSuccessful()) {
                    if (response.body() != null) {
                        conversationDetailView.onInstantChatSuccess(response);
                    }
                }
            }

            @Override
            public void onFailure(Call<List<Message>> call, Throwable t) {
                conversationDetailView.onInstantChatFailure(t.toString());
            }
        });
    }



    /*Post message*/
    public void postMessage(String recipientId, String messageContent) {
        // The request nests a Recipient object with only its id set, next to the message text.
        PostMessageRequest postMessageRequest=new PostMessageRequest();
        Recipient recipient=new Recipient();
        recipient.setId(recipientId);
        postMessageRequest.setRecipient(recipient);
        postMessageRequest.setContent(messageContent);



        apiClient.getApi().postMessage(securePrefsManager.getString("token"),
                securePrefsManager.getString("userId"),postMessageRequest).enqueue(new Callback<Message>() {
            @Override
            public void onResponse(Call<Message> call, Response<Message> response) {

                // The response is the single Message that was created, which the view receives
                // wrapped in its Response.
                if (response.isSuccessful()) {
                    if (response.body() != null) {
                        conversationDetailView.onPostMessageSuccess(response);

                    }
                }
            }

            @Override
            public void onFailure(Call<Message> call, Throwable t) {
                conversationDetailView.onPostMessageFailure(t.toString());
            }
        });
    }

}
