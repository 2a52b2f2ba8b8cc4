/*
 * Shows nearby observations in a RecyclerView and keeps that list in step with the server and the
 * local store. init wires the services, the adapter, pull-to-refresh and the scroll listener, then
 * calls refreshList, whose retrieveObservations replaces the whole dataset. A pull-to-refresh
 * first uploads stored clusters, the connected user's stored observations and a user flagged for
 * synchronization, then fetches items newer than the head of the list and prepends them. Scrolling
 * to the end fetches items older than the tail and appends them. The adapter's dataset is the
 * state every path reads and mutates, while static fields of ApplicationContext and
 * ObservationHomeFragment supply the filters, the location and the sibling refreshes.
 */
package com.melrera.companion.fragment;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.melrera.companion.ApplicationContext;
import com.melrera.companion.EventAnalytics;
import com.melrera.companion.R;
import com.melrera.companion.activity.HomeActivity;
import com.melrera.companion.activity.OfficialReportConfigurationActivity_;
import com.melrera.companion.activity.ReportDetailActivity_;
import com.melrera.companion.activity.ReportingCreationActivity_;
import com.melrera.companion.activity.UserFavoriteParcelsActivity_;
import com.melrera.companion.adapter.ListObservationAdapter;
import com.melrera.companion.components.CustomSnackbar;
import com.melrera.companion.dto.ObservationDTO;
import com.melrera.companion.entity.Crop;
import com.melrera.companion.entity.Observation;
import com.melrera.companion.entity.ObservationCluster;
import com.melrera.companion.entity.User;
import com.melrera.companion.entity.UserParcel;
import com.melrera.companion.exception.NetworkException;
import com.melrera.companion.service.CropService;
import com.melrera.companion.service.ObservationClusterService;
import com.melrera.companion.service.ObservationService;
import com.melrera.companion.service.PestService;
import com.melrera.companion.service.UserCropService;
import com.melrera.companion.service.UserParcelService;
import com.melrera.companion.service.UserService;
import com.melrera.companion.service.WebserviceService;
import com.melrera.companion.utils.GeolocationUtils;
import com.melrera.companion.utils.NetworkUtils;
import com.melrera.companion.utils.SearchObservation;
import com.github.clans.fab.FloatingActionButton;
import com.github.clans.fab.FloatingActionMenu;
import com.google.android.gms.maps.model.LatLng;
import com.google.firebase.analytics.FirebaseAnalytics;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.ViewById;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class ObservationsListFragment extends Fragment {

    private final String TAG = "ListFragment";

    /**
     * Menu holding the three add-report buttons; each report handler closes it before acting so it
     * does not stay open over the next screen.
     */
    @ViewById
    FloatingActionMenu btnAddReporting;
    @ViewById
    FloatingActionButton btnSelectOnMap, btnAddFromMyLocation, btnAddFromFavorites;

    @ViewById
    RecyclerView listObservations;


    private LinearLayoutManager llm;
    private UserService userService;

    @ViewById
    SwipeRefreshLayout mSwipeRefreshLayout;
    @ViewById
    ProgressBar mProgressBar;
    /**
     * Static, so it is shared by every instance of this fragment; it is hidden once list content
     * is set and when retrieval falls back to offline data.
     */
    static ProgressBar globalIndicator;
    @ViewById
    LinearLayout emptyState, emptyStateFilter;

    /**
     * Set to true only as the last step of init, so other code can tell whether the views and
     * services are ready.
     */
    public Boolean afterViewDone = false;

    private WebserviceService webserviceService;

    /**
     * The services below are obtained as singletons in init and stay null until then, so no method
     * that uses them may run before init.
     */
    private PestService pestService;
    private CropService cropService;
    private UserCropService userCropService;
    private UserParcelService userParcelService;
    private ObservationService observationService;
    private ObservationClusterService observationClusterService;

    private Context mContext;

    private GeolocationUtils geolocationUtils;
    /**
     * Shared by goToReportingCreation and both settings-return methods. A found location is stored
     * in ObservationHomeFragment.currentLocation and report creation is retried, and that retry
     * takes the branch with a known location; a failed lookup does nothing.
     */
    private GeolocationUtils.Listener listener;
    /**
     * Allows only one older-page request at a time: set just before the request, cleared in its
     * onSuccess, on NetworkException, or by the offline branch.
     */
    private boolean retrieveendless = false;
    /**
     * true once the fragment has been destroyed.
     */
    private boolean destroyed = false;
    /**
     * Tail date used by the last older-page request. If the tail still has this date on the next
     * scroll, for example because the server returned nothing and the tail did not move, no new
     * request is sent.
     */
    private Date lastMaxDateForEndlessScrolling = null;

    @AfterViews
    void init() {
        mContext = getActivity();

        // The analytics instance goes into a static field that every click handler in this class
        // uses to log its event.
        ApplicationContext.mFirebaseAnalytics = FirebaseAnalytics.getInstance(mContext);

        // Repositories
        observationService = ObservationService.getInstance(mContext);
        cropService = CropService.getInstance(mContext);
        pestService = PestService.getInstance(mContext);
        userService = UserService.getInstance(mContext);
        userParcelService = UserParcelService.getInstance(mContext);
        userCropService = UserCropService.getInstance(mContext);
        webserviceService = WebserviceService.getInstance(mContext);
        observationClusterService = ObservationClusterService.getInstance(mContext);
        geolocationUtils = new GeolocationUtils(mContext);
        // A location is only asked for when report creation finds none, so this listener always
        // finishes by re-entering goToReportingCreation.
        listener = new GeolocationUtils.Listener() {
            @Override
            public void onLocationFound(Location location) {
                ObservationHomeFragment.currentLocation = location;
                goToReportingCreation();
            }

            @Override
            public void onLocationNotFound() {
            }
        };


        // Only a connected user with at least one saved parcel gets INVISIBLE instead of GONE;
        // GONE also frees the button's space in the layout. onResume repeats this check so the
        // choice follows parcels added or removed elsewhere.
        if (ApplicationContext.USER_CONNECTED_ID != null) {
            User user = userService.getById(ApplicationContext.USER_CONNECTED_ID);
            List<UserParcel> lup = userParcelService.findAllByUser(user);
            if (lup != null && lup.size() > 0) {
                btnAddFromFavorites.setVisibility(View.INVISIBLE);
            } else
                btnAddFromFavorites.setVisibility(View.GONE);
        } else
            btnAddFromFavorites.setVisibility(View.GONE);

        setupRecyclerView();

        // A swipe starts the upload-then-fetch sequence of retrieveObservationsPullRefresh;
        // onItemsLoadComplete stops the spinner.
        mSwipeRefreshLayout.setOnRefreshListener(this::refreshItems);

        listObservations.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Triggers when the last visible position equals the last dataset index and the
                // scroll is downward. With 30 items, position 29 visible and dy = 12 starts a
                // fetch; an upward scroll (dy < 0) at the same spot does not.
                if (llm.findLastVisibleItemPosition() == ((ListObservationAdapter) listObservations.getAdapter()).getDataset().size() - 1) {
                    if (dy > 0) {
                        // The bar is shown before the request; onItemsLoadEndlessComplete or the
                        // offline branch of the fetch hides it again.
                        mProgressBar.setVisibility(View.VISIBLE);
                        retrieveObservationsEndlessScrolling();
                    }
                }
            }
        });


        // The first load replaces the dataset wholesale instead of prepending.
        refreshList();

        ((HomeActivity) getActivity()).displayPopUpIfNeeded();
        // Marks the end of setup, after the popup check on the host activity.
        afterViewDone = true;
    }

    /**
     * Fragments are recreated by the framework through a public no-argument constructor, so all
     * setup happens in init instead of here.
     */
    public ObservationsListFragment() {
    }


    /**
     * Without a connected user this only asks to sign up. With no known location it starts a
     * lookup whose listener calls back into this method; with one it resolves a parcel at that
     * point and opens the premium or the standard report-creation screen.
     */
    public void goToReportingCreation() {
        if (btnAddReporting.isOpened()) {
            btnAddReporting.close(true);
        }
        if (ApplicationContext.USER_CONNECTED_ID != null) {
            Bundle bundle = new Bundle();
            // The analytics bundle carries is_expert only for premium users and is empty
            // otherwise.
            if (userService.isUserPremium())
                bundle.putString("is_expert", "true");
            ApplicationContext.mFirebaseAnalytics.logEvent(EventAnalytics.REPORT_BTN_CLICK_MY_LOCATION_LIST, bundle);
            // Example: on the first tap currentLocation is null, so the menu button is shown and a
            // lookup starts; onLocationFound stores the location and the second pass through this
            // method goes to the else branch.
            if (ObservationHomeFragment.currentLocation == null) {
                btnAddReporting.showMenuButton(false);
                geolocationUtils.getLocation(GeolocationUtils.Method.NETWORK_THEN_GPS, listener);
            } else {
                LatLng altLatLng = new LatLng(ObservationHomeFragment.currentLocation.getLatitude(), ObservationHomeFragment.currentLocation.getLongitude());
                // The parcel extra is added only when findByLatLng returns one, while latLng is
                // always sent, so the creation screens must accept a missing parcel.
                UserParcel userParcel = userParcelService.findByLatLng(altLatLng);
                Intent intent;
                // Premium users start through the host activity with request code 8, standard
                // users through this fragment with request code 1, so the results reach different
                // onActivityResult handlers.
                if (userService.isUserPremium()) {
                    intent = new Intent(mContext, OfficialReportConfigurationActivity_.class);
                    if (userParcel != null)
                        intent.putExtra("parcel", userParcel);
                    intent.putExtra("latLng", altLatLng);
                    ((HomeActivity) getActivity()).startActivityForResult(intent, 8);
                } else {
                    intent = new Intent(mContext, ReportingCreationActivity_.class);
                    if (userParcel != null)
                        intent.putExtra("parcel", userParcel);
                    intent.putExtra("latLng", altLatLng);
                    startActivityForResult(intent, 1);
                }
            }
        } else ((HomeActivity) getActivity()).askToSignUp();
    }


    /**
     * Opens the favorite-parcel picker with request code 8 through the host activity, the same
     * route as the premium creation screen; users who are not signed in are asked to sign up.
     */
    public void goToFavorites() {
        if (btnAddReporting.isOpened()) {
            btnAddReporting.close(true);
        }
        if (ApplicationContext.USER_CONNECTED_ID != null) {
            Bundle bundle = new Bundle();
            if (userService.isUserPremium())
                bundle.putString("is_expert", "true");
            ApplicationContext.mFirebaseAnalytics.logEvent(EventAnalytics.REPORT_BTN_CLICK_MY_FAVORITES_LIST, bundle);
            Intent intent = new Intent(mContext, UserFavoriteParcelsActivity_.class);
            ((HomeActivity) getActivity()).startActivityForResult(intent, 8);
        } else ((HomeActivity) getActivity()).askToSignUp();
    }

    /**
     * Unlike the other two entry points, this one has no sign-in check: it logs, closes the menu,
     * switches the pager to the map tab and calls chooseOnMap.
     */
    public void selectReportLocationOnMap() {
        Bundle bundle = new Bundle();
        if (userService.isUserPremium())
            bundle.putString("is_expert", "true");
        ApplicationContext.mFirebaseAnalytics.logEvent(EventAnalytics.REPORT_BTN_CLICK_SPECIFIC_POINT_LIST, bundle);
        if (btnAddReporting.isOpened()) {
            btnAddReporting.close(true);
        }
        ObservationHomeFragment.viewpager.setCurrentItem(ObservationHomeFragment.MAP_TAB_INDEX);
        ObservationHomeFragment.chooseOnMap();
    }

    /**
     * Only when a farm latitude preference exists does it call setMostRecentReportInDataset on the
     * adapter and redraw the list.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (ApplicationContext.farmerPreferences.farmLatitude().exists()) {
            ((ListObservationAdapter) listObservations.getAdapter()).setMostRecentReportInDataset();
            listObservations.getAdapter().notifyDataSetChanged();
        }
    }

    /**
     * The flag stops the 100 ms retry loop in updateListObservationContent once the fragment is
     * gone.
     */
    @Override
    public void onDestroy() {
        destroyed = true;
        super.onDestroy();
    }

    /**
     * Only RESULT_OK does anything; cancelled or failed results leave the map and list as they
     * are.
     */
    void afterReportCreation(int resultCode, Observation observation, boolean fromUprising) {
        // Reports coming from an uprising are not added again to the map
        // and list.
        if (resultCode == Activity.RESULT_OK) {
            if (!fromUprising)
                ObservationHomeFragment.addNewObservationOfflineToMapAndList(observation);
            ((HomeActivity) getActivity()).displayPopUpIfNeeded();
        }


    }

    /**
     * Both empty states are hidden first so a new search starts from a visible list; the null
     * check skips the load when the views are not bound yet.
     */
    public void refreshList() {
        emptyState.setVisibility(View.GONE);
        emptyStateFilter.setVisibility(View.GONE);
        if (listObservations != null) {
            listObservations.setVisibility(View.VISIBLE);
            retrieveObservations();
        }
    }

    /**
     * Pull-to-refresh entry point set in init.
     */
    void refreshItems() {
        retrieveObservationsPullRefresh();
    }

    /**
     * Final step of every pull-refresh path; it stops the spinner first so each outcome ends the
     * refresh. Results are newer than the head, so they go to index 0: dataset [D3, D2] plus
     * result [D5, D4] gives [D5, D4, D3, D2]. With no dataset yet, the result becomes the dataset.
     */
    void onItemsLoadComplete(List<ObservationDTO> newObservationList) {
        mSwipeRefreshLayout.setRefreshing(false);
        if (newObservationList != null && newObservationList.size() > 0) {
            listObservations.setVisibility(View.VISIBLE);
            emptyState.setVisibility(View.GONE);
            emptyStateFilter.setVisibility(View.GONE);
            if (((ListObservationAdapter) listObservations.getAdapter()).getDataset() != null) {
                ((ListObservationAdapter) listObservations.getAdapter()).setMostRecentReportInDataset();
                ((ListObservationAdapter) listObservations.getAdapter()).getDataset().addAll(0, newObservationList);
                listObservations.getAdapter().notifyDataSetChanged();
            } else {
                updateListObservationContent(newObservationList);
            }
            ObservationHomeFragment.refreshMapOnly();
        } else {
            // An empty result with no dataset goes through updateListObservationContent, which
            // shows the filter empty state. A null result (failure or offline) or an empty one
            // with a dataset keeps the current list.
            if (newObservationList != null && newObservationList.size() == 0 && ((ListObservationAdapter) listObservations.getAdapter()).getDataset() == null) {
                updateListObservationContent(newObservationList);
            } else {
                // The offline snackbar appears only while the no-network empty state is not
                // already showing, so the two are never shown together.
                if (emptyState.getVisibility() != View.VISIBLE)
                    if (!NetworkUtils.isNetworkAvailable(mContext)) {
                        Activity activity = getActivity();
                        CoordinatorLayout coordinatorLayout = activity.findViewById(R.id.listCoordinatorLayout);
                        CustomSnackbar.make(coordinatorLayout).show();
                    }
                ((ListObservationAdapter) listObservations.getAdapter()).setMostRecentReportInDataset();
                listObservations.getAdapter().notifyDataSetChanged();
            }
        }
    }

    /**
     * Hides the progress bar on every outcome, including the null passed when the tail date
     * repeats; older items are appended after the tail.
     */
    void onItemsLoadEndlessComplete(List<ObservationDTO> newObservationList) {

        mProgressBar.setVisibility(View.GONE);
        if (newObservationList != null && newObservationList.size() > 0) {
            ((ListObservationAdapter) listObservations.getAdapter()).setMostRecentReportInDataset();
            ((ListObservationAdapter) listObservations.getAdapter()).getDataset().addAll(newObservationList);
            listObservations.getAdapter().notifyDataSetChanged();

        }
    }

    /**
     * Must run before any method that casts getAdapter() to ListObservationAdapter.
     * setHasFixedSize tells RecyclerView that content changes do not alter its own size, and the
     * view cache keeps 20 offscreen rows ready for reuse.
     */
    protected void setupRecyclerView() {
        listObservations.setHasFixedSize(true);

        listObservations.setItemViewCacheSize(20);
        listObservations.setDrawingCacheEnabled(true);
        listObservations.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_AUTO);

        // Use a linear layout manager
        llm = new LinearLayoutManager(mContext);
        llm.setOrientation(LinearLayoutManager.VERTICAL);
        listObservations.setLayoutManager(llm);

        // Specify an adapter.
        ListObservationAdapter adapter = new ListObservationAdapter(mContext);
        // A tap logs the event and opens the detail screen with the DTO, creation set to false,
        // and the user's farm position read from userService.
        adapter.setListener(new ListObservationAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(ObservationDTO observationDTO) {
                Bundle bundle = new Bundle();
                ApplicationContext.mFirebaseAnalytics.logEvent(EventAnalytics.SEE_OBSV_DETAILS_FROM_LIST, bundle);
                Intent intent = new Intent(mContext, ReportDetailActivity_.class);
                intent.putExtra("report", observationDTO);
                intent.putExtra("creation", false);
                intent.putExtra("farm", new LatLng(userService.getUserLatitude(), userService.getUserLongitude()));
                startActivity(intent);
            }
        });
        listObservations.setAdapter(adapter);
    }


    /**
     * Replaces the whole dataset instead of merging. An empty list hides the RecyclerView and
     * shows the filter empty state rather than the no-network one; the shared indicator is hidden
     * after each update.
     */
    public void updateListObservationContent(List<ObservationDTO> observationDTOList) {
        if (isAdded() && getActivity() != null) {
            if (observationDTOList.size() == 0) {
                listObservations.setVisibility(View.GONE);
                emptyState.setVisibility(View.GONE);
                emptyStateFilter.setVisibility(View.VISIBLE);
            }
            ((ListObservationAdapter) listObservations.getAdapter()).setMostRecentReportInDataset();
            ((ListObservationAdapter) listObservations.getAdapter()).setDataset(observationDTOList);
            listObservations.getAdapter().notifyDataSetChanged();
            globalIndicator.setVisibility(View.INVISIBLE);
        } else if (!destroyed) {
            // Results can arrive before the fragment is attached. The update is re-posted every
            // 100 ms until isAdded() holds or the fragment is destroyed. new Handler() binds to
            // the calling thread's Looper, so this must run on a thread that has one.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    updateListObservationContent(observationDTOList);
                }
            }, 100);
        }
    }

    /**
     * Repeats the parcel check from init so the favorites button follows parcels changed while the
     * fragment was paused.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (ApplicationContext.USER_CONNECTED_ID != null) {
            User user = userService.getById(ApplicationContext.USER_CONNECTED_ID);
            List<UserParcel> lup = userParcelService.findAllByUser(user);
            if (lup != null && lup.size() > 0) {
                btnAddFromFavorites.setVisibility(View.INVISIBLE);
            } else
                btnAddFromFavorites.setVisibility(View.GONE);
        } else
            btnAddFromFavorites.setVisibility(View.GONE);
    }

    /**
     * Online, it builds a search from the global filters and the user's position and replaces the
     * dataset on success. Offline, it hides the indicator and shows only the connected user's
     * stored observations, or the no-network state when there are none.
     */
    public void retrieveObservations() {
        if (NetworkUtils.isNetworkAvailable(mContext)) {
            SearchObservation search = new SearchObservation();
            search.setCountryCode(ApplicationContext.COUNTRY_CODE);
            search.setLanguage(ApplicationContext.LANGUAGE_CODE);
            // A set crop filter is sent as a one-element list, otherwise crops are set to null;
            // the pest filter follows the same pattern.
            if (ApplicationContext.FILTER_CURRENT_CROP_CODE != null) {
                Crop currentCrop = cropService.findByCode(ApplicationContext.FILTER_CURRENT_CROP_CODE);
                List<Crop> cropsToSend = new ArrayList<>();
                cropsToSend.add(currentCrop);
                search.setCrops(cropsToSend);
            } else {
                search.setCrops(null);
            }
            if (ApplicationContext.FILTER_CURRENT_PEST_CODE != null) {
                search.setPest(pestService.findByCode(ApplicationContext.FILTER_CURRENT_PEST_CODE));
            } else {
                search.setPest(null);
            }
            search.setLatitude(userService.getUserLatitude());
            search.setLongitude(userService.getUserLongitude());
            // Falls back to 50 when no distance is set; the value is sent as an int.
            search.setMaxDistance((ApplicationContext.MAX_DISTANCE != null) ? ApplicationContext.MAX_DISTANCE.intValue() : 50);

            // The user's favorite crops are sent apart from the crop filter; the favorites are
            // copied into a new ArrayList before the lookup.
            List<Crop> crops = cropService.findFavoritesByCropsCodesList(new ArrayList<>(userCropService.findFavorites()));

            try {
                webserviceService.retrieveObservations(search, crops, new WebserviceService.ObservationCallback() {
                    @Override
                    public void onSuccess(List<ObservationDTO> list) {
                        updateListObservationContent(list);
                    }
                });
            } catch (NetworkException e) {
                // On a NetworkException the list and the indicator are left as they were.
                e.printStackTrace();
            }
        } else {
            // Skipped when the fragment has no activity, since runOnUiThread needs one.
            if (getActivity() != null) {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        globalIndicator.setVisibility(View.INVISIBLE);
                    }
                });
            }
            // Each stored entity is converted to a DTO so the adapter gets the same type the
            // server returns.
            List<Observation> observationList = observationService.findByUserId(ApplicationContext.USER_CONNECTED_ID);
            List<ObservationDTO> listOfObsvDTO = new ArrayList<>();
            if (!observationList.isEmpty()) {
                for (Observation obs : observationList) {
                    listOfObsvDTO.add(observationService.observationEntityToObservationDTO(obs));
                }
                if (!listOfObsvDTO.isEmpty()) {
                    updateListObservationContent(listOfObsvDTO);
                }
            } else {
                noNetwork();
            }
        }
    }

    /**
     * Order: stored clusters are sent first, then the connected user's stored observations; if any
     * exist, sendObservations chains them and observationsSent restarts this method, so the search
     * waits for the uploads. Otherwise a flagged user is synchronized, and only then does the
     * search run.
     */
    public void retrieveObservationsPullRefresh() {
        if (NetworkUtils.isNetworkAvailable(mContext)) {
            // Clusters are sent without waiting for replies and both callbacks ignore the outcome;
            // a NetworkException leaves the loop at the failing cluster, so the rest are not sent
            // on this pass.
            List<ObservationCluster> clusterList = observationClusterService.findAll();
            boolean send = false;
            if (!clusterList.isEmpty()) {
                try {
                    for (ObservationCluster cluster : clusterList) {
                        webserviceService.sendObservationCluster(cluster, new WebserviceService.CustomCallback<ObservationCluster>() {
                            @Override
                            public void onSuccess(ObservationCluster object) {

                            }

                            @Override
                            public void onFail(int code) {
                            }
                        });

                    }
                } catch (NetworkException e) {
                    e.printStackTrace();
                }
            }
            // Setting send keeps the search and user-sync branches from running in parallel with
            // the upload chain.
            List<Observation> observationList = observationService.findByUserId(ApplicationContext.USER_CONNECTED_ID);
            if (!observationList.isEmpty()) {
                send = true;
                sendObservations(observationList);
            }
            if (!send) {
                // A user flagged for synchronization is sent first. On success the flag is removed
                // and the refresh restarts, so the second pass reaches the search branch. Failures
                // other than 401/403 end the refresh with the flag still set.
                if (ApplicationContext.farmerPreferences.userId().exists() && ApplicationContext.farmerPreferences.userId().get() != null && ApplicationContext.farmerPreferences.isToSynchronize().exists() && ApplicationContext.farmerPreferences.isToSynchronize().get()) {
                    try {
                        User user = userService.getById(ApplicationContext.farmerPreferences.userId().get());
                        webserviceService.updateUser(user, new WebserviceService.UserCallback() {
                            @Override
                            public void onSuccess(User user) {
                                ApplicationContext.farmerPreferences.edit().isToSynchronize().remove().apply();
                                retrieveObservationsPullRefresh();
                            }

                            @Override
                            public void onFail(int code, Boolean checkCallback) {
                                // 401 and 403 log the user out on the UI thread; other codes end
                                // the refresh through onItemsLoadComplete(null).
                                if (code == 401 || code == 403) {
                                    getActivity().runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            NetworkUtils.unauthorizedUserLogout(mContext, code);
                                        }
                                    });
                                } else {
                                    onItemsLoadComplete(null);
                                }
                            }
                        });
                    } catch (NetworkException e) {
                        e.printStackTrace();
                    }

                } else {
                    SearchObservation search = new SearchObservation();
                    search.setCountryCode(ApplicationContext.COUNTRY_CODE);
                    search.setLanguage(ApplicationContext.LANGUAGE_CODE);
                    if (ApplicationContext.FILTER_CURRENT_CROP_CODE != null) {
                        Crop currentCrop = cropService.findByCode(ApplicationContext.FILTER_CURRENT_CROP_CODE);
                        List<Crop> cropsToSend = new ArrayList<>();
                        cropsToSend.add(currentCrop);
                        search.setCrops(cropsToSend);
                    } else {
                        search.setCrops(null);
                    }
                    if (ApplicationContext.FILTER_CURRENT_PEST_CODE != null) {
                        search.setPest(pestService.findByCode(ApplicationContext.FILTER_CURRENT_PEST_CODE));
                    } else {
                        search.setPest(null);
                    }
                    search.setLatitude(userService.getUserLatitude());
                    search.setLongitude(userService.getUserLongitude());
                    search.setMaxDistance((ApplicationContext.MAX_DISTANCE != null) ? ApplicationContext.MAX_DISTANCE.intValue() : 50);
                    // The head item's date bounds the search so only newer items come back, which
                    // is why onItemsLoadComplete prepends them. A null or empty dataset sends no
                    // bound and fetches everything.
                    if (((ListObservationAdapter) listObservations.getAdapter()).getDataset() != null &&
                            ((ListObservationAdapter) listObservations.getAdapter()).getDataset().size() > 0) {
                        search.setMinDate(((ListObservationAdapter) listObservations.getAdapter()).getDataset().get(0).getObservationDate());
                    } else
                        search.setMinDate(null);
                    List<Crop> crops = cropService.findFavoritesByCropsCodesList(new ArrayList<>(userCropService.findFavorites()));

                    try {
                        webserviceService.retrieveObservations(search, crops, new WebserviceService.ObservationCallback() {
                            @Override
                            public void onSuccess(List<ObservationDTO> list) {
                                onItemsLoadComplete(list);
                            }
                        });
                    } catch (NetworkException e) {
                        e.printStackTrace();
                    }
                }
            }
        } else {
            // Offline ends the refresh at once: the spinner stops, the list is kept and the
            // snackbar may appear.
            onItemsLoadComplete(null);
        }
    }

    /**
     * Sends the head of the list, removes it on success and recurses, so uploads run one at a time
     * in list order and mutate the caller's list. With 3 items: three sequential requests, then a
     * single observationsSent. The list must not be empty because of get(0).
     */
    void sendObservations(final List<Observation> listObservation) {
        if (NetworkUtils.isNetworkAvailable(mContext)) {
            try {
                webserviceService.sendObservation(listObservation.get(0), new WebserviceService.SendObservationCallback() {
                    @Override
                    public void onSuccess(ObservationDTO result) {
                        listObservation.remove(0);
                        if (listObservation.size() > 0) {
                            sendObservations(listObservation);
                        } else {
                            observationsSent();
                        }
                    }

                    @Override
                    public void onFail(int code) {
                        // 401/403 log the user out on the UI thread. Any other failure code stops
                        // the chain and ends the refresh, so later observations are not sent.
                        if (code == 401 || code == 403) {
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    NetworkUtils.unauthorizedUserLogout(mContext, code);
                                }
                            });
                        } else {
                            onItemsLoadComplete(null);
                        }
                    }
                });
            } catch (NetworkException e) {
                e.printStackTrace();
            }
        } else {
            onItemsLoadComplete(null);
        }
    }

    /**
     * Clearing the dataset first makes the restarted refresh see an empty list, so
     * setMinDate(null) fetches everything and onItemsLoadComplete prepends into the empty list,
     * giving a fresh full list.
     */
    void observationsSent() {
        ((ListObservationAdapter) listObservations.getAdapter()).getDataset().clear();
        retrieveObservationsPullRefresh();
        ObservationHomeFragment.refreshMapOnly();
        ObservationHomeFragment.refreshSynthesisOnly();
    }


    /**
     * Runs only with an adapter, a dataset of more than one item and no older-page request in
     * flight; the tail item's date becomes the search's maximum date.
     */
    public void retrieveObservationsEndlessScrolling() {
        if (listObservations.getAdapter() != null && ((ListObservationAdapter) listObservations.getAdapter()).getDataset() != null &&
                ((ListObservationAdapter) listObservations.getAdapter()).getDataset().size() > 1 && !retrieveendless) {
            if (NetworkUtils.isNetworkAvailable(mContext)) {
                SearchObservation search = new SearchObservation();
                search.setCountryCode(ApplicationContext.COUNTRY_CODE);
                search.setLanguage(ApplicationContext.LANGUAGE_CODE);
                if (ApplicationContext.FILTER_CURRENT_CROP_CODE != null) {
                    Crop currentCrop = cropService.findByCode(ApplicationContext.FILTER_CURRENT_CROP_CODE);
                    List<Crop> cropsToSend = new ArrayList<>();
                    cropsToSend.add(currentCrop);
                    search.setCrops(cropsToSend);
                } else {
                    search.setCrops(null);
                }
                if (ApplicationContext.FILTER_CURRENT_PEST_CODE != null) {
                    search.setPest(pestService.findByCode(ApplicationContext.FILTER_CURRENT_PEST_CODE));
                } else {
                    search.setPest(null);
                }
                search.setLatitude(userService.getUserLatitude());
                search.setLongitude(userService.getUserLongitude());
                search.setMaxDistance((ApplicationContext.MAX_DISTANCE != null) ? ApplicationContext.MAX_DISTANCE.intValue() : 50);
                // Index of the tail, the oldest item since the list is kept newest first.
                int index = ((ListObservationAdapter) listObservations.getAdapter()).getDataset().size() - 1;
                ObservationDTO oldValue = ((ListObservationAdapter) listObservations.getAdapter()).getDataset().get(index);
                search.setMaxDate(oldValue.getObservationDate());
                // lastMaxDateForEndlessScrolling starts null, so the first scroll always sends.
                // Example: tail date T, the first scroll stores T and requests; if nothing comes
                // back the tail stays T and the next scroll only hides the bar.
                if (oldValue.getObservationDate().equals(lastMaxDateForEndlessScrolling)) {
                    onItemsLoadEndlessComplete(null);
                } else {
                    lastMaxDateForEndlessScrolling = oldValue.getObservationDate();
                    List<Crop> crops = cropService.findFavoritesByCropsCodesList(new ArrayList<>(userCropService.findFavorites()));
                    try {
                        // Set before the call so scroll events during the request are ignored by
                        // the guard.
                        retrieveendless = true;
                        webserviceService.retrieveObservations(search, crops, new WebserviceService.ObservationCallback() {
                            @Override
                            public void onSuccess(List<ObservationDTO> list) {
                                onItemsLoadEndlessComplete(list);
                                retrieveendless = false;
                            }
                        });
                    } catch (NetworkException e) {
                        // Both are reset so a later scroll can retry the same tail date.
                        retrieveendless = false;
                        lastMaxDateForEndlessScrolling = null;
                        e.printStackTrace();
                    }
                }
            } else {
                // Offline just hides the bar and clears the flag; lastMaxDateForEndlessScrolling
                // is kept.
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mProgressBar.setVisibility(View.GONE);
                        retrieveendless = false;
                    }
                });

            }
        }
    }


    /**
     * Inserts a locally created item without a server round trip. With no dataset yet, it builds a
     * one-item list through updateListObservationContent and forces the list visible.
     */
    public void addOfflineItemToList(ObservationDTO observationDTO) {
        List<ObservationDTO> observationDTOList = ((ListObservationAdapter) listObservations.getAdapter()).getDataset();
        if (observationDTOList != null) {
            Date newDate = observationDTO.getObservationDate();
            for (int i = 0; i < observationDTOList.size(); i++) {
                // Items with an equal date are passed, so the new one lands after them: dates [10,
                // 8, 5] and new 8 give index 2, i.e. [10, 8, new 8, 5].
                Date itemDate = observationDTOList.get(i).getObservationDate();
                // Inserts before the first strictly older item to keep newest-first order. If no
                // item is older, the item is added at the end.
                if (newDate.compareTo(itemDate) > 0) {
                    ((ListObservationAdapter) listObservations.getAdapter()).setMostRecentReportInDataset();
                    ((ListObservationAdapter) listObservations.getAdapter()).getDataset().add(i, observationDTO);
                    listObservations.getAdapter().notifyDataSetChanged();
                    return;
                }
            }
            ((ListObservationAdapter) listObservations.getAdapter()).setMostRecentReportInDataset();
            observationDTOList.add(observationDTO);
            listObservations.getAdapter().notifyDataSetChanged();
            listObservations.setVisibility(View.VISIBLE);
            emptyStateFilter.setVisibility(View.GONE);
        } else {
            List<ObservationDTO> observationDTOS = new ArrayList<>();
            observationDTOS.add(observationDTO);
            updateListObservationContent(observationDTOS);
            listObservations.setVisibility(View.VISIBLE);
            emptyState.setVisibility(View.GONE);
        }
    }

    /**
     * Shows the no-network empty state in place of the list; refreshList hides it again and
     * onItemsLoadComplete checks it before showing the snackbar.
     */
    public void noNetwork() {
        listObservations.setVisibility(View.GONE);
        emptyState.setVisibility(View.VISIBLE);
    }

    /**
     * After returning from the app settings, location is requested again only if fine location
     * permission is now granted; otherwise nothing happens.
     */
    void onApplicationSettingsReturn() {
        int permissionLocation = ActivityCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_FINE_LOCATION);
        if (permissionLocation == PackageManager.PERMISSION_GRANTED) {
            geolocationUtils.getLocation(GeolocationUtils.Method.NETWORK_THEN_GPS, listener);
        }

    }

    /**
     * After returning from the other settings screen, location is requested again with no
     * permission check; a found location re-enters report creation through the listener.
     */
    void onSettingsReturn() {
        geolocationUtils.getLocation(GeolocationUtils.Method.NETWORK_THEN_GPS, listener);
    }

}
