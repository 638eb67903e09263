/*
 * Activity showing a read-only profile of another user, built from a Bundle passed under the
 * intent extra "bundle". initUI sets the header (name and profile picture) and binds every detail
 * row. It then calls updateUI, which hides each row whose value is missing or empty and fills in
 * the rest. Tapping the picture opens viewMediaFullScreen with its URL, and back closes the
 * screen.
 */
package go.socialchains.app.views.userDetailScreen;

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

import go.socialchains.app.R;
import go.socialchains.app.views.viewMediaFullScreen.viewMediaFullScreen;

public class UserDetailsScreen extends AppCompatActivity implements View.OnClickListener {
    /**
     * Each *_layout is one detail row paired with one of the TextViews below. updateUI shows or
     * hides the row as a whole.
     */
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
    private LinearLayout professionLayout;
    private TextView professionTV;
    private TextView no_data_found;
    private TextView professionDetails;
    /**
     * Set only when the intent carries "bundle". initUI reads "name" from it immediately, so
     * launching this screen needs that extra.
     */
    private Bundle userData;
    /**
     * Kept as a field so onClick can pass the picture URL on to the full-screen viewer.
     */
    String userPicture;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_details);
        initUI();
    }

    private void initUI() {
        no_data_found = findViewById(R.id.no_data_found);
        if (getIntent().hasExtra("bundle")) {
            userData = getIntent().getExtras().getBundle("bundle");
        }
        TextView title = findViewById(R.id.userName);
        title.setText(userData.getString("name"));
        findViewById(R.id.backButton).setOnClickListener(this);
        ImageView userImgView = findViewById(R.id.imgView);
        professionTV = findViewById(R.id.profession);
        professionLayout = findViewById(R.id.profession_layout);
        userPicture = userData.getString("profilepic");
        // The click listener is attached only when a URL exists, so tapping the default picture
        // does nothing.
        if (userPicture != null && !userPicture.isEmpty()) {
            Glide.with(this).

                    load(userPicture.trim())
                    .placeholder(R.drawable.ic_user_pic_new)
                    .apply(RequestOptions.circleCropTransform())
                    .into(userImgView);

            userImgView.setOnClickListener(this);
        } else {
            // The default drawable is loaded without the circle crop used for a real picture.
            Glide.with(this)
                    .load(R.drawable.ic_user_pic_new)
                    .into(userImgView);
        }
        //bind views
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
        professionDetails = findViewById(R.id.professionDetails);
        //use values
        updateUI(userData);
    }

    /**
     * Fills the rows from the bundle. String values count as present only when non-null and
     * non-empty, and arrays only when non-empty. updateUI is called once, from initUI.
     */
    private void updateUI(Bundle bundle) {
        String userEmailData = bundle.getString("email");
        String userPhoneNoData = bundle.getString("phone");
        String[] userInterestsData = bundle.getStringArray("interests");
        String userCountryData = bundle.getString("country");
        String userAddressData = bundle.getString("address");
        String userCityData = bundle.getString("city");
        String userStateData = bundle.getString("state");
        String userDobData = bundle.getString("dob");
        String user_RelationShip_StatusData = bundle.getString("relationship");
        String[] userEducatonData = bundle.getStringArray("education");
        String[] userSportsData = bundle.getStringArray("sports");
        // The key is read exactly as spelled here, so whoever builds the bundle must use the same
        // spelling.
        String userPoliticalInterestsData = bundle.getString("political_intetrests");
        String userSkillsData = bundle.getString("skills");
        String userExperienceData = bundle.getString("experience");
        String userIncomeData = bundle.getString("income");
        String userProfession = bundle.getString("profession");

        // The "no data" message depends only on null checks of these fifteen values, and
        // profession is not among them. An empty string therefore counts as present here, even
        // though its row is hidden below.
        if(userEmailData == null && userPhoneNoData == null && userInterestsData == null && userCountryData == null &&
                userAddressData == null && userCityData == null && userStateData == null && userDobData == null &&
                user_RelationShip_StatusData == null && userEducatonData == null && userSportsData == null &&
                userPoliticalInterestsData == null && userSkillsData == null && userExperienceData == null && userIncomeData == null){
            no_data_found.setVisibility(View.VISIBLE);
        }else {
            no_data_found.setVisibility(View.GONE);
        }
        Log.i("request"," Profession" + userProfession);
        // Profession appears in two places: the professionTV view and the professionDetails row.
        if(userProfession != null && !userProfession.isEmpty()){
            professionTV.setText(userProfession);
            professionTV.setVisibility(View.VISIBLE);
            professionDetails.setText(userProfession);
            professionLayout.setVisibility(View.VISIBLE);
        }else{
            professionLayout.setVisibility(View.GONE);
        }
        if (userEmailData != null &&
                !userEmailData.isEmpty()) {
            email_layout.setVisibility(View.VISIBLE);
            userEmail.setText(bundle.getString("email"));
        } else {
            email_layout.setVisibility(View.GONE);
        }

        if (userPhoneNoData != null && !userPhoneNoData.isEmpty()) {
            phone_layout.setVisibility(View.VISIBLE);
            userPhoneNo.setText(bundle.getString("phone"));
        } else {
            phone_layout.setVisibility(View.GONE);
        }

        // Array values are appended one entry per line, each trimmed. For example, {" Music", "Art
        // "} becomes "Music\nArt\n". append adds to whatever text the view already holds.
        if (userInterestsData != null && userInterestsData.length > 0) {
            interests_layout.setVisibility(View.VISIBLE);
            for(String s:userInterestsData){
                userInterests.append(s.trim());
                userInterests.append("\n");
            }

        } else {
            interests_layout.setVisibility(View.GONE);
        }

        // The address row appears only when address, city and state are all non-empty. For
        // example, an address and city with no state hides the whole row. The three parts are
        // joined on separate lines.
        if (userAddressData != null && !userAddressData.isEmpty()
                && userCityData != null && !userCityData.isEmpty()
                && userStateData != null && !userStateData.isEmpty()
        ) {
            address_layout.setVisibility(View.VISIBLE);
            userAddress.setText(userAddressData  + "\n" + userCityData  + "\n" + userStateData);
        } else {
            address_layout.setVisibility(View.GONE);
        }

        if (userDobData != null && !userDobData.isEmpty()) {
            dob_layout.setVisibility(View.VISIBLE);
            userDob.setText(userDobData);
        } else {
            dob_layout.setVisibility(View.GONE);
        }

        if (user_RelationShip_StatusData != null && !user_RelationShip_StatusData.isEmpty()) {
            relationshipStatus_layout.setVisibility(View.VISIBLE);
            user_RelationShip_Status.setText(user_RelationShip_StatusData);
        } else {
            relationshipStatus_layout.setVisibility(View.GONE);
        }

        // Education and sports follow the same append pattern as interests.
        if (userEducatonData != null && userEducatonData.length > 0) {
            education_layout.setVisibility(View.VISIBLE);
            for(String s:userEducatonData){
                userEducaton.append(s.trim());
                userEducaton.append("\n");
            }
        } else {
            education_layout.setVisibility(View.GONE);
        }
        if (userSportsData != null && userSportsData.length > 0) {
            sports_layout.setVisibility(View.VISIBLE);
            for(String s:userSportsData){
                userSports.append(s.trim());
                userSports.append("\n");
            }
        } else {
            sports_layout.setVisibility(View.GONE);
        }

        // The single-value rows from here to the end of updateUI each show their text only when it
        // is non-null and non-empty.
        if (userPoliticalInterestsData != null && !userPoliticalInterestsData.isEmpty()) {
            political_interests_layout.setVisibility(View.VISIBLE);
            userPoliticalInterests.setText(userPoliticalInterestsData);
        } else {
            political_interests_layout.setVisibility(View.GONE);
        }

        if (userSkillsData != null && !userSkillsData.isEmpty()) {
            skills_layout.setVisibility(View.VISIBLE);
            userSkills.setText(userSkillsData);
        } else {
            skills_layout.setVisibility(View.GONE);
        }

        if (userExperienceData != null && !userExperienceData.isEmpty()) {
            experience_layout.setVisibility(View.VISIBLE);
            userExperience.setText(userExperienceData);
        } else {
            experience_layout.setVisibility(View.GONE);
        }

        if (userCountryData != null && !userCountryData.isEmpty()) {
            country_layout.setVisibility(View.VISIBLE);
            userCountry.setText(userCountryData);
        } else {
            country_layout.setVisibility(View.GONE);
        }

        if (userIncomeData != null && !userIncomeData.isEmpty()) {
            income_layout.setVisibility(View.VISIBLE);
            userIncome.setText(userIncomeData);
        } else {
            income_layout.setVisibility(View.GONE);
        }
    }


    @Override
    public void onClick(View v) {
        // A click on imgView can only arrive when a picture URL was present, because the listener
        // is set only in that case.
        if(v.getId() == R.id.backButton){
            finish();
        }else if( v.getId() == R.id.imgView){
            // Opens the full-screen viewer with "flag" set to "Image" and the picture URL under
            // "mediaUrl".
            Intent profilePhoto = new Intent(this, viewMediaFullScreen.class);
            profilePhoto.putExtra("flag","Image");
            profilePhoto.putExtra("mediaUrl",userPicture);
            startActivity(profilePhoto);
        }
    }
}
