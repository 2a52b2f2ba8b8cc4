package com.melrera.companion.activity;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.PorterDuff;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.app.ActivityCompat;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;

import com.melrera.companion.ApplicationContext;
import com.melrera.companion.EventAnalytics;
import com.melrera.companion.FarmerPreferences_;
import com.melrera.companion.R;
import com.melrera.companion.adapter.ListModuleAdapter;
import com.melrera.companion.components.CustomAppRatingDialog;
import com.melrera.companion.components.CustomAppRatingDialog_;
import com.melrera.companion.components.CustomInAppMessageDialog;
import com.melrera.companion.components.CustomInAppMessageDialog_;
import com.melrera.companion.components.CustomInviteFriendsDialog;
import com.melrera.companion.components.CustomInviteFriendsDialog_;
import com.melrera.companion.components.CustomSignUpDialog_;
import com.melrera.companion.components.CustomSnackbar;
import com.melrera.companion.dto.ActivityDTO;
import com.melrera.companion.dto.BadgeDTO;
import com.melrera.companion.dto.InAppMessageDTO;
import com.melrera.companion.dto.ObservationClusterDTO;
import com.melrera.companion.dto.UserProfileDTO;
import com.melrera.companion.entity.Country;
import com.melrera.companion.entity.User;
import com.melrera.companion.entity.UserParcel;
import com.melrera.companion.exception.NetworkException;
import com.melrera.companion.fragment.BASFProductsFragment_;
import com.melrera.companion.fragment.ContactBasfHomeFragment_;
import com.melrera.companion.fragment.FavoriteCropsFragment;
import com.melrera.companion.fragment.FavoriteCropsFragment_;
import com.melrera.companion.fragment.MyOffersHomeFragment_;
import com.melrera.companion.fragment.ObservationHomeFragment;
import com.melrera.companion.fragment.ObservationHomeFragment_;
import com.melrera.companion.fragment.ProductVerifierMandatoryPermissionsFragment_;
import com.melrera.companion.fragment.RegionalAdviceFragment_;
import com.melrera.companion.fragment.UserFavoriteParcelsFragment_;
import com.melrera.companion.service.BadgeService;
import com.melrera.companion.service.CountryService;
import com.melrera.companion.service.ModuleService;
import com.melrera.companion.service.UserParcelService;
import com.melrera.companion.service.UserService;
import com.melrera.companion.service.WebserviceService;
import com.melrera.companion.utils.DateUtils;
import com.melrera.companion.utils.NetworkUtils;
import com.melrera.companion.vo.CountryChoiceMapper;
import com.google.android.material.snackbar.Snackbar;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

import me.toptas.fancyshowcase.FancyShowCaseView;
import me.toptas.fancyshowcase.listener.OnViewInflateListener;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.OnActivityResult;
import org.androidannotations.annotations.OptionsItem;
import org.androidannotations.annotations.OptionsMenu;
import org.androidannotations.annotations.OptionsMenuItem;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.sharedpreferences.Pref;

@EActivity(R.layout.activity_home)
@OptionsMenu(R.menu.menu_notification)
public class HomeActivity extends AppCompatActivity {

    private final static String FAVORITE_LOCATIONS_TAG = "favoriteLocations";
    private final static String VERIFIER_MANDATORY_TAG = "productVerifierMandatory";
    private final static String CONTACT_TAG = "contact";
    private final static String PESTS_INFO_TAG = "pestsInfos";
    private final static String MY_OFFERS_TAG = "myOffers";
    private final static String BASF_PRODUCT_TAG = "basfProduct";
    private final static String VERIFIER_TAG = "productVerifier";
    private final static String REGIONAL_ADVICE_TAG = "regionalAdvice";
    private final static String OBSERVATION_TAG = "observation";
    private final static String ACTIVITIES_TAG = "activities";
    private final static String WEEKLY_COURSE_TAG = "weeklyCourse";

    private final static int REQUEST_ADD_FAVORITE = 1;
    private static com.melrera.companion.entity.Module CURRENT_MODULE = null;
    private static String CURRENT_TAG = null;

    @OptionsMenuItem
    static MenuItem menuNotification;
    @ViewById
    FrameLayout contentView;
    @ViewById
    ListView modulesList;
    @Pref
    FarmerPreferences_ farmerPreferences;
    @ViewById
    TextView cgu, privacy, versionNumber;
    @ViewById
    LinearLayout unregisteredUserPrefs;
    @ViewById
    DrawerLayout drawerLayout;
    @ViewById
    CircleImageView profilePicture;
    @ViewById
    TextView username, userScore, badgeName;
    @ViewById
    RelativeLayout userStatusLayout;
    @ViewById
    Button signup_btn, signinBtn;
    ModuleService moduleService;
    UserService userService;
    WebserviceService webserviceService;
    BadgeService badgeService;
    CountryService countryService;

    @ViewById
    Toolbar toolbar;
    @ViewById
    CircleImageView badgePicto;
    @ViewById
    Button myfarm_btn, mycrops_btn;

    @Extra
    String redirectTarget;
    @Extra
    String redirectTargetId;
    @Extra
    Boolean hasJustLogged;
    @Extra
    Boolean refreshFromDiscoverMode;
    @Extra
    String weeklyProgramCropCodeRelay;
    @Extra
    String weeklyProgramPestCodeRelay;
    Boolean weeklyProgramCreationOnPoint = false;

    ActionBarDrawerToggle mDrawerToggle;
    Context mContext;
    private Toast exitToast;
    private Thread pollingThread;
    private static List<com.melrera.companion.entity.Module> modules;
    CustomInviteFriendsDialog inviteFriendsDialog;
    CustomAppRatingDialog appRatingDialog;

