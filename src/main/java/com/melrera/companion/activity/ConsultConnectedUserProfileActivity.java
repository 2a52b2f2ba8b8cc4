/*
 * Shows the connected user's profile: a collapsing header with photo, name, profession, weekly
 * score, badge and observation count, above two tabs for profile information and the user's
 * observations. init() gets the singleton services, installs the toolbar, listens to app bar
 * offsets and builds the view pager, then loads the profile. When the network is available the
 * profile comes from the web service, otherwise only from the locally stored user. fillUserProfile
 * combines the stored User with the optional UserProfileDTO and refreshes the information tab. As
 * the app bar collapses, onOffsetChanged fades title elements and swaps between the large and
 * small profile pictures.
 */
package com.melrera.companion.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.AlphaAnimation;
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
import com.melrera.companion.components.CustomSnackbar;
import com.melrera.companion.components.CustomViewPager;
import com.melrera.companion.dto.BadgeDTO;
import com.melrera.companion.dto.UserProfileDTO;
import com.melrera.companion.entity.User;
import com.melrera.companion.exception.NetworkException;
import com.melrera.companion.fragment.ConnectedUserProfileInformationsFragment;
import com.melrera.companion.fragment.ConnectedUserProfileInformationsFragment_;
import com.melrera.companion.fragment.ReporterProfileObservationListFragment_;
import com.melrera.companion.service.BadgeService;
import com.melrera.companion.service.CropService;
import com.melrera.companion.service.UserService;
import com.melrera.companion.service.WebserviceService;
import com.melrera.companion.utils.DateUtils;
import com.melrera.companion.utils.DefaultImageUtils;
import com.melrera.companion.utils.NetworkUtils;
import com.melrera.companion.utils.ResourceUtils;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.google.android.material.tabs.TabLayout;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

public class ConsultConnectedUserProfileActivity extends AppCompatActivity implements AppBarLayout.OnOffsetChangedListener {

    private static final String TAG = "MyProfile";
    private static final int ALPHA_ANIMATIONS_DURATION = 200;
    public static final int INFOS_TAB_INDEX = 0;
    public static final int LIST_TAB_INDEX = 1;
    /**
     * When non-null at init, settings open right away; it is cleared first so the redirect happens
     * only once.
     */
    String redirectTarget;
    /**
     * Passed to the information fragment when it is built, and checked again on each
     * fillUserProfile to show the showcase.
     */
    Boolean isExpertModeActivation = false;
    private UserService userService;
    private CropService cropService;
    private BadgeService badgeService;
    private WebserviceService webserviceService;
    private User user;
    /**
     * Stays null until the web service call succeeds; while null, fillUserProfile hides the status
     * counter.
     */
    private UserProfileDTO userProfile;

    CoordinatorLayout rootView;
    LinearLayout fixedHeader;
    Toolbar fixedToolbar;
    CircleImageView fixedProfilePicture;
    TextView fixedUsername;
    TextView observationsCounterSinceActivation;
    TextView userScore;
    TextView badgeName;
    CircleImageView badgePicto;
    AppBarLayout appBarLayout;
    RelativeLayout userStatusLayout;
    LinearLayout titleContainer;
    TextView usernameCollapse;
    TextView professionCollapse;
    View pictureDependency;
    NestedScrollView nestedScrollView;
    CircleImageView profilePicture;
    TabLayout tabs;
    CollapsingToolbarLayout collapsingToolbarLayout;
    CustomViewPager profileViewpager;

    Context mContext;

    /**
     * -1 means no preference; only 0 or 1 select a page in setupTabLayout.
     */
    int tabToShow = -1;

    /**
     * These flags record the current state, so a fade starts only when a threshold is crossed and
     * not on every offset callback.
     */
    private boolean mIsTheTitleVisible = false;
    private boolean mIsTheTitleContainerVisible = true;

    /**
     * Collapse ratios: the toolbar name fades in once 90% collapsed, and the title details fade
     * out from 30% collapsed.
     */
    private static final float PERCENTAGE_TO_SHOW_TITLE_AT_TOOLBAR = 0.9f;
    private static final float PERCENTAGE_TO_HIDE_TITLE_DETAILS = 0.3f;

    /**
     * Only RESULT_OK redraws the profile; a cancelled edit leaves the display as it was.
     */
    void onEditProfileReturn(int resultCode) {
        if (resultCode == RESULT_OK) {
            fillUserProfile();
        }
    }

