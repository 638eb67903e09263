/*
 * Lets the user edit sports, interests, political interests and what they are looking for, then
 * sends the edited profile to the server. initViews loads the cached profile and the saved choice
 * lists from preferences. It drops stored choices that no longer match a known key and shows the
 * interests as removable labels. Spinner picks and label removals write the interest list back to
 * preferences at once. The toolbar save icon runs validateAndUpdate, which re-reads both lists,
 * copies them into the cached profile and hands it to the presenter. The result arrives in
 * onSuccess or onFailure, which undo the touch block set before the request.
 */
package go.socialchains.app.views.Fragments.Profile.MyInterest;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.Fragment;

import com.dpizarro.autolabel.library.AutoLabelUI;
import com.dpizarro.autolabel.library.AutoLabelUISettings;
import com.gdacciaro.iOSDialog.iOSDialogBuilder;
import com.google.gson.JsonObject;
import com.wang.avi.AVLoadingIndicatorView;

import go.socialchains.app.R;
import go.socialchains.app.helper.Utilities;
import go.socialchains.app.manager.PreferenceManager;
import go.socialchains.app.manager.SecurePrefsManager;
import go.socialchains.app.modal.loggedInUserData.LoggedInUserResponse;
import go.socialchains.app.presenter.MyInterestsPresenter;
import go.socialchains.app.views.ApplicationNavigation;
import go.socialchains.app.views.adapter.LinkedHashMapAdapter;
import go.socialchains.app.views.dialogue.NetworkFailureDialogue;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class MyInterest extends Fragment implements View.OnClickListener, myInterestsView, AdapterView.OnItemSelectedListener {

    /**
     * Host activity, cast in onAttach; initViews reaches into its toolbar views, so the fragment
     * only works inside an activity whose layout has toolbar_with_menu_buttons.
     */
    private AppCompatActivity context;
    private MyInterestsPresenter interestsPresenter;
    SecurePrefsManager securePrefsManager;

    /**
     * Cached profile loaded in initViews; validateAndUpdate changes it in place and passes it to
     * the presenter as the update payload.
     */
    private LoggedInUserResponse response;

    private Spinner interestsSpinner;
    private TextView politicalInterests, lookingFor;
    /**
     * Shows chosen interests by their display value; removing one also removes its key from
     * interestsChoices and preferences.
     */
    private AutoLabelUI mAutoLabelInterests;
    private LinkedHashMapAdapter<String, String> InterestsListadapter;
    private LinkedHashMapAdapter<String, String> SportsListadapter;
    /**
     * Scratch values reused by the pruning loops in initViews to hold the looked-up display text.
     */
    private String selectedSports,selectedInterests;
    /**
     * Upper-case keys persisted under "sports" and "interests"; after initViews these are replaced
     * by the stored lists, and every add or remove on interestsChoices is saved to preferences
     * straight away.
     */
    private List<String> sportsChoices = new ArrayList<>();
    private List<String> interestsChoices = new ArrayList<>();

    /**
     * Shown while an update request is pending and hidden in both result callbacks.
     */
    private AVLoadingIndicatorView indicatorView;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // The cast throws ClassCastException if the host is not an AppCompatActivity.
        this.context = (AppCompatActivity) context;
        securePrefsManager = SecurePrefsManager.Companion.getInstance(context);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflates through a themed wrapper so the layout gets the profile style whatever the
        // activity's own theme is.
        LayoutInflater localInflater = inflater.cloneInContext(new ContextThemeWrapper(getActivity(), R.style.profile));
        View rootView = localInflater.inflate(R.layout.myinterest_fragment, container, false);

        initViews(rootView);

        return rootView;
    }

    private void initViews(View view) {

        // The toolbar belongs to the host activity and is shared between screens, so it is set up
        // here: title shown, save icon shown and wired to onClick, the other icons hidden.
        context.findViewById(R.id.toolbar_with_menu_buttons).findViewById(R.id.title).setVisibility(View.VISIBLE);
        ((TextView) context.findViewById(R.id.toolbar_with_menu_buttons).findViewById(R.id.title)).setText(getString(R.string.myInterestTitle));

        context.findViewById(R.id.toolbar_with_menu_buttons).findViewById(R.id.notificationIcon).setVisibility(View.GONE);
        context.findViewById(R.id.toolbar_with_menu_buttons).findViewById(R.id.saveProfileIcon).setVisibility(View.VISIBLE);
        context.findViewById(R.id.toolbar_with_menu_buttons).findViewById(R.id.saveProfileIcon).setOnClickListener(this);
        context.findViewById(R.id.toolbar_with_menu_buttons).findViewById(R.id.searchIcon).setVisibility(View.GONE);
        context.findViewById(R.id.toolbar_with_menu_buttons).findViewById(R.id.tvMessageOption).setVisibility(View.VISIBLE);
        context.findViewById(R.id.toolbar_with_menu_buttons).findViewById(R.id.Contact_notificationIcon).setVisibility(View.GONE);
        context.findViewById(R.id.toolbar_with_menu_buttons).findViewById(R.id.filterContactsIcon).setVisibility(View.GONE);
        context.findViewById(R.id.toolbar_with_menu_buttons).findViewById(R.id.Contact_notificationsCount).setVisibility(View.GONE);

        interestsPresenter = new MyInterestsPresenter(context, this);
        context.findViewById(R.id.toolbar_with_menu_buttons).findViewById(R.id.saveProfileIcon).setOnClickListener(this);

        response = PreferenceManager.getMyDataPojo("MyData");

        interestsSpinner = view.findViewById(R.id.interestsSpinner);
        interestsSpinner.setOnItemSelectedListener(this);

        politicalInterests = view.findViewById(R.id.politicalInterests);
        lookingFor = view.findViewById(R.id.lookingFor);

        mAutoLabelInterests = view.findViewById(R.id.label_interests);

        indicatorView = view.findViewById(R.id.indicator1);

        AutoLabelUISettings autoLabelUISettings = new AutoLabelUISettings.Builder()
                .withLabelsClickables(false)
                .withShowCross(true)
                .withIconCross(R.drawable.close_black)
                .withBackgroundResource(R.color.lightGrey)
                .withTextColor(android.R.color.black)
                .withTextSize(R.dimen.label_title_size)
                .build();

        mAutoLabelInterests.setSettings(autoLabelUISettings);

        // These lists decide which labels appear below; the text fields are restored from secure
        // prefs, which validateAndUpdate also writes.
        sportsChoices = PreferenceManager.getList("sports");
        interestsChoices=PreferenceManager.getList("interests");

        politicalInterests.setText(securePrefsManager.getString("PoliticalInterests"));
        lookingFor.setText(securePrefsManager.getString("iam_looking_for"));


        // Keys are the stored upper-case codes and values the display text; LinkedHashMap keeps
        // insertion order, so the placeholder entry stays first in the list.
        LinkedHashMap<String, String> sportsmap = new LinkedHashMap<>();

        sportsmap.put("Select Sports*", "Select Sports*");
        sportsmap.put("AMERICAN FOOTBALL", "American Football");
        sportsmap.put("ARCHERY", "Archery");
        sportsmap.put("ATHLETICS", "Athletics");
        sportsmap.put("BADMINTON", "Badminton");
        sportsmap.put("BASEBALL", "Baseball");
        sportsmap.put("BASKETBALL", "Basketball");
        sportsmap.put("BOXING", "Boxing");
        sportsmap.put("CRICKET", "Cricket");
        sportsmap.put("CYCLING", "Cycling");
        sportsmap.put("FIELD HOCKEY", "Field Hockey");
        sportsmap.put("FISHING", "Fishing");
        sportsmap.put("FOOTBALL", "Football");
        sportsmap.put("FORMULA 1/NASCAR", "Formula 1/NASCAR");
        sportsmap.put("GOLF", "Golf");
        sportsmap.put("GYMNASTICS", "Gymnastics");
        sportsmap.put("HORSE RACING", "Horse Racing");
        sportsmap.put("HOCKEY", "Hockey");
        sportsmap.put("ICE HOCKEY", "Ice Hockey");
        sportsmap.put("RUGBY", "Rugby");
        sportsmap.put("SHOOTING", "Shooting");
        sportsmap.put("SKIING", "Skiing");
        sportsmap.put("SNOOKER/POOL/BILLIARDS", "Snooker/Pool/Billiards");
        sportsmap.put("SOFTBALL", "Softball");
        sportsmap.put("SWIMMING", "Swimming");
        sportsmap.put("TABLE TENNIS", "Table Tennis");
        sportsmap.put("TENNIS", "Tennis");
        sportsmap.put("WRESTLING", "Wrestling");
        sportsmap.put("OTHER", "Other");

        SportsListadapter = new LinkedHashMapAdapter<>(context, R.layout.spinner_item, sportsmap);

        // Drops stored sports whose key is not in sportsmap and saves the trimmed list after each
        // removal. The i-- re-checks the index the next item moved into: for [GOLF, X, TENNIS],
        // removing X at index 1 moves TENNIS to index 1, which is then checked.
        if (!sportsChoices.isEmpty()) {
            for (int i = 0; i < sportsChoices.size(); i++) {

                selectedSports = sportsmap.get(sportsChoices.get(i));

                if (selectedSports == null || selectedSports.isEmpty()) {
                    sportsChoices.remove(i);
                    i--;
                    PreferenceManager.setList("sports", sportsChoices);
                }
            }
        }


        LinkedHashMap<String, String> interestsMap = new LinkedHashMap<>();

        interestsMap.put("Select Interests*", "Select Interests*");
        interestsMap.put("ACTING", "Acting");
        interestsMap.put("ART & PHOTOGRAPHY", "Art & Photography");
        interestsMap.put("BEACH", "Beach");
        interestsMap.put("BETTING", "Betting");
        interestsMap.put("BIKING", "Biking");
        interestsMap.put("BOATING", "Boating");
        interestsMap.put("BOWLING", "Bowling");
        interestsMap.put("BROADWAY", "Broadway");
        interestsMap.put("CAMPING", "Camping");
        interestsMap.put("CARS", "Cars");
        interestsMap.put("CHARITY/VOLUNTEER", "Charity/Volunteer");
        interestsMap.put("CHURCH ACTIVITIES", "Church Activities");
        interestsMap.put("COLLECTING", "Collecting");
        interestsMap.put("COMPUTERS", "Computers");
        interestsMap.put("CONCERTS", "Concerts");
        interestsMap.put("COOKING", "Cooking");
        interestsMap.put("CRAFTS", "Crafts");
        interestsMap.put("DANCE", "Dance");
        interestsMap.put("FAMILY", "Family");
        interestsMap.put("FAMILY TIME", "Family Time");
        interestsMap.put("FASHION", "Fashion");
        interestsMap.put("FINE ARTS", "Fine Arts");
        interestsMap.put("FISHING", "Fishing");
        interestsMap.put("GAMING", "Gaming");
        interestsMap.put("GARDENING", "Gardening");
        interestsMap.put("HORSERIDING", "Horseriding");
        interestsMap.put("HIKING", "Hiking");
        interestsMap.put("HORSEBACK RIDING", "Horseback Riding");
        interestsMap.put("HUNTING", "Hunting");
        interestsMap.put("JEWLRY MAKING", "Jewelry Making");
        interestsMap.put("LEGOS", "Legos");
        interestsMap.put("LITERATURE", "Literature");
        interestsMap.put("LISTENING TO MUSIC", "Listening to Music");
        interestsMap.put("MENTORING", "Mentoring");
        interestsMap.put("MOTORCYCLING", "Motorcycling");
        interestsMap.put("MOVIES", "Movies");
        interestsMap.put("MOUNTAINEERING", "Mountaineering");
        interestsMap.put("MUSEUMS", "Museums");
        interestsMap.put("MUSIC", "Music");
        interestsMap.put("PAINTING", "Painting");
        interestsMap.put("PETS", "Pets");
        interestsMap.put("PLAYING MUSIC", "Playing Music");
        interestsMap.put("POKER", "Poker");
        interestsMap.put("POTTERY", "Pottery");
        interestsMap.put("RACING", "Racing");
        interestsMap.put("RAFTING", "Rafting");
        interestsMap.put("READING", "Reading");
        interestsMap.put("RESTAURANT", "Restaurant");
        interestsMap.put("ROBOTICS", "Robotics");
        interestsMap.put("ROCK CLIMBING", "Rock Climbing");
        interestsMap.put("RUNNING", "Running");
        interestsMap.put("SCULPTING", "Sculpting");
        interestsMap.put("SEWING", "Sewing");
        interestsMap.put("SHOPPING", "Shopping");
        interestsMap.put("SINGING", "Singing");
        interestsMap.put("SKIING", "Skiing");
        interestsMap.put("SLEEPING", "Sleeping");
        interestsMap.put("SNOWBOARDING", "Snowboarding");
        interestsMap.put("SURFING", "Surfing");
        interestsMap.put("SOCIALIZING", "Socializing");
        interestsMap.put("THEATER", "Theater");
        interestsMap.put("TRAVEL", "Travel");
        interestsMap.put("TV", "TV");
        interestsMap.put("VIDEO GAMES", "Video games");
        interestsMap.put("WALKING/HIKING", "Walking/Hiking");
        interestsMap.put("WAKEBOARDING", "Wakeboarding");
        interestsMap.put("WEIGHTLIFTING", "Weightlifting");
        interestsMap.put("WRITING", "Writing");
        interestsMap.put("YOGA", "Yoga");
        interestsMap.put("OTHER", "Other");

        InterestsListadapter = new LinkedHashMapAdapter<>(context, R.layout.spinner_item, interestsMap);
        // Only the interests adapter is attached to a spinner here.
        interestsSpinner.setAdapter(InterestsListadapter);

        // Same pruning as for sports, but each surviving key also becomes a label showing its
        // display value, e.g. ART & PHOTOGRAPHY appears as Art & Photography.
        if (!interestsChoices.isEmpty()) {
            for (int i = 0; i < interestsChoices.size(); i++) {
                selectedInterests = interestsMap.get(interestsChoices.get(i));
                if (selectedInterests == null || selectedInterests.isEmpty()) {
                    interestsChoices.remove(i);
                    i--;
                    PreferenceManager.setList("interests", interestsChoices);
                } else {
                    mAutoLabelInterests.addLabel(selectedInterests);
                }
            }
        }

        // Stored key is misspelled "JEWLRY MAKING", so map the displayed label back to it
        mAutoLabelInterests.setOnRemoveLabelListener((view1, labelPosition) -> {
            if (view1.getTag().toString().equalsIgnoreCase("JEWELRY MAKING")) {
                interestsChoices.remove("JEWLRY MAKING");
                mAutoLabelInterests.removeLabel(labelPosition);
                PreferenceManager.setList("interests", interestsChoices);
            } else {
                // Other labels map back to their key by upper-casing the label text, because each
                // key is its value in upper case, e.g. Video games gives VIDEO GAMES.
                interestsChoices.remove(view1.getTag().toString().toUpperCase());
                mAutoLabelInterests.removeLabel(labelPosition);
                PreferenceManager.setList("interests", interestsChoices);
            }
        });
    }

    @Override
    public void onClick(View view) {

        // Only the save icon is handled; other clicks do nothing.
        if (view.getId() == R.id.saveProfileIcon) {
            validateAndUpdate();
        }
    }

    /**
     * Reads both lists from preferences rather than from fields, since preferences are what
     * selection and label removal update. Checks run in the order sports, interests, looking-for,
     * and only the first failing one is reported; political interests may be blank.
     */
    private void validateAndUpdate() {

        List<String> listSports = PreferenceManager.getList("sports");
        List<String> listInterests = PreferenceManager.getList("interests");

        if (listSports.isEmpty()) {
            Toast.makeText(context, getString(R.string.msgSelectSports), Toast.LENGTH_SHORT).show();
        } else if (listInterests.isEmpty()) {
            Toast.makeText(context, getString(R.string.msgSelectInterest), Toast.LENGTH_SHORT).show();
        } else if (lookingFor.getText().toString().trim().isEmpty()) {
            lookingFor.setError(getString(R.string.msgRequiredField));
        } else {
            // Blocks all touches on the window during the request; only onSuccess and onFailure
            // clear the flag, so if neither is called the window stays untouchable.
            context.getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);

            response.setSports(listSports);
            response.setInterests(listInterests);
            response.setPoliticalInterests(politicalInterests.getText().toString().trim());
            response.setIamLookingFor(lookingFor.getText().toString().trim());
            // Both text values are written to secure prefs before the request, so they are kept
            // there even when the update then fails.
            securePrefsManager.saveString("PoliticalInterests",politicalInterests.getText().toString().trim());
            securePrefsManager.saveString("iam_looking_for",lookingFor.getText().toString().trim());

            indicatorView.show();
            response.setPhoto_id("");
            Log.d("interests","" +response);
            interestsPresenter.updateProfile(response);
        }
    }

    @Override
    public void onSuccess(JsonObject responce) {
        // Unblocks the screen before anything else, so the window is usable whether or not a
        // dialog follows.
        indicatorView.hide();
        context.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);

        // A success dialog appears only when the reply has a user field, and its text is that
        // value with " Successfully" appended; without the field the screen just unblocks.
        if (responce.has("user")) {
            customDialog(responce.get("user").getAsString() + " Successfully", context);
        }
    }

    @Override
    public void onFailure(String msg) {
        indicatorView.hide();
        context.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);

        // Shows the server message when the connectivity check passes, otherwise the
        // network-failure dialogue.
        if (Utilities.internetConnectionAvailable(2000)) {
            Utilities.customDialog(getString(R.string.msgPopupHeadingFailure), msg, context);
        } else {
            NetworkFailureDialogue.getInstance().show(context);
        }
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

        if (parent.getId() == R.id.interestsSpinner) {
            // The unchecked cast relies on the adapter's items being map entries of key to display
            // text.
            Map.Entry<String, String> item = (Map.Entry<String, String>) interestsSpinner.getSelectedItem();

            // Adds the key unless it is the placeholder string or already chosen. Setting the
            // adapter again puts the spinner back on its first entry, so the same item can later
            // fire a new selection.
            if (!item.getKey().equals(getString(R.string.msgSelectInterestWithAstersik)) && !interestsChoices.contains(item.getKey())) {
                interestsChoices.add(item.getKey());
                PreferenceManager.setList("interests", interestsChoices);
                mAutoLabelInterests.addLabel(item.getValue());
                interestsSpinner.setAdapter(InterestsListadapter);

            } else if (position != 0) {
                interestsSpinner.setAdapter(InterestsListadapter);
            }
        }

    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

    /**
     * Builds a success dialog that back and outside taps cannot close; OK starts the home screen
     * through ApplicationNavigation and then dismisses the dialog.
     */
    private void customDialog(String msg, Context context) {

        Typeface mFont = ResourcesCompat.getFont(context, R.font.noir_pro_light);

        new iOSDialogBuilder(context)
                .setTitle(getString(R.string.msgPopupHeadingSuccess)).setFont(mFont)
                .setSubtitle(msg)
                .setCancelable(false)
                .setPositiveListener("OK", dialog -> {
                    ApplicationNavigation.getInstance().startHomeScreen(getContext());
                    dialog.dismiss();
                })
                .build().show();
    }
}
