/*
 * Shows another user's profile, fetched for the id passed in the "createdBy" intent extra.
 * onCreate starts a loading spinner and hands the id to a userProfilePresenter, with this activity
 * as its userProfileView. It then binds every view in initUI. The presenter answers through
 * onSuccess or onFailure. onSuccess feeds the first returned UserProfile into updateUI, which
 * fills the text rows and hides any row with no value. Both callbacks hide the spinner. Tapping a
 * loaded picture opens it full screen, and the back button finishes the activity.
 */
package go.socialchains.app.views.userProfileScreen;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.wang.avi.AVLoadingIndicatorView;

import go.socialchains.app.R;
import go.socialchains.app.modal.searchUsers.UserProfile;
import go.socialchains.app.presenter.userProfilePresenter;
import go.socialchains.app.views.viewMediaFullScreen.viewMediaFullScreen;

import java.util.List;

import retrofit2.Response;

public class UserProfileScreen extends AppCompatActivity implements View.OnClickListener, userProfileView {

    Intent intent;
    /**
     * Stays null when the launching intent has no "createdBy" extra, and is passed to the
     * presenter unchanged either way.
     */
    private String createdBy;
    ImageView profilePic;
    TextView Profession;
    private TextView toolbarTitle;
    private AVLoadingIndicatorView indicatorView;
    private TextView no_data_found;

    private LinearLayout email_layout;
    private LinearLayout phone_layout;
    private LinearLayout interests_layout;
    private LinearLayout address_layout;
    private LinearLayout dob_layout;
    private LinearLayout relationshipStatus_layout;
    private LinearLayout education_layout;
    private LinearLayout sports_layout;
    private LinearLayout political_interests_layout;
    private LinearLayout skills_layout;
    private LinearLayout experience_layout;
    private LinearLayout country_layout;
    private LinearLayout income_layout;
    LinearLayout professionLayout;

    private TextView userEmail;
    private TextView userPhoneNo;
    private TextView userInterests;
    private TextView userAddress;
    private TextView userDob;
    private TextView user_RelationShip_Status;
    private TextView userEducaton;
    private TextView userSports;
    private TextView userPoliticalInterests;
    private TextView userSkills;
    private TextView userExperience;
    private TextView userCountry;
    private TextView userIncome;

    /**
     * Set from the profile in updateUI and read by onClick, which forwards it as the full-screen
     * media URL.
     */
    private String userPicture;

