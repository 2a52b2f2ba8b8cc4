/*
 * Lists users near the farm, using the farm coordinates saved in preferences as the search centre.
 * init builds a SearchNearbyUsers query for the app's country code and maximum distance, with
 * pages of 16. It then sets up the list and its adapter and asks the webservice for the first
 * page. Scrolling down onto the last row asks for the next page, at an offset equal to the number
 * of rows already shown. The retrieveendless flag is shared by the scroll path and the request
 * callbacks, so only one next-page request runs at a time. Tapping a user opens their profile when
 * the network is available.
 */
package com.melrera.companion.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.melrera.companion.ApplicationContext;
import com.melrera.companion.EventAnalytics;
import com.melrera.companion.FarmerPreferences_;
import com.melrera.companion.R;
import com.melrera.companion.adapter.ListNearbyUsersAdapter;
import com.melrera.companion.components.CustomInviteFriendsDialog_;
import com.melrera.companion.dto.UserProfileDTO;
import com.melrera.companion.exception.NetworkException;
import com.melrera.companion.service.WebserviceService;
import com.melrera.companion.utils.NetworkUtils;
import com.melrera.companion.utils.SearchNearbyUsers;

import java.util.List;

public class NearbyUsersRankingActivity extends AppCompatActivity {

    Context mContext;

    RelativeLayout listContainer;

    RecyclerView nearbyUsersList;

    ProgressBar progressBarEndless;

    LinearLayout emptyStateNearbyUsers;

    FarmerPreferences_ farmerPreferences;

    WebserviceService webserviceService;

    private LinearLayoutManager llm;

    private SearchNearbyUsers search;

    /**
     * Farm coordinates parsed in init, used as the query centre and also passed to the adapter's
     * constructor.
     */
    private double lat, lng;

    /**
     * True while a next-page request is in progress. It is volatile because it is written both
     * from the background task that starts the request and from UI-thread callbacks.
     */
    private volatile boolean retrieveendless = false;

