/*
 * Runs the app's launch screen. It reads any deep-link or notification target and starts the push,
 * analytics, crash-reporting, attribution and Places SDKs in onCreate. Then init picks the backend
 * URL, gets the service singletons and decides where to go next. That is either an auto-login
 * hand-off, or a version check followed by synchronizeThenCheckWhichActivityToGo and the
 * background synchronize, ending in home, wizard, login or country choice. State is shared through
 * the static ApplicationContext fields and farmerPreferences. The services are assigned only in
 * init, so every method that uses them must run after it.
 */
package com.melrera.companion.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.appsflyer.AppsFlyerConversionListener;
import com.appsflyer.AppsFlyerLib;
import com.melrera.companion.ApplicationContext;
import com.melrera.companion.EventAnalytics;
import com.melrera.companion.FarmerPreferences_;
import com.melrera.companion.R;
import com.melrera.companion.dto.AppVersionDTO;
import com.melrera.companion.dto.ObservationDTO;
import com.melrera.companion.dto.UserProfileDTO;
import com.melrera.companion.entity.Observation;
import com.melrera.companion.entity.ObservationCluster;
import com.melrera.companion.entity.User;
import com.melrera.companion.exception.NetworkException;
import com.melrera.companion.service.CountryService;
import com.melrera.companion.service.ObservationClusterService;
import com.melrera.companion.service.ObservationService;
import com.melrera.companion.service.UserCropService;
import com.melrera.companion.service.UserService;
import com.melrera.companion.service.WebserviceService;
import com.melrera.companion.utils.LocaleUtils;
import com.melrera.companion.utils.NetworkUtils;
import com.crashlytics.android.Crashlytics;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.libraries.places.api.Places;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.dynamiclinks.FirebaseDynamicLinks;
import com.google.firebase.dynamiclinks.PendingDynamicLinkData;
import com.pushwoosh.Pushwoosh;
import com.pushwoosh.tags.TagsBundle;

import io.fabric.sdk.android.Fabric;

import java.net.HttpURLConnection;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.sharedpreferences.Pref;
import org.json.JSONException;
import org.json.JSONObject;

@EActivity(R.layout.activity_main)
public class MainActivity extends AppCompatActivity {

    private static final String TAG = "MainActivity";
    /**
     * Assigned only in init, so it is null during onCreate; the intents, toasts and service
     * singletons all use it as their context.
     */
    Context mContext;
    /**
     * Request code used when the store page is opened from the update dialog; onUpdateReturn
     * reacts to that activity's result code.
     */
    private static final int REQUEST_UPDATE = 1;
    /**
     * Screen to open after launch, forwarded to HomeActivity_ only by goHome. It is read from the
     * launch URI in onCreate and may be replaced by notification data in init.
     */
    String redirectTarget = null;
    String redirectTargetId = null;

    /**
     * Checked only when the country is set, first launch is not finished and the device is
     * offline; it shows an error toast instead of opening the wizard.
     */
    Boolean syncFailed = false;

    /**
     * True between onResume and onPause. displayRequiredUpdateAlert shows its dialog only while
     * this is true, and onResume shows any dialog that was built while paused.
     */
    private boolean isRunning = false;

    @ViewById
    ProgressBar mProgressBar;
    @Pref
    FarmerPreferences_ farmerPreferences;
    @ViewById
    LinearLayout layoutProgressBar;
    /**
     * JSON text parsed in init; its "userdata" object supplies "template" and an optional
     * "targetId" that override the launch-URI target.
     */
    String pushwooshNotificationContent;
    /**
     * Kept so the update dialog can be shown again by onResume and onUpdateReturn after the user
     * leaves and returns.
     */
    private AlertDialog mUpdateDialog;
    private UserService userService;
    private WebserviceService webserviceService;
    private UserCropService userCropService;
    private CountryService countryService;
    private ObservationService observationService;
    private ObservationClusterService observationClusterService;

    /**
     * UTM values read from a Firebase dynamic link in onCreate's success listener.
     */
    String utmSource = null;
    String utmMedium= null;
    String utmCampaign= null;
    /**
     * Makes the device id go into the dynamic-link payload at most once per activity instance, on
     * the first link that carries utm_source.
     */
    Boolean infoInstallSent  =false;



