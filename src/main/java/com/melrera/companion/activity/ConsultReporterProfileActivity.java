/*
 * Profile screen for another user, identified by the static userId. init gets the service
 * instances, makes the toolbar the action bar, builds the two-tab pager, listens to app-bar
 * offsets and fetches the profile. When no user is connected, a blurred overlay with a randomly
 * picked incitation image covers the screen. A successful fetch stores the DTO in the static
 * userProfile, and fillUserProfile copies it into the header views and refreshes the information
 * tab. As the app bar collapses, onOffsetChanged fades the title block out, fades the toolbar
 * username in, and swaps the large picture for the toolbar one.
 */
package com.melrera.companion.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.widget.NestedScrollView;

import com.melrera.companion.ApplicationContext;
import com.melrera.companion.EventAnalytics;
import com.melrera.companion.R;
import com.melrera.companion.adapter.ViewPagerAdapter;
import com.melrera.companion.components.CustomBadgeDialog;
import com.melrera.companion.components.CustomBadgeDialog_;
import com.melrera.companion.components.CustomViewPager;
import com.melrera.companion.dto.BadgeDTO;
import com.melrera.companion.dto.UserProfileDTO;
import com.melrera.companion.exception.NetworkException;
import com.melrera.companion.fragment.ReporterProfileInformationsFragment;
import com.melrera.companion.fragment.ReporterProfileInformationsFragment_;
import com.melrera.companion.fragment.ReporterProfileObservationListFragment_;
import com.melrera.companion.service.BadgeService;
import com.melrera.companion.service.CropService;
import com.melrera.companion.service.WebserviceService;
import com.melrera.companion.utils.DateUtils;
import com.melrera.companion.utils.DefaultImageUtils;
import com.melrera.companion.utils.NetworkUtils;
import com.melrera.companion.utils.ResourceUtils;
import com.eightbitlab.supportrenderscriptblur.SupportRenderScriptBlur;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.google.android.material.tabs.TabLayout;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import eightbitlab.com.blurview.BlurView;

import java.util.ArrayList;
import java.util.List;

public class ConsultReporterProfileActivity extends AppCompatActivity implements AppBarLayout.OnOffsetChangedListener {
    private static final String TAG = "ReporterProfile";

    /**
     * Tab positions, in the order setupViewpager adds the fragments.
     */
    public static final int INFOS_TAB_INDEX = 0;
    public static final int LIST_TAB_INDEX = 1;

    /**
     * Collapse fractions, from 0 when expanded to 1 when fully collapsed: the toolbar username
     * shows from 0.9 up and the title block hides from 0.3 up.
     */
    private static final float PERCENTAGE_TO_SHOW_TITLE_AT_TOOLBAR = 0.9f;
    private static final float PERCENTAGE_TO_HIDE_TITLE_DETAILS = 0.3f;
    private static final int ALPHA_ANIMATIONS_DURATION = 200;

    CoordinatorLayout rootView;
    AppBarLayout appBarLayout;
    Toolbar fixedToolbar;
    LinearLayout fixedHeader;
    CircleImageView fixedProfilePicture;
    TextView fixedUsername;
    CollapsingToolbarLayout collapsingToolbarLayout;
    CircleImageView profilePicture;
    LinearLayout titleContainer;
    TextView usernameCollapse;
    TextView professionCollapse;
    RelativeLayout userStatusLayout;
    CircleImageView badgePicto;
    TextView badgeName;
    TextView userScore;
    TextView observationsCounterSinceActivation;
    TabLayout tabs;
    NestedScrollView nestedScrollView;
    CustomViewPager profileViewpager;
    TextView notNow;
    Context mContext;
    /**
     * Current faded state of the toolbar username and of the title block; with these, each handler
     * animates only when a threshold is crossed, not on every offset.
     */
    private boolean mIsTheTitleVisible = false;
    private boolean mIsTheTitleContainerVisible = true;
    BlurView blurView;
    ImageView incitation;
    View pictureDependency;
    private CropService cropService;
    private BadgeService badgeService;
    private WebserviceService webserviceService;
    /**
     * Static, so their values outlive any one activity instance; userId must be set before init
     * runs or no fetch happens.
     */
    public static UserProfileDTO userProfile;
    public static Long userId;

    void goToSignUp() {
        Intent mIntent = new Intent(mContext, SignUpActivity_.class);
        startActivity(mIntent);
    }

