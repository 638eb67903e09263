/*
 * Shows one of four web pages in a WebView chosen by the integer extra "flag": 1 terms of service,
 * 2 privacy policy, 3 password reset, 4 licence agreement, each with its own header title. Any
 * other value, including the default 0, loads nothing and leaves the title and indicator as the
 * layout sets them. The indicator is shown when a page is requested and hidden by the
 * WebViewClient once the page finishes or an error is reported. The back button finishes the
 * activity.
 */
package go.socialchains.app.views;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.wang.avi.AVLoadingIndicatorView;

import go.socialchains.app.R;

public class TermsAndPrivacyScreen extends AppCompatActivity implements View.OnClickListener {
    private AVLoadingIndicatorView indicatorView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.terms_and_conditions);

        initUI();
    }

    private void initUI() {
        int flag = getIntent().getIntExtra("flag", 0);
        WebView webView = findViewById(R.id.terms_webview);
        // The title view id comes from the com.hbb20 resource class, not the app's own R.
        TextView header = findViewById(com.hbb20.R.id.title);


        ImageView backButton = findViewById(R.id.backButton);


        backButton.setOnClickListener(this);

        indicatorView = findViewById(R.id.indicator);


        if (flag == 1) {
            header.setText(getString(R.string.termsOfServiceTitle));
            indicatorView.show();
            webView.loadUrl("https://files.example/doc/Terms-of-Service.pdf");
        } else if (flag == 2) {
            header.setText(getString(R.string.privacyPolicyTitle));
            indicatorView.show();
            webView.loadUrl("https://files.example/doc/Privacy-Policy.pdf");
        } else if (flag == 3) {
            header.setText(getString(R.string.forgetPasswordTitle));
            indicatorView.show();
            webView.loadUrl("https://www.app.example/#/app/forgot-password");
        } else if (flag == 4) {
            header.setText(getString(R.string.eula_message));
            indicatorView.show();
            webView.loadUrl("https://site.example/end-user-licence-agreement");
        }

        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setLoadsImagesAutomatically(true);
        webView.getSettings().setBlockNetworkImage(false);
        webView.getSettings().setBlockNetworkLoads(false);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                indicatorView.hide();
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                // WebView reports errors for sub-resources as well as the main page, so any
                // failing resource also hides the indicator.
                super.onReceivedError(view, request, error);
                indicatorView.hide();
            }
        });
    }


    @Override
    public void onClick(View v) {
        // Only the back button is registered with this listener, so other ids are ignored.
        if (v.getId() == R.id.backButton) {
            finish();
        }
    }
}