    /**
     * INVISIBLE rather than GONE keeps the progress layout's space, so the screen does not reflow
     * when it is toggled.
     */
    void showProgress(boolean show) {
        if (show) {
            layoutProgressBar.setVisibility(View.VISIBLE);
        } else {
            layoutProgressBar.setVisibility(View.INVISIBLE);
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        String action = intent.getAction();
        Uri data = intent.getData();
        // A launch URI such as ...?apptarget=X&targetId=Y sets the redirect pair; with no URI both
        // stay null unless notification data fills them in init.
        if (data != null) {
            redirectTarget = data.getQueryParameter("apptarget");
            redirectTargetId = data.getQueryParameter("targetId");
        }


        /************Push Notification*****************/

        if (farmerPreferences.pushUserIsActive().get()) {
            // Push registration follows the stored preference on every launch, so switching that
            // preference off takes effect on the next start.
            Pushwoosh.getInstance().registerForPushNotifications();
        } else {
            Pushwoosh.getInstance().unregisterForPushNotifications();
        }


        // The Pushwoosh hardware id is stored as the device id preference each time, replacing any
        // earlier value.
        String deviceId = Pushwoosh.getInstance().getHwid();
        farmerPreferences.edit().deviceId().put(deviceId).apply();

        // On a first run the country code can still be null, so the country tag is sent only once
        // a country is known.
        if (null != ApplicationContext.COUNTRY_CODE) {
            TagsBundle tags = new TagsBundle.Builder()
                    .putString("CountryCode", ApplicationContext.COUNTRY_CODE)
                    .build();
            Pushwoosh.getInstance().sendTags(tags);
        }




        /************Fin Push Notification*****************/

        //Google Analytics

        if (ApplicationContext.mFirebaseAnalytics == null) {
            ApplicationContext.mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
        }

        Fabric.with(this, new Crashlytics());

        String devKey = getString(R.string.APPFLYER_DEV_KEY);


        // The static flag makes this attribution setup run once per process, not once for each
        // time this activity is recreated.
        if (ApplicationContext.firstStartAppFlyer == false) {
            ApplicationContext.firstStartAppFlyer = true;

            AppsFlyerLib.getInstance().startTracking(this.getApplication(), devKey);
            AppsFlyerLib.getInstance().sendDeepLinkData(this);


            String pushWooshProjectId = getString(R.string.PW_PROJECT_ID);
            pushWooshProjectId = pushWooshProjectId.replace("A", "");
            // Uninstall tracking is given the push project id after every "A" is removed from it.
            AppsFlyerLib.getInstance().enableUninstallTracking(pushWooshProjectId);

            AppsFlyerConversionListener conversionListener = new AppsFlyerConversionListener() {
                // Logs the install attribution data
                @Override
                public void onInstallConversionDataLoaded(Map<String, String> conversionData) {
                    // Each attribution key and value is written to the debug log.
                    for (String attrName : conversionData.keySet()) {
                        Log.d("AppsFlyer_4.9.0", "attribute: " + attrName + " = " + conversionData.get(attrName));
                    }
                    String status = "Install Type: " + conversionData.get("af_status");
                    String type = "Media Source: " + conversionData.get("media_source");
                    String install_time = "Install Time(GMT): " + conversionData.get("install_time");
                    String click_time = "Click Time(GMT): " + conversionData.get("click_time");
                    MainActivity.this.runOnUiThread(new Runnable(){
                        @Override
                        public void run(){
                        }
                    });
                }
                @Override
                public void onAttributionFailure(String errorMessage) {
                    Log.d("AppsFlyer_4.9.0", "error onAttributionFailure : " + errorMessage);
                }
                @Override
                public void onAppOpenAttribution(Map<String, String> attributionData) {
                }
                @Override
                public void onInstallConversionFailure(String errorMessage) {
                    Log.d("AppsFlyer_4.9.0", "error getting conversion data: " + errorMessage);
                }
            };
            // The listener is registered only inside the once-per-process block, alongside
            // startTracking.
            AppsFlyerLib.getInstance().registerConversionListener(this, conversionListener);

        }

        Bundle bundle = new Bundle();
        // The splash event is logged with an empty bundle on every creation of this activity,
        // including recreations.
        ApplicationContext.mFirebaseAnalytics.logEvent(EventAnalytics.SPLASH_SCREEN, bundle);

        // The lookup is asynchronous; binding the listener to this activity ties its delivery to
        // the activity's lifecycle.
        FirebaseDynamicLinks.getInstance()
                .getDynamicLink(getIntent())
                .addOnSuccessListener(this, new OnSuccessListener<PendingDynamicLinkData>() {
                    @Override
                    public void onSuccess(PendingDynamicLinkData pendingDynamicLinkData) {
                        // Get deep link from result (may be null if no link is found)
                        Uri deepLink = null;
                        // No pending link gives null data, and a result without a link gives a
                        // null Uri; both skip the UTM handling.
                        if (pendingDynamicLinkData != null) {
                            deepLink = pendingDynamicLinkData.getLink();
                        }

                        if (deepLink != null) {

                            // Pass deepLink into activity
                            utmSource = deepLink.getQueryParameter("utm_source");
                             utmMedium = deepLink.getQueryParameter("utm_medium");
                             utmCampaign = deepLink.getQueryParameter("utm_campaign");

                            Bundle dlpayload = new Bundle();
                            if (utmSource != null) {
                                dlpayload.putString("utm_source", utmSource);
                            }

                            if (utmMedium != null) {
                                dlpayload.putString("utm_medium", utmMedium);
                            }

                            if (utmCampaign != null) {
                            dlpayload.putString("utm_campaign", utmCampaign);
                             }

                            // Example: a first link with utm_source=sms gets android_device_id
                            // added and sets infoInstallSent; a second link in the same activity
                            // does not get it.
                            if ( utmSource!=null && (infoInstallSent==false)) {
                                infoInstallSent = true;
                                dlpayload.putString("android_device_id", android.provider.Settings.Secure.getString(getContentResolver(), android.provider.Settings.Secure.ANDROID_ID));
                            }

                         }
                    }
                });



        // Initialize the Places SDK
        Places.initialize(getApplicationContext(), getString(R.string.google_api_key));
    }

    /**
     * AndroidAnnotations calls this after the views are bound, so mProgressBar and
     * layoutProgressBar are non-null from here on.
     */
    @AfterViews
    void init() {
        mContext = this;
        // Pick the backend from the build's package name
        String packageName = getPackageName();
        // The setting "companion.backend" (a system property) points the app at another backend
        String backendSetting = System.getProperty("companion.backend");
        // The order of checks decides precedence: the system property wins, then the package-name
        // substrings in the order integration, recette, preprod. A package containing both
        // "recette" and "preprod" gets the recette URL.
        if (backendSetting != null) {
            ApplicationContext.BASE_URL = backendSetting;
        } else if (packageName.contains("integration")) {
            ApplicationContext.BASE_URL = "http://integration.farmapp.example";
        } else if (packageName.contains("recette")) {
            ApplicationContext.BASE_URL = "https://rec.farmapp.example";
        } else if (packageName.contains("preprod")) {
            ApplicationContext.BASE_URL = "https://preprod.farmapp.example";
        } else {
            ApplicationContext.BASE_URL = "https://farmapp.example";
        }
        // The web-service root is always derived from whichever base URL was chosen above.
        ApplicationContext.URL_WS = ApplicationContext.BASE_URL + "/webservices";

        // Each service is a singleton obtained with this activity as context; all later routing
        // and sync methods depend on these fields.
        userService = UserService.getInstance(mContext);
        webserviceService = WebserviceService.getInstance(mContext);
        userCropService = UserCropService.getInstance(mContext);
        countryService = CountryService.getInstance(mContext);
        observationService = ObservationService.getInstance(mContext);
        observationClusterService = ObservationClusterService.getInstance(mContext);
        // Notification data takes priority over the launch URI. If "userdata" or "template" is
        // missing, a JSONException is caught and the URI values stay. If "targetId" alone is
        // missing, redirectTargetId becomes null.
        if (pushwooshNotificationContent != null) {
            try {
                JSONObject jsonNotif = (new JSONObject(pushwooshNotificationContent)).getJSONObject("userdata");
                if (jsonNotif != null) {
                    redirectTarget = jsonNotif.getString("template");
                    redirectTargetId = jsonNotif.has("targetId") ? jsonNotif.getString("targetId") : null;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }

        // Auto-login needs both the preference flag and a stored password. It restores country and
        // language into the statics and picks the local user whose email exactly equals the stored
        // one.
        if (farmerPreferences.shouldTryToAutoLog().get() && farmerPreferences.userPassword().exists()) {
            ApplicationContext.COUNTRY_CODE = farmerPreferences.countryCode().get();
            ApplicationContext.LANGUAGE_CODE = farmerPreferences.languageCode().get();
            ApplicationContext.farmerPreferences = farmerPreferences;
            List<User> userList = userService.findAll();
            for (User user : userList) {
                if (user.getEmail().equals(farmerPreferences.userEmail().get())) {
                    goToSignupSuccess(user);
                    return;
                }
            }
            // With no matching user the login screen is opened, and the tint and
            // preference assignment below are not reached on this path.
            goToLoginOrSignUp();
            return;
        } else {
            // This path shows the spinner, and it stays visible until a routing method or
            // synchronizeThenCheckWhichActivityToGo hides it.
            showProgress(true);

            // The connected user id is restored from preferences only when the static is still
            // empty, so an id already set in this process is kept.
            if (ApplicationContext.USER_CONNECTED_ID == null && farmerPreferences.userId().exists()) {
                // setup user
                ApplicationContext.USER_CONNECTED_ID = farmerPreferences.userId().get();
            }

            // skip synchro
            if (ApplicationContext.skipSyncro) {
                // skipSyncro is reset before use, so it skips sync for one launch only.
                ApplicationContext.skipSyncro = false;
                goHome();
            } else if (NetworkUtils.isNetworkAvailable(mContext)) {
                getLastAppVersion();
            } else {
                synchronizeThenCheckWhichActivityToGo();
            }
        }


        ApplicationContext.farmerPreferences = farmerPreferences;

        mProgressBar.getIndeterminateDrawable().setColorFilter(0xFF22A0D3, android.graphics.PorterDuff.Mode.MULTIPLY);

    }

    @Override
    public void onPause() {
        super.onPause();
        isRunning = false;
    }

    @Override
    protected void onResume() {
        // Example: the update dialog is built while the user is in another app, so it is not
        // shown. On return, onResume shows it, non-cancelable.
        super.onResume();
        isRunning = true;
        if (mUpdateDialog != null && !mUpdateDialog.isShowing()) {
            mUpdateDialog.setCancelable(false);
            mUpdateDialog.show();
        }

    }

    public void getLastAppVersion() {
        // Without a country code in memory or in preferences there is nothing to query, so the
        // version check is skipped and routing starts at once.
        if (ApplicationContext.COUNTRY_CODE == null) {
            if (farmerPreferences.countryCode().exists() && farmerPreferences.countryCode().get() != null) {
                ApplicationContext.COUNTRY_CODE = farmerPreferences.countryCode().get();
            } else {
                synchronizeThenCheckWhichActivityToGo();
                return;
            }
        }
        try {
            // Every outcome goes on to routing except a newer build number, which shows the dialog
            // instead: success with a current build, continue without update, a missing package,
            // or a NetworkException.
            webserviceService.getLastAppVersion(ApplicationContext.COUNTRY_CODE, "ANDROID", new WebserviceService.AppVersionCallback() {
                @Override
                public void onSuccess(AppVersionDTO app) {
                    try {
                        PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
                        int version = pInfo.versionCode;
                        // Example: installed versionCode 41 against server build 42 shows the
                        // update alert; 42 against 42 goes straight to routing.
                        if (version < app.getBuildNum()) {
                            displayRequiredUpdateAlert(app);
                        } else {
                            synchronizeThenCheckWhichActivityToGo();
                        }
                    } catch (PackageManager.NameNotFoundException e) {
                        e.printStackTrace();
                        synchronizeThenCheckWhichActivityToGo();
                    }
                }

                @Override
                public void onContinueWithoutMaj() {
                    synchronizeThenCheckWhichActivityToGo();
                }
            });
        } catch (NetworkException e) {
            e.printStackTrace();
            synchronizeThenCheckWhichActivityToGo();
        }
    }

    void displayRequiredUpdateAlert(final AppVersionDTO appVersionDTO) {
        // The locale is switched before the dialog is built, so its button labels use the
        // country's language.
        if (ApplicationContext.COUNTRY_CODE != null)
            LocaleUtils.changeLocale(this, LocaleUtils.getLocaleCodeByCountryCode(ApplicationContext.COUNTRY_CODE));
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(mContext);
        dialogBuilder.setMessage(appVersionDTO.getMessage())
                .setPositiveButton(R.string.update, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // The store page or download link comes from the server's app URL and
                        // opens as a view intent for a result.
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(appVersionDTO.getAppUrl()));
                        startActivityForResult(intent, REQUEST_UPDATE);
                    }
                });
        // A cancel button is added only for optional updates. A mandatory dialog has just the
        // update button and cannot be dismissed.
        if (!appVersionDTO.getMandatory()) {
            dialogBuilder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    dialog.cancel();
                    synchronizeThenCheckWhichActivityToGo();
                }
            });

        }

        mUpdateDialog = dialogBuilder.create();
        mUpdateDialog.setCancelable(false);

        // When paused, the dialog is only kept in mUpdateDialog; onResume shows it.
        if (isRunning) mUpdateDialog.show();
    }

    void onUpdateReturn(int resultCode) {
        // Coming back from the store without a result shows the update
        // dialog again.
        if (resultCode == RESULT_CANCELED && mUpdateDialog != null) mUpdateDialog.show();
    }

    /**
     * Let A be "isFirstLaunch exists and is false" and C be "countryCode exists". The outer test
     * is A or C. The inner test, A or not C, is then true exactly when A holds. So the three
     * branches are: first launch done; country set but first launch not done; neither.
     */
    void synchronizeThenCheckWhichActivityToGo() {
        // The spinner is hidden first and shown again only on the branches that start a sync.
        showProgress(false);
        if ((farmerPreferences.isFirstLaunch().exists() && !farmerPreferences.isFirstLaunch().get()) || farmerPreferences.countryCode().exists()) {
            if ((farmerPreferences.isFirstLaunch().exists() && !farmerPreferences.isFirstLaunch().get()) || !farmerPreferences.countryCode().exists()) {
                // Setup counts as incomplete when the user's latitude or longitude is missing or
                // there are no favorite crops. Incomplete setup needs a network sync, or sends the
                // user to login when offline.
                if (userService.getUserLatitude() == null || userService.getUserLongitude() == null || (userCropService.findFavorites() == null || userCropService.findFavorites().size() <= 0)) {
                    ApplicationContext.COUNTRY_CODE = farmerPreferences.countryCode().get();
                    ApplicationContext.LANGUAGE_CODE = farmerPreferences.languageCode().get();
                    LocaleUtils.changeLocale(this, LocaleUtils.getLocaleCodeByCountryCode(ApplicationContext.COUNTRY_CODE));
                    if (NetworkUtils.isNetworkAvailable(this)) {
                        showProgress(true);
                        synchronize();
                    } else {
                        Log.w("TEST", "goToLogin");
                        goToLoginOrSignUp();
                    }
                } else {
                    ApplicationContext.COUNTRY_CODE = farmerPreferences.countryCode().get();
                    ApplicationContext.LANGUAGE_CODE = farmerPreferences.languageCode().get();
                    LocaleUtils.changeLocale(this, LocaleUtils.getLocaleCodeByCountryCode(ApplicationContext.COUNTRY_CODE));
                    if (NetworkUtils.isNetworkAvailable(this)) {
                        // With setup complete and a network, the stored user is pushed to the
                        // server before the sync, but only if a user id is saved.
                        if (farmerPreferences.userId().exists() && farmerPreferences.userId().get() != null) {
                            updateUser();
                        }
                        showProgress(true);
                        synchronize();
                    } else {
                        // A complete setup can start offline and go straight home with the data
                        // already stored locally.
                        goHome();
                    }
                }
            } else {
                // Country chosen but first launch not finished: sync when online, otherwise show
                // the sync error or open the wizard depending on syncFailed.
                ApplicationContext.COUNTRY_CODE = farmerPreferences.countryCode().get();
                ApplicationContext.LANGUAGE_CODE = farmerPreferences.languageCode().get();
                LocaleUtils.changeLocale(this, LocaleUtils.getLocaleCodeByCountryCode(ApplicationContext.COUNTRY_CODE));
                if (NetworkUtils.isNetworkAvailable(this)) {
                    showProgress(true);
                    synchronize();
                } else if (syncFailed) {
                    Toast.makeText(mContext, getString(R.string.error_sync), Toast.LENGTH_LONG).show();
                } else {
                    goToWizard();
                }
            }
        } else {
            // Example: a fresh install with neither preference set always starts on country
            // choice.
            goToCountryChoice();
        }
    }


    /**
     * Sends the locally stored user to the server. Success clears the isToSynchronize preference;
     * other failure codes and a NetworkException change nothing here.
     */
    public void updateUser() {
        try {
            webserviceService.updateUser(userService.getById(farmerPreferences.userId().get()), true, new WebserviceService.UserCallback() {
                @Override
                public void onSuccess(User entity) {
                    farmerPreferences.edit().isToSynchronize().remove().apply();
                }

                @Override
                public void onFail(final int resultCode, Boolean isOk) {
                    // Only 401 and 403 responses log the user out, and the logout runs on the UI
                    // thread.
                    if (resultCode == HttpURLConnection.HTTP_UNAUTHORIZED || resultCode == HttpURLConnection.HTTP_FORBIDDEN) {
                        MainActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                NetworkUtils.unauthorizedUserLogout(mContext, resultCode);
                            }
                        });

                    }
                }
            });
        } catch (NetworkException e) {
            e.printStackTrace();
        }
    }

    void goToCountryChoice() {
        // Each navigation method finishes this activity so Back does not return to the launch
        // screen.
        startActivity(new Intent(mContext, CountryChoiceActivity_.class));
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        finish();
    }

    void goToSignupSuccess(User user) {
        Intent intent = new Intent(mContext, SignUpSuccessActivity_.class);
        // CLEAR_TOP with SINGLE_TOP reuses an existing instance of the target and drops the
        // activities above it.
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("user", user);
        // The stored password travels with the user so the next screen can finish the automatic
        // login.
        intent.putExtra("password", farmerPreferences.userPassword().get());
        startActivity(intent);
        finish();
    }

    void goHome() {
        // goHome, goToWizard and goToLoginOrSignUp each add one to the launch count; country
        // choice and the sign-up success hand-off do not.
        farmerPreferences.edit().appLaunchCount().put(farmerPreferences.appLaunchCount().get() + 1).apply();
        showProgress(false);

        Intent newIntent = new Intent(mContext, HomeActivity_.class);
        // NEW_TASK with CLEAR_TASK makes HomeActivity_ the only activity in its task.
        newIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        // The target id is passed only along with a target, never on its own.
        if (redirectTarget != null) {
            newIntent.putExtra("redirectTarget", redirectTarget);
            if (redirectTargetId != null)
                newIntent.putExtra("redirectTargetId", redirectTargetId);
        }
        startActivity(newIntent);
        finish();
    }

    @Background
    public void synchronize() {
        // initialize by country
        String country_code = ApplicationContext.COUNTRY_CODE;
        String language = ApplicationContext.LANGUAGE_CODE;

        try {
            Date lastUpdate = null;
            // After the first launch only changes since the country's stored last-update date are
            // requested. Before it, lastUpdate stays null. That lookup needs the country to exist
            // in the local database.
            if (farmerPreferences.isFirstLaunch().exists() && farmerPreferences.isFirstLaunch().get() != null && !farmerPreferences.isFirstLaunch().get()) {
                lastUpdate = countryService.findByCode(country_code).getLastUpdate();
            }


            // User-specific work happens only when a user is connected: last-use date, profile,
            // then uploads of pending clusters and observations.
            if (ApplicationContext.USER_CONNECTED_ID != null) {
                User userConnected = userService.getById(ApplicationContext.USER_CONNECTED_ID);
                webserviceService.updateLastUseDate(userConnected);
                webserviceService.retrieveUserProfile(userConnected.getId(), new WebserviceService.UserProfileCallback() {
                    @Override
                    public void onSuccess(UserProfileDTO entity) {
                        // Score and badge are stored only when the server returned them, so a
                        // missing field keeps the previous value.
                        if(entity.getWeeklyProgramScore()!=null)
                        farmerPreferences.edit().userScore().put(entity.getWeeklyProgramScore()).apply();
                        if(entity.getBadgeCode()!=null)
                        farmerPreferences.edit().badgeCode().put(entity.getBadgeCode()).apply();
                    }

                    @Override
                    public void onFail(int resultCode) {

                    }
                });

                List<ObservationCluster> observationClusterList = observationClusterService.findAll();
                if(!observationClusterList.isEmpty()){
                    try {
                        // A NetworkException from any cluster upload is caught here. It stops the
                        // remaining uploads without aborting the reference-data sync. Each
                        // successful upload clears the pending-report preference.
                        for(ObservationCluster observationCluster : observationClusterList){
                            webserviceService.sendObservationCluster(observationCluster, new WebserviceService.CustomCallback<ObservationCluster>() {
                                @Override
                                public void onSuccess(ObservationCluster entity) {
                                    farmerPreferences.edit().pendingReport().remove().apply();
                                }

                                @Override
                                public void onFail(int resultCode) {

                                }
                            });
                        }
                    } catch (NetworkException e) {
                        e.printStackTrace();
                    }

                }

                List<Observation> observationList = observationService.findByUserId(ApplicationContext.USER_CONNECTED_ID);
                if(!observationList.isEmpty()){
                    try {
                        for(Observation observation : observationList){
                            // Observation upload results are not acted on here, and a
                            // NetworkException again ends this loop only.
                            webserviceService.sendObservation(observation, new WebserviceService.SendObservationCallback() {
                                @Override
                                public void onSuccess(ObservationDTO entity) {

                                }

                                @Override
                                public void onFail(int resultCode) {

                                }
                            });
                        }
                    } catch (NetworkException e) {
                        e.printStackTrace();
                    }

                }
            }

            // Reference data is fetched in this fixed order. A NetworkException from any call
            // jumps to the catch block and skips every later call.
            webserviceService.retrieveCrops(country_code, language, lastUpdate);
            webserviceService.retrieveCropsSeeds(country_code, language, lastUpdate);
            webserviceService.retrieveGrowthstages(country_code, language, lastUpdate);
            webserviceService.retrieveCropsGrowthstages(country_code, language, lastUpdate);
            webserviceService.retrievePests(country_code, language, lastUpdate);
            webserviceService.retrievePestsCrops(country_code, language, lastUpdate);
            webserviceService.retrieveMetos(country_code, language, lastUpdate);
            webserviceService.retrieveNotas(country_code, language, lastUpdate);
            webserviceService.retrievePestsCropsNotas(country_code, language, lastUpdate);
            // Modules are fetched by language only, and countries without the last-update date.
            webserviceService.retrieveModules(language);
            webserviceService.retrieveCountries(country_code, language);
            webserviceService.retrieveBadges(new WebserviceService.CustomCallback<Boolean>() {
                @Override
                public void onSuccess(Boolean entity) {
                    Log.d("synchro","badges mis à jour");
                }

                @Override
                public void onFail(int resultCode) {
                    Log.d("synchro","erreur de maj des badges");
                }
            });

        } catch (final NetworkException e) {
            MainActivity.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    Toast.makeText(mContext, getString(R.string.error_sync), Toast.LENGTH_LONG).show();
                    // Before first launch is finished, a failed sync sends the user back to
                    // country choice, and the return below skips the routing. After first launch,
                    // routing continues with whatever is stored locally.
                    if (!farmerPreferences.isFirstLaunch().exists() || farmerPreferences.isFirstLaunch().get()) {
                        goToCountryChoice();
                    }
                }
            });
            if (!farmerPreferences.isFirstLaunch().exists() || farmerPreferences.isFirstLaunch().get()) {
                return;
            }
        }

        // Routing below runs on the UI thread after a sync, or after a failed sync once first
        // launch is done, using the same location and favorite
        // checks as synchronizeThenCheckWhichActivityToGo.
        MainActivity.this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Example: after a successful first sync with no saved location and a country set,
                // the user goes to the wizard; with a location and favorites, the user goes home.
                if (userService.getUserLatitude() == null || userService.getUserLongitude() == null || userCropService.findFavorites() == null || userCropService.findFavorites().size() <= 0) {
                    if ((farmerPreferences.isFirstLaunch().exists() && !farmerPreferences.isFirstLaunch().get()) || !farmerPreferences.countryCode().exists()) {
                        Log.w("TEST", "goToLogin");
                        goToLoginOrSignUp();
                    } else {
                        goToWizard();
                    }
                } else {
                    goHome();
                }
            }
        });
    }

    void goToWizard() {
        // Like goHome, this counts a launch and hides the spinner before leaving.
        farmerPreferences.edit().appLaunchCount().put(farmerPreferences.appLaunchCount().get() + 1).apply();
        showProgress(false);
        startActivity(new Intent(this, WizardActivity_.class));
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        finish();
    }

    /**
     * Reached both from auto-login with no matching user and from routing when setup is
     * incomplete.
     */
    void goToLoginOrSignUp() {
        farmerPreferences.edit().appLaunchCount().put(farmerPreferences.appLaunchCount().get() + 1).apply();
        showProgress(false);
        Intent intent = new Intent(mContext, LoginOrSignUpActivity_.class);
        startActivity(intent);
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        finish();
    }

    void onAppOpenAttribution(Map<String, String> attributionData) {
    }

}