    void goToLoginOrSignUp() {
        Intent mIntent = new Intent(mContext, LoginOrSignUpActivity_.class);
        startActivity(mIntent);
    }

    void init() {

        mContext = this;
        webserviceService = WebserviceService.getInstance(mContext);
        cropService = CropService.getInstance(mContext);
        badgeService = BadgeService.getInstance(mContext);

        // The toolbar must become the action bar before getSupportActionBar is used below.
        setSupportActionBar(fixedToolbar);
        appBarLayout.addOnOffsetChangedListener(this);

        // With no connected user, notNow is hidden and the root layout is blurred behind the
        // overlay with radius 4.
        if (ApplicationContext.USER_CONNECTED_ID == null) {
            notNow.setVisibility(View.GONE);
            blurView.setVisibility(View.VISIBLE);
            blurView.setupWith(rootView)
                    .blurAlgorithm(new SupportRenderScriptBlur(this))
                    .blurRadius(4f);

            // Two images are always offered, and two more when the user's crop list contains the
            // code checked below.
            List<Drawable> imagesList = new ArrayList<>();
            imagesList.add(getResources().getDrawable(R.drawable.incitation_grande_culture_femme));
            imagesList.add(getResources().getDrawable(R.drawable.incitation_grande_culture_homme));

            if (ApplicationContext.farmerPreferences.userCrops().get().contains("4102")) {
                imagesList.add(getResources().getDrawable(R.drawable.incitation_vigne_femme));
                imagesList.add(getResources().getDrawable(R.drawable.incitation_vigne_homme));
            }

            // Math.random() is in [0,1), so the index is in [0, size-1]; with four images, 0.8
            // gives 3.2, cast to index 3.
            incitation.setImageDrawable(imagesList.get((int) (Math.random() * imagesList.size())));


        } else {
            blurView.setVisibility(View.GONE);
        }

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowTitleEnabled(false);
        }

        // The pager must exist before retrieveUserProfile, because fillUserProfile asks its
        // adapter for the information fragment.
        setupViewpager();

        retrieveUserProfile();

