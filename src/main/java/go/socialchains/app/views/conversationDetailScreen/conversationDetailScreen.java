/*
 * Chat screen for one conversation, opened with the chat id, name, picture and the id of the
 * notification that led here as intent extras. It loads all messages through
 * conversationDetailPresenter and marks the notification read through notificationPresenter. It
 * then polls the presenter every 3 seconds, replacing the shown list with each non-empty reply.
 * Sending a message blocks window touches until the post succeeds or fails; a successful post is
 * appended locally and clears the input. The other notificationView callbacks are left empty,
 * since this screen only marks a notification read.
 */
package go.socialchains.app.views.conversationDetailScreen;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.google.gson.JsonElement;

import go.socialchains.app.R;
import go.socialchains.app.helper.Utilities;
import go.socialchains.app.modal.messages.conversationDetail.Message;
import go.socialchains.app.modal.notifications.NotificationItem;
import go.socialchains.app.modal.notifications.ViewNotificationResponse;
import go.socialchains.app.presenter.conversationDetailPresenter;
import go.socialchains.app.presenter.notificationPresenter;
import go.socialchains.app.views.adapter.messageListAdapter;
import go.socialchains.app.views.notificationScreen.notificationView;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.jetbrains.annotations.NotNull;

import retrofit2.Response;

public class conversationDetailScreen extends AppCompatActivity implements View.OnClickListener, conversationDetailView, notificationView {

