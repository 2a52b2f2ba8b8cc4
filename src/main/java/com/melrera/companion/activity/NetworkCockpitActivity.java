package com.melrera.companion.activity;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Base64;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentTransaction;

import com.melrera.companion.ApplicationContext;
import com.melrera.companion.EventAnalytics;
import com.melrera.companion.R;
import com.melrera.companion.components.CustomCockpitFilterDialog_;
import com.melrera.companion.dto.ActivityDTO;
import com.melrera.companion.dto.CockpitFilterDTO;
import com.melrera.companion.dto.NetworkDTO;
import com.melrera.companion.dto.SubscribeListDTO;
import com.melrera.companion.dto.UserNetworkDTO;
import com.melrera.companion.entity.User;
import com.melrera.companion.exception.NetworkException;
import com.melrera.companion.service.NetworkService;
import com.melrera.companion.service.UserService;
import com.melrera.companion.service.WebserviceService;
import com.melrera.companion.utils.NetworkUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Objects;

import me.toptas.fancyshowcase.FancyShowCaseView;
import me.toptas.fancyshowcase.listener.OnViewInflateListener;

/**
 * Shows the network's web cockpit in a WebView and lets the user narrow it by radius around the
 * farm or by a subscribe list. The URL token is built from the connected user's stored auth token,
 * so that user must exist locally before init runs.
 */
public class NetworkCockpitActivity extends AppCompatActivity {

    private static final int NETWORK_PRESENTATION_RESULT = 1;
    NetworkDTO network;

    ActivityDTO activity;

    WebView cockpitWebview;

    ProgressBar globalIndicator;

    Context mContext;

    TextView inviteFarmersDescription;

    private String cockpitURL;

    private ArrayList<CockpitFilterDTO> radiusFilters = new ArrayList<>();

    private ArrayList<CockpitFilterDTO> subscriptions = new ArrayList<>();

    private Long currentRadiusFilter;
    private Long currentSubscriptionFilter;

    private User user;