        Bundle bundle = new Bundle();
        // Logs the profile-detail event with an empty bundle on each init.
        ApplicationContext.mFirebaseAnalytics.logEvent(EventAnalytics.USERS_PROFIL_DETAIL_SHOW, bundle);
    }

    void retrieveUserProfile() {
        // Without an id or a network nothing is fetched; onFail does nothing and a
        // NetworkException only prints a stack trace, so the views stay unfilled.
        if (userId != null && NetworkUtils.isNetworkAvailable(mContext)) {

            try {
                webserviceService.retrieveUserProfile(userId, new WebserviceService.UserProfileCallback() {
                    @Override
                    public void onSuccess(UserProfileDTO retrievedUserProfile) {
                        Log.d(TAG, "success retrieving userProfile");
                        userProfile = retrievedUserProfile;
                        fillUserProfile();
                    }

                    @Override
                    public void onFail(int errorCode) {
                    }
                });
            } catch (NetworkException e) {
                e.printStackTrace();
            }
        }
    }

    void fillUserProfile() {
        // Needs userProfile and its gender to be non-null; gender "M" selects the man drawable and
        // any other value the woman one.
        fixedUsername.setText(userProfile.getUsername());
        //Picture
        if (userProfile.getPhoto() != null) {
            // The photo value is appended to BASE_URL plus "/Upload/Profils/"; the gender drawable
            // shows while loading and on error.
            Picasso.get().load(ApplicationContext.BASE_URL + "/Upload/Profils/" + userProfile.getPhoto())
                    .placeholder(userProfile.getGender().equals("M") ? R.drawable.man : R.drawable.woman)
                    .error(userProfile.getGender().equals("M") ? R.drawable.man : R.drawable.woman)
                    .fit()
                    .centerInside()
                    .noFade()
                    .into(fixedProfilePicture);
        } else {
            Picasso.get().load(userProfile.getGender().equals("M") ?
                    R.drawable.man : R.drawable.woman)
                    .fit()
                    .centerInside()
                    .noFade()
                    .into(fixedProfilePicture);
        }
        //Collapse
        usernameCollapse.setText(userProfile.getUsername());

        // Constant-first equals, so a null profession falls through to GONE.
        if (ApplicationContext.PROFESSION_CROP_ADVISOR.equals(userProfile.getProfession())) {
            professionCollapse.setVisibility(View.VISIBLE);
            professionCollapse.setText(String.format(" (%1$s)", getString(R.string.profile_profession_advisor)));
        } else if (ApplicationContext.PROFESSION_GROWER.equals(userProfile.getProfession())) {
            professionCollapse.setVisibility(View.VISIBLE);
            professionCollapse.setText(String.format(" (%1$s)", getString(R.string.profile_profession_farmer)));
        } else {
            professionCollapse.setVisibility(View.GONE);
        }
        // A count above 1 picks the plural string, so 0 and 1 use the singular; the format
        // receives the count, then the activation date from DateUtils.dateToStringDDMMYYYY_FR.
        String observationTextCount = String.format(getString(userProfile.getObservationsCount() > 1 ? R.string.consult_user_profile_observations_count_plural : R.string.consult_user_profile_observations_count_singular), userProfile.getObservationsCount(), DateUtils.dateToStringDDMMYYYY_FR(userProfile.getActivationDate()));
        observationsCounterSinceActivation.setText(observationTextCount);

        // Same picture logic as for the toolbar image, applied to the large picture.
        if (userProfile.getPhoto() != null) {
            Picasso
                    .get()
                    .load(ApplicationContext.BASE_URL + "/Upload/Profils/" + userProfile.getPhoto())
                    .placeholder(userProfile.getGender().equals("M") ? R.drawable.man : R.drawable.woman)
                    .error(userProfile.getGender().equals("M") ? R.drawable.man : R.drawable.woman)
                    .fit()
                    .centerInside()
                    .noFade()
                    .into(profilePicture);
        } else {
            Picasso.get().load(userProfile.getGender().equals("M") ?
                    R.drawable.man : R.drawable.woman)
                    .fit()
                    .centerInside()
                    .noFade()
                    .into(profilePicture);
        }


        userStatusLayout.setVisibility(View.VISIBLE);

        // When the score or the badge code is null, those views keep their previous content.
        if (userProfile.getWeeklyProgramScore() != null) {
            userScore.setText(String.valueOf(userProfile.getWeeklyProgramScore()));
        }

        if (userProfile.getBadgeCode() != null) {
            BadgeDTO badgeDTO = badgeService.findByCode(userProfile.getBadgeCode());
            if (badgeDTO != null) {
                if (badgeDTO.getTitleResource() != null) {
                    // The badge title is resolved by resource name; -1 means no match and leaves
                    // the text unchanged.
                    int rId = ResourceUtils.getResIdByName(badgeDTO.getTitleResource(), R.string.class);
                    if (rId != -1)
                        badgeName.setText(rId);
                }
                // The icon path comes from DefaultImageUtils and is loaded without fade into the
                // badge view.
                String badgePicturePath = DefaultImageUtils.getBadgePicturePath(mContext, badgeDTO.getIcon());
                Picasso.get()
                        .load(badgePicturePath)
                        .fit()
                        .noFade()
                        .into(badgePicto);
            }
        }

        // instantiateItem returns the fragment at tab 0 from the adapter, so the information tab
        // refreshes with the new profile.
        ReporterProfileInformationsFragment fragment = (ReporterProfileInformationsFragment) profileViewpager.getAdapter().instantiateItem(profileViewpager, INFOS_TAB_INDEX);
        fragment.refreshInformations();

    }

    private void setupViewpager() {
        ViewPagerAdapter adapter = new ViewPagerAdapter(getSupportFragmentManager());

        ReporterProfileInformationsFragment_ reporterProfileInformationsFragment_ = new ReporterProfileInformationsFragment_();
        adapter.addFragmentWithTitle(reporterProfileInformationsFragment_, getResources().getString(R.string.consult_user_profile_informations_tab));

        ReporterProfileObservationListFragment_ reporterProfileObservationListFragment_ = new ReporterProfileObservationListFragment_();
        adapter.addFragmentWithTitle(reporterProfileObservationListFragment_, getResources().getString(R.string.consult_user_profile_list_tab));

        profileViewpager.setAdapter(adapter);
        setupTabLayout();
    }

    private void setupTabLayout() {
        // setupWithViewPager builds the tabs from the adapter's titles.
        tabs.setupWithViewPager(profileViewpager);

        tabs.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                profileViewpager.setCurrentItem(tab.getPosition());

                // Each tab logs its own analytics event: the information tab logs the same detail
                // event as init, the list tab logs the observations event.
                if (tab.getPosition() == INFOS_TAB_INDEX) {
                    //Firebase
                    Bundle bundle = new Bundle();
                    ApplicationContext.mFirebaseAnalytics.logEvent(EventAnalytics.USERS_PROFIL_DETAIL_SHOW, bundle);
                }
                if (tab.getPosition() == LIST_TAB_INDEX) {
                    //Firebase
                    Bundle bundle = new Bundle();
                    ApplicationContext.mFirebaseAnalytics.logEvent(EventAnalytics.USERS_PROFIL_OBSERVATIONS_SHOW, bundle);
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
                // Reselecting a tab also moves the pager to it.
                profileViewpager.setCurrentItem(tab.getPosition());

            }
        });
    }

    /**
     * Opens the badge dialog for the profile's badge, passing the status layout's on-screen Y as
     * positionY; commitAllowingStateLoss lets the transaction run even after state is saved.
     */
    public void displayUserBadgeDetail() {
        Bundle bundle = new Bundle();
        int[] location = new int[2];
        userStatusLayout.getLocationOnScreen(location);

        int pos = location[1];
        CustomBadgeDialog badgeDetail = CustomBadgeDialog_.builder().badgeCode(userProfile.getBadgeCode()).positionY(pos).build();
        getSupportFragmentManager().beginTransaction().add(badgeDetail, "badge_dialog").commitAllowingStateLoss();
    }

    @Override
    public void onOffsetChanged(AppBarLayout appBarLayout, int i) {
        // i is 0 when expanded and minus the total scroll range when collapsed; e.g. with range
        // 400 and i = -120, percentage is 0.3 and the title block hides, while the toolbar name
        // shows only from i = -360.
        int maxScroll = appBarLayout.getTotalScrollRange();
        float percentage = (float) Math.abs(i) / (float) maxScroll;

        handleAlphaOnTitle(percentage);
        handleToolbarTitleVisibility(percentage);
        // Only at exactly full collapse does the toolbar picture replace the large one.
        if (percentage == 1.0f) {
            fixedProfilePicture.setVisibility(View.VISIBLE);
            profilePicture.setVisibility(View.INVISIBLE);
        } else {
            fixedProfilePicture.setVisibility(View.INVISIBLE);
            profilePicture.setVisibility(View.VISIBLE);
        }
    }

    private void handleToolbarTitleVisibility(float percentage) {
        if (percentage >= PERCENTAGE_TO_SHOW_TITLE_AT_TOOLBAR) {
            // The flag check makes the fade run once per crossing of 0.9, not on each offset
            // event.
            if (!mIsTheTitleVisible) {
                startAlphaAnimation(fixedUsername, ALPHA_ANIMATIONS_DURATION, View.VISIBLE);
                mIsTheTitleVisible = true;
            }
        } else {
            if (mIsTheTitleVisible) {
                startAlphaAnimation(fixedUsername, ALPHA_ANIMATIONS_DURATION, View.INVISIBLE);
                mIsTheTitleVisible = false;
            }
        }
    }

    private void handleAlphaOnTitle(float percentage) {
        if (percentage >= PERCENTAGE_TO_HIDE_TITLE_DETAILS) {
            // The same once-per-crossing rule applies at the 0.3 threshold for the title block.
            if (mIsTheTitleContainerVisible) {
                startAlphaAnimation(titleContainer, ALPHA_ANIMATIONS_DURATION, View.INVISIBLE);
                mIsTheTitleContainerVisible = false;
            }
        } else {
            if (!mIsTheTitleContainerVisible) {
                startAlphaAnimation(titleContainer, ALPHA_ANIMATIONS_DURATION, View.VISIBLE);
                mIsTheTitleContainerVisible = true;
            }
        }
    }

    /**
     * Fades from 0 to 1 for VISIBLE and from 1 to 0 otherwise; fillAfter keeps the final alpha,
     * and the view's visibility flag itself is never changed.
     */
    public static void startAlphaAnimation(View v, long duration, int visibility) {
        AlphaAnimation alphaAnimation = (visibility == View.VISIBLE)
                ? new AlphaAnimation(0f, 1f)
                : new AlphaAnimation(1f, 0f);

        alphaAnimation.setDuration(duration);
        alphaAnimation.setFillAfter(true);
        v.startAnimation(alphaAnimation);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }


}
