/*
 * Lets the user link a Google calendar account in two stages. initUI reads the cached CalDAV
 * settings from PreferenceManager. For a Google entry whose selected calendar URL is empty, it
 * prefills a locked email field and shows a calendar radio button. Otherwise the user taps the
 * Google button to reveal the email field and the add-account button, which opens a sign-in page
 * in a browser. Tapping update asks ConfigureCalendarSettingsPresenter for the calendar URL of
 * selected_calendarId, and that callback asks it to save the URL. On success, a dialog passes the
 * username and id on to CalendarSettings.
 */
package go.socialchains.app.views.calendarSettingsInitialScreen;

import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.res.ResourcesCompat;

import com.gdacciaro.iOSDialog.iOSDialogBuilder;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.google.gson.JsonObject;
import com.wang.avi.AVLoadingIndicatorView;

import go.socialchains.app.R;
import go.socialchains.app.helper.Utilities;
import go.socialchains.app.manager.PreferenceManager;
import go.socialchains.app.modal.CalendarSettings.GetCaldavSettingsResponse;
import go.socialchains.app.modal.CalendarSettings.GetSelectedCalendarResponse;
import go.socialchains.app.modal.CalendarSettings.ResultsItem;
import go.socialchains.app.presenter.ConfigureCalendarSettingsPresenter;
import go.socialchains.app.views.calenderSettingsScreen.CalendarSettings;

import java.util.ArrayList;
import java.util.List;

public class CalendarSettingsInitialScreen extends AppCompatActivity implements View.OnClickListener, CalendarSettingsInitialView {

