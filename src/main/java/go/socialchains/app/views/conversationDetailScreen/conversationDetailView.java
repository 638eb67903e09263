/*
 * Callbacks that conversationDetailScreen receives for three chat requests: loading all messages,
 * posting one, and polling. Each reports a Retrofit response on success or a message on failure.
 */
package go.socialchains.app.views.conversationDetailScreen;

import go.socialchains.app.modal.messages.conversationDetail.Message;

import java.util.List;

import retrofit2.Response;

public interface conversationDetailView {

    void onSuccess(Response<List<Message>> response);
    void onFailure(String msg);
    void onPostMessageSuccess(Response<Message> response);
    void onPostMessageFailure(String msg);
    void onInstantChatSuccess(Response<List<Message>> response);
    void onInstantChatFailure(String msg);
}
