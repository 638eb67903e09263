/*
 * Activity for sending coins to another user. It reads the receiver's name, picture, email and
 * user id from intent extras, and the current balance from SecurePrefsManager under "coins". As
 * the amount is typed, it shows the balance that would remain and enables the send button only for
 * a positive amount within that balance. Send blocks touches and passes the receiver and the
 * amount text to transferTokenPresenter. The TransferTokensView callbacks onSuccess and onFailure
 * each lift that block, and onSuccess stores the new balance returned in the response.
 */
package go.socialchains.app.views.transferTokensScreen;

import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.google.gson.JsonElement;

import go.socialchains.app.R;
import go.socialchains.app.helper.Utilities;
import go.socialchains.app.manager.SecurePrefsManager;
import go.socialchains.app.presenter.transferTokenPresenter;

import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import retrofit2.Response;

public class TransferTokenScreen extends AppCompatActivity implements TransferTokensView, View.OnClickListener {
    private EditText tokenInput;
    private TextView availableBalance;
    private Button sendButton;
    private transferTokenPresenter presenter;
    /**
     * Balance that typed amounts are checked against. Parsed from the "coins" preference in initUI
     * and replaced by the server's value in onSuccess.
     */
    private float totalCoins;
    /**
     * recieverUser starts as "" so that, without a "to_user" extra, onClick sends to recieverEmail
     * instead.
     */
    private String recieverEmail, recieverUser;
    SecurePrefsManager securePrefsManager;
    public TransferTokenScreen() {
        recieverUser = "";
    }
    /**
     * securePrefsManager must be set before initUI, because initUI reads "coins" from it straight
     * away.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.transfer_token);
        securePrefsManager = SecurePrefsManager.Companion.getInstance(this);

        initUI();
        presenter = new transferTokenPresenter(this, this);
    }

    /**
     * Missing name or picture extras leave these values as "". An empty picture falls back to the
     * default drawable further down.
     */
    private void initUI() {
        String userName = "";
        String userImage = "";
        if (getIntent().hasExtra("recieverUserName")) {

            userName = getIntent().getStringExtra("recieverUserName");
        }
        if (getIntent().hasExtra("recieverProfilePic")) {

            userImage = getIntent().getStringExtra("recieverProfilePic");
        }
        if (getIntent().hasExtra("recieverEmail")) {
            recieverEmail = getIntent().getStringExtra("recieverEmail");
        }
        if (getIntent().hasExtra("recieverEmail")) {
            recieverEmail = getIntent().getStringExtra("recieverEmail");
            Log.i("request", " receiver email" + recieverEmail);
        }
        if (getIntent().hasExtra("to_user")) {
            recieverUser = getIntent().getStringExtra("to_user");
            Log.i("request", " receiver user" + recieverUser);
        }
         // The balance is read here and refreshed after each successful transfer, and the text watcher checks every entry against this
         // value. The stored "coins" text must parse as a float, or Float.parseFloat throws.
         totalCoins = Float.parseFloat(securePrefsManager.getString("coins"));
        availableBalance = findViewById(R.id.balance);
        sendButton = findViewById(R.id.btnSend);
        sendButton.setOnClickListener(this);
        availableBalance.setText(securePrefsManager.getString("coins"));
        tokenInput = findViewById(R.id.tokenValueInput);
        // Limits the field to at most 20 digits before the dot and 2 after it. See
        // DecimalDigitsInputFilter.
        tokenInput.setFilters(new InputFilter[]{new DecimalDigitsInputFilter(20, 2)});
        tokenInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Example with totalCoins 10: typing 3.5 shows 6.50 and enables send, and typing
                // 12 shows 0 and disables it. Text equal to 0 takes the last branch, which
                // disables send and leaves the balance text as it was.
                if (!s.toString().trim().isEmpty()) {
                    float enteredNumber = 0;
                    // A lone "." passes the input filter but fails to parse here, so enteredNumber
                    // stays 0 and send stays disabled.
                    try {
                        enteredNumber = Float.parseFloat(s.toString().trim());
                    } catch (NumberFormatException e) {

                    }

                    if (enteredNumber > 0 && enteredNumber <= totalCoins) {
                        float remainingCoins = totalCoins - enteredNumber;
                        availableBalance.setText(String.format("%.2f", remainingCoins));
                        sendButton.setBackground(getDrawable(R.drawable.buttons));
                        sendButton.setEnabled(true);
                    } else if (enteredNumber > totalCoins) {
                        availableBalance.setText(String.valueOf(0));
                        sendButton.setBackground(getDrawable(R.drawable.disabled_buttons));
                        sendButton.setEnabled(false);
                    } else {

                        sendButton.setBackground(getDrawable(R.drawable.disabled_buttons));
                        sendButton.setEnabled(false);

                    }

                } else {
                    // An emptied field shows the stored balance again, undoing the "remaining"
                    // figure.
                    availableBalance.setText(securePrefsManager.getString("coins"));
                }
            }
        });

        TextView title = findViewById(R.id.title);
        title.setText(getString(R.string.transferTokenTitle));
        TextView name = findViewById(R.id.txtName);
        name.setText(userName);
        findViewById(R.id.backButton).setOnClickListener(this);
        ImageView userImgView = findViewById(R.id.imgView);
        findViewById(R.id.cancelButton).setOnClickListener(this);
        // The same circle crop applies to both the default drawable and the loaded URL.
        if (userImage.isEmpty()) {
            Glide.with(this)
                    .load(R.drawable.ic_user_pic_new)
                    .apply(RequestOptions.circleCropTransform())
                    .into(userImgView);
        } else {
            Glide.with(this)
                    .load(userImage.trim())
                    .apply(RequestOptions.circleCropTransform())
                    .into(userImgView);
        }
    }


    /**
     * Expects a JSON object body with a "coins" balance and a "detail" message, which is shown in
     * the success dialog.
     */
    @Override
    public void onSuccess(Response<JsonElement> response) {
        // Undoes the FLAG_NOT_TOUCHABLE set in onClick, so the screen takes input again.
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
        String totalcoins = null;
        if (response.body() != null) {
            totalcoins = response.body().getAsJsonObject().get("coins").getAsString();
        }
        // Clearing the field runs the text watcher, which still shows the old stored balance. The
        // lines below then save the new value and overwrite that text.
        tokenInput.setText("");
        totalCoins = Float.parseFloat(totalcoins);
        // Locale.US keeps a dot as the decimal separator, so Float.parseFloat in initUI can read
        // the value back. For example, 7.5 is stored as "7.50".
        securePrefsManager.saveString("coins", String.format(Locale.US, "%.2f", totalCoins));
        availableBalance.setText(securePrefsManager.getString("coins"));
        Utilities.customDialog("Success", response.body().getAsJsonObject().get("detail").getAsString(), this);
    }

    @Override
    public void onFailure(String msg) {
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
        // A dialog shows msg when Utilities reports a connection. Otherwise only a short toast
        // about the missing connection appears.
        if (Utilities.internetConnectionAvailable(2000)) {
            try {
                Utilities.customDialog(getString(R.string.msgPopupHeadingFailed), msg, this);
            } catch (Exception e) {
                Log.e("error", e.toString());
            }
        } else {
            Toast.makeText(this, getString(R.string.internetConnectionNotAvailable), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnSend:
                // These checks put an error on the field rather than sending, for an empty amount
                // or one that parses to zero or less.
                if (tokenInput.getText().toString().isEmpty()) {
                    tokenInput.setError(getString(R.string.msgEnterTokens));
                } else if (Float.parseFloat(tokenInput.getText().toString()) <= 0) {
                    tokenInput.setError(getString(R.string.msgEnterValidTokens));
                } else {
                    // Blocks every touch on the window until onSuccess or onFailure clears the
                    // flag, so a second transfer cannot start while one is pending.
                    getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                    // The "to_user" id takes priority. The email is used only when no non-empty
                    // user id was passed.
                    if (recieverUser != null && !recieverUser.isEmpty()) {
                        presenter.transferTokenApi(recieverUser, tokenInput.getText().toString());

                    } else {
                        presenter.transferTokenApi(recieverEmail, tokenInput.getText().toString());
                    }
                }

                break;
            case R.id.cancelButton:
                // Cancel and back both close the screen without sending.
                tokenInput.setText("");
                finish();
                break;
            case R.id.backButton:
                finish();
                break;
        }
    }

    /**
     * Keeps an edit only if the whole resulting text still matches the decimal pattern.
     */
    public class DecimalDigitsInputFilter implements InputFilter {
        Pattern mPattern;

        public DecimalDigitsInputFilter(int digitsBeforeZero, int digitsAfterZero) {
            // With (20, 2) the pattern is "[0-9]{0,20}+((\.[0-9]{0,2})?)||(\.)?": up to 20 digits
            // with an optional dot and at most two digits after it, or an empty string, or a lone
            // dot.
            mPattern = Pattern.compile("[0-9]{0," + digitsBeforeZero + "}+((\\.[0-9]{0," + digitsAfterZero + "})?)||(\\.)?");
        }

        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
            // Matches the field's text as it would be after this edit. Returning
            // "" drops the insertion; null keeps it as typed.
            String result = dest.subSequence(0, dstart).toString() + source.subSequence(start, end) + dest.subSequence(dend, dest.length());
            Matcher matcher = mPattern.matcher(result);
            // Example: with "12.3" in the field, typing "4" gives "12.34", which matches and is
            // kept. Typing "5" after that gives "12.345", which fails and is dropped.
            if (!matcher.matches())
                return "";
            return null;
        }
    }

}