    /**
     * The view fields must already be bound when this runs, since it uses the toolbar, app bar,
     * pager and tabs directly.
     */
    void init() {
        mContext = this;

        userService = UserService.getInstance(mContext);
        webserviceService = WebserviceService.getInstance(mContext);
        cropService = CropService.getInstance(mContext);
        badgeService = BadgeService.getInstance(mContext);

        // The toolbar has to become the action bar before getSupportActionBar can return it.
        this.setSupportActionBar(fixedToolbar);

        appBarLayout.addOnOffsetChangedListener(this);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowTitleEnabled(false);
        }

        //Adapter
        setupViewpager();
        // Loading comes after setupViewpager because fillUserProfile reads the information
        // fragment from the pager's adapter.
        retrieveUserProfile();
        Bundle params = new Bundle();
        ApplicationContext.mFirebaseAnalytics.logEvent(EventAnalytics.USER_CONNECTED_PROFIL_DETAIL_SHOW, params);

        if (redirectTarget != null) {
            redirectTarget = null;
            // A null menu item is passed because this call does not come from a menu click.
            goToAccountSettingsActivity(null);
        }
    }

    ////////////////////////////
    ////////// PROFILE STATUS
    ///////////////////////////
    void retrieveUserProfile() {
        // Offline, only local user data is shown and userProfile keeps its current value, which is
        // null on a first load.
        if (NetworkUtils.isNetworkAvailable(mContext)) {
            try {
                webserviceService.retrieveUserProfile(ApplicationContext.USER_CONNECTED_ID, new WebserviceService.UserProfileCallback() {
                    @Override
                    public void onSuccess(UserProfileDTO userProfileDTO) {
                        Log.d("MyProfile", "success retrieving userProfile");
                        // Stored so fillUserProfile can fill the status block.
                        userProfile = userProfileDTO;
                        fillUserProfile();
                    }

                    @Override
                    public void onFail(int errorCode) {
                    }
                });
            } catch (NetworkException e) {
                // A NetworkException is only logged, and the display is not filled.
                e.printStackTrace();
            }
        } else {
            fillUserProfile();
        }
    }

    /**
     * Re-reads the user on every call. The stored user must exist and have a gender set, since the
     * photo code calls equals on it.
     */
    void fillUserProfile() {
        // Get connected user
        user = userService.getById(ApplicationContext.USER_CONNECTED_ID);
        // top
        fixedUsername.setText(user.getUsername());
        if (user.getPhoto() != null) {
            Picasso.get().load((user.getPhoto().contains("/") ? "file://" : ApplicationContext.BASE_URL + "/Upload/Profils" + "/") + user.getPhoto())
                    .placeholder(user.getGender().equals("M") ? R.drawable.man : R.drawable.woman)
                    .error(user.getGender().equals("M") ? R.drawable.man : R.drawable.woman)
                    .fit()
                    .centerInside()
                    .noFade()
                    .into(fixedProfilePicture);
        } else {
            Picasso.get().load(user.getGender().equals("M") ? R.drawable.man : R.drawable.woman)
                    .fit()
                    .centerInside()
                    .noFade()
                    .into(fixedProfilePicture);
        }
        // collapsing
        usernameCollapse.setText(user.getUsername());
        // The constant is the receiver of equals, so a null profession reaches the else branch and
        // hides the label.
        if (ApplicationContext.PROFESSION_CROP_ADVISOR.equals(user.getProfession())) {
            professionCollapse.setVisibility(View.VISIBLE);
            // The leading space and brackets make it read after the name, e.g. " (advisor text)".
            professionCollapse.setText(String.format(" (%1$s)", getString(R.string.profile_profession_advisor)));
        } else if (ApplicationContext.PROFESSION_GROWER.equals(user.getProfession())) {
            professionCollapse.setVisibility(View.VISIBLE);
            professionCollapse.setText(String.format(" (%1$s)", getString(R.string.profile_profession_farmer)));
        } else {
            professionCollapse.setVisibility(View.GONE);
        }

        // user status data
        if (userProfile != null) {
            userStatusLayout.setVisibility(View.VISIBLE);
            // A null score leaves the previous text in place.
            if (userProfile.getWeeklyProgramScore() != null) {
                userScore.setText(String.valueOf(userProfile.getWeeklyProgramScore()));
            }

            if (userProfile.getBadgeCode() != null) {
                BadgeDTO badge = badgeService.findByCode(userProfile.getBadgeCode());
                if (badge != null) {
                    if (badge.getTitleResource() != null) {
                        // The badge title is stored as a string resource name and resolved to an
                        // id; -1 means no match, and the label is left unchanged.
                        int resId = ResourceUtils.getResIdByName(badge.getTitleResource(), R.string.class);
                        if (resId != -1) {
                            badgeName.setText(resId);
                        }
                    }
                    // The icon name is mapped to a local path before loading it into the badge
                    // image.
                    String localResPath = DefaultImageUtils.getBadgePicturePath(mContext, badge.getIcon());
                    Picasso.get().load(localResPath)
                            .fit()
                            .noFade()
                            .into(badgePicto);
                }
            }

            observationsCounterSinceActivation.setVisibility(View.VISIBLE);
            // Counts above 1 pick the plural string; 0 and 1 use the singular. For 3, the plural
            // string receives 3 and the activation date formatted as day, month, year.
            String observationsSubtitle = String.format(getString(userProfile.getObservationsCount() > 1 ? R.string.consult_user_profile_observations_count_plural : R.string.consult_user_profile_observations_count_singular),
                    userProfile.getObservationsCount(), DateUtils.dateToStringDDMMYYYY_FR(userProfile.getActivationDate()));
            observationsCounterSinceActivation.setText(observationsSubtitle);
        } else {
            // INVISIBLE rather than GONE, so the line keeps its space in the header.
            observationsCounterSinceActivation.setVisibility(View.INVISIBLE);
        }

        // Same source rule as the toolbar picture, this time for the large picture in the expanded
        // header.
        if (user.getPhoto() != null) {
            Picasso.get().load((user.getPhoto().contains("/") ? "file://" : ApplicationContext.BASE_URL + "/Upload/Profils" + "/") + user.getPhoto())
                    .placeholder(user.getGender().equals("M") ? R.drawable.man : R.drawable.woman)
                    .error(!user.getGender().equals("M") ? R.drawable.woman : R.drawable.man)
                    .fit()
                    .centerInside()
                    .noFade()
                    .into(profilePicture);
        } else {
            Picasso.get().load(!user.getGender().equals("M") ? R.drawable.woman : R.drawable.man)
                    .fit()
                    .centerInside()
                    .noFade()
                    .into(profilePicture);
        }

        // instantiateItem returns the page at index 0 from the adapter. The cast depends on
        // setupViewpager adding the information fragment first.
        ConnectedUserProfileInformationsFragment connectedUserProfileInformationsFragment = (ConnectedUserProfileInformationsFragment) profileViewpager.getAdapter().instantiateItem(profileViewpager, INFOS_TAB_INDEX);
        connectedUserProfileInformationsFragment.refreshInformations();

        if (isExpertModeActivation) {
            connectedUserProfileInformationsFragment.displayExpertModeShowcase();

            ApplicationContext.FANCY_SHOW_CASE_PROFILE_ID = "dd70fdda-3b6b-11ea-b77f-2e728ce88125";

        }
        // Premium network members get this showcase call on every fill, independent of expert mode
        // activation.
        if (userService.isMemberOfPremiumNetwork()) {
            connectedUserProfileInformationsFragment.displayExpertModeShowCaseFirstTimeInProfile();
        }
    }

    ////////////////////////////
    ////////// VIEWPAGER MANAGMENT
    ///////////////////////////
    private void setupViewpager() {
        // The order of addFragmentWithTitle fixes the tab indices: information is 0 and the list
        // is 1, matching INFOS_TAB_INDEX and LIST_TAB_INDEX.
        ViewPagerAdapter viewPagerAdapter = new ViewPagerAdapter(getSupportFragmentManager());
        viewPagerAdapter.addFragmentWithTitle(
                ConnectedUserProfileInformationsFragment_.builder()
                        .isExpertModeActivation(isExpertModeActivation)
                        .build(),
                getResources().getString(R.string.consult_user_profile_informations_tab));

        viewPagerAdapter.addFragmentWithTitle(new ReporterProfileObservationListFragment_(),
                getResources().getString(R.string.consult_user_profile_list_tab));

        profileViewpager.setAdapter(viewPagerAdapter);
        setupTabLayout();
    }

    private void setupTabLayout() {
        // Tabs are created from the adapter's page titles and stay linked to the pager.
        tabs.setupWithViewPager(profileViewpager);
        tabs.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Besides switching the page, each selection of tab 0 or 1 logs its own analytics
                // event.
                profileViewpager.setCurrentItem(tab.getPosition());
                if (tab.getPosition() == INFOS_TAB_INDEX) {
                    Bundle params = new Bundle();
                    ApplicationContext.mFirebaseAnalytics.logEvent(EventAnalytics.USER_CONNECTED_PROFIL_DETAIL_SHOW, params);
                }
                if (tab.getPosition() == LIST_TAB_INDEX) {
                    Bundle params = new Bundle();
                    ApplicationContext.mFirebaseAnalytics.logEvent(EventAnalytics.USER_CONNECTED_PROFIL_OBSERVATIONS_SHOW, params);
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
                profileViewpager.setCurrentItem(tab.getPosition());
            }

        });
        // Any other value, including the default -1, leaves the pager on its first page.
        if (tabToShow == INFOS_TAB_INDEX || tabToShow == LIST_TAB_INDEX)
            profileViewpager.setCurrentItem(tabToShow);
    }


    ////////////////////////////
    ////////// HEADER SETUP
    ///////////////////////////

    // OPEN SETTING ACTIVITY

    void goToAccountSettingsActivity(MenuItem item) {
        // Settings open only while a user is connected; otherwise the call does nothing.
        if (ApplicationContext.USER_CONNECTED_ID != null) {
            startActivity(new Intent(mContext, ConnectedUserProfileSettingsActivity_.class));
        }
    }

    public void goToReporterStatus() {

        Bundle params = new Bundle();
        startActivity(new Intent(mContext, ReporterStatusActivity_.class));
    }

    /***
     * appbar scrolling
     */

    @Override
    public void onOffsetChanged(AppBarLayout appBarLayout, int offset) {
        // The ratio runs from 0 when fully expanded to 1 when fully collapsed. With a range of 400
        // and an offset of -120 it is 0.3, which fades out the title details but keeps the toolbar
        // name hidden.
        int maxScroll = appBarLayout.getTotalScrollRange();
        float percentage = (float) Math.abs(offset) / (float) maxScroll;

        handleAlphaOnTitle(percentage);
        handleToolbarTitleVisibility(percentage);

        // Exactly 1 only at full collapse; only then does the small toolbar picture replace the
        // large one.
        if (percentage == 1f) {

            fixedProfilePicture.setVisibility(View.VISIBLE);
            profilePicture.setVisibility(View.INVISIBLE);

        } else {

            fixedProfilePicture.setVisibility(View.INVISIBLE);
            profilePicture.setVisibility(View.VISIBLE);

        }
    }

    private void handleToolbarTitleVisibility(float percentage) {
        // At or above 0.9 the toolbar name fades in once; dropping below fades it out once.
        if (percentage >= PERCENTAGE_TO_SHOW_TITLE_AT_TOOLBAR) {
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
        // At or above 0.3 the title container fades out once; below 0.3 it fades back in.
        if (percentage >= PERCENTAGE_TO_HIDE_TITLE_DETAILS) {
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

    public static void startAlphaAnimation(View v, long duration, int visibility) {
        // The visibility argument only picks the fade direction; the view's visibility flag itself
        // is never changed.
        AlphaAnimation alphaAnimation = (visibility == View.VISIBLE)
                ? new AlphaAnimation(0f, 1f)
                : new AlphaAnimation(1f, 0f);

        alphaAnimation.setDuration(duration);
        // Keeps the final alpha after the animation ends, so a faded-out view stays invisible.
        alphaAnimation.setFillAfter(true);
        v.startAnimation(alphaAnimation);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    public void goToProfileEdition() {
        // Online, the edit screen opens for a result with request code 6 and slides up. Offline, a
        // snackbar on the root layout explains that the update needs a network connection.
        if (NetworkUtils.isNetworkAvailable(mContext)) {
            Intent intent = new Intent(mContext, EditUserProfileActivity_.class);
            startActivityForResult(intent, 6);
            overridePendingTransition(R.anim.slide_in_up, android.R.anim.fade_out);
        } else {
            CustomSnackbar.make((CoordinatorLayout) findViewById(R.id.profile_layout_root), getString(R.string.update_user_no_network_error))
                    .show();
        }

    }

}
