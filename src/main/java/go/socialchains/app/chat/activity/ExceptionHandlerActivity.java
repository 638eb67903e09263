/*
 * Displays the text of the Exception extra in a plain TextView built in code, with no layout
 * resource.
 */
package go.socialchains.app.chat.activity;

import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Shows the uncaught exception that SocialChainApp.setupUncaughtException hands over in the
 * "Exception" extra.
 */
public class ExceptionHandlerActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView text = new TextView(this);
        // Lets a stack trace longer than the screen scroll inside the TextView.
        text.setMovementMethod(new ScrollingMovementMethod());
        // A missing extra yields null, which leaves the view empty.
        text.setText(getIntent().getStringExtra("Exception"));
        setContentView(text);
    }
}
