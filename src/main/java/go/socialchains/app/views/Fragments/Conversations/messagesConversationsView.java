/*
 * Callback pair that receives either the Retrofit response with the conversation list or a failure
 * message.
 */
package go.socialchains.app.views.Fragments.Conversations;

import go.socialchains.app.modal.messages.conversations.Conversations;

import java.util.List;

import retrofit2.Response;

public interface messagesConversationsView {

    void onSuccess(Response<List<Conversations>> response);

    void onFailure(String msg);
}
