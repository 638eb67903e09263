/*
 * Timer task that, when it fires, reloads the discover list, shows the msg_is_admin toast and
 * opens the conversation whose room id is in the given JSON.
 */
package go.socialchains.app.chat.fragment;

import android.content.Intent;
import android.widget.Toast;

import go.socialchains.app.R;
import go.socialchains.app.SocialChainApp;
import go.socialchains.app.chat.activity.ConversationActivity;

import java.util.TimerTask;

import org.json.JSONObject;

class JoinedCircleTask extends TimerTask {
    final JSONObject jsonObject;

    final DiscoverFragment fragment;

    JoinedCircleTask(DiscoverFragment fragment, JSONObject jsonObject) {
        this.fragment = fragment;
        this.jsonObject = jsonObject;
    }

    @Override
    public void run() {
        // The timer runs this on its own thread; the screen's work goes to the main thread.
        fragment.requireActivity().runOnUiThread(() -> {
            // requireActivity above throws IllegalStateException if the fragment is detached when
            // the timer fires; setData reloads from the first page before the conversation opens.
            fragment.setData();
            Toast.makeText(fragment.getActivity(), SocialChainApp.getInstance().getResources().getString(R.string.msg_is_admin), Toast.LENGTH_SHORT).show();
            Intent intGotoPost = new Intent(fragment.getActivity(), ConversationActivity.class);
            intGotoPost.putExtra("ARGS_JID", "" + jsonObject.optString("room_id"));
            fragment.startActivity(intGotoPost);
        });
    }

}
