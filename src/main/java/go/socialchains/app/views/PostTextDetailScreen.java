package go.socialchains.app.views;

import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import go.socialchains.app.R;

/**
 * Shows the whole text of a post whose feed row was cut short ("read more"). The feed, the legacy
 * feed adapter and the comment screen start it with the text in the "feedText" extra
 * (FeedUtil.feedText); links in the text open in the browser.
 */
public class PostTextDetailScreen extends AppCompatActivity implements View.OnClickListener {

    /**
     * Extra key of the text to show; the same value as FeedUtil.feedText.
     */
    public static final String FEED_TEXT = "feedText";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_post_text_detail);

        findViewById(R.id.backButton).setOnClickListener(this);

        String text = getIntent().getStringExtra(FEED_TEXT);
        TextView postText = findViewById(R.id._tvPostText);
        postText.setText(text != null ? text : "");
        postText.setMovementMethod(LinkMovementMethod.getInstance());
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.backButton) {
            onBackPressed();
        }
    }
}