    /**
     * backgroundThread: handle async queries
     */
    public void backgroundThread() {
        Thread t = new Thread() {
            @Override
            public void run() {
                try {
                    //one call every 5 minutes
                    while (true) {
                        sleep(1000 * 60 * 5);
                        if (ApplicationContext.USER_CONNECTED_ID != null) {
                            countActivitiesNotRead();
                        }
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        };

        pollingThread = t;
        t.start();
    }

    /**
     * init: Front end initialization
     */
    @AfterViews
    void init() {
        mContext = this;
        countryService = CountryService.getInstance(mContext);
        moduleService = ModuleService.getInstance(mContext);
        userService = UserService.getInstance(mContext);
        webserviceService = WebserviceService.getInstance(mContext);
        badgeService = BadgeService.getInstance(mContext);

        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayShowTitleEnabled(true);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        CURRENT_TAG = null;
        Country country = countryService.findByCode(ApplicationContext.COUNTRY_CODE);
        constructModules(country);
        setupDrawer();
        int indexPosition = getCurrentModuleIndex(country);
        setModuleFragment(modules.get(indexPosition));

        if (ApplicationContext.USER_CONNECTED_ID != null) {
            User user = userService.getById(ApplicationContext.USER_CONNECTED_ID);
            String pendingReport = farmerPreferences.pendingReport().getOr("");
            if ((user.getLastAuthDate() != null) && (pendingReport.isEmpty())) {
                long lastSync = (farmerPreferences.lastSyncSynthesis().exists() && farmerPreferences.lastSyncSynthesis().get() != null) ? farmerPreferences.lastSyncSynthesis().get() : user.getLastAuthDate().getTime();
                long daysSinceLastConnexion = (new Date().getTime() - lastSync) / (1000 * 60 * 60 * 24);
                if (daysSinceLastConnexion >= 14 || (hasJustLogged != null && hasJustLogged)) {
                    CustomSnackbar snackbar = CustomSnackbar.make((CoordinatorLayout) findViewById(R.id.home_coordinator_layout),
                            getResources().getDrawable(R.drawable.tournesol_welcome),
                            String.format(getString(R.string.welcome_back_title), user.getFirstname()),
                            getString(R.string.welcome_back_text));
                    snackbar.setDuration(Snackbar.LENGTH_INDEFINITE);
                    snackbar.handleDismissAction();
                    snackbar.show();
                    snackbar.setDelayedDismiss(8000);
                }
            }
            //If there is a pending report, we display a Snackbar to let the user resume it or give it up.
            if (!pendingReport.isEmpty()) {
                final CustomSnackbar customSnackbar = CustomSnackbar.makeAction((CoordinatorLayout) findViewById(R.id.home_coordinator_layout));
                customSnackbar.setPositiveAction(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Gson gsonTranslator = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss").create();
                        ObservationClusterDTO pendingReportDecoded = gsonTranslator.fromJson(pendingReport, new TypeToken<ObservationClusterDTO>() {
                        }.getType());
                        if (pendingReportDecoded != null) {
                            customSnackbar.dismiss();
                            Intent intent = new Intent(mContext, OfficialReportConfigurationActivity_.class);
                            intent.putExtra("pendingReport", pendingReportDecoded);
                            if (pendingReportDecoded.getParcelId() != null) {
                                UserParcelService userParcelService;
                                userParcelService = UserParcelService.getInstance(mContext);
                                UserParcel parcel = userParcelService.findById(pendingReportDecoded.getParcelId().intValue());
                                if (parcel != null) {
                                    Bundle params = new Bundle();
                                    if (userService.isUserPremium()) {
                                        params.putString("is_expert", "true");
                                    }
                                    ApplicationContext.mFirebaseAnalytics.logEvent(EventAnalytics.OBS_CLUSTER_RESUME, params);
                                    intent.putExtra("parcel", parcel);
                                }
                            }

                            startActivityForResult(intent, 8);

                            customSnackbar.dismiss();
                        }
                    }
                });
                customSnackbar.setNegativeAction(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Bundle params = new Bundle();
                        if (userService.isUserPremium()) {
                            params.putString("is_expert", "true");
                        }
                        ApplicationContext.mFirebaseAnalytics.logEvent(EventAnalytics.OBS_CLUSTER_GIVE_UP, params);
                        farmerPreferences.edit().pendingReport().remove().apply();
                        customSnackbar.dismiss();
                    }
                });
                customSnackbar.show();
            }

            countActivitiesNotRead();
        }

        checkInAppMessage();

        backgroundThread();

        getNetworkSpeed();
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        mDrawerToggle.syncState();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        Country country = countryService.findByCode(ApplicationContext.COUNTRY_CODE);
        boolean result = false;
        if (super.onCreateOptionsMenu(menu)) {
            if (menu.getItem(0).getItemId() == menuNotification.getItemId()) {
                menuNotification.setActionView(R.layout.custom_action_notification);

                if (ApplicationContext.USER_CONNECTED_ID == null || !country.getActivityViewEnabled()) {
                    menuNotification.setVisible(false);
                } else {
                    menuNotification.getActionView().setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (country.getActivityViewEnabled()) {
                                setModuleFragment(modules.get(0));

                                Bundle bdl = new Bundle();
                                ApplicationContext.mFirebaseAnalytics.logEvent(EventAnalytics.PICTO_NEWSFEED_CLICK, bdl);
                            }
                        }
                    });
                    menuNotification.setVisible(true);

