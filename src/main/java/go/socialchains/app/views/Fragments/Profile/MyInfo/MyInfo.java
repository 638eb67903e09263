/*
 * Shows the signed-in user's profile details, lets them edit about-me, education, relationship
 * status, interests and the looking-for text, and sends changes through MyInfoPresenter. Cached
 * values are read into the previous_* fields before the views are bound. Those fields serve both
 * as the saved baseline and, for the lists, as the working selection that spinner and picker
 * callbacks change. A completion percentage starts from the cached values and then moves by fixed
 * shares as sections are filled or emptied, with a boolean per share so no share is counted twice.
 * Saving checks that the form has content and has changed, copies the edits into the cached
 * response object, and calls the presenter. The presenter answers through onSuccess or onFailure.
 */
package go.socialchains.app.views.Fragments.Profile.MyInfo;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatSpinner;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.dpizarro.autolabel.library.AutoLabelUI;
import com.dpizarro.autolabel.library.AutoLabelUISettings;
import com.gdacciaro.iOSDialog.iOSDialogBuilder;
import com.google.gson.JsonObject;
import com.hbb20.CountryCodePicker;

import go.socialchains.app.R;
import go.socialchains.app.helper.Utilities;
import go.socialchains.app.manager.PrefManager;
import go.socialchains.app.manager.PreferenceManager;
import go.socialchains.app.modal.loggedInUserData.LoggedInUserResponse;
import go.socialchains.app.presenter.MyInfoPresenter;
import go.socialchains.app.views.ApplicationNavigation;
import go.socialchains.app.views.Fragments.listener.FragmentListener;
import go.socialchains.app.views.adapter.LinkedHashMapAdapter;
import go.socialchains.app.views.dialogue.NetworkFailureDialogue;
import go.socialchains.app.views.dialogue.bottomSheet.DialogUtils;
import go.socialchains.app.views.dialogue.bottomSheet.commonItemSelector.CommonItemSelectionAdapter;
import go.socialchains.app.views.dialogue.bottomSheet.commonItemSelector.CommonItemSelectionFragment;
import go.socialchains.app.views.updateProfile.UpdateProfileViewModel;
import go.socialchains.app.views.verifyPhoneScreen.verifyPhoneScreen;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The fragment is its own listener for clicks, spinner selections, touches and the interest/sports
 * picker sheet. It also receives the presenter's success and failure calls through myInfoView.
 */