    /**
     * Needs cockpitWebview bound and network set beforehand. It also loads user, which
     * updateFilters and onCreateOptionsMenu read later.
     */
    void init() {
        mContext = this;
        // if we have a network
        if (network != null) {
            // if we have an action bar
            if (getSupportActionBar() != null) {
                // we show a title
                getSupportActionBar().setDisplayShowTitleEnabled(true);
                // we define the title
                getSupportActionBar().setTitle(network.getName());
                // we define a home button
                getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            }
        }

        // we generate the token & url
        String cockpitToken = generateCockpitToken(ApplicationContext.USER_CONNECTED_ID, network.getId());
        // Later filter changes rebuild from this base URL, so it must hold no filter parameters of
        // its own.
        this.cockpitURL = ApplicationContext.BASE_URL + "//cockpit?k=" + cockpitToken;
        // we define that JS is allowed
        cockpitWebview.getSettings().setJavaScriptEnabled(true);
        // we load the URL
        cockpitWebview.loadUrl(this.cockpitURL);
        // we define the webview client
        cockpitWebview.setWebViewClient(new WebViewClient() {
            // Keeps the stored filter choices in step with the page. If navigation drops "dist" or
            // "subId" from the URL, the matching choice is cleared so the filter dialog no longer
            // preselects it.
            @Override
            public void onPageFinished(WebView view, String url) {
                // we close the indicator
                if (globalIndicator != null) {
                    globalIndicator.setVisibility(View.INVISIBLE);
                }
                // we reset the filter if we don't have an active URL
                if (currentRadiusFilter != null && !url.contains("dist")) {
                    currentRadiusFilter = null;
                }
                if (currentSubscriptionFilter != null && !url.contains("subId")) {
                    currentSubscriptionFilter = null;
                }
            }
        });

        // FIREBASE
        Bundle bundle = new Bundle();
        bundle.putString("group_name", network.getName());
        ApplicationContext.mFirebaseAnalytics.logEvent(EventAnalytics.SEE_COCKPIT_SCREEN, bundle);

        // we generate radius filters
        long[] radiusChoices = {25L, 50L, 100L};
        String[] radiusLabels = {"25 km", "50 km", "100 km"};
        // Values and labels are paired by index, so filters are only built when both arrays have
        // the same length.
        if (radiusChoices.length == radiusLabels.length) {
            for (int i = 0; i < radiusChoices.length; i++) {
                CockpitFilterDTO filter = new CockpitFilterDTO(radiusChoices[i], radiusLabels[i]);
                radiusFilters.add(filter);
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Token algorithm
     *
     * @param userId    current user id
     * @param networkId current network id
     * @return the Base64 encoded token, percent-encoded for use in a URL
     */
    private String generateCockpitToken(Long userId, Long networkId) {
        // we recover user
        user = UserService.getInstance(mContext).getById(userId);
        // we generate a date string
        String now = Long.toString((new Date()).getTime());
        // Milliseconds become seconds by dropping the last three digits, e.g. "123456789012"
        // becomes "123456789".
        now = now.substring(0, now.length() - 3);
        // the clear algorithm is : {CurrentUserId},{NetworkId},{User_token_auth},{Date_time}
        String algorithm = userId + "," + networkId + "," + user.getTokenAuth() + "," + now;
        // we encode the string
        byte[] data = algorithm.getBytes();
        // NO_WRAP keeps the output on one line, and the value is percent-encoded before the token
        // goes into the URL.
        String base64 = Base64.encodeToString(data, Base64.NO_WRAP);
        // we return the value
        return Uri.encode(base64.trim());
    }

    /**
     * Premium members get their subscribed lists fetched first. Others open the dialog at once
     * with radius filters only.
     */
    void selectFilters() {
        // we choose between two call, one for premium networks and one for standard networks
        if (UserService.getInstance(mContext).isMemberOfPremiumNetwork()) {
            // we retrieve the subscribe lists
            retrieveInvitations();
        } else {
            // we update the list of subscriptions to the component
            updateSubscribeListContent(null);
        }
    }

    /**
     * The result comes back through onActivityResult. RESULT_OK means the network was left there,
     * and this screen closes too.
     */
    void goToNetworkPresentation() {
        Intent intent = new Intent(mContext, NetworkPresentationActivity_.class);
        intent.putExtra("network", network);
        startActivityForResult(intent, NETWORK_PRESENTATION_RESULT);
    }

    void goToProfileSettings() {
        if (ApplicationContext.USER_CONNECTED_ID != null) {
            Intent intent = new Intent(mContext, ConnectedUserProfileSettingsActivity_.class);
            startActivity(intent);
        }
    }

    void leaveNetwork() {
        // we check if the network is available
        if (NetworkUtils.isNetworkAvailable(mContext)) {
            // we show the alert dialog
            showLeaveDialog();
        }
    }

    void showLeaveDialog() {
        // we use a builder
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(mContext);
        // we define the message
        dialogBuilder.setMessage(mContext.getString(R.string.observation_group_leave_dialog_description));
        // we define the positive button
        dialogBuilder.setPositiveButton(mContext.getString(R.string.observation_group_leave_dialog_positive), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                // we call the leaving background method
                callLeaveNetwork();
            }
        });
        // we define the negative button
        dialogBuilder.setNegativeButton(mContext.getString(R.string.observation_group_leave_dialog_negative), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                // we cancel the dialog
                dialog.cancel();
            }
        });
        // we display the dialog
        dialogBuilder.show();
    }

    void callLeaveNetwork() {
        // we check if the network is available
        if (NetworkUtils.isNetworkAvailable(mContext)) {
            try {
                // we remove the user from the given network
                WebserviceService.getInstance(mContext).leaveNetwork(ApplicationContext.USER_CONNECTED_ID, network.getId(), new WebserviceService.CustomCallback<UserNetworkDTO>() {
                    @Override
                    public void onSuccess(UserNetworkDTO data) {
                        // we have a success
                        // let's delete the instance from the local DB & go back to the synthesis
                        deleteNetworkAndGoBackToSynthesis(data.getNetworkId());
                    }

                    @Override
                    public void onFail(int error) {

                    }
                });
            } catch (NetworkException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The break stops iteration right after the removal, so the for-each iterator never advances
     * over the changed list. Unlike the presentation screen, no result is set here.
     */
    void deleteNetworkAndGoBackToSynthesis(Long networkId) {
        // we delete the instance.
        NetworkService.getInstance(mContext).deleteById(networkId);
        // we check in all user networks
        for (NetworkDTO user_network : ApplicationContext.USER_NETWORKS){
            if(Objects.equals(user_network.getId(), networkId)){
                // we remove the network from user networks.
                ApplicationContext.USER_NETWORKS.remove(user_network);
                // observation fragment has to be refreshed
                ApplicationContext.OBSERVATION_MODULE_NEEDS_REFRESH = true;
                break;
            }
        }

        // we finish the activity
        finish();
    }

    void retrieveInvitations() {
        // we check if the network is available
        if (NetworkUtils.isNetworkAvailable(mContext)) {
            try {
                WebserviceService.getInstance(mContext).retrieveSubscribeLists(ApplicationContext.USER_CONNECTED_ID, network.getId(), new WebserviceService.CustomCallback<List<SubscribeListDTO>>() {
                    @Override
                    public void onSuccess(List<SubscribeListDTO> invitations) {
                        // we update the content of the invitation list with the new resource list
                        updateSubscribeListContent(invitations);
                    }

                    // A failed fetch still opens the dialog, just without subscription choices.
                    @Override
                    public void onFail(int error) {
                        ArrayList<SubscribeListDTO> emptyList = new ArrayList<>();
                        updateSubscribeListContent(emptyList);
                    }
                });
            } catch (NetworkException e) {
                updateSubscribeListContent(new ArrayList<SubscribeListDTO>());
            }
        } else {
            updateSubscribeListContent(new ArrayList<SubscribeListDTO>());
        }
    }

    /**
     * A null list (non-premium) and an empty one both give no subscription choices. The dialog is
     * shown either way, preselecting the current choices.
     */
    void updateSubscribeListContent(List<SubscribeListDTO> invitations) {
        // we clean the subscriptions
        subscriptions.clear();
        // we test if we have results
        if (invitations != null && !invitations.isEmpty()) {
            // we keep the lists the user has subscribed to
            for (SubscribeListDTO subscribeList : invitations) {
                // if the user has subscribed
                if (subscribeList.getHasSubscribed()) {
                    // we generate a filter
                    CockpitFilterDTO filter = new CockpitFilterDTO(subscribeList.getId(), subscribeList.getName());
                    // we add it to the list
                    subscriptions.add(filter);
                }
            }
        }
        // we inform the template
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.addToBackStack(null);
        // we build the dialog
        CustomCockpitFilterDialog_.builder()
                .radiusFilters(radiusFilters)
                .subscriptions(subscriptions)
                .currentRadiusChoice(currentRadiusFilter)
                .currentSubscriptionChoice(currentSubscriptionFilter)
                .build()
                .show(getSupportFragmentManager(), "cockpit_filter_dialog");
    }

    /**
     * Handles the result of the presentation screen started with NETWORK_PRESENTATION_RESULT.
     */
    void onPresentationReturn(int resultCode) {
        // if ok
        if (resultCode == RESULT_OK) {
            // we finish the activity
            finish();
        }
    }

    /**
     * Called when a filter selection has been done in the template
     *
     * @param radiusChoice       selected radius, or null
     * @param subscriptionChoice selected subscribe list id, or null
     */
    public void updateFilters(Long radiusChoice, Long subscriptionChoice) {
        // we reset to the default location
        String safeURL = this.cockpitURL;
        // we check if an active tab is defined
        String tabQuery = "";
        // Only the active tab is carried over from the current page. Earlier filter parameters are
        // dropped because the URL is rebuilt from cockpitURL.
        String currentActiveURL = cockpitWebview.getUrl();
        // we check
        if (currentActiveURL.contains("&tab=")) {
            int startIndex = currentActiveURL.indexOf("&tab=");
            // The slice is "&tab=" plus exactly one following character. For "...?k=X&tab=3b" it
            // is "&tab=3", so longer tab values keep only their first character.
            int endIndex = currentActiveURL.indexOf("tab=") + 5;
            tabQuery = currentActiveURL.substring(startIndex, endIndex);
        }
        // if we have a tabQuery
        if (tabQuery.length() > 0) {
            // we add it to the URL
            safeURL = safeURL + tabQuery;
        }
        // we find the radius choice
        currentRadiusFilter = radiusChoice;
        // Both choices are stored, but only one reaches the URL: radius wins when both are set,
        // and it uses the user's farm coordinates as the centre.
        currentSubscriptionFilter = subscriptionChoice;
        // we check if we have a new filter
        if (currentRadiusFilter != null) {
            // we add the extra parameters for the radius
            safeURL = safeURL + "&lat=" + user.getFarmLatitude() + "&lng=" + user.getFarmLongitude() + "&dist=" + currentRadiusFilter;
        } else if (currentSubscriptionFilter != null) {
            // we add the extra parameter
            safeURL = safeURL + "&subId=" + currentSubscriptionFilter;
        }
        // we load the URL
        cockpitWebview.loadUrl(safeURL);
    }

    void goToInviteFarmerList(MenuItem item) {
        // FIREBASE
        Bundle bundle = new Bundle();
        ApplicationContext.mFirebaseAnalytics.logEvent(EventAnalytics.ADVISOR_INVITATION_LIST_SCREEN_OPEN, bundle);

        Intent inviteFarmerIntent = new Intent(mContext, AdvisorInviteListActivity_.class);
        inviteFarmerIntent.putExtra("network", network);
        startActivity(inviteFarmerIntent);
    }

    void goToSubscribeList(MenuItem item) {

        Bundle bundle = new Bundle();
        // is_expert follows the user's premium membership, not this network's premium flag checked
        // below.
        if (UserService.getInstance(mContext).isMemberOfPremiumNetwork()) {
            bundle.putString("is_expert", "true");
        }
        ApplicationContext.mFirebaseAnalytics.logEvent(EventAnalytics.SUBSCRIBE_LISTS_SCREEN_OPEN, bundle);

        // Non-premium networks get a toast instead of the subscribe-list screen.
        if (!network.getPremium()) {
            String toast_message = getString(R.string.feature_requires_pro_offer);
            Toast.makeText(mContext, toast_message, Toast.LENGTH_LONG).show();

        } else {
            Intent subscribeIntent = new Intent(mContext, SubscribeListActivity_.class);
            subscribeIntent.putExtra("network", network);
            startActivity(subscribeIntent);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // A null invite flag counts as enabled. The invite action stays visible only for crop
        // advisors, which relies on user being loaded in init.
        if ((network.getAdvisorInvitEnabled() == null || network.getAdvisorInvitEnabled()) &&
                ApplicationContext.PROFESSION_CROP_ADVISOR.equals(user.getProfession())) {

            // Posted so the showcase runs after the menu is laid out and the invite action view
            // can be found to focus on.
            new Handler().post(new Runnable() {
                FancyShowCaseView mFancyShowCaseView;

                // mFancyShowCaseView is assigned in run before the custom view exists, so it is
                // set by the time a click arrives.
                View.OnClickListener mClickListener = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mFancyShowCaseView.hide();
                    }
                };

                @Override
                public void run() {
                    mFancyShowCaseView = new FancyShowCaseView.Builder((Activity) mContext)
                            .focusOn(NetworkCockpitActivity.this.findViewById(R.id.actionInviteFarmer))
                            .customView(R.layout.layout_showcase_invite_farmer, new OnViewInflateListener() {
                                @Override
                                public void onViewInflated(View view) {
                                    view.setOnClickListener(mClickListener);

                                    ((TextView) NetworkCockpitActivity.this.findViewById(R.id.invite_farmers_description))
                                            .setText(String.format(
                                                    NetworkCockpitActivity.this.getString(R.string.invite_farmers_description),
                                                    network.getName()));
                                }
                            })
                            // the showcase is displayed only once
                            .showOnce("FPQAH7P6TQ7S9A244LO8")
                            .build();
                    mFancyShowCaseView.show();
                }
            });
        } else {
            // The subclass inflates the menu before calling here, so the item exists to hide.
            menu.findItem(R.id.actionInviteFarmer).setVisible(false);
        }
        return true;
    }
}