                    if (getSupportActionBar() != null) {
                        updateBadgeNotifMenu();
                    }
                }
                result = true;
            }
        }
        return result;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        mDrawerToggle.onConfigurationChanged(newConfig);
    }

    /**
     * getNetworkSpeed: get internet network speed
     */
    @UiThread
    public void getNetworkSpeed() {
        if (NetworkUtils.isConnectedFast(mContext)) {
            NetworkUtils.getNetworkSpeed();
        }
    }

    private int getCurrentModuleIndex(Country country) {
        int indexPosition = 0;

        if (CURRENT_MODULE != null && redirectTarget == null) {
            for (int i = 0; i < modules.size(); i++) {
                if (modules.get(i).getCode().equals(CURRENT_MODULE.getCode())) {
                    return i;
                }
            }
        }

        if (country != null && (country.getActivityViewEnabled() != null) && country.getActivityViewEnabled() &&
                (ApplicationContext.USER_CONNECTED_ID != null)) {
            indexPosition = 1;
            if ((redirectTarget != null) && (redirectTarget.equals(ApplicationContext.REDIRECT_TARGET_NEWS_FEED)))
                indexPosition = 0;
        } else if ((country != null) && (ApplicationContext.COUNTRY_FRANCE.getCountryCodeBackend().equals(country.getCode())) && (ApplicationContext.USER_CONNECTED_ID != null)) {
            indexPosition = 1;
        }

        return indexPosition;
    }

    /**
     * onResume: handle different actions on home page to go to
     */
    @Override
    protected void onResume() {
        super.onResume();

        Country country = countryService.findByCode(ApplicationContext.COUNTRY_CODE);
        constructModules(country);
        if ((ApplicationContext.USER_CONNECTED_ID != null) && (redirectTarget != null) && (redirectTarget.equals(ApplicationContext.REDIRECT_TARGET_USER_SETTINGS))) {
            goToUserProfile();
        } else {
            int indexPosition = getCurrentModuleIndex(country);
            setModuleFragment(modules.get(indexPosition));

            setupDrawer();
            if ((ApplicationContext.USER_CONNECTED_ID != null) && (redirectTarget != null) && (redirectTarget.equals(ApplicationContext.REDIRECT_TARGET_INVITE_FARMERS))) {
                showInviteFriendsPopup();
            }

            invalidateOptionsMenu();

            if (NetworkUtils.isNetworkAvailable(mContext) && ApplicationContext.USER_CONNECTED_ID != null) {
                updateUserStatus();
            }

            if (farmerPreferences.userHasRequestPassword().exists() && farmerPreferences.userHasRequestPassword().get() && ApplicationContext.USER_CONNECTED_ID != null) {
                //Go to change user password if needed
                startActivity(new Intent(this, ChangePasswordActivity_.class));
                overridePendingTransition(R.anim.slide_in_up, android.R.anim.fade_out);
            } else if (((refreshFromDiscoverMode != null) && refreshFromDiscoverMode && (CURRENT_TAG != null) && (CURRENT_TAG.equals(OBSERVATION_TAG))) || (ApplicationContext.OBSERVATION_MODULE_NEEDS_REFRESH)) {
                ApplicationContext.OBSERVATION_MODULE_NEEDS_REFRESH = false;
                ObservationHomeFragment.refreshAll();
            }
        }
    }

    @Override
    protected void onResumeFragments() {
        super.onResumeFragments();
    }

    @Override
    protected void onStop() {
        super.onStop();
        webserviceService.cancelAllRequestWithTag(WebserviceService.OBS_REQUEST_TAG);
    }

    @Override
    protected void onDestroy() {
        if (pollingThread != null) {
            pollingThread.interrupt();
        }
        super.onDestroy();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        //to catch external data
        setIntent(intent);
    }

    @OptionsItem
    boolean toggleDrawer() {
        if (!isDrawerSetupCorrect()) {
            setupDrawer();
        }

        if (drawerLayout.isDrawerOpen(Gravity.START)) {
            drawerLayout.closeDrawer(Gravity.START);
        } else {
            drawerLayout.openDrawer(Gravity.START);
            if (ApplicationContext.USER_CONNECTED_ID != null) {
                if ("-1".equals(modules.get(0).getCode())) {
                    countActivitiesNotRead();
                }
            }
        }

        return true;
    }

    /**
     * updateUserStatus
     */
    @UiThread
    public void updateUserStatus() {
        if (NetworkUtils.isNetworkAvailable(mContext)) {
            try {
                webserviceService.retrieveUserProfile(ApplicationContext.USER_CONNECTED_ID, new WebserviceService.UserProfileCallback() {
                    @Override
                    public void onSuccess(UserProfileDTO userProfile) {
                        if (userProfile.getWeeklyProgramScore() != null) {
                            farmerPreferences.edit().userScore().put(userProfile.getWeeklyProgramScore()).apply();
                        }
                        if (userProfile.getBadgeCode() != null) {
                            farmerPreferences.edit().badgeCode().put(userProfile.getBadgeCode()).apply();
                        }
                        if (userProfile.getBonusScore() != null) {
                            farmerPreferences.edit().bonusScore().put(userProfile.getBonusScore()).apply();
                        }

                        fillDrawerHeader();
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

    /**
     * countActivitiesNotRead: allows to count the number of activities not read among all the user activities
     */
    @UiThread
    public void countActivitiesNotRead() {
        if (NetworkUtils.isNetworkAvailable(mContext)) {
            try {
                webserviceService.countActivitiesNotRead(ApplicationContext.USER_CONNECTED_ID, new WebserviceService.CustomCallback<Long>() {
                    @Override
                    public void onSuccess(Long countActivitiesNotRead) {
                        updateCountActivitiesNotRead(countActivitiesNotRead);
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

    /**
     * updateCountActivitiesNotRead
     *
     * @param countActivitiesNotRead
     */
    @UiThread
    void updateCountActivitiesNotRead(Long countActivitiesNotRead) {
        ApplicationContext.COUNT_ACTIVITIES_NOT_READ = countActivitiesNotRead;
        ((ListModuleAdapter) modulesList.getAdapter()).notifyDataSetChanged();

        updateBadgeNotifMenu();
    }

    public static void updateBadgeNotifMenu() {
        if (menuNotification != null) {
            TextView badge = menuNotification.getActionView().findViewById(R.id.badge);
            if (ApplicationContext.COUNT_ACTIVITIES_NOT_READ == 0) {
                if (badge != null) {
                    badge.setVisibility(View.GONE);
                }
            } else {
                if (badge != null) {
                    badge.setVisibility(View.VISIBLE);
                    badge.setText(String.valueOf(ApplicationContext.COUNT_ACTIVITIES_NOT_READ));
                }
            }
        }
    }

    @UiThread
    void goToUserProfile() {
        if (ApplicationContext.USER_CONNECTED_ID != null) {
            //For Firebase Analytics
            Bundle params = new Bundle();
            ApplicationContext.mFirebaseAnalytics.logEvent(EventAnalytics.MY_PROFILE_FROM_MENU, params);
            Intent intent = new Intent(mContext, ConsultConnectedUserProfileActivity_.class);
            if ((redirectTarget != null) && redirectTarget.equals(ApplicationContext.REDIRECT_TARGET_USER_SETTINGS)) {
                //pass the redirect 'tag' to the user profile screen (to know that user wants to see his preferences right away)
                intent.putExtra("redirectTarget", redirectTarget);
                redirectTarget = null;
            }
            startActivity(intent);
        }
    }

    @Click({R.id.username, R.id.signup_btn})
    void goToSignUpFromDrawer() {
        Bundle params = new Bundle();
        ApplicationContext.mFirebaseAnalytics.logEvent(EventAnalytics.SIGN_UP_FROM_MENU, params);
        goToSignUp();
    }

    @Click(R.id.mycrops_btn)
    void goToFavoritesCrops() {
        Bundle params = new Bundle();
        ApplicationContext.mFirebaseAnalytics.logEvent(EventAnalytics.GO_TO_FAV_CROPS_FROM_MENU, params);
        startActivityForResult(new Intent(mContext, FavoriteCropsActivity_.class), 4);
    }

    @Click(R.id.myfarm_btn)
    void goToFavoriteLocation() {
        Bundle params = new Bundle();
        ApplicationContext.mFirebaseAnalytics.logEvent(EventAnalytics.GO_TO_FAV_LOCATION_FROM_MENU, params);
        startActivityForResult(new Intent(mContext, FavoriteLocationActivity_.class), 3);
    }

    @Click({R.id.cgu, R.id.privacy})
    void redirectToBrowser(View textViewClicked) {
        for (CountryChoiceMapper country : ApplicationContext.COUNTRIES_AVAILABLE) {
            if (country.getCountryCodeBackend().equals(ApplicationContext.COUNTRY_CODE)) {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(textViewClicked.getId() == cgu.getId() ? country.getCguLink() : country.getPrivacyLink()));
                startActivity(intent);
            }
        }
    }

    @Click(R.id.signinBtn)
    void onSignUpBtnClicked() {
        Bundle params = new Bundle();
        ApplicationContext.mFirebaseAnalytics.logEvent(EventAnalytics.GO_TO_LOGIN_FROM_MENU, params);
        goToLoginOrSignUp();
    }

    /**
     * Main access method of the application to navigate between each modules
     */
    @UiThread
    public void setModuleFragmentByCode(String code) {

        if (code == null) {
            return;
        }
        com.melrera.companion.entity.Module module = null;
        for (com.melrera.companion.entity.Module iteratorModule : modules) {
            if (code.equals(iteratorModule.getCode())) {
                module = iteratorModule;
                break;
            }
        }

        if (module != null) {
            setModuleFragment(module);
        }
    }

    @UiThread
    public void setModuleFragment(final com.melrera.companion.entity.Module module) {
        Fragment mainFragment = new Fragment();
        String newTag = "";

        switch (module.getCode()) {
            case "-1":
                newTag = ACTIVITIES_TAG;
                if (redirectTarget != null) {
                    redirectTarget = null;
                }
                startActivityForResult(new Intent(mContext, ActivitiesActivity_.class), 100);
                break;
            case "11":
                if (CURRENT_MODULE.getCode().equals("1")) {
                    ObservationHomeFragment observationHomeFragment = (ObservationHomeFragment) this.getSupportFragmentManager().findFragmentByTag(OBSERVATION_TAG);
                    if (observationHomeFragment != null) {
                        observationHomeFragment.goToWeeklyCourse();
                        newTag = OBSERVATION_TAG;
                    }
                } else {
                    startActivityForResult(new Intent(mContext, WeeklyProgramActivity_.class), 7);
                    //Set back the current module to the real position...
                    for (com.melrera.companion.entity.Module iteratorModule : modules) {
                        if ("1".equals(iteratorModule.getCode())) {
                            CURRENT_MODULE = iteratorModule;
                            break;
                        }
                    }
                    newTag = WEEKLY_COURSE_TAG;
                }
                break;
            case "12":
                UserFavoriteParcelsFragment_.FragmentBuilder_ userFavoriteParcelsBuilder = UserFavoriteParcelsFragment_.builder();
                userFavoriteParcelsBuilder.isEditMode(true);
                mainFragment = userFavoriteParcelsBuilder.build();
                if (getSupportActionBar() != null) {
                    getSupportActionBar().setTitle(getString(R.string.edit_fav_parcels));
                }
                newTag = FAVORITE_LOCATIONS_TAG;
                break;
            case "1":
                ObservationHomeFragment_.FragmentBuilder_ observationHomeFragmentBuilder = ObservationHomeFragment_.builder();
                if ((redirectTarget != null) && (!redirectTarget.equals(ApplicationContext.REDIRECT_TARGET_NEWS_FEED)) && (!redirectTarget.equals(ApplicationContext.REDIRECT_TARGET_USER_SETTINGS)) && (!redirectTarget.equals(ApplicationContext.REDIRECT_TARGET_INVITE_FARMERS))) {
                    observationHomeFragmentBuilder.redirectTarget(redirectTarget);
                    if (redirectTargetId != null) {
                        observationHomeFragmentBuilder.redirectTargetId(redirectTargetId);
                    }
                    redirectTarget = null;
                    redirectTargetId = null;
                }
                if (weeklyProgramCreationOnPoint) {
                    observationHomeFragmentBuilder.isOnPointCreationArg(true);
                    observationHomeFragmentBuilder.weeklyProgramCropCodeArg(weeklyProgramCropCodeRelay);
                    observationHomeFragmentBuilder.weeklyProgramPestCodeArg(weeklyProgramPestCodeRelay);
                    weeklyProgramCreationOnPoint = false;
                    weeklyProgramCropCodeRelay = null;
                    weeklyProgramPestCodeRelay = null;
                }
                mainFragment = observationHomeFragmentBuilder.build();
                if (getSupportActionBar() != null) {
                    getSupportActionBar().setTitle(getString(R.string.module_observation_name));
                }
                newTag = OBSERVATION_TAG;
                break;
            case "2":
                mainFragment = new RegionalAdviceFragment_();
                if (getSupportActionBar() != null) {
                    getSupportActionBar().setTitle(getString(R.string.module_regional_advice_name));
                }
                newTag = REGIONAL_ADVICE_TAG;
                break;
            case "3":
                LocationManager locationManager = (LocationManager) mContext.getSystemService( Context.LOCATION_SERVICE );
                if ( NetworkUtils.isNetworkAvailable(mContext) && ActivityCompat.checkSelfPermission(mContext, android.Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED && locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                    mainFragment = new MyOffersHomeFragment_();
                    newTag = MY_OFFERS_TAG;
                } else {
                    mainFragment = new ProductVerifierMandatoryPermissionsFragment_();
                    newTag = VERIFIER_MANDATORY_TAG;
                }

                if (getSupportActionBar() != null) {
                    getSupportActionBar().setTitle(getString(R.string.module_my_offers_name));
                }
                break;

            case "6":
                mainFragment = new BASFProductsFragment_();
                if (getSupportActionBar() != null) {
                    getSupportActionBar().setTitle(getString(R.string.module_product_name));
                }
                newTag = BASF_PRODUCT_TAG;
                break;
            case "5":
                mainFragment = new ContactBasfHomeFragment_();
                if (getSupportActionBar() != null) {
                    getSupportActionBar().setTitle(getString(R.string.module_contact_name));
                }
                newTag = CONTACT_TAG;
                break;
            case "7":
                FavoriteCropsFragment_.FragmentBuilder_ mFragmentBuilder = FavoriteCropsFragment_.builder();
                mFragmentBuilder.mode(FavoriteCropsFragment.MODE_MODULE);
                mainFragment = mFragmentBuilder.build();
                if (getSupportActionBar() != null) {
                    getSupportActionBar().setTitle(getString(R.string.module_pests_info));
                }
                Bundle bdl = new Bundle();
                ApplicationContext.mFirebaseAnalytics.logEvent(EventAnalytics.PESTS_INFO_MODULE_CLICKED, bdl);

                newTag = PESTS_INFO_TAG;
                break;
            default:
                break;
        }

        if ((CURRENT_TAG == null) || (!CURRENT_TAG.equals(newTag)) || ((hasJustLogged != null) && hasJustLogged)) {
            CURRENT_TAG = newTag;
            if ((!(ACTIVITIES_TAG.equals(CURRENT_TAG) || (WEEKLY_COURSE_TAG.equals(CURRENT_TAG))) || ((redirectTarget != null))) && (!module.getCode().equals("-1") && !module.getCode().equals("11"))) {
                CURRENT_MODULE = module;
            }

            if (!(ACTIVITIES_TAG.equals(CURRENT_TAG) || (WEEKLY_COURSE_TAG.equals(CURRENT_TAG))) || (redirectTarget != null)) {
                getSupportFragmentManager().beginTransaction()
                    .replace(R.id.content, mainFragment, newTag).commit();
            }

            for (com.melrera.companion.entity.Module iteratorModule : modules) {
                if (iteratorModule.getCode().equals(module.getCode())) {
                    iteratorModule.setActive(true);
                } else {
                    iteratorModule.setActive(false);
                }
            }

            ((ListModuleAdapter) modulesList.getAdapter()).notifyDataSetChanged();
        }

        if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
            drawerLayout.closeDrawer(GravityCompat.START);
        }
    }

    /**
     * setupDrawer
     */
    private void setupDrawer() {

        if (mDrawerToggle != null) {
            drawerLayout.removeDrawerListener(mDrawerToggle);
        }
        mDrawerToggle = new ActionBarDrawerToggle(this, drawerLayout, 0, 0) {

            @Override
            public void onDrawerStateChanged(int newState) {
                // Hide the keyboard whenever the drawer state changes
                if (getCurrentFocus() != null) {
                    InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                    inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
                }
            }

            @Override
            public void onDrawerSlide(View drawerView, float slideOffset) {
                // Empty because not used
            }

            @Override
            public void onDrawerOpened(View drawerView) {
                // Empty because not used
            }

            @Override
            public void onDrawerClosed(View drawerView) {
                // Empty because not used
            }
        };

        drawerLayout.addDrawerListener(mDrawerToggle);
        Country country = countryService.findByCode(ApplicationContext.COUNTRY_CODE);
        if (ApplicationContext.USER_CONNECTED_ID != null) {
            if ((country.getActivityViewEnabled() && !"-1".equals(modules.get(0).getCode())) || (!country.getActivityViewEnabled() && "-1".equals(modules.get(0).getCode()))) {
                constructModules(country);
            }
            fillDrawerHeader();
        } else {
            if ("-1".equals(modules.get(0).getCode())) {
                constructModules(country);
            }
            profilePicture.setVisibility(View.VISIBLE);
            username.setVisibility(View.GONE);
            signup_btn.setVisibility(View.VISIBLE);
            unregisteredUserPrefs.setVisibility(View.VISIBLE);
            userStatusLayout.setVisibility(View.GONE);

            signinBtn.getBackground().setColorFilter(getResources().getColor(R.color.colorAccent), PorterDuff.Mode.SRC);
            signinBtn.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_log_in_white_24dp, 0, 0, 0);
            signinBtn.setText(R.string.login);
        }
        if ((country != null) && !country.getRegistrationEnabled()) {
            profilePicture.setVisibility(View.GONE);
            signup_btn.setVisibility(View.GONE);
            signinBtn.setVisibility(View.GONE);
        }

        ListModuleAdapter adapter = new ListModuleAdapter(mContext, modules);
        modulesList.setAdapter(adapter);
        modulesList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                com.melrera.companion.entity.Module module = modules.get(position);
                setModuleFragment(module);
            }
        });
        String versionS = "";
        try {
            PackageInfo pInfo = mContext.getPackageManager().getPackageInfo(getPackageName(), 0);
            int version = pInfo.versionCode;
            versionS = "v" + version;
            versionS += "\nref date: " + DateUtils.dateToStringDDMMYYYY_FR(countryService.findByCode(ApplicationContext.COUNTRY_CODE).getLastUpdate());
            versionNumber.setText(versionS);
        } catch (PackageManager.NameNotFoundException e) {
        }
    }

    /**
     * fillDrawerHeader
     */
    @UiThread
    public void fillDrawerHeader() {
        profilePicture.setVisibility(View.VISIBLE);
        User user = userService.getById(ApplicationContext.USER_CONNECTED_ID);
        if (user.getPhoto() != null) {
            String photoUrl = user.getPhoto().contains("/") ? "file://" : ApplicationContext.BASE_URL + "/Upload/Profils" + "/";
            Picasso.get().load(photoUrl + user.getPhoto())
                    .error(user.getGender().equals("M") ? R.drawable.man : R.drawable.woman)
                    .placeholder(user.getGender().equals("M") ? R.drawable.man : R.drawable.woman)
                    .noFade()
                    .into(profilePicture);
        } else {
            Picasso.get().load(user.getGender().equals("M") ? R.drawable.man : R.drawable.woman)
                    .fit()
                    .noFade()
                    .into(profilePicture);
        }
        username.setVisibility(View.VISIBLE);
        signup_btn.setVisibility(View.GONE);

        username.setText(user.getUsername());

        if (ApplicationContext.USER_CONNECTED_ID != null) {
            signinBtn.setVisibility(View.GONE);
        } else {
            signinBtn.setVisibility(View.VISIBLE);
        }

        unregisteredUserPrefs.setVisibility(View.GONE);
        userStatusLayout.setVisibility(View.VISIBLE);

        if (farmerPreferences.userScore().exists()) {
            userScore.setText(String.valueOf(farmerPreferences.userScore().get()));
        }

        if (farmerPreferences.badgeCode().exists()) {
            BadgeDTO badge = badgeService.findByCode(farmerPreferences.badgeCode().get());
            if (badge != null) {
                if (badge.getTitleResource() != null) {
                    int resId = com.melrera.companion.utils.ResourceUtils.getResIdByName(badge.getTitleResource(), com.melrera.companion.R.string.class);
                    if (resId != -1) {
                        badgeName.setText(resId);
                    }
                }
                String badgeImageName = com.melrera.companion.utils.DefaultImageUtils.getBadgePicturePath(mContext, badge.getIcon());
                Picasso.get().load(badgeImageName).fit().noFade().into(badgePicto);
            }
        }
    }

    @UiThread(delay = 1000)
    public void askToSignUp() {
        getSupportFragmentManager().beginTransaction().addToBackStack(null);
        CustomSignUpDialog_ dialog = new CustomSignUpDialog_();
        dialog.show(getSupportFragmentManager(), "signup_dialog");
    }

    @Click(R.id.askToInviteFriendsFromMenuBtn)
    public void askToInviteFriendsFromMenuBtn() {
        //For Firebase Analytics
        Bundle params = new Bundle();
        ApplicationContext.mFirebaseAnalytics.logEvent(EventAnalytics.INVITE_FRIENDS_FROM_MENU, params);

        showInviteFriendsPopup();
    }

    public void showInviteFriendsPopup() {
        getSupportFragmentManager().beginTransaction().addToBackStack(null);
        CustomInviteFriendsDialog_.FragmentBuilder_ mFragmentBuilder = CustomInviteFriendsDialog_.builder();
        mFragmentBuilder.isAutoDisplay(false);
        CustomInviteFriendsDialog dialog = mFragmentBuilder.build();
        dialog.show(getSupportFragmentManager(), "invite_friend_dialog");
    }

    public void goToReporterStatus() {
        if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
            drawerLayout.closeDrawer(GravityCompat.START);
        }

        Bundle params = new Bundle();
        ApplicationContext.mFirebaseAnalytics.logEvent(EventAnalytics.MENU_SCORE_CLICK, params);
        startActivity(new Intent(mContext, ReporterStatusActivity_.class));
    }

    public void goToContact() {
        for (com.melrera.companion.entity.Module iteratorModule : modules) {
            if (iteratorModule.getCode().equals("5")) {
                setModuleFragment(iteratorModule);
                break;
            }
        }
    }

    public void displayPopUpIfNeeded() {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                Date nowDate = Calendar.getInstance().getTime();
                Calendar finalCalendar = Calendar.getInstance();
                finalCalendar.add(Calendar.MONTH, -1);
                Date lastMonthDate = finalCalendar.getTime();
                Boolean canDisplayFirstPopup = true;
                Boolean canDisplaySecondPopup = true;
                if ((farmerPreferences.lastDisplayInviteFriends().get() != null) && (!farmerPreferences.lastDisplayInviteFriends().get().isEmpty())) {
                    Date lastDisplayInviteFriendsDate = DateUtils.stringSqliteToDate(farmerPreferences.lastDisplayInviteFriends().get());
                    canDisplayFirstPopup = lastDisplayInviteFriendsDate.before(lastMonthDate);
                }
                if ((farmerPreferences.lastDisplayRating().get() != null) && (!farmerPreferences.lastDisplayRating().get().isEmpty())) {
                    Date lastDisplayRatingDate = DateUtils.stringSqliteToDate(farmerPreferences.lastDisplayRating().get());
                    canDisplaySecondPopup = lastDisplayRatingDate.before(lastMonthDate);
                }
                //Test order => we don't want to launch the first and second popup the same time
                //OBS % 5 => invite friends
                //OBS % 2 => rating
                //LAUNCH % 10 => rating
                if ((farmerPreferences.observationsCount().get() > 0) && ((farmerPreferences.observationsCount().get() % 5) == 0)
                        && canDisplayFirstPopup) {
                    String firstPopupDate = DateUtils.dateToStringSqlite(nowDate);
                    farmerPreferences.edit().lastDisplayInviteFriends().put(firstPopupDate).apply();
                    getSupportFragmentManager().beginTransaction().addToBackStack(null);
                    if (inviteFriendsDialog == null)
                        inviteFriendsDialog = new CustomInviteFriendsDialog_();
                    if (!inviteFriendsDialog.isVisible())
                        inviteFriendsDialog.show(getSupportFragmentManager(), "invite_friend_dialog");
                } else if (((farmerPreferences.observationsCount().get() > 0) && ((farmerPreferences.observationsCount().get() % 2) == 0) ||
                        (farmerPreferences.appLaunchCount().get() % 10) == 0) && canDisplaySecondPopup) {
                    String secondPopupDate = DateUtils.dateToStringSqlite(nowDate);
                    farmerPreferences.edit().lastDisplayRating().put(secondPopupDate).apply();
                    getSupportFragmentManager().beginTransaction().addToBackStack(null);
                    if (appRatingDialog == null) {
                        appRatingDialog = new CustomAppRatingDialog_();
                        appRatingDialog.setCancelable(false);
                    }
                    if (!appRatingDialog.isVisible())
                        appRatingDialog.show(getSupportFragmentManager(), "app_rating_dialog");
                }
            }
        }, 2000);
    }

    private void goToSignUp() {
        if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
            drawerLayout.closeDrawer(GravityCompat.START);
        }
        startActivity(new Intent(mContext, SignUpActivity_.class));
    }

    private void goToLoginOrSignUp() {
        if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
            drawerLayout.closeDrawer(GravityCompat.START);
        }
        startActivity(new Intent(mContext, LoginOrSignUpActivity_.class));
    }

    private boolean isDrawerSetupCorrect() {
        return ((ApplicationContext.USER_CONNECTED_ID != null) && (username.getVisibility() != View.GONE)) ||
                ((ApplicationContext.USER_CONNECTED_ID == null) && (username.getVisibility() != View.VISIBLE));

    }

    @UiThread
    void checkInAppMessage() {
        if (NetworkUtils.isNetworkAvailable(mContext)) {
            try {
                WebserviceService webService = WebserviceService.getInstance(mContext);
                webService.getLastInAppMessage(ApplicationContext.USER_CONNECTED_ID, farmerPreferences.countryCode().get(), new WebserviceService.CustomCallback<ActivityDTO>() {
                    @Override
                    public void onSuccess(ActivityDTO activityDTO) {
                        if (ApplicationContext.USER_CONNECTED_ID == null) {
                            if ((activityDTO != null) && (activityDTO.getInAppMsgId()) > farmerPreferences.lastInAppMsgId().get()) {
                                displayInAppMessage(activityDTO.getInAppMessageDTO(), null, null);
                            }
                        } else {
                            if ((activityDTO != null) && (activityDTO.getId()) > farmerPreferences.lastInAppMsgId().get()) {
                                displayInAppMessage(activityDTO.getInAppMessageDTO(), activityDTO.getId(), activityDTO.getUserId());
                            }
                        }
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

    @UiThread
    void displayInAppMessage(InAppMessageDTO msgToDisplay, Long activityId, Long activityUserId) {
        CustomInAppMessageDialog customInAppMessageDialog = CustomInAppMessageDialog_.builder().msg(msgToDisplay).activityId(activityId).userId(activityUserId).build();
        getSupportFragmentManager().beginTransaction().add(customInAppMessageDialog, "inappmessage_dialog").addToBackStack(null).commitAllowingStateLoss();
        //To remember the last ID received
        if (ApplicationContext.USER_CONNECTED_ID == null) {
            farmerPreferences.edit().lastInAppMsgId().put(msgToDisplay.getId()).apply();
        } else {
            farmerPreferences.edit().lastInAppMsgId().put(activityId).apply();
        }
    }

    @OnActivityResult(4)
    void onFavoritesCropReturn(int resultCode) {
        if ((resultCode == RESULT_OK) && OBSERVATION_TAG.equals(CURRENT_TAG)) {
            ObservationHomeFragment.refreshAll();
        }
    }

    @OnActivityResult(3)
    void onFavoriteLocationReturn(int resultCode) {
        if ((resultCode == RESULT_OK) && OBSERVATION_TAG.equals(CURRENT_TAG)) {
            ObservationHomeFragment.refreshAll();
        }
    }

    @OnActivityResult(100)
    void onActivitiesReturn(int resultCode, @OnActivityResult.Extra Boolean isOpeningObservation, @OnActivityResult.Extra Boolean chooseOnMap, @OnActivityResult.Extra String actionMapCode, @OnActivityResult.Extra String actionMapTitle) {
        if (resultCode == RESULT_OK) {

            if (chooseOnMap == null) {
                chooseOnMap = false;
            }
            countActivitiesNotRead();
            if (!OBSERVATION_TAG.equals(CURRENT_TAG)) {
                for (com.melrera.companion.entity.Module iteratorModule : modules) {
                    if (iteratorModule.getCode().equals("1")) {
                        setModuleFragment(iteratorModule);
                        if (chooseOnMap) {
                            ObservationHomeFragment.prepareChooseOnMap(actionMapCode, actionMapTitle);
                        }
                        break;
                    }
                }
            } else {
                ObservationHomeFragment.refreshAll();
                if (chooseOnMap) {
                    ObservationHomeFragment.prepareChooseOnMap(actionMapCode, actionMapTitle);
                }
            }
        }

    }

    @OnActivityResult(7)
    void onWeeklyProgramActivityReturn(int resultCode, @OnActivityResult.Extra boolean refreshObservations, @OnActivityResult.Extra boolean creationOnPoint, @OnActivityResult.Extra String cropCodeToSelect, @OnActivityResult.Extra String pestCodeToSelect) {
        if (resultCode == RESULT_OK) {
            if (refreshObservations) {
                ObservationHomeFragment.refreshAll();
            }
            if (creationOnPoint) {
                weeklyProgramCreationOnPoint = true;
                weeklyProgramCropCodeRelay = cropCodeToSelect;
                weeklyProgramPestCodeRelay = pestCodeToSelect;
            }
        }
    }

    @OnActivityResult(8)
    public void onOfficialReportReturn(int resultCode, @OnActivityResult.Extra ObservationClusterDTO resultCluster) {
        // 9: a report cluster has been created
        if (resultCode == 9) {
            AlertDialog.Builder dialog = new AlertDialog.Builder(this.mContext);
            LayoutInflater inflater = getLayoutInflater();
            View dialogLayout = inflater.inflate(R.layout.custom_dialog_report_confirmation, null);
            dialog.setView(dialogLayout);

            if (resultCluster.getParcelId() == null) {
                dialog.setPositiveButton(this.mContext.getString(R.string.save_location_incitation_positive).toUpperCase(), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        //For Firebase Analytics
                        Bundle params = new Bundle();
                        ApplicationContext.mFirebaseAnalytics.logEvent(EventAnalytics.ADD_FAV_PARCEL_BUTTON_CLICK, params);
                        Intent intent = new Intent(mContext, com.melrera.companion.activity.EditFavoriteLocationActivity_.class);
                        intent.putExtra("resultCluster", resultCluster);
                        startActivityForResult(intent, REQUEST_ADD_FAVORITE);
                    }
                });
            }

            TextView successCreationReportTV = dialogLayout.findViewById(R.id.success_creation_report_tv);
            if (successCreationReportTV != null) {
                successCreationReportTV.setText(String.format(this.mContext.getString(R.string.success_creation_report_1), UserService.getInstance(mContext).getById(ApplicationContext.USER_CONNECTED_ID).getFirstname()));
            }

            final AlertDialog alertDialog = dialog.create();

            ImageView btnClose = dialogLayout.findViewById(R.id.btn_close);
            btnClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    alertDialog.dismiss();
                }
            });

            alertDialog.show();
        }
    }

    @Override
    public void onBackPressed() {
        if ((exitToast != null) && ((exitToast.getView() == null) || exitToast.getView().isShown())) {
            CURRENT_TAG = null;
            finishAffinity();
        } else {
            if (!drawerLayout.isDrawerOpen(GravityCompat.START)) {
                drawerLayout.openDrawer(GravityCompat.START);
            }
            exitToast = Toast.makeText(mContext, R.string.exit_toast, Toast.LENGTH_LONG);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                final Toast shownToast = exitToast;
                exitToast.addCallback(new Toast.Callback() {
                    @Override
                    public void onToastHidden() {
                        if (exitToast == shownToast) {
                            exitToast = null;
                        }
                    }
                });
            }
            exitToast.show();
        }
    }

    private void constructModules(Country country) {
        modules = moduleService.getByCountry(country);

        //Activities (news feed) module
        if ((country != null) && (country.getActivityViewEnabled() != null) && country.getActivityViewEnabled() &&
                (ApplicationContext.USER_CONNECTED_ID != null)) {
            com.melrera.companion.entity.Module activitiesModule = new com.melrera.companion.entity.Module();
            activitiesModule.setCode("-1");
            activitiesModule.setName(getString(R.string.module_activities_name));
            modules.add(0, activitiesModule);
            countActivitiesNotRead();
        }

        //Patch to have the course (different behaviour)
        if ((country != null) && (ApplicationContext.COUNTRY_FRANCE.getCountryCodeBackend().equals(country.getCode())) && (ApplicationContext.USER_CONNECTED_ID != null)) {
            com.melrera.companion.entity.Module weeklyporgromModule = new com.melrera.companion.entity.Module();
            weeklyporgromModule.setCode("11");
            weeklyporgromModule.setName(getString(R.string.module_weekly_course_name));
            modules.add(2, weeklyporgromModule);
        }

        //Default favorite parcels page
        if (ApplicationContext.USER_CONNECTED_ID != null) {
            com.melrera.companion.entity.Module favoriteParcelsModule = new com.melrera.companion.entity.Module();
            favoriteParcelsModule.setCode("12");
            favoriteParcelsModule.setName(getString(R.string.edit_fav_parcels));
            modules.add(3, favoriteParcelsModule);
        }

        modules.remove(null);

        int indexPosition = getCurrentModuleIndex(country);
        modules.get(indexPosition).setActive(true);
    }

    public void showCreateObservationTutorial() {
        new Handler().postDelayed(new Runnable() {
            FancyShowCaseView mFancyShowCaseMapAddObs1View;

            View.OnClickListener mClickListenerMapAddObs1 = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mFancyShowCaseMapAddObs1View.hide();
                    showSecondCreateObservationTutorial();
                }
            };

            @Override
            public void run() {
                if (findViewById(R.id.longClickToast).getVisibility() == View.GONE) {
                    mFancyShowCaseMapAddObs1View = new FancyShowCaseView.Builder((Activity) mContext)
                            .focusOn(findViewById(R.id.showCaseTarget))
                            .customView(R.layout.layout_showcase_map_add_obs1, new OnViewInflateListener() {
                                @Override
                                public void onViewInflated(@NonNull View customView) {
                                    customView.setOnClickListener(mClickListenerMapAddObs1);
                                }
                            })
                            .showOnce("VH34ZDDK54IM19AQKIGP")
                            .build();

                    mFancyShowCaseMapAddObs1View.show();
                }
            }
        }, 500);
    }

    public void showSecondCreateObservationTutorial() {
        new Handler().postDelayed(new Runnable() {
            FancyShowCaseView mFancyShowCaseMapAddObs2View;

            View.OnClickListener mClickListenerMapAddObs2 = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    findViewById(R.id.addMarkerShowcaseTarget).setVisibility(View.GONE);
                    mFancyShowCaseMapAddObs2View.hide();
                }
            };

            @Override
            public void run() {
                findViewById(R.id.addMarkerShowcaseTarget).setVisibility(View.VISIBLE);
                mFancyShowCaseMapAddObs2View = new FancyShowCaseView.Builder((Activity) mContext)
                        .focusOn(findViewById(R.id.addMarkerShowcaseTarget))
                        .customView(R.layout.layout_showcase_map_add_obs2, new OnViewInflateListener() {
                            @Override
                            public void onViewInflated(@NonNull View customView) {
                                customView.setOnClickListener(mClickListenerMapAddObs2);
                            }
                        })
                        .build();

                mFancyShowCaseMapAddObs2View.show();
            }
        }, 500);
    }

}