    userProfilePresenter userProfilePresenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_profile);

        intent = getIntent();
        if (intent != null) {
            // Checking for the extra first leaves createdBy at null instead of reading a missing
            // key.
            if (intent.hasExtra("createdBy")) {
                createdBy = getIntent().getStringExtra("createdBy");
            }
        }

        indicatorView = findViewById(R.id.profileindicator);
        no_data_found = findViewById(R.id.no_data_found);
        // The spinner stays up until onSuccess or onFailure hides it.
        indicatorView.setVisibility(View.VISIBLE);
        indicatorView.show();

        // The activity is passed twice, as the context and as the userProfileView that receives
        // the result callbacks.
        userProfilePresenter = new userProfilePresenter(this, this);
        userProfilePresenter.getUserProfile(createdBy);
        initUI();
    }

    private void initUI() {

        no_data_found = findViewById(R.id.no_data_found);
        ImageView backButton;
        toolbarTitle = findViewById(R.id.title);
        backButton = findViewById(R.id.backButton);
        backButton.setOnClickListener(this);

        profilePic = findViewById(R.id.profilePic);
        Profession = findViewById(R.id.professionDetails);

        professionLayout = findViewById(R.id.profession_layout);

        // The bundled default avatar fills the image until updateUI swaps in the user's own
        // picture.
        Glide.with(UserProfileScreen.this).load(R.drawable.ic_user_pic_new)
                .into(profilePic);

        email_layout = findViewById(R.id.email_layout);
        phone_layout = findViewById(R.id.phone_layout);
        interests_layout = findViewById(R.id.interests_layout);
        address_layout = findViewById(R.id.address_layout);
        dob_layout = findViewById(R.id.dob_layout);
        relationshipStatus_layout = findViewById(R.id.relationshipStatus_layout);
        education_layout = findViewById(R.id.education_layout);
        sports_layout = findViewById(R.id.sports_layout);
        political_interests_layout = findViewById(R.id.political_interests_layout);
        skills_layout = findViewById(R.id.skills_layout);
        experience_layout = findViewById(R.id.experience_layout);
        country_layout = findViewById(R.id.country_layout);
        income_layout = findViewById(R.id.income_layout);

        userEmail = findViewById(R.id.userEmail);
        userPhoneNo = findViewById(R.id.userPhoneNo);
        userInterests = findViewById(R.id.userInterests);
        userAddress = findViewById(R.id.userAddress);
        userDob = findViewById(R.id.userDob);
        user_RelationShip_Status = findViewById(R.id.user_RelationShip_Status);
        userEducaton = findViewById(R.id.userEducaton);
        userSports = findViewById(R.id.userSports);
        userPoliticalInterests = findViewById(R.id.userPoliticalInterests);
        userSkills = findViewById(R.id.userSkills);
        userExperience = findViewById(R.id.userExperience);
        userCountry = findViewById(R.id.userCountry);
        userIncome = findViewById(R.id.userIncome);
    }

    /**
     * Fills each detail row from the profile. A row is shown only when its string is non-null and
     * non-empty, or its list has entries; otherwise the row is set to GONE. Profession and name
     * only hide their view when missing.
     */
    private void updateUI(UserProfile userProfile) {
        String publiEmail = userProfile.getPubliEmail();
        String phone = userProfile.getPhone();
        // List fields are turned into arrays that start out zero-length, so a null or empty list
        // leaves length 0 and the later length checks need no null handling.
        String[] interests = new String[0];
        if (userProfile.getInterests() != null && userProfile.getInterests().size() > 0) {
            interests = userProfile.getInterests().toArray(interests);
        }
        String relationshipStatus = userProfile.getRelationshipStatus();
        String[] education = new String[0];
        if (userProfile.getEducation() != null && userProfile.getEducation().size() > 0) {
            education = userProfile.getEducation().toArray(education);
        }
        String[] sports = new String[0];
        if (userProfile.getSports() != null && userProfile.getSports().size() > 0) {
            sports = userProfile.getSports().toArray(sports);
        }
        String politicalInterests = userProfile.getPoliticalInterests();
        String skillset = userProfile.getSkillset();
        String experience = userProfile.getExperience();
        String income = userProfile.getIncome();
        String profession = userProfile.getProfession();

        if (profession != null && !profession.isEmpty()) {
            Profession.setText(profession);
        } else {
            professionLayout.setVisibility(View.GONE);
        }
        String name = userProfile.getName();
        if (name != null && !name.isEmpty()) {
            toolbarTitle.setText(userProfile.getName());
        } else {
            toolbarTitle.setVisibility(View.GONE);
        }

        // Stored so the click handler can open this same URL full screen.
        userPicture = userProfile.getProfilepic();
        if (userPicture != null && !userPicture.isEmpty()) {
            // The URL is trimmed before loading, and the image is cropped to a circle with the
            // default avatar as placeholder. The click listener is attached only in this branch,
            // so a user with no picture has a tap target that does nothing.
            Glide.with(UserProfileScreen.this).load(userPicture.trim())
                    .placeholder(R.drawable.ic_user_pic_new)
                    .apply(RequestOptions.circleCropTransform())
                    .into(profilePic);
            profilePic.setOnClickListener(this);
        } else {
            Glide.with(UserProfileScreen.this).load(R.drawable.ic_user_pic_new)
                    .into(profilePic);
        }

        // The no-data check tests the strings only for null. An empty-string field therefore
        // counts as data here even though its row is hidden below. For example, phone "" with all
        // else null keeps the message hidden and shows no rows. Profession and name are not part
        // of this check.
        if (publiEmail == null && phone == null && interests.length == 0 && relationshipStatus == null
                && education.length == 0 && sports.length == 0
                && politicalInterests == null && skillset == null
                && experience == null && income == null) {
            no_data_found.setVisibility(View.VISIBLE);
        } else {
            no_data_found.setVisibility(View.GONE);
        }

        if (publiEmail != null && !publiEmail.isEmpty()) {
            email_layout.setVisibility(View.VISIBLE);
            userEmail.setText(publiEmail);
        } else {
            email_layout.setVisibility(View.GONE);
        }

        if (phone != null && !phone.isEmpty()) {
            phone_layout.setVisibility(View.VISIBLE);
            userPhoneNo.setText(userProfile.getPhone());
        } else {
            phone_layout.setVisibility(View.GONE);
        }

        if (interests != null && interests.length > 0) {
            interests_layout.setVisibility(View.VISIBLE);

            for (String interest : interests) {
                // append adds to whatever the view already holds instead of replacing it. Each
                // entry is trimmed and followed by a newline, so ["Music ", " Art"] becomes
                // "Music\nArt\n".
                userInterests.append(interest.trim());
                userInterests.append("\n");
            }
        } else {
            interests_layout.setVisibility(View.GONE);
        }

        // Address and date of birth are always hidden
        address_layout.setVisibility(View.GONE);
        dob_layout.setVisibility(View.GONE);

        if (relationshipStatus != null && !relationshipStatus.isEmpty()) {
            relationshipStatus_layout.setVisibility(View.VISIBLE);
            user_RelationShip_Status.setText(relationshipStatus);
        } else {
            relationshipStatus_layout.setVisibility(View.GONE);
        }


        if (education != null && education.length > 0) {
            education_layout.setVisibility(View.VISIBLE);

            for (String edd : education) {
                userEducaton.append(edd.trim());
                userEducaton.append("\n");
            }
        } else {
            education_layout.setVisibility(View.GONE);
        }

        if (sports != null && sports.length > 0) {
            sports_layout.setVisibility(View.VISIBLE);

            for (String s : sports) {
                userSports.append(s.trim());
                userSports.append("\n");
            }
        } else {
            sports_layout.setVisibility(View.GONE);
        }


        if (politicalInterests != null && !politicalInterests.isEmpty()) {
            political_interests_layout.setVisibility(View.VISIBLE);
            userPoliticalInterests.setText(politicalInterests);
        } else {
            political_interests_layout.setVisibility(View.GONE);
        }

        if (skillset != null && !skillset.isEmpty()) {
            skills_layout.setVisibility(View.VISIBLE);
            userSkills.setText(skillset);
        } else {
            skills_layout.setVisibility(View.GONE);
        }
        if (experience != null && !experience.isEmpty()) {
            experience_layout.setVisibility(View.VISIBLE);
            userExperience.setText(experience);
        } else {
            experience_layout.setVisibility(View.GONE);
        }

        // Country is always hidden
        country_layout.setVisibility(View.GONE);

        if (income != null && !income.isEmpty()) {
            income_layout.setVisibility(View.VISIBLE);
            userIncome.setText(income);
        } else {
            income_layout.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        // Dispatches on view id, because one listener serves both the back button and the profile
        // picture.
        if (v.getId() == R.id.backButton) {
            finish();
        } else if (v.getId() == R.id.profilePic) {

            // The full-screen viewer is told the media is an image and given the stored picture
            // URL.
            Intent intent = new Intent(this, viewMediaFullScreen.class);
            intent.putExtra("flag", "Image");
            intent.putExtra("mediaUrl", userPicture);
            startActivity(intent);
        }
    }

    @Override
    public void onSuccess(Response<List<UserProfile>> userProfileResponse) {
        Log.i("userProfile", "on sucess response " + (userProfileResponse.body()));
        // Only the first profile in the body is shown, and any further entries are ignored.
        if (userProfileResponse.body() != null && userProfileResponse.body().size() > 0) {
            updateUI(userProfileResponse.body().get(0));
        } else {
            // With a null or empty body, updateUI runs on a freshly built profile to settle every
            // row. The no-data message is then forced visible, whatever updateUI decided.
            updateUI(new UserProfile());
            no_data_found.setVisibility(View.VISIBLE);
        }

        // The spinner is hidden after either branch, matching its start in onCreate.
        indicatorView.hide();
        indicatorView.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onFailure(String msg) {
        Log.i("userProfile", "failure " + msg);
        // On failure, updateUI never runs, so the detail rows keep whatever visibility the layout
        // gives them.
        no_data_found.setVisibility(View.VISIBLE);
        indicatorView.hide();
        indicatorView.setVisibility(View.INVISIBLE);
    }
}