    private RecyclerView messageRecyclerView;
    private TextView emptyView;
    private messageListAdapter adapter;
    /**
     * The adapter shares this list. Changes made to it in place, followed by notifyDataSetChanged,
     * are how new messages reach the screen.
     */
    private List<Message> messageList;
    private EditText enterComment;
    private ImageView sendMessageButton;
    /**
     * True while the trimmed input is non-empty. The send handler checks it, so a click on blank
     * text posts nothing.
     */
    private boolean isCommentEntered = false;
    private conversationDetailPresenter presenter;
    private notificationPresenter notifcationPresenter;
    private String chatId;
    private String chatName;
    /**
     * Starts empty so that a missing extra falls back to the default picture. A null from the
     * intent is also checked where the value is used.
     */
    private String chatUserPic = "";
    private Timer timer;
    /**
     * Each screen polls its own chat. The flag is set inside the first timer tick, 3000 ms after
     * scheduling, not when the timer is created.
     */
    private boolean isTimerRunning;
    /**
     * Sent to readNotification after the first non-empty load. It stays empty when the screen was
     * not opened from a notification.
     */
    private String notificationFromId="";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.conversation_detail);
        presenter = new conversationDetailPresenter(this, this);
        notifcationPresenter = new notificationPresenter(this,this);
        initViews();
    }

    private void initViews() {
        if (getIntent().hasExtra("chatId"))
            chatId = getIntent().getStringExtra("chatId");

        if (getIntent().hasExtra("chatName"))
            chatName = getIntent().getStringExtra("chatName");

        if (getIntent().hasExtra("chatUserPic"))
            chatUserPic = getIntent().getStringExtra("chatUserPic");

        if (getIntent().hasExtra("notificationFromId"))
            notificationFromId = getIntent().getStringExtra("notificationFromId");



        //Initialize the views...
        ImageView backBtn =  findViewById(R.id.backButton);
        backBtn.setOnClickListener(this);

        TextView userNameTextView = findViewById(R.id.userName);
        userNameTextView.setText(chatName);
        userNameTextView.setOnClickListener(Utilities.userNameClickListener(this, chatId));
        ImageView userPic = findViewById(R.id.userPic);
        if (chatUserPic != null && !chatUserPic.isEmpty()) {
            Glide.with(this).load(chatUserPic.trim()).apply(RequestOptions.circleCropTransform()).into(userPic);
        } else {
            Glide.with(this).load(R.drawable.default_profilepic).apply(RequestOptions.circleCropTransform()).into(userPic);
        }


        messageList = new ArrayList<>();
        emptyView = findViewById(R.id.emptyView);
        emptyView.setVisibility(View.INVISIBLE);

        enterComment = findViewById(R.id.enterComment);
        sendMessageButton = findViewById(R.id.sendMessageButton);
        messageRecyclerView = findViewById(R.id.commentsRecyclerview);
        messageRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        // The first load's reply arrives in onSuccess, which is the only place that starts the
        // polling timer. After onFailure, no polling is scheduled.
        presenter.getAllMessages(chatId);


        // All three callbacks set the send flag and click handler when the trimmed text is
        // non-empty. When they find no characters involved, they clear the flag and lift the touch
        // block.
        enterComment.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                if (count > 0) {
                    String commentText = enterComment.getText().toString().trim();
                    if (commentText.length() > 0) {
                        isCommentEntered = true;
                        sendMessageButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (isCommentEntered) {
                                    // FLAG_NOT_TOUCHABLE makes the window ignore touches, so the
                                    // same message cannot be sent twice. onPostMessageSuccess and
                                    // onPostMessageFailure both clear it.
                                    getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                                    String message = enterComment.getText().toString().trim();
                                    presenter.postMessage(chatId, message);
                                    InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
                                    imm.hideSoftInputFromWindow(sendMessageButton.getWindowToken(), 0);
                                }
                            }
                        });
                    }

                } else {
                    getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                    isCommentEntered = false;
                }
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (count > 0) {
                    String commentText = enterComment.getText().toString().trim();
                    if (commentText.length() > 0) {
                        isCommentEntered = true;
                        sendMessageButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (isCommentEntered) {
                                    getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                                    String message = enterComment.getText().toString().trim();
                                    presenter.postMessage(chatId, message);
                                    InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
                                    imm.hideSoftInputFromWindow(sendMessageButton.getWindowToken(), 0);
                                }
                            }
                        });
                    }

                } else {
                    getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                    isCommentEntered = false;
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                // This runs last for each edit and reads the finished text, so its result is the
                // one the send button sees. Example, deleting one letter from "hi":
                // beforeTextChanged sees count 1 and text "hi" and sets the flag; onTextChanged
                // sees count 0 and clears it; this method sees "h" and sets it again.
                String commentText = enterComment.getText().toString().trim();
                if (commentText.length() > 0) {
                    isCommentEntered = true;
                    sendMessageButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (isCommentEntered) {
                                getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                                String message = enterComment.getText().toString().trim();
                                presenter.postMessage(chatId, message);
                                InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
                                imm.hideSoftInputFromWindow(sendMessageButton.getWindowToken(), 0);
                            }
                        }
                    });
                } else {
                    // Reached after a successful send calls setText(""), which leaves the flag
                    // false until new text is typed.
                    getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                    isCommentEntered = false;
                }
            }
        });

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.backButton:
                finish();
                break;
        }
    }

    @Override
    public void onSuccess(retrofit2.Response<List<Message>> response) {
        // A non-empty first load replaces the list entirely and builds the adapter. An empty load
        // leaves the adapter null, so a later post or poll creates it.
        if (response.body().size() > 0) {
            messageList = response.body();
            adapter = new messageListAdapter(this, messageList);
            messageRecyclerView.setAdapter(adapter);
            // Scrolls to the newest message at the last index; for example, 12 messages scroll to
            // position 11.
            messageRecyclerView.smoothScrollToPosition(messageList.size() - 1);
            //Read notification
            notifcationPresenter.readNotification(notificationFromId);

        } else {
            emptyView.setVisibility(View.VISIBLE);
            messageRecyclerView.setVisibility(View.INVISIBLE);
        }
        //Call chat api after every 3 seconds for instant messaging, unless the screen was left
        // (destroyed) before this first load returned: nothing would cancel that timer.
        if (!isTimerRunning && !isDestroyed()) {
            timer = new Timer();
            TimerTask timerTask = new TimerTask() {
                @Override
                public void run() {
                    presenter.getInstantChatData(chatId);
                    isTimerRunning = true;
                }
            };

            // The first poll fires 3000 ms after this call and then every 3000 ms. java.util.Timer
            // runs each task on its own background thread, not on the UI thread.
            timer.scheduleAtFixedRate(timerTask, 3000, 3000);
        }
    }

    @Override
    public void onFailure(String msg) {
        final int CONNECTION_TIME_OUT = 2000;
        // Errors while online show nothing. Only a lost connection, checked with a 2000 ms limit,
        // produces a toast.
        if (!Utilities.internetConnectionAvailable(CONNECTION_TIME_OUT)) {
            Toast.makeText(conversationDetailScreen.this, getString(R.string.internetConnectionNotAvailable), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onPostMessageSuccess(retrofit2.Response<Message> postedMessageReponse) {
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
        // The posted message from the reply is added to the end of the local list without waiting
        // for the next poll.
        messageList.add(postedMessageReponse.body());
        if(adapter!=null){
            adapter.notifyDataSetChanged();
            messageRecyclerView.smoothScrollToPosition(messageList.size() - 1);

        }
        else {
            // This is the first message in a chat that loaded empty: the adapter is built now, and
            // the list replaces the empty view.
            adapter = new messageListAdapter(this, messageList);
            messageRecyclerView.setAdapter(adapter);
            emptyView.setVisibility(View.INVISIBLE);
            messageRecyclerView.setVisibility(View.VISIBLE);
            messageRecyclerView.smoothScrollToPosition(messageList.size() - 1);
        }
        // Clearing the input runs the text watcher, which resets the send flag and lifts the touch
        // block.
        enterComment.setText("");
    }

    @Override
    public void onPostMessageFailure(String msg) {
        // Only the touch block is lifted; the typed text stays in place for another try.
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
    }

    @Override
    public void onInstantChatSuccess(retrofit2.Response<List<Message>> instantChatResponse) {
        if (instantChatResponse.body().size() > 0) {
            // The list replaces the empty view that an empty first load or poll showed.
            emptyView.setVisibility(View.INVISIBLE);
            messageRecyclerView.setVisibility(View.VISIBLE);
            if(adapter!=null){
                // The same list the adapter holds is cleared and refilled rather than replaced, so
                // notifyDataSetChanged shows the polled messages. Each poll reply is treated as
                // the full conversation.
                messageList.clear();
                messageList.addAll(instantChatResponse.body());
                adapter.notifyDataSetChanged();
            }
            else {
                // A null adapter means no message has been shown yet, so messageList is still the
                // empty list created in initViews.
                messageList.addAll(instantChatResponse.body());
                adapter = new messageListAdapter(this, messageList);
                messageRecyclerView.setAdapter(adapter);
            }
        }
        else {
            // An empty poll reply hides the list, even if messages were shown before.
            emptyView.setVisibility(View.VISIBLE);
            messageRecyclerView.setVisibility(View.INVISIBLE);
        }
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling stops future ticks, and the flag is cleared with it.
        if (timer != null) {
            timer.cancel();
            isTimerRunning = false;
        }
    }

    /**
     * Failed polls are ignored. The timer keeps running, and the next tick tries again.
     */
    @Override
    public void onInstantChatFailure(@NotNull String msg) {

    }

    /**
     * The only notification request this screen makes is readNotification, and its results,
     * handled below, are ignored as well.
     */
    @Override
    public void onGetNotificationsSuccess(@NotNull retrofit2.Response<List<NotificationItem>> notificationResponse) {

    }

    @Override
    public void onGetConnectionRequestNotificationsFailure(@NotNull String msg) {

    }

    @Override
    public void onConnectedRequestOperationSuccess(@NotNull retrofit2.Response<JsonElement> response, int position) {

    }

    @Override
    public void onGetNotificationsSuccessPagination(@NotNull retrofit2.Response<ViewNotificationResponse> notificationResponse) {

    }

    @Override
    public void onGetNotificationsFailure(@NotNull String msg) {

    }

    @Override
    public void onGetConnectionRequestNotificationsSuccess(@NotNull List<NotificationItem> notificationsList) {

    }

    @Override
    public void onConnectedRequestOperationFailure(@NotNull String msg) {

    }

    @Override
    public void onReadNotificationSuccess(@NotNull retrofit2.Response<JsonElement> response) {

    }

    @Override
    public void onReadNotificationFailure(@NotNull String msg) {

    }
}