public class
MyInfo extends Fragment implements Button.OnClickListener, myInfoView,
        AdapterView.OnItemSelectedListener, CountryCodePicker.OnCountryChangeListener, View.OnTouchListener, CommonItemSelectionAdapter.CommonItemSelectionListner {

    /**
     * Year labels from R.array.experience_years. They are loaded in onCreate so that
     * preparePageDefultData can build experienceSpinnerAdapter from them.
     */
    private String[] experienceData;
    private AppCompatSpinner educationSpinner;
    private AppCompatSpinner relationshipStatusSpinner;
    private Button saveProfile;
    ImageView profilePicTickMark, infoIcon;
    ImageView userPic;
    PrefManager prefManager;
    UpdateProfileViewModel profileViewModel;
    /**
     * Running completion percentage. Shares are 10 each for sports, interests, education,
     * profession, skills and looking-for, and 5 each for relationship status and political
     * interests. Sports and interests earn their 10 as two steps of 5.
     */
    int progressIndicator = 0;
    boolean isEducationProgressAdded = false;
    boolean isProfessionProgressAdded = false;
    boolean isSkillsProgressAdded = false;
    boolean isRelationProgressAdded = false;
    boolean isSportsProgressAdded = false;
    /**
     * Set when the second 5-point step for two or more sports is counted, on top of
     * isSportsProgressAdded.
     */
    boolean isSportsProgressMaxAdded = false;
    boolean isIntrestsProgressAdded = false;
    /**
     * Set when the second 5-point step for two or more interests is counted. undoInterestsProgress
     * clears it when the list drops back to one.
     */
    boolean isIntrestsProgressMaxAdded = false;
    boolean isPoliticalProgressAdded = false;
    boolean isMywantsProgressAdded = false;
    private FragmentListener fragmentListener;
    TextView completeProfileTV, profileCompletePercent;
    ProgressBar roundCornerProgressBar;

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // The host must be an AppCompatActivity; any other host makes this cast throw
        // ClassCastException.
        this.context = (AppCompatActivity) context;
        if (context instanceof FragmentListener) {
            this.fragmentListener = (FragmentListener) context;
        }
        // Created here so it exists before onViewCreated reads the cached profile through it.
        prefManager = new PrefManager(context);
    }

    /**
     * Host activity, used for adapters, dialogs, drawables and the window flags cleared after a
     * save.
     */
    private AppCompatActivity context;
    private TextView selectIntrestsLable;
    private TextView userName;
    private TextView aboutMe, _wantsNeedsInfo;
    private TextView cancel_button;
    private ArrayAdapter<String> relationshipSpinnerAdapter;
    private ArrayAdapter<String> experienceSpinnerAdapter;
    private TextView lookingFor;
    private Button verifyMe;
    private AutoLabelUI mAutoLabelInterests;
    private LinkedHashMapAdapter<String, String> educationListadapter;

    private MyInfoPresenter myInfoPresenter;
    /**
     * Cached user object loaded in initViews. validateAndUpdate writes the edited fields into it
     * and hands it to the presenter.
     */
    private LoggedInUserResponse response;

    /**
     * Starts as the stored "education" list. The education spinner callback replaces it with the
     * single mapped value of the selected row, or leaves it empty for the prompt row.
     */
    private List<String> previous_EducationChoices = new ArrayList<>();
    /**
     * Prompt row text. It is used as both key and value in educationListData, so it can be told
     * apart from real choices.
     */
    String education_header = "Select Education";
    String previous_AboutMe = "";
    String previous_Profission = "";
    String previous_Skils = "";
    String previous_Experence = "";
    String previous_PoliticalInterests = "";
    String previous_LookingFor = "";

    private List<String> previous_SportsChoices = new ArrayList<>();
    private List<String> previous_InterestsChoices = new ArrayList<>();
    /**
     * Maps spinner display names to the upper-case values kept in the cache and sent on save, for
     * example "Bachelors" to "BACHELORS".
     */
    HashMap<String, String> educationListData = new HashMap<>();

    /**
     * Relationship status as cached. isDataUpdated compares the spinner's current text against it.
     */
    private String previous_SelectedStatus = "";
    private String previous_selectedIncomeRange = "";

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        experienceData = getResources().getStringArray(R.array.experience_years);
        // ViewModelProvider(this) scopes the view model to this fragment rather than to the
        // activity.
        profileViewModel = new ViewModelProvider(this).get(UpdateProfileViewModel.class);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.myinfo_fragment, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Must run before initViews: the views are filled from the previous_* fields, and
        // getItemPosition needs educationListData already populated.
        preparePageDefultData();
        initViews(view);
    }

    /**
     * Copies cached profile values into the previous_* fields and fills the education
     * name-to-value map. If any read throws, the exception is printed, and the fields not yet read
     * keep their initial empty values.
     */
    private void preparePageDefultData() {
        try {
            previous_AboutMe = prefManager.getString("about_me");
            previous_Profission = prefManager.getString("profession");
            previous_Skils = prefManager.getString("skills");
            previous_Experence = prefManager.getString("experience");
            previous_EducationChoices = PreferenceManager.getList("education");
            // The keys here must match the entries of R.array.education_array, because
            // getItemPosition finds a row by comparing these keys with that array.
            educationListData.put(education_header, education_header);
            educationListData.put("No High School", "NO HIGH SCHOOL");
            educationListData.put("High School", "HIGH SCHOOL");
            educationListData.put("Diploma", "DIPLOMA");
            educationListData.put("Bachelors", "BACHELORS");
            educationListData.put("Masters", "MASTERS");
            educationListData.put("Doctoral", "DOCTORAL");
            experienceSpinnerAdapter = new ArrayAdapter<>(context, R.layout.spinner_item, experienceData);
            previous_selectedIncomeRange = prefManager.getString("incomeRange");
            previous_SportsChoices = PreferenceManager.getList("sports");
            previous_InterestsChoices = PreferenceManager.getList("interests");
            previous_PoliticalInterests = prefManager.getString("PoliticalInterests");
            previous_LookingFor = prefManager.getString("iam_looking_for");

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void setProfile() {
        // The name is hidden only when both stores hold an empty name. Otherwise the PrefManager
        // value wins and PreferenceManager is the fallback. INVISIBLE keeps the layout space
        // reserved.
        if (prefManager.getString("username").isEmpty() && PreferenceManager.getString("username").isEmpty()) {
            userName.setVisibility(View.INVISIBLE);
        } else {
            if (!prefManager.getString("username").equals("")) {
                userName.setText(prefManager.getString("username"));
            } else {
                userName.setText(PreferenceManager.getString("username"));
            }
            userName.setVisibility(View.VISIBLE);
            // Tapping the name opens the username update flow. This replaces the fragment itself
            // as the name's click listener.
            userName.setOnClickListener(v -> {
                ApplicationNavigation.getInstance().updateUserName(requireActivity());
            });
        }

        // Loads the picture URL as a circle. The default user icon shows while loading and when
        // the load fails, such as for an empty URL.
        Glide.with(this).load(prefManager.getString("profilePic"))
                .apply(RequestOptions.circleCropTransform())
                .placeholder(R.drawable.ic_user_pic_new)
                .error(R.drawable.ic_user_pic_new)
                .into(userPic);

        userPic.setOnClickListener(view -> {
            // The full-size picture opens only for users that Utilities.isUserHasFullAcess
            // accepts; for others the tap does nothing.
            if (Utilities.isUserHasFullAcess(context)) {
                ApplicationNavigation.getInstance().showSelfProfileImage(requireContext());
            }
        });
    }

    /**
     * Chooses one of three button states. Manual verification pending without KYC shows a disabled
     * pending state. A "completed" profile type shows Verified with no action. Anything else shows
     * Verify Me, which opens the profile update flow.
     */
    private void setupVerifyMeButton() {
        if (!prefManager.getBoolean("KYC_DONE") && prefManager.getBoolean("MANUAL_VERIFICATION")) {
            verifyMe.setVisibility(View.VISIBLE);
            verifyMe.setText("Verification Pending");
            verifyMe.setTextColor(requireContext().getResources().getColor(R.color.appColorAccent));
            verifyMe.setBackgroundResource(R.drawable.ic_verifyme_button_pending);
            // Clearing the listener makes the pending state inert instead of reopening
            // verification.
            verifyMe.setOnClickListener(null);
        } else if (prefManager.getString("userProfileType").equals("completed")) {
            verifyMe.setText("Verified");
            verifyMe.setTextColor(requireContext().getResources().getColor(R.color.appGreen));
            verifyMe.setBackgroundResource(R.drawable.ic_verifyme_button_verified);
            verifyMe.setOnClickListener(null);
        } else {
            verifyMe.setVisibility(View.VISIBLE);
            verifyMe.setText("Verify Me");
            verifyMe.setTextColor(requireContext().getResources().getColor(R.color.appColorAccent));
            verifyMe.setBackgroundResource(R.drawable.ic_verifyme_button_pending);
            verifyMe.setOnClickListener(view -> {
                ApplicationNavigation.getInstance().updateProfile(requireContext());
            });
        }
    }

    /**
     * Finds the views, binds cached values to them and wires the listeners, then computes the
     * starting percentage and sets the badge, name and picture. An exception at any step is
     * printed, and the steps after it are skipped.
     */
    private void initViews(@NonNull View view) {
        try {
            _wantsNeedsInfo = view.findViewById(R.id._wantsNeedsInfo);
            // The presenter reports back to this fragment through onSuccess and onFailure.
            myInfoPresenter = new MyInfoPresenter(context, this);
            //Data as per login
            response = PreferenceManager.getMyDataPojo("MyData");

            educationSpinner = view.findViewById(R.id.educationSpinner);
            // onItemSelected rebuilds previous_EducationChoices from whichever row is selected, so
            // a stored value survives only if getItemPosition finds its row.
            educationSpinner.setOnItemSelectedListener(this);
            completeProfileTV = view.findViewById(R.id.complete_profile);
            userName = view.findViewById(R.id.userName);
            verifyMe = view.findViewById(R.id.verifyMe);
            profilePicTickMark = view.findViewById(R.id.profilePicTickMark);
            userPic = view.findViewById(R.id.avatar);
            aboutMe = view.findViewById(R.id.aboutMe);
            aboutMe.setText(previous_AboutMe);
            saveProfile = view.findViewById(R.id.profile_save);
            saveProfile.setOnClickListener(this);

            cancel_button = view.findViewById(R.id.cancel_button);
            cancel_button.setOnClickListener(this);

            relationshipStatusSpinner = view.findViewById(R.id.relationshipStatusSpinner);
            previous_SelectedStatus = prefManager.getString("relationshipStatus");
            String[] _array = getResources().getStringArray(R.array.relationship_array);
            // Matches the cached status case-insensitively against the array entries. An empty or
            // unmatched status leaves the spinner on row 0, its prompt.
            for (int j = 0; j < _array.length; j++) {
                if (!previous_SelectedStatus.equals("") && _array[j].equalsIgnoreCase(previous_SelectedStatus))
                    relationshipStatusSpinner.setSelection(j);
            }
            // The listener is attached after the initial selection. When it fires,
            // isRelationProgressAdded, already set by setDefaultProgressBar, stops the same 5
            // points being added again.
            relationshipStatusSpinner.setOnItemSelectedListener(this);

            roundCornerProgressBar = view.findViewById(R.id.progressbar_status);
            profileCompletePercent = view.findViewById(R.id.complete_percent);
            infoIcon = view.findViewById(R.id.infoicon);
            infoIcon.setOnClickListener(this);
            // Only the first stored education value is shown. For example, a stored "MASTERS" maps
            // back to "Masters" and selects that row; a null or empty list selects the prompt.
            if (previous_EducationChoices != null && previous_EducationChoices.size() > 0) {
                educationSpinner.setSelection(getItemPosition(previous_EducationChoices.get(0)));
            } else {
                educationSpinner.setSelection(0);
            }
            selectIntrestsLable = view.findViewById(R.id.selectIntrestsLable);
            selectIntrestsLable.setOnClickListener(this);

            mAutoLabelInterests = view.findViewById(R.id.label_interests);
            mAutoLabelInterests.setSettings(getAutoLableStyle());

            // Shows one removable label per cached interest. Their points are counted later by
            // setDefaultProgressBar, not here.
            if (previous_InterestsChoices != null && !previous_InterestsChoices.isEmpty()) {
                for (int i = 0; i < previous_InterestsChoices.size(); i++) {
                    mAutoLabelInterests.addLabel(previous_InterestsChoices.get(i));
                }
            }


            // The list holds upper-case entries, so the label tag is upper-cased to find its
            // entry. The label is removed by its position, and undoInterestsProgress then takes
            // back any share the smaller list no longer earns.
            mAutoLabelInterests.setOnRemoveLabelListener((v, position) -> {

                if (v.getTag().toString().equalsIgnoreCase("JEWELRY MAKING")) {
                    previous_InterestsChoices.remove("JEWELRY MAKING");
                    mAutoLabelInterests.removeLabel(position);
                } else {
                    previous_InterestsChoices.remove(v.getTag().toString().toUpperCase());
                    mAutoLabelInterests.removeLabel(position);
                }
                undoInterestsProgress();
            });


            lookingFor = view.findViewById(R.id.lookingFor);
            // The text is set before the watcher is attached, so the cached value does not trigger
            // the watcher. Its 10 points come from setDefaultProgressBar instead.
            lookingFor.setText(previous_LookingFor);
            lookingFor.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // Count the "looking for" text only once, whatever its length
                    if (s != null && s.length() == 0 && isMywantsProgressAdded) {
                        updateProgressBar(-10);
                        isMywantsProgressAdded = false;
                    } else if (s != null && s.length() > 0 && !isMywantsProgressAdded) {
                        updateProgressBar(10);
                        isMywantsProgressAdded = true;
                    }
                }

                @Override
                public void afterTextChanged(Editable s) {
                }
            });

            // Runs after every view is found, because it writes to the progress bar and percent
            // text. It also sets the flags that later callbacks consult.
            setDefaultProgressBar();
            setupVerifyMeButton();
            setProfile();
            setProfileTickMark();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reverse-looks up the display name whose mapped value equals storedValue, then returns that
     * name's index in R.array.education_array. For example, "DIPLOMA" gives "Diploma" and then its
     * index. An unknown value or a name missing from the array gives 0, the prompt row.
     */
    private int getItemPosition(String storedValue) {
        String item = "Select Education";
        for (Map.Entry<String, String> entry : educationListData.entrySet()) {
            String value = entry.getValue();
            String key = entry.getKey();
            if (value.equals(storedValue)) {
                item = key;
            }
        }
        String[] get_array = getResources().getStringArray(R.array.education_array);
        for (int i = 0; i < get_array.length; i++) {
            if (get_array[i].equals(item))
                return i;
        }
        return 0;
    }

    /**
     * used to set progress bar
     */
    public void setDefaultProgressBar() {

        // Resetting to 0 makes the total come only from the sums below. Example: two interests,
        // one education value and a relationship status give 10 + 10 + 5 = 25.
        progressIndicator = 0;

        if (!previous_SportsChoices.isEmpty()) {
            // Two or more sports earn the full 10 and set both sports flags. One sport earns 5,
            // leaving room for the later second step.
            if (previous_SportsChoices.size() >= 2) {
                progressIndicator = progressIndicator + 10;
                isSportsProgressMaxAdded = true;
            } else {
                progressIndicator = progressIndicator + 5;
            }
            isSportsProgressAdded = true;
        }

        if (!previous_InterestsChoices.isEmpty()) {
            if (previous_InterestsChoices.size() >= 2) {
                progressIndicator = progressIndicator + 10;
                isIntrestsProgressMaxAdded = true;
            } else {
                progressIndicator = progressIndicator + 5;
            }
            isIntrestsProgressAdded = true;
        }

        // Adds 10 at most once. The loop stops at the first stored choice that is a value of
        // educationListData other than the prompt.
        if (previous_EducationChoices.size() > 0) {
            for (int i = 0; i < previous_EducationChoices.size(); i++) {
                String edudata = previous_EducationChoices.get(i);
                if (edudata != null && educationListData.containsValue(edudata) && !edudata.equals(education_header)) {
                    if (!isEducationProgressAdded) {
                        progressIndicator = progressIndicator + 10;
                        isEducationProgressAdded = true;
                    }
                    break;
                }
            }
        }
        // Profession and skills count only when non-blank after trimming. Nothing else in this
        // screen adds or removes their 10 points.
        if (!previous_Profission.trim().isEmpty()) {
            progressIndicator = progressIndicator + 10;
            isProfessionProgressAdded = true;
        }

        if (!previous_Skils.trim().isEmpty()) {
            progressIndicator = progressIndicator + 10;
            isSkillsProgressAdded = true;
        }

        // The prompt text counts as no status.
        if (!previous_SelectedStatus.trim().isEmpty() && !previous_SelectedStatus.trim().equals("Select Relationship Status")) {
            progressIndicator = progressIndicator + 5;
            isRelationProgressAdded = true;
        }

        if (!previous_PoliticalInterests.trim().isEmpty()) {
            progressIndicator = progressIndicator + 5;
            isPoliticalProgressAdded = true;
        }

        if (!previous_LookingFor.trim().isEmpty()) {
            progressIndicator = progressIndicator + 10;
            isMywantsProgressAdded = true;
        }

        // Redraws with the total computed above. Later edits go through updateProgressBar(int)
        // instead.
        updateProgressBar();

    }

    /**
     * Labels are not clickable and show a cross. Removal through the cross goes to the listener
     * set in initViews.
     */
    public AutoLabelUISettings getAutoLableStyle() {

        return new AutoLabelUISettings.Builder()
                .withLabelsClickables(false)
                .withShowCross(true)
                .withIconCross(R.drawable.close_black)
                .withBackgroundResource(R.color.lightGrey)
                .withTextColor(android.R.color.black)
                .withTextSize(R.dimen.label_title_size)
                .build();

    }

    /**
     * The button lives in the host activity's layout, not in this fragment's view. If it is
     * absent, the resulting exception is printed and nothing is shown.
     */
    public void showProfileIcon() {
        try {
            ImageButton showProfile = getActivity().findViewById(R.id.showProfileView);
            showProfile.setVisibility(View.VISIBLE);
            showProfile.setOnClickListener(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Dispatches by view id. Both the in-page save button and the activity's save icon run
     * validateAndUpdate.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.cancel_button:
                // Closes the host activity; any unsaved edits are dropped.
                getActivity().finish();
                break;
            case R.id.infoicon:
                // Html.fromHtml turns the <br> tags into line breaks, and toString drops the
                // remaining markup before the text reaches the dialog.
                Utilities.customDialog("WHY THIS INFORMATION MATTERS", Html.fromHtml("By providing accurate data here, chainly will be able to provide you with a better online experience \u2013 one that is suitable to your age, interests and even fields of education and profession. As an example, chainly can make connection suggestions based on your profession and skillset.<br><br>In addition, you can choose to monetize your online presence, or even receive customized offers that are tailored to your interests, skills, financial and relationship status.<br><br> At chainly, access to your personal information is controlled by you. Your personal information will never leave the chainly platform.").toString(), getActivity());
                break;
            case R.id.profile_save:
            case R.id.saveProfileIcon:
                validateAndUpdate();
                break;
            case R.id.selectIntrestsLable:
                // The sheet gets the live interests list. Each pick comes back through
                // onCommonItemSelected, which toggles it in that same list.
                CommonItemSelectionFragment selectIntrestsFragment = new CommonItemSelectionFragment(MyInfo.this, previous_InterestsChoices, CommonItemSelectionFragment.TYPE.INTERESTS);
                selectIntrestsFragment.show(getActivity().getSupportFragmentManager(), "SelectIntrests");
                break;
            case R.id.showProfileView:
                ApplicationNavigation.getInstance().showProfileByUserId(context, prefManager.getString("userId"));
                break;
            case R.id.userName:
                Utilities.customDialog(getString(R.string.msgPopupHeadingInformation), getString(R.string.nonEditableFieldMsg), context);
                break;
            case R.id.userPhoneNo:
                // The extra flags to the phone screen that it was opened from the account area.
                Intent intent = new Intent(context, verifyPhoneScreen.class);
                intent.putExtra("myAccountIntent", true);
                startActivity(intent);
                break;
        }
    }

    /**
     * Checks run in order: an empty form gives a toast, an unchanged form gives a different toast,
     * and otherwise the edits are copied into response and sent. The progress dialog is closed in
     * onSuccess or onFailure. If response is null, a setter throws, the catch prints it, and
     * nothing is sent.
     */
    public void validateAndUpdate() {
        try {
            if (isFormEmpty()) {
                Toast.makeText(context, "Please provide the details", Toast.LENGTH_SHORT).show();
            } else if (isDataUpdated()) {
                String newAbodtMe = aboutMe.getText().toString();
                String _lookingFor = lookingFor.getText().toString();
                String relationshipStatus = "";
                // Position 0 is the prompt row, so it is sent as an empty status.
                if (relationshipStatusSpinner.getSelectedItemPosition() > 0) {
                    relationshipStatus = relationshipStatusSpinner.getSelectedItem().toString();
                }
                response.setAboutMe(newAbodtMe);
                response.setEducation(previous_EducationChoices);
                response.setRelationshipStatus(relationshipStatus);
                response.setSports(previous_SportsChoices);
                response.setInterests(previous_InterestsChoices);
                response.setAadhar("profile");
                response.setIamLookingFor(_lookingFor);
                showProgress();
                myInfoPresenter.updateProfile(response);
            } else {
                Toast.makeText(context, "No New Updates to Profile", Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The "user" field of the reply is shown as the dialog message. The cache is rewritten only
     * after a successful save, so a failed save leaves the stored values untouched.
     */
    @Override
    public void onSuccess(JsonObject response) {
        customDialog(response.get("user").getAsString(), context);
        // Restores touch input to the window, so the user can act on the dialog and the page.
        context.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
        closeProgress();
        updateUserCache();
    }

    /**
     * Stores the values just sent under the same keys that preparePageDefultData and initViews
     * read, so the next visit starts from them.
     */
    private void updateUserCache() {
        try {
            String newAbodtMe = aboutMe.getText().toString();
            String _lookingFor = lookingFor.getText().toString();
            String relationshipStatus = "";
            if (relationshipStatusSpinner.getSelectedItemPosition() > 0) {
                relationshipStatus = relationshipStatusSpinner.getSelectedItem().toString();
            }
            prefManager.saveString("about_me", newAbodtMe);
            PreferenceManager.setList("education", previous_EducationChoices);
            prefManager.saveString("relationshipStatus", relationshipStatus);
            PreferenceManager.setList("sports", previous_SportsChoices);
            PreferenceManager.setList("interests", previous_InterestsChoices);
            prefManager.saveString("iam_looking_for", _lookingFor);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows the server's message when Utilities.internetConnectionAvailable passes, and the
     * network failure dialog when it does not. In both cases touch is re-enabled and the progress
     * dialog closed first.
     */
    @Override
    public void onFailure(String errorMsg) {
        try {
            context.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
            closeProgress();
            if (Utilities.internetConnectionAvailable(2000)) {
                Utilities.customDialog(getString(R.string.msgPopupHeadingFailure), errorMsg, context);
            } else {
                NetworkFailureDialogue.getInstance().show(context);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * For both spinners, the view shown in the closed spinner is tinted with the dimmed colour
     * when the prompt row (0) is selected, and gray otherwise.
     */
    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
        switch (adapterView.getId()) {
            case R.id.educationSpinner:
                try {
                    if (i == 0) {
                        if (adapterView.getChildAt(0) != null) {
                            ((TextView) adapterView.getChildAt(0)).setTextColor(getResources().getColor(R.color.opacity_spinner));
                        }
                    } else {
                        if (adapterView.getChildAt(0) != null) {
                            ((TextView) adapterView.getChildAt(0)).setTextColor(getResources().getColor(R.color.gray));
                        }
                    }

                    // Education holds a single choice. The display name is mapped to its stored
                    // upper-case value; the prompt stores nothing.
                    previous_EducationChoices.clear();
                    String educationname = (String) educationSpinner.getSelectedItem();
                    if (!education_header.equals(educationname)) {
                        previous_EducationChoices.add(educationListData.get(educationname));
                    }

                } catch (Resources.NotFoundException e) {
                    e.printStackTrace();
                }
                break;
            case R.id.relationshipStatusSpinner:
                try {
                    if (i == 0) {
                        if (adapterView.getChildAt(0) != null) {
                            ((TextView) adapterView.getChildAt(0)).setTextColor(getResources().getColor(R.color.opacity_spinner));
                        }
                    } else {
                        if (adapterView.getChildAt(0) != null) {
                            ((TextView) adapterView.getChildAt(0)).setTextColor(getResources().getColor(R.color.gray));
                        }
                    }

                    // The flag keeps the 5 points counted once. Moving between two real statuses
                    // changes nothing, moving to the prompt subtracts 5, and moving back from it
                    // adds 5.
                    String getRelationstatus = relationshipStatusSpinner.getSelectedItem().toString();
                    if (isRelationProgressAdded && getRelationstatus.equals("Select Relationship Status")) {
                        updateProgressBar(-5);
                        isRelationProgressAdded = false;
                    } else if (!isRelationProgressAdded && !getRelationstatus.equals("Select Relationship Status")) {
                        updateProgressBar(5);
                        isRelationProgressAdded = true;
                    }

                } catch (Resources.NotFoundException e) {
                    e.printStackTrace();
                }
                break;
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {

    }


    /**
     * The dialog cannot be dismissed by tapping outside. Pressing OK closes it and sends a back
     * press to the activity, leaving this screen after a successful save.
     */
    private void customDialog(String msg, Context context) {
        try {
            iOSDialogBuilder builder = new iOSDialogBuilder(context);
            builder.setTitle("Note")
                    .setSubtitle(msg)
                    .setCancelable(false)
                    .setPositiveListener("OK", dialog1 -> {
                        dialog1.dismiss();
                        getActivity().onBackPressed();
                    }).build().show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Hides the notification count only when the host implements FragmentListener. It then
     * refreshes the name and picture, since they can change in screens opened from here.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (fragmentListener != null) {
            fragmentListener.hideNotificationCountView();
        }


        setProfile();

    }

    /**
     * Returns true for every event, so the touched view gets no further touch handling. On press,
     * the address notice appears only when "photoIdVerified" is stored as the string "true".
     */
    @Override
    public boolean onTouch(View view, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            String photoIdVerified = prefManager.getString("photoIdVerified");
            if (photoIdVerified.equals("true")) {
                String msg = "To update your address, please send a proof of address (e.g. utility bill) to support@chainly.example for verification.";
                Utilities.customDialog(getString(R.string.msgPopupHeadingInformation), msg, context);
            }
        }
        return true;
    }

    /**
     * Adds a signed delta and redraws. The sum is not bounded here; the per-section flags are what
     * keep a share from being added or removed twice.
     */
    void updateProgressBar(int scale) {
        progressIndicator = progressIndicator + scale;
        updateProgressBar();
    }

    void updateProgressBar() {
        roundCornerProgressBar.setProgress(progressIndicator);
        if (progressIndicator == 100) {
            completeProfileTV.setVisibility(View.GONE);
        } else {
            completeProfileTV.setVisibility(View.GONE);
        }
        // The threshold is inclusive: 50 uses the low drawable and 55 uses the full one. The label
        // then shows the raw number, for example "55%".
        if (progressIndicator <= 50) {
            roundCornerProgressBar.setIndeterminateDrawable(context.getDrawable(R.drawable.ic_profile_progress_low));
            roundCornerProgressBar.setProgressDrawable(context.getDrawable(R.drawable.ic_profile_progress_low));
        } else {
            roundCornerProgressBar.setIndeterminateDrawable(context.getDrawable(R.drawable.ic_profile_progress_full));
            roundCornerProgressBar.setProgressDrawable(context.getDrawable(R.drawable.ic_profile_progress_full));
        }
        profileCompletePercent.setText(progressIndicator + "%");
    }

    @Override
    public void onCountrySelected() {
    }


    /**
     * Routes the picker result by dialogue type. Types other than SPORTS and INTERESTS are
     * ignored.
     */
    @Override
    public void onCommonItemSelected(String item, CommonItemSelectionFragment.TYPE dialogueType) {
        if (dialogueType == CommonItemSelectionFragment.TYPE.SPORTS) {
            onSportSelected(item);
        } else if (dialogueType == CommonItemSelectionFragment.TYPE.INTERESTS) {
            onIntrestSelected(item);
        }
    }

    /**
     * Toggles the upper-cased item in both the list and the labels. Trace from empty: the first
     * pick makes size 1 and adds 5, a second makes size 2 and adds 5 more, and removing one makes
     * size 1, so undoInterestsProgress subtracts 5.
     */
    void onIntrestSelected(String item) {
        try {
            if (previous_InterestsChoices.contains(item.toUpperCase())) {
                previous_InterestsChoices.remove(item.toUpperCase());
                mAutoLabelInterests.removeLabel(item.toUpperCase());
            } else {
                previous_InterestsChoices.add(item.toUpperCase());
                mAutoLabelInterests.addLabel(item.toUpperCase());
            }

            if (previous_InterestsChoices.size() > 0) {
                // Only the exact sizes 2 and 1 add points, so a third or later pick adds nothing.
                if (!isIntrestsProgressMaxAdded && previous_InterestsChoices.size() == 2) {
                    updateProgressBar(5);
                    isIntrestsProgressMaxAdded = true;
                } else if (!isIntrestsProgressAdded && previous_InterestsChoices.size() == 1) {
                    updateProgressBar(5);
                    isIntrestsProgressAdded = true;
                }
            }
            undoInterestsProgress();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Takes back the second step when the list falls to one entry, and the first step when it
     * falls to zero. At zero both flags are cleared, so the points can be earned again. Example:
     * three stored interests removed one by one give 0, then -5, then -5.
     */
    void undoInterestsProgress() {
        if (isIntrestsProgressMaxAdded && previous_InterestsChoices.size() == 1) {
            updateProgressBar(-5);
            isIntrestsProgressMaxAdded = false;
        }
        if (isIntrestsProgressAdded && previous_InterestsChoices.size() == 0) {
            updateProgressBar(-5);
            isIntrestsProgressAdded = false;
            isIntrestsProgressMaxAdded = false;
        }
    }

    /**
     * Sports have no label view on this screen; only the list and the points change. Picking a
     * first sport adds 5 and a second adds 5 more, with matching done on upper-cased names.
     */
    void onSportSelected(String sportsitem) {
        try {
            if (previous_SportsChoices.contains(sportsitem.toUpperCase())) {
                previous_SportsChoices.remove(sportsitem.toUpperCase());
            } else {
                previous_SportsChoices.add(sportsitem.toUpperCase());
            }

            if (previous_SportsChoices.size() > 0) {
                if (!isSportsProgressMaxAdded && previous_SportsChoices.size() == 2) {
                    updateProgressBar(5);
                    isSportsProgressMaxAdded = true;
                } else if (!isSportsProgressAdded && previous_SportsChoices.size() == 1) {
                    updateProgressBar(5);
                    isSportsProgressAdded = true;
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reports empty only when about-me, looking-for, relationship status, education and interests
     * are all empty; sports are not checked. An exception also returns true, which blocks the save
     * with the "provide details" toast.
     */
    boolean isFormEmpty() {
        try {
            String newAbodtMe = aboutMe.getText().toString().trim();
            String _lookingFor = lookingFor.getText().toString().trim();
            String relationshipStatus = "";
            if (relationshipStatusSpinner.getSelectedItemPosition() > 0) {
                relationshipStatus = relationshipStatusSpinner.getSelectedItem().toString();
            }
            if (newAbodtMe.isEmpty() && _lookingFor.isEmpty() && relationshipStatus.isEmpty() &&
                    previous_EducationChoices.size() == 0 && previous_InterestsChoices.size() == 0) {
                return true;
            } else {
                return false;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return true;
    }

    /**
     * Returns true at the first difference found. The list fields are the working copies, so they
     * are compared with the lists stored in PreferenceManager rather than with themselves. An
     * exception returns false, which shows "No New Updates".
     */
    boolean isDataUpdated() {
        try {
            String newAbodtMe = aboutMe.getText().toString().trim();
            String _lookingFor = lookingFor.getText().toString().trim();

            List<String> currentInterestsData = PreferenceManager.getList("interests");
            List<String> currentEducationData = PreferenceManager.getList("education");

            String relationshipStatus = "";
            if (relationshipStatusSpinner.getSelectedItemPosition() > 0) {
                relationshipStatus = relationshipStatusSpinner.getSelectedItem().toString();
            }

            if (!previous_AboutMe.equals(newAbodtMe)) {
                return true;
            }

            if (!compareListIsEqualOrNot(previous_EducationChoices, currentEducationData)) {
                return true;
            }

            if (!previous_SelectedStatus.equals(relationshipStatus.trim())) {
                return true;
            }

            if (!compareListIsEqualOrNot(previous_InterestsChoices, currentInterestsData)) {
                return true;
            }

            if (!previous_LookingFor.equals(_lookingFor)) {
                return true;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;

    }

    /**
     * Both lists are sorted in place, so the caller's lists are reordered. After sorting, order no
     * longer matters but duplicates still do: [B, A] equals [A, B], while [A, A] does not equal
     * [A]. A null list throws inside the try and gives false.
     */
    boolean compareListIsEqualOrNot(List<String> cacheData, List<String> currentData) {
        try {
            Collections.sort(cacheData);
            Collections.sort(currentData);
            if (cacheData.equals(currentData)) {
                return true;
            } else {
                return false;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Closes the shared progress dialog opened by showProgress. Any exception from it is printed
     * and ignored.
     */
    private void closeProgress() {
        try {
            DialogUtils.dismissProgress();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void showProgress() {
        try {
            DialogUtils.showProgress(getActivity());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Picks the badge from the stored profile type. "basic" and "completed" each have their own
     * badge, any other value hides it, and an exception while reading also hides it.
     */
    public void setProfileTickMark() {
        if (profilePicTickMark != null) {
            try {
                if (prefManager.getString("userProfileType").equals("basic")) {//basic
                    profilePicTickMark.setImageResource(R.drawable.ic_basic_user_badge_new_latest);
                    profilePicTickMark.setVisibility(View.VISIBLE);
                } else if (prefManager.getString("userProfileType").equals("completed")) {// full
                    profilePicTickMark.setImageResource(R.drawable.ic_fully_verified_user_badge_new_latest);
                    profilePicTickMark.setVisibility(View.VISIBLE);
                } else {
                    profilePicTickMark.setVisibility(View.GONE);
                }
            } catch (Exception e) {
                profilePicTickMark.setVisibility(View.GONE);
            }
        }
    }

}