    /**
     * Needs farmerPreferences and the view fields to be set beforehand.
     */
    void init(){
        mContext = this;

        webserviceService = WebserviceService.getInstance(mContext);

        if(getSupportActionBar() != null){
            // The title string is formatted with the same maximum distance that the search uses.
            getSupportActionBar().setTitle(String.format(getResources()
                    .getString(R.string.nearby_users_ranking_title), ApplicationContext.MAX_DISTANCE));
        }

        // A missing or non-numeric stored coordinate makes Double.parseDouble throw, which ends
        // init.
        lat = Double.parseDouble(farmerPreferences.farmLatitude().get());
        lng = Double.parseDouble(farmerPreferences.farmLongitude().get());

        search = new SearchNearbyUsers();
        search.setCountryCode(ApplicationContext.COUNTRY_CODE);
        search.setLatitude(lat);
        search.setLongitude(lng);
        search.setMaxDistance(ApplicationContext.MAX_DISTANCE);
        // Each request asks for 16 users. The begin element is the offset: 0 for the first page
        // and the current row count for later pages, so with 16 rows shown the next request starts
        // at 16.
        search.setPageSize(16);

        setupRecyclerView();

        nearbyUsersList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView myRecyclerView, int dx, int dy) {
                super.onScrolled(myRecyclerView, dx, dy);
                // Fires only when scrolling down (dy > 0) while the last row is visible; with 16
                // rows, that is when position 15 comes into view. Every further downward scroll
                // event there calls again, and beginEndlessRetrieval filters out the repeats.
                if (llm.findLastVisibleItemPosition() == ((ListNearbyUsersAdapter)nearbyUsersList.getAdapter()).getDataset().size() - 1 && dy > 0) {
                    /**
                     * It's the end of the list.
                     */

                    progressBarEndless.setVisibility(View.VISIBLE);

                    retrieveNearbyUsersEndlessScrolling();
                }
            }
        });

        Bundle params = new Bundle();
        ApplicationContext.mFirebaseAnalytics.logEvent(EventAnalytics.SEE_TOP_USERS_SCREEN, params);
    }

    void setupRecyclerView(){
        nearbyUsersList.setHasFixedSize(true);
        nearbyUsersList.setItemViewCacheSize(20);
        nearbyUsersList.setDrawingCacheEnabled(true);
        nearbyUsersList.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_AUTO);

        llm = new LinearLayoutManager(mContext);
        llm.setOrientation(LinearLayoutManager.VERTICAL);
        nearbyUsersList.setLayoutManager(llm);

        // The adapter gets the farm coordinates; its rows are filled later by
        // updateNearbyUsersListContent.
        ListNearbyUsersAdapter myAdapter = new ListNearbyUsersAdapter(mContext, lat, lng);
        myAdapter.setListener(new ListNearbyUsersAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(UserProfileDTO user) {
                // Without a network, a short toast is shown instead of opening the profile. With a
                // network, the profile screen receives the user's id under the user_id extra.
                if(NetworkUtils.isNetworkAvailable(mContext)) {
                    Bundle params = new Bundle();
                    ApplicationContext.mFirebaseAnalytics.logEvent(EventAnalytics.GO_TO_USER_PROFIL_FROM_TOPUSER_CLICK, params);

                    Intent profileIntent = new Intent(mContext, ConsultReporterProfileActivity_.class);
                    profileIntent.putExtra("user_id", user.getId());

                    startActivity(profileIntent);

                }else{
                    Toast.makeText(mContext, R.string.consult_user_profile_network_error,
                            Toast.LENGTH_SHORT).show();
                }
            }
        });
        nearbyUsersList.setAdapter(myAdapter);

        // The first page is requested only after the adapter is attached, because the success path
        // writes into that adapter.
        retrieveNearbyUsers();
    }

    void retrieveNearbyUsers(){
        // Resets the offset, so this always asks for the first page and replaces the rows rather
        // than adding to them.
        search.setBeginElement(0);
        try {
            // Success replaces the list contents; a failure code shows the empty-state panel
            // instead.
            webserviceService.retrieveNearbyUsersList(search, new WebserviceService.CustomCallback<List<UserProfileDTO>>() {
                @Override
                public void onSuccess(List<UserProfileDTO> result) {
                    updateNearbyUsersListContent(result);
                }

                @Override
                public void onFail(int errorCode) {
                    showEmptyState();
                }
            });
        } catch (NetworkException e) {
            e.printStackTrace();
            // A NetworkException thrown by the call itself also ends in the empty-state panel.
            showEmptyState();
        }
    }

    /**
     * Uses runOnUiThread because it is reached from the webservice failure callback and from the
     * catch block on the request thread.
     */
    private void showEmptyState() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                emptyStateNearbyUsers.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * A test-and-set under the activity's lock. The first caller switches the flag to true and
     * gets true; callers while it stays true get false. After a true result, every path clears the
     * flag again: once the page is appended, on failure, on a thrown NetworkException, and when
     * the network is down.
     */
    private synchronized boolean beginEndlessRetrieval() {
        if (retrieveendless) {
            return false;
        }
        retrieveendless = true;
        return true;
    }

    public void retrieveNearbyUsersEndlessScrolling(){
        if(nearbyUsersList.getAdapter() != null) {
            // Needs more than one row already listed, so 0 or 1 rows never ask for a next page.
            // beginEndlessRetrieval is last in the && chain, so the flag is taken only when the
            // earlier checks pass.
            if(((ListNearbyUsersAdapter) nearbyUsersList.getAdapter()).getDataset() != null &&
                    ((ListNearbyUsersAdapter) nearbyUsersList.getAdapter()).getDataset().size() > 1 && beginEndlessRetrieval()) {
                if(NetworkUtils.isNetworkAvailable(mContext)) {
                    // The offset is the current row count; for example, 32 rows shown means the
                    // request begins at element 32.
                    search.setBeginElement(((ListNearbyUsersAdapter) nearbyUsersList.getAdapter()).getDataset().size());
                    try {
                        // Set before the request so overlapping scroll events start no second
                        // page. It is cleared once the page is appended, on failure and when the call throws.
                        retrieveendless = true;

                        webserviceService.retrieveNearbyUsersList(search, new WebserviceService.CustomCallback<List<UserProfileDTO>>() {
                            @Override
                            public void onSuccess(List<UserProfileDTO> result) {
                                onItemsLoadEndlessComplete(result);
                            }

                            @Override
                            public void onFail(int errorCode) {
                                // On failure, the spinner is hidden and the flag released on the
                                // UI thread, so a later scroll can try again.
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        progressBarEndless.setVisibility(View.GONE);
                                        retrieveendless = false;
                                    }
                                });
                            }
                        });
                    } catch (NetworkException e) {
                        retrieveendless = false;
                        e.printStackTrace();
                    }

                }else{
                    // With no network, no request is made; the spinner is hidden and the flag
                    // released.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            progressBarEndless.setVisibility(View.GONE);
                        }
                    });
                    retrieveendless = false;
                }
            }
        }
    }

    /**
     * A non-empty page is appended to the adapter's dataset and the list redrawn. A null or empty
     * page only hides the spinner, so the row count and the next offset stay the same and the next
     * downward scroll asks again from there.
     */
    void onItemsLoadEndlessComplete(List<UserProfileDTO> newAdviceList){

        progressBarEndless.setVisibility(View.GONE);

        if(newAdviceList != null && newAdviceList.size() > 0) {
            ((ListNearbyUsersAdapter) nearbyUsersList.getAdapter()).getDataset().addAll(newAdviceList);
            nearbyUsersList.getAdapter().notifyDataSetChanged();
        }
        retrieveendless = false;
    }

    /**
     * Replaces the dataset with the first page. Exactly one user shows the empty-state panel; any
     * other count, zero included, hides it.
     */
    void updateNearbyUsersListContent(List<UserProfileDTO> nearbyUsers){

        ((ListNearbyUsersAdapter)nearbyUsersList.getAdapter()).setDataset(nearbyUsers);

        if(nearbyUsers.size() == 1){
            emptyStateNearbyUsers.setVisibility(View.VISIBLE);
        }else{
            emptyStateNearbyUsers.setVisibility(View.GONE);
        }

        nearbyUsersList.getAdapter().notifyDataSetChanged();
    }

    /**
     * Reached from the invite button that the subclass binds. The dialog is shown through the
     * support fragment manager under the tag invite_friend_dialog.
     */
    void inviteFriends() {
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        ft.addToBackStack(null);

        CustomInviteFriendsDialog_ customInviteFriendsDialog = new CustomInviteFriendsDialog_();
        customInviteFriendsDialog.show(fm, "invite_friend_dialog");
    }
}