    private ImageButton google_btn;
    private Button add_account_btn,update_calendar_btn;
    private TextInputLayout email_input;
    private TextInputEditText gmail_email;
    private ConfigureCalendarSettingsPresenter calendarSettingsPresenter;
    /**
     * Cached CalDAV settings read in initUI; when null, no prefilling happens and the views keep
     * their layout visibility.
     */
    private GetCaldavSettingsResponse response;
    /**
     * Replaced by the cached results list when settings exist; only read inside initUI.
     */
    private List<ResultsItem> resultsItems=new ArrayList<>();
    private LinearLayout select_calendar_layout,google_btn_layout;
    private AVLoadingIndicatorView indicatorView;
    /**
     * Id of the Google entry found in initUI. It stays at the int default of 0 when there is none,
     * and it is sent to both the fetch call and the update call.
     */
    private int selected_calendarId;
    private RadioButton selected_calendar_btn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.calendar_settings_initialscreen);
        initUI();
    }

    private void initUI(){

        // Settings are read before any view is touched, so the branch below can decide what to
        // show.
        response = PreferenceManager.getCalDavSettings("calendar_setiings");
        calendarSettingsPresenter = new ConfigureCalendarSettingsPresenter(this,this);

        TextView headerTxt = findViewById(R.id.title);
        headerTxt.setText(getString(R.string.calenderSettingsTitle));
        ImageView backButton= findViewById(R.id.backButton);
        backButton.setOnClickListener(this);

        google_btn = findViewById(R.id.showEmailInput_btn);
        google_btn.setOnClickListener(this);
        google_btn_layout = findViewById(R.id.btn_layout);
        google_btn_layout.setOnClickListener(this);

        email_input = findViewById(R.id.email_input);
        gmail_email = findViewById(R.id.gmail_email);
        add_account_btn = findViewById(R.id.add_account_btn);
        add_account_btn.setOnClickListener(this);

        selected_calendar_btn = findViewById(R.id.selected_calendar);
        update_calendar_btn = findViewById(R.id.update_calendar_btn);
        update_calendar_btn.setOnClickListener(this);
        select_calendar_layout = findViewById(R.id.select_calendar_layout);
        indicatorView = findViewById(R.id.indicator1);

        if(response!=null){

            resultsItems = response.getResults();
            int size=resultsItems.size();

            // Each Google entry with an empty selected URL overwrites the same views and id, so if
            // there are several, the last one in the list wins.
            for(int i=0;i<size;i++){

                // A Google account without a selected calendar yet: offer calendar selection
                if(resultsItems.get(i).getCaldavType().equals("Google")){
                    if(resultsItems.get(i).getSelectedCalendarUrl().isEmpty()){
                        google_btn_layout.setVisibility(View.INVISIBLE);
                        email_input.setVisibility(View.VISIBLE);
                        // The email is locked because it comes from the stored account, and the
                        // update request reuses that account's id.
                        gmail_email.setEnabled(false);
                        gmail_email.setText(resultsItems.get(i).getUsername());
                        add_account_btn.setVisibility(View.GONE);
                        select_calendar_layout.setVisibility(View.VISIBLE);
                        selected_calendar_btn.setText(resultsItems.get(i).getUsername());
                        selected_calendarId = resultsItems.get(i).getId();
                      }
                }
            }
        }

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {

            case R.id.showEmailInput_btn:
            case R.id.btn_layout:
                google_btn_layout.setVisibility(View.INVISIBLE);
                email_input.setVisibility(View.VISIBLE);
                add_account_btn.setVisibility(View.VISIBLE);
                break;

            case R.id.add_account_btn:
                String email = gmail_email.getText().toString().trim();
                if(!email.isEmpty()&&email.matches("[a-zA-Z0-9._-]+@[a-zA-Z0-9.-]+\\.+[a-zA-Z]+")){
                    // Opens an external browser; the typed email is only validated and is not
                    // passed along.
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.calendar-vendor.example/#/app/signin")));
                }else {
                    gmail_email.setError(getString(R.string.msgEnterValidEmail));
                }
                break;

            case R.id.backButton:
                finish();
                break;

            case R.id.update_calendar_btn:
                // Nothing is sent unless the radio button holding the stored username is checked.
                if(selected_calendar_btn.isChecked()){
                    indicatorView.show();
                    // The button is hidden while the request is in flight, so it cannot be tapped
                    // twice. Only the two failure callbacks make it visible again.
                    update_calendar_btn.setVisibility(View.INVISIBLE);
                    calendarSettingsPresenter.getSelectedCalendarUrl(selected_calendarId);

                }else {
                    Toast.makeText(this, getString(R.string.msgSelectCalender), Toast.LENGTH_SHORT).show();
                }
                break;

            default:
                break;

        }

    }

    @Override
    public void onSuccess(JsonObject response) {
        // Expects a "redirect_uri" string in the JSON, opens it in a browser and closes this
        // screen.
        String url = response.get("redirect_uri").getAsString();
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        finish();
    }

    @Override
    public void onFailure(String msg) {
        // With a connection, the server message is shown in a "Failure" dialog. Without one, a
        // generic offline toast replaces it.
        if (Utilities.internetConnectionAvailable(2000)) {
            try {
                Utilities.customDialog("Failure",msg,CalendarSettingsInitialScreen.this);

            } catch (Exception e) {
                Log.e("error", e.toString());
            }
        } else {
            Toast.makeText(this, getString(R.string.internetConnectionNotAvailable), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onSelectedCalendarUrlFetched(GetSelectedCalendarResponse response) {
        // Chains the second request. It saves, under the same id and type "Google", the returned
        // server URL and username, and the URL of the first calendar in the returned list.
        calendarSettingsPresenter.updateSelectedCalendarUrl(selected_calendarId,"Google",response.getCaldavServerUrl(),response.getUsername(),response.getCalendars().get(0).getCalendarUrl());
    }

    @Override
    public void onSelectedCalendarUrlFailure(String msg) {
        indicatorView.hide();
        update_calendar_btn.setVisibility(View.VISIBLE);
        onFailure(msg);
    }

    @Override
    public void onSelectedCalendarUrlUpdated(GetSelectedCalendarResponse response) {
        indicatorView.hide();
        // The button stays hidden after success, because the dialog's OK leads away from this
        // screen.
        update_calendar_btn.setVisibility(View.INVISIBLE);
        try {
            customDialog(response.getUsername(),response.getId());
        } catch (Exception e) {
            Log.e("error", e.toString());
        }
    }

    @Override
    public void onSelectedCalendarUrlUpdateFailure(String msg) {
        indicatorView.hide();
        update_calendar_btn.setVisibility(View.VISIBLE);
        onFailure(msg);
    }

    @Override
    public void onCalendarDeleteSuccess() {

    }

    @Override
    public void onCalendarDeleteFailure(String msg) {

    }

    /**
     * Non-cancellable success dialog. OK opens CalendarSettings with the "userName" and
     * "calendar_Id" extras that screen reads, then finishes this one so that back does not return
     * here.
     */
    private void customDialog(String userName,int calendar_Id){
        Typeface appFont = ResourcesCompat.getFont(this, R.font.noir_pro_light);
        new iOSDialogBuilder(this)
                .setTitle("Success")
                .setFont(appFont)
                .setSubtitle("Calendar Settings ")
                .setCancelable(false)
                .setPositiveListener(
                        "OK",
                        dialog -> {

                            Intent i = new Intent(CalendarSettingsInitialScreen.this, CalendarSettings.class);
                            i.putExtra("userName",userName);
                            i.putExtra("calendar_Id",calendar_Id);
                            startActivity(i);
                            finish();
                            dialog.dismiss();
                        })
                .build()
                .show();
    }

}
