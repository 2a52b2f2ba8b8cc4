/*
 * Shows a dashboard of nearby observation activity: the pests reported most, the count of
 * observations around the user, the user's networks, weekly program progress, top nearby users and
 * the latest activity. A refresh starts in refreshSynthesis and runs in order: it reloads the
 * user's networks, uploads locally stored observation clusters and observations, then asks the
 * server for a synthesis that setupInfo spreads over the tiles. setupRecyclerView must run before
 * any of the tile setters, because they cast the adapters it installs. The fragment reads and
 * writes shared static state in ApplicationContext (signed-in user, filters, networks) and
 * ObservationHomeFragment (current location, pager, refresh helpers). The floating menu starts
 * report creation from the current location, a favorite parcel or a point chosen on the map.
 */
package com.melrera.companion.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.app.ActivityCompat;
import androidx.core.view.ViewCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.melrera.companion.ApplicationContext;
import com.melrera.companion.EventAnalytics;
import com.melrera.companion.R;
import com.melrera.companion.activity.ActivitiesActivity_;
import com.melrera.companion.activity.HomeActivity;
import com.melrera.companion.activity.NearbyUsersRankingActivity_;
import com.melrera.companion.activity.NetworkCockpitActivity_;
import com.melrera.companion.activity.OfficialReportConfigurationActivity_;
import com.melrera.companion.activity.ReportingCreationActivity_;
import com.melrera.companion.activity.UserFavoriteParcelsActivity_;
import com.melrera.companion.adapter.ListNetworksAdapter;
import com.melrera.companion.adapter.ListSynthesisAdapter;
import com.melrera.companion.components.CustomSnackbar;
import com.melrera.companion.components.PestDetailBottomSheetBehavior;
import com.melrera.companion.dto.BadgeDTO;
import com.melrera.companion.dto.CourseUserProgramContentDTO;
import com.melrera.companion.dto.CourseWeeklyDTO;
import com.melrera.companion.dto.NetworkDTO;
import com.melrera.companion.dto.ObservationDTO;
import com.melrera.companion.dto.SynthesisCropPestDTO;
import com.melrera.companion.dto.SynthesisDTO;
import com.melrera.companion.dto.SynthesisLastActivityDTO;
import com.melrera.companion.dto.SynthesisNetworkDTO;
import com.melrera.companion.dto.SynthesisTopUsersDTO;
import com.melrera.companion.dto.UserDTO;
import com.melrera.companion.entity.Observation;
import com.melrera.companion.entity.ObservationCluster;
import com.melrera.companion.entity.Pest;
import com.melrera.companion.entity.User;
import com.melrera.companion.entity.UserParcel;
import com.melrera.companion.exception.NetworkException;
import com.melrera.companion.service.BadgeService;
import com.melrera.companion.service.CropService;
import com.melrera.companion.service.DTOtoDatabaseService;
import com.melrera.companion.service.NetworkService;
import com.melrera.companion.service.ObservationClusterService;
import com.melrera.companion.service.ObservationService;
import com.melrera.companion.service.PestService;
import com.melrera.companion.service.UserCropService;
import com.melrera.companion.service.UserParcelService;
import com.melrera.companion.service.UserService;
import com.melrera.companion.service.WebserviceService;
import com.melrera.companion.service.WeeklyCourseService;
import com.melrera.companion.utils.DefaultImageUtils;
import com.melrera.companion.utils.GeolocationUtils;
import com.melrera.companion.utils.NetworkUtils;
import com.melrera.companion.utils.ResourceUtils;
import com.melrera.companion.utils.SearchSynthesis;
import com.github.clans.fab.FloatingActionButton;
import com.github.clans.fab.FloatingActionMenu;
import com.google.android.gms.maps.model.LatLng;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.OnActivityResult;
import org.androidannotations.annotations.ViewById;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import me.toptas.fancyshowcase.FancyShowCaseView;
import me.toptas.fancyshowcase.listener.OnViewInflateListener;

@EFragment
public class ObservationsSynthesisFragment extends Fragment {

    private final String TAG = "SynthesisFragment";
    /**
     * Views are injected by matching id once the layout is inflated, and stay null before that,
     * which is why several methods null-check them before use.
     */
    @ViewById
    RecyclerView networksList;
    @ViewById
    RecyclerView pestsList;
    @ViewById
    TextView nbObsAroundTv, nbObsAroundSuffixTv, topPestName;
    @ViewById
    ImageView topPestPicture;
    @ViewById
    FloatingActionMenu btnAddReporting;
    @ViewById
    FloatingActionButton btnAddFromMyLocation, btnAddFromFavorites, btnSelectOnMap;
    @ViewById
    CardView weeklyProgramCard, lastActivityCard, knowAboutPestCard, topUsersCard;
    @ViewById
    SwipeRefreshLayout swipeRefreshLayout;
    /**
     * setupInfo and noNetwork toggle emptyStateFilter, networkContent and emptyStateNoNetwork
     * between the loaded, empty and offline states; setupWeeklyProgram hides loading.
     */
    @ViewById
    LinearLayout emptyStateFilter, networkContent, emptyStateNoNetwork, loading;
    /**
     * Becomes true only at the end of init, after the services, adapters, refresh listener and
     * location listener are all in place.
     */
    public Boolean afterViewDone = false;
    /**
     * The host activity, captured in init; several methods cast it to Activity, AppCompatActivity
     * or HomeActivity, so the host must be a HomeActivity.
     */
    private Context mContext;
    private WebserviceService webserviceService;
    private ObservationService observationService;
    private ObservationClusterService observationClusterService;
    private NetworkService networkService;
    private CropService cropService;
    /**
     * Bound to the main looper, so runnables posted through it touch views on the UI thread
     * whichever thread posts them.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * Starts true; the first attached refreshSynthesis shows the global progress indicator and
     * clears it, so later refreshes rely on the swipe spinner only.
     */
    private Boolean fistafterview = true;
    /**
     * true once the fragment has been destroyed.
     */
    private boolean destroyed = false;
    /**
     * Both are created in init; a location request made without a known position reports back
     * through listener.
     */
    private GeolocationUtils geolocationUtils;
    private GeolocationUtils.Listener listener;
    private UserService userService;
    private UserCropService userCropService;

    //Weekly program tile
    @ViewById
    TextView remainingObsCount, remainingObsLabel, pointsTextView, badgeName, userScore, pointsTotalForProgram, completed;
    @ViewById
    CircleImageView badgePicto;

    //Last Activity Tile
    @ViewById
    TextView activityTitle;
    /**
     * Id of the activity shown on the last-activity tile, or -1 when there is none;
     * setupLastActivity sets it and goToLastActivity consumes and resets it.
     */
    int activityId = -1;
    //Network tiles

    @ViewById
    ProgressBar globalIndicator;

    //Top Users tile
    @ViewById
    CircleImageView first, second, third;

    /**
     * Opened by onClickTopPestInfo with the crop and pest codes of the top pest.
     */
    @ViewById
    PestDetailBottomSheetBehavior pestDetailBottomSheetBehavior;

    /**
     * The last synthesis shown, or an empty one after a failed request; setupInfo replaces it and
     * onClickTopPestInfo reads it.
     */
    SynthesisDTO synthesisDTO = new SynthesisDTO();

    public ObservationsSynthesisFragment() {

    }

    /**
     * Handles the "from my location" menu button. Guests are asked to sign up and go no further. A
     * signed-in user is logged to analytics, with is_expert set for premium users. Without a known
     * location the method only requests one; the listener stores the fix in
     * ObservationHomeFragment.currentLocation and calls this method again, which then takes the
     * branch with a location.
     */
    @Click(R.id.btnAddFromMyLocation)
    public void goToReportingCreation() {
        if (btnAddReporting.isOpened()) {
            btnAddReporting.close(true);
        }
        if (ApplicationContext.USER_CONNECTED_ID != null) {
            Bundle bundle = new Bundle();
            if (userService.isUserPremium()) {
                bundle.putString("is_expert", "true");
            }
            ApplicationContext.mFirebaseAnalytics.logEvent(EventAnalytics.REPORT_BTN_CLICK_MY_LOCATION_SYNTHESIS, bundle);
            if (ObservationHomeFragment.currentLocation == null) {
                btnAddReporting.showMenuButton(false);
                // NETWORK_THEN_GPS names the order of providers tried; nothing else happens here
                // until the listener fires.
                geolocationUtils.getLocation(GeolocationUtils.Method.NETWORK_THEN_GPS, listener);
            } else {
                LatLng latLng = new LatLng(ObservationHomeFragment.currentLocation.getLatitude(), ObservationHomeFragment.currentLocation.getLongitude());
                // Looks up the favorite parcel containing the point; when none does, the parcel
                // extra is simply left out and only latLng is passed.
                UserParcel parcelRetrieved = UserParcelService.getInstance(mContext).findByLatLng(latLng);
                // Premium users get the official report screen, started from the host activity
                // with request code 8; others get the regular creation screen, started from this
                // fragment with request code 1.
                if (userService.isUserPremium()) {
                    Intent intent = new Intent(mContext, OfficialReportConfigurationActivity_.class);
                    if (parcelRetrieved != null) {
                        intent.putExtra("parcel", parcelRetrieved);
                    }
                    intent.putExtra("latLng", latLng);
                    ((HomeActivity) getActivity()).startActivityForResult(intent, 8);
                } else {
                    Intent intent = new Intent(mContext, ReportingCreationActivity_.class);
                    if (parcelRetrieved != null) {
                        intent.putExtra("parcel", parcelRetrieved);
                    }
                    intent.putExtra("latLng", latLng);
                    startActivityForResult(intent, 1);
                }

            }
        } else {
            ((HomeActivity) getActivity()).askToSignUp();
        }
    }

    /**
     * Handles the "from favorites" button: the same sign-in and analytics steps as
     * goToReportingCreation, then opens the favorite parcels list from the host activity with
     * request code 8.
     */
    @Click(R.id.btnAddFromFavorites)
    public void goToFavorites() {
        if (btnAddReporting.isOpened()) {
            btnAddReporting.close(true);
        }
        if (ApplicationContext.USER_CONNECTED_ID != null) {
            Bundle bundle = new Bundle();
            if (userService.isUserPremium()) {
                bundle.putString("is_expert", "true");
            }
            ApplicationContext.mFirebaseAnalytics.logEvent(EventAnalytics.REPORT_BTN_CLICK_MY_FAVORITES_SYNTHESIS, bundle);
            Intent intent = new Intent(mContext, UserFavoriteParcelsActivity_.class);
            ((HomeActivity) getActivity()).startActivityForResult(intent, 8);
        } else {
            ((HomeActivity) getActivity()).askToSignUp();
        }
    }

    /**
     * Handles the "on the map" button. Unlike the other two, it runs without a sign-in check. It
     * switches the home pager to the map tab and puts the map into location-choosing mode, and
     * does nothing beyond logging and closing the menu while the pager is null.
     */
    @Click(R.id.btnSelectOnMap)
    public void selectReportLocationOnMap() {

        Bundle bundle = new Bundle();
        if (userService.isUserPremium()) {
            bundle.putString("is_expert", "true");
        }
        ApplicationContext.mFirebaseAnalytics.logEvent(EventAnalytics.REPORT_BTN_CLICK_ON_MAP_SYNTHESIS, bundle);
        if (btnAddReporting.isOpened()) {
            btnAddReporting.close(true);
        }
        if (ObservationHomeFragment.viewpager != null) {
            ObservationHomeFragment.viewpager.setCurrentItem(ObservationHomeFragment.MAP_TAB_INDEX);
            ObservationHomeFragment.chooseOnMap();
        }
    }

    /**
     * Runs once the views are injected. The services must be obtained before setupRecyclerView,
     * because that method ends by calling refreshSynthesis, which uses them right away. The
     * geolocation helper and its listener are only built afterwards, since the refresh path never
     * needs them.
     */
    @AfterViews
    void init() {
        synthesisDTO = new SynthesisDTO();
        mContext = getActivity();
        // Stores the analytics instance in the shared static, which every click handler here logs
        // through.
        ApplicationContext.mFirebaseAnalytics = FirebaseAnalytics.getInstance(mContext);
        cropService = CropService.getInstance(mContext);
        userService = UserService.getInstance(mContext);
        userCropService = UserCropService.getInstance(mContext);
        webserviceService = WebserviceService.getInstance(mContext);
        observationService = ObservationService.getInstance(mContext);
        networkService = NetworkService.getInstance(mContext);
        observationClusterService = ObservationClusterService.getInstance(mContext);
        setupRecyclerView();
        // Converts 64 dp to pixels for the pull-to-refresh spinner's end position; with density
        // 2.0 it gives 128 px, so the spinner slides from 0 down to 128 px.
        float factor = getResources().getDisplayMetrics().density;
        int startHeight = (int) (64 * factor);
        swipeRefreshLayout.setProgressViewOffset(true, 0, startHeight);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refreshSynthesis();
            }
        });
        geolocationUtils = new GeolocationUtils(mContext);
        // On a fix, the location is published to ObservationHomeFragment and report creation is
        // retried; a failed lookup is ignored, leaving the user on the menu.
        listener = new GeolocationUtils.Listener() {
            @Override
            public void onLocationFound(Location currentLocation) {
                ObservationHomeFragment.currentLocation = currentLocation;
                goToReportingCreation();
            }

            @Override
            public void onLocationNotFound() {
            }
        };
        Bundle bundle = new Bundle();
        ApplicationContext.mFirebaseAnalytics.logEvent(EventAnalytics.SYNTHESIS_SCREEN_INIT, bundle);
        afterViewDone = true;
    }

    /**
     * Only a RESULT_OK result does anything. A regular report is added to the map and list
     * straight away, while an official report is not; both cases then let the host show its pop-up
     * if needed.
     */
    void afterReportCreation(int resultCode, Observation observation, boolean isOfficialReport) {
        if (resultCode == Activity.RESULT_OK) {
            if (!isOfficialReport) {
                //on ajoute le resultat sur la map et la liste
                ObservationHomeFragment.addNewObservationOfflineToMapAndList(observation);
            }
            ((HomeActivity) getActivity()).displayPopUpIfNeeded();
        }
    }

    /**
     * Builds both lists with vertical layout managers and nested scrolling off, so they scroll
     * with the enclosing layout rather than on their own. It attaches the click handlers and
     * finally starts the spinner and the first refresh. setupInfo, setupNetworkTiles and noNetwork
     * cast these adapters, so they depend on this method having run first.
     */
    protected void setupRecyclerView() {
        ViewCompat.setNestedScrollingEnabled(networksList, false);
        networksList.setHasFixedSize(false);
        networksList.setItemViewCacheSize(3);
        networksList.setDrawingCacheEnabled(true);
        networksList.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_LOW);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(mContext);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        networksList.setLayoutManager(linearLayoutManager);
        ListNetworksAdapter listNetworksAdapter = new ListNetworksAdapter(mContext);
        listNetworksAdapter.setListener(new ListNetworksAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(SynthesisNetworkDTO synthesisNetworkDTO) {
                if (globalIndicator != null) {
                    globalIndicator.setVisibility(View.VISIBLE);
                }
                if (synthesisNetworkDTO.getInvitationActivityId() != null) {
                    Intent intent = new Intent(mContext, ActivitiesActivity_.class);
                    intent.putExtra("activityId", synthesisNetworkDTO.getInvitationActivityId());
                    startActivityForResult(intent, 102);
                } else {
                    goToNetworkCockpit(synthesisNetworkDTO);

                    // The preference holds entries "networkId;timestamp" joined by "/". With
                    // "4;1000/9;2000" stored and network 9 tapped at time 3000, the loop builds
                    // "4;1000/9;3000/" and then drops the trailing slash. Tapping network 5
                    // instead appends to "4;1000/9;2000/" and gives "4;1000/9;2000/5;3000". In
                    // both cases each network keeps a single entry.
                    String lastNetworkCockpitAccessString = ApplicationContext.farmerPreferences.lastNetworkCockpitAccess().get();
                    if (!lastNetworkCockpitAccessString.isEmpty()) {
                        String[] components = lastNetworkCockpitAccessString.split("/");
                        String lastNetworkCockpitAccessToSave = "";
                        boolean isNetworkAlreadySaved = false;
                        for (String component : components) {
                            // each entry is "networkId;timestamp"
                            if (component.split(";")[0].equals(String.valueOf(synthesisNetworkDTO.getId()))) {
                                String[] smallerComponent = component.split(";");
                                // The timestamp is milliseconds since the epoch, taken from a
                                // fresh Date.
                                smallerComponent[1] = String.valueOf(new Date().getTime());
                                component = smallerComponent[0] + ";" + smallerComponent[1];
                                isNetworkAlreadySaved = true;
                            }
                            lastNetworkCockpitAccessToSave += component + "/";
                        }
                        if (!isNetworkAlreadySaved) {
                            // For a network not yet stored, the new entry closes the trailing "/"
                            // left by the loop, so there is nothing to strip.
                            lastNetworkCockpitAccessToSave += String.format("%1$d;%2$d", synthesisNetworkDTO.getId(), new Date().getTime());
                        } else {
                            lastNetworkCockpitAccessToSave = lastNetworkCockpitAccessToSave.substring(0, lastNetworkCockpitAccessToSave.length() - 1);
                        }
                        ApplicationContext.farmerPreferences.edit().lastNetworkCockpitAccess().put(lastNetworkCockpitAccessToSave).apply();
                    } else {
                        // With nothing stored yet, the preference starts with this single entry.
                        ApplicationContext.farmerPreferences.edit().lastNetworkCockpitAccess().put(String.format("%1$d;%2$d", synthesisNetworkDTO.getId(), new Date().getTime())).apply();
                    }
                }

            }
        });
        networksList.setAdapter(listNetworksAdapter);

        ViewCompat.setNestedScrollingEnabled(pestsList, false);
        pestsList.setHasFixedSize(false);
        pestsList.setItemViewCacheSize(20);
        pestsList.setDrawingCacheEnabled(true);
        pestsList.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_LOW);
        LinearLayoutManager pestsListLinearLayoutManager = new LinearLayoutManager(mContext);
        pestsListLinearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        pestsList.setLayoutManager(pestsListLinearLayoutManager);
        ListSynthesisAdapter listSynthesisAdapter = new ListSynthesisAdapter(mContext);
        listSynthesisAdapter.setListener(new ListSynthesisAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(SynthesisCropPestDTO pest) {
                // A pest with order 1 logs the first-result event, and any other order logs the
                // other-results event.
                if (pest.getOrder() == 1) {
                    Bundle bundle = new Bundle();
                    ApplicationContext.mFirebaseAnalytics.logEvent(EventAnalytics.SYNTHESIS_FIRST_RESULT_CLICK, bundle);
                } else {
                    Bundle bundle = new Bundle();
                    ApplicationContext.mFirebaseAnalytics.logEvent(EventAnalytics.SYNTHESIS_OTHERS_RESULTS_CLICK, bundle);
                }
                // Tapping a pest sets the global crop and pest filters, refreshes the list and map
                // with them, and switches the pager to the map tab.
                ApplicationContext.FILTER_CURRENT_CROP_CODE = pest.getCropCode();
                ApplicationContext.FILTER_CURRENT_PEST_CODE = pest.getPestCode();
                ObservationHomeFragment.refreshListAndMapFromSynthesis();
                ObservationHomeFragment.viewpager.setCurrentItem(ObservationHomeFragment.MAP_TAB_INDEX);
            }
        });
        pestsList.setAdapter(listSynthesisAdapter);
        // The spinner is switched on before the first load, and is cleared later by setupInfo,
        // noNetwork or the exception path of retrieveSynthesis.
        swipeRefreshLayout.setRefreshing(true);
        refreshSynthesis();
    }

    /**
     * Runs only while the fragment is attached. It starts a background reload of the user's
     * networks, then uploads every stored observation cluster without waiting for the results.
     * When the user has stored observations, they are uploaded one by one, and the chain ends in
     * another refreshSynthesis or a retrieveSynthesis. With none stored, the synthesis is fetched
     * at once.
     */
    public void refreshSynthesis() {
        if (isAdded() && getActivity() != null) {
            retrieveNetworks();
            if (fistafterview) {
                globalIndicator.setVisibility(View.VISIBLE);
                fistafterview = false;
            }
            List<ObservationCluster> clusters = observationClusterService.findAll();
            if (!clusters.isEmpty()) {
                sendObservationClusters(clusters);
            }
            List<Observation> observations = observationService.findByUserId(ApplicationContext.USER_CONNECTED_ID);
            if (!observations.isEmpty()) {
                sendObservations(observations);
            } else {
                retrieveSynthesis();
            }
        } else if (!destroyed) {
            // The fragment is not attached yet, so the refresh is retried every 100 ms until it
            // is or the fragment is destroyed.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    refreshSynthesis();
                }
            }, 100);
        }
    }

    /**
     * The flag is set before the superclass call, so any pending 100 ms retry of refreshSynthesis
     * stops.
     */
    @Override
    public void onDestroy() {
        destroyed = true;
        super.onDestroy();
    }

    /**
     * Builds a synthesis filter from the country, language, user position, distance limit, period
     * and favorite crops, then requests it. A success or an HTTP failure both end in setupInfo,
     * the failure with an empty synthesis so the empty state shows. A NetworkException only stops
     * the spinner, and being offline goes to noNetwork.
     */
    public void retrieveSynthesis() {
        if (NetworkUtils.isNetworkAvailable(mContext)) {

            SearchSynthesis synthesisFilter = new SearchSynthesis();
            synthesisFilter.setCountryCode(ApplicationContext.COUNTRY_CODE);
            synthesisFilter.setLanguage(ApplicationContext.LANGUAGE_CODE);
            synthesisFilter.setLatitude(userService.getUserLatitude());
            synthesisFilter.setLongitude(userService.getUserLongitude());
            synthesisFilter.setMaxDistance(ApplicationContext.MAX_DISTANCE);
            // The period falls back to 7 days when no period filter has been set yet; a stored
            // value such as 30 is passed as is.
            synthesisFilter.setPeriod(ApplicationContext.LAST_DAYS_NUMBER != null ? ApplicationContext.LAST_DAYS_NUMBER : 7);
            // The favorite crop codes are copied into a new list before being turned into crop
            // entries for the filter.
            synthesisFilter.setCrops(cropService.findFavoritesByCropsCodesList(new ArrayList<>(userCropService.findFavorites())));
            try {
                webserviceService.retrieveSynthesis(synthesisFilter, new WebserviceService.CustomCallback<SynthesisDTO>() {
                    @Override
                    public void onSuccess(SynthesisDTO synthesis) {
                        setupInfo(synthesis);
                    }

                    @Override
                    public void onFail(int statusCode) {
                        // An empty SynthesisDTO drives setupInfo into its empty state, with no
                        // pests and the card hidden.
                        setupInfo(new SynthesisDTO());
                    }
                });
            } catch (NetworkException e) {
                // Views are only touched through the main-thread handler here, and only if the
                // spinner is still running.
                e.printStackTrace();
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (swipeRefreshLayout != null && swipeRefreshLayout.isRefreshing()) {
                            swipeRefreshLayout.setRefreshing(false);
                        }
                    }
                });
            }
        } else {
            noNetwork();
        }
    }

    /**
     * Applies a synthesis to the screen. It stores it as the current one, hides the progress
     * indicators, pushes the top pests to the list, and picks between the empty state and the list
     * with its top pest card. It then sets the nearby count, syncs the global filters with the
     * server's, and fills the remaining tiles in order.
     */
    void setupInfo(SynthesisDTO activities) {
        if (networkContent != null) {
            networkContent.setVisibility(View.VISIBLE);
        }
        synthesisDTO = activities;

        if (globalIndicator != null) {
            globalIndicator.setVisibility(View.INVISIBLE);
        }
        if (swipeRefreshLayout != null && swipeRefreshLayout.isRefreshing()) {
            swipeRefreshLayout.setRefreshing(false);
        }
        if (pestsList != null) {
            ((ListSynthesisAdapter) pestsList.getAdapter()).setDataset(synthesisDTO.getTopPests());
            pestsList.getAdapter().notifyDataSetChanged();
        }
        // A null and an empty pest list are treated alike: the filter empty state shows and the
        // top pest card is hidden.
        if (synthesisDTO.getTopPests() == null || synthesisDTO.getTopPests().isEmpty()) {
            //on affiche le message vide statut vert
            emptyStateFilter.setVisibility(View.VISIBLE);
            emptyStateNoNetwork.setVisibility(View.GONE);
            pestsList.setVisibility(View.GONE);
            topPestName.setText("");
            knowAboutPestCard.setVisibility(View.GONE);
        } else {
            emptyStateFilter.setVisibility(View.GONE);
            emptyStateNoNetwork.setVisibility(View.GONE);
            pestsList.setVisibility(View.VISIBLE);
            // The first entry of the top pest list is the top pest; its code must resolve in
            // PestService, because the name is read from the result.
            Pest pest = PestService.getInstance(mContext).findByCode(synthesisDTO.getTopPests().get(0).getPestCode());
            topPestName.setText(pest.getName());
            knowAboutPestCard.setVisibility(View.VISIBLE);
        }

        nbObsAroundTv.setText(String.valueOf(synthesisDTO.getNbObservationsAround()));

        // Only counts above 1 use the plural title, so 0 and 1 both read singular; a count of 3
        // reads plural.
        if (synthesisDTO.getNbObservationsAround() > 1) {
            nbObsAroundSuffixTv.setText(getString(R.string.synthesis_around_me_tile_title_plural));
        } else {
            nbObsAroundSuffixTv.setText(getString(R.string.synthesis_around_me_tile_title_singular));
        }


        //if the filter has changed, we have to refresh map and list
        if (ApplicationContext.MAX_DISTANCE != synthesisDTO.getDistanceFilter() || ApplicationContext.LAST_DAYS_NUMBER != synthesisDTO.getPeriodFilter()) {
            // The server's distance and period replace the global filters, and the map and list
            // are reloaded so they match the synthesis; when both already match, nothing is
            // reloaded.
            ApplicationContext.MAX_DISTANCE = synthesisDTO.getDistanceFilter();
            ApplicationContext.LAST_DAYS_NUMBER = synthesisDTO.getPeriodFilter();
            ObservationHomeFragment.isFiltered();
            ObservationHomeFragment.refreshMapOnly();
            ObservationHomeFragment.refreshListOnly();
        }

        // setupTopUsers calls isEmpty on its argument and setupLastActivity accepts null, so only
        // the last-activity value may be absent.
        setupNetworkTiles(synthesisDTO.getNetworks());
        setupWeeklyProgram();
        setupTopUsers(synthesisDTO.getTopUsers());
        setupLastActivity(synthesisDTO.getLastActivity());

    }

    /**
     * Runs only for a signed-in user who is online. On success the shared network list is replaced
     * and the local network table is wiped and rewritten from the response. Failures leave both as
     * they were. The call returns before the response arrives.
     */
    void retrieveNetworks() {
        if (ApplicationContext.USER_CONNECTED_ID != null) {
            if (NetworkUtils.isNetworkAvailable(mContext)) {
                try {
                    webserviceService.retrieveUserInfos(ApplicationContext.USER_CONNECTED_ID, new WebserviceService.CustomCallback<UserDTO>() {
                        @Override
                        public void onSuccess(UserDTO userDTO) {
                            ApplicationContext.USER_NETWORKS = userDTO.getNetworks();
                            // Emptying the table before saving means networks the user has left
                            // disappear locally instead of lingering.
                            networkService.emptyTable();
                            for (NetworkDTO networkDTO : userDTO.getNetworks()) {
                                networkService.saveOrUpdate(DTOtoDatabaseService.getInstance(mContext).prepareToSaveNetwork(networkDTO));
                            }
                        }

                        @Override
                        public void onFail(int statusCode) {
                        }
                    });
                } catch (NetworkException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Pushes the networks to their list, then half a second later may show a one-time guided tour
     * pointing at the first row. The delay lets the list lay out the new rows; before that,
     * getChildAt(0) returns null and the tour is skipped.
     */
    void setupNetworkTiles(List<SynthesisNetworkDTO> networks) {
        if (networksList != null) {
            ((ListNetworksAdapter) networksList.getAdapter()).setDataset(networks);
            networksList.getAdapter().notifyDataSetChanged();

            if (networksList != null) {
                new Handler().postDelayed(new Runnable() {
                    // Kept on the runnable so the click listener on the tour's custom view can
                    // hide the same instance.
                    FancyShowCaseView mFancyShowCaseNetwork;

                    @Override
                    public void run() {
                        if (networksList != null) {
                            View view = networksList.getChildAt(0);
                            if (view != null) {
                                View.OnClickListener mClickListenerNetwork = new View.OnClickListener() {
                                    public void onClick(View v) {
                                        mFancyShowCaseNetwork.hide();
                                    }
                                };
                                // The showcase is shown only while this fragment is resumed,
                                // visible and on the synthesis tab. A tour never pops up over another
                                // page.
                                if ((ObservationHomeFragment.viewpager != null && ObservationsSynthesisFragment.this.isResumed() && ObservationsSynthesisFragment.this.getUserVisibleHint() && ObservationHomeFragment.viewpager.getCurrentItem() == ObservationHomeFragment.SYNTHESIS_TAB_INDEX)) {
                                    // Sizes the highlight from the first row. With density 2, a
                                    // 300×100 px row and the default pivot at half the width: left
                                    // = 300 + 28 = 328, top = 16 + 100 = 116, x = 150 + 328 = 478,
                                    // and y = the list's screen top + 28. left and top are passed
                                    // as the rectangle's width and height.
                                    float factor = getResources().getDisplayMetrics().density;
                                    int[] pos = new int[2];
                                    networksList.getLocationOnScreen(pos);
                                    int left = view.getWidth() + (int) (14 * factor);
                                    int top = (int) (factor * 8) + view.getHeight();
                                    int x = (int) view.getPivotX() + left;
                                    int y = (pos[1] + (int) (14 * factor));
                                    // showOnce keys the tour to a fixed id, so the library
                                    // displays it only the first time that id is used.
                                    mFancyShowCaseNetwork = new FancyShowCaseView.Builder(((Activity) mContext))
                                            .focusRectAtPosition(x, y, left, top)
                                            .customView(R.layout.layout_showcase_network, new OnViewInflateListener() {
                                                @Override
                                                public void onViewInflated(View view) {
                                                    view.setOnClickListener(mClickListenerNetwork);
                                                }
                                            })
                                            .showOnce("6F5FOS3FSA11PTOTD74J")
                                            .build();
                                    mFancyShowCaseNetwork.show();
                                }
                            }
                        }
                    }
                }, 500);
            }

        }
    }

    /**
     * Guests see no weekly program card, and the method returns before anything else. For
     * signed-in users, only locally stored programs that have contents are summed.
     */
    void setupWeeklyProgram() {
        if (ApplicationContext.USER_CONNECTED_ID != null) {
            weeklyProgramCard.setVisibility(View.VISIBLE);
        } else {
            weeklyProgramCard.setVisibility(View.GONE);
            return;
        }
        loading.setVisibility(View.GONE);
        int totalUserScoreForProgram = 0;
        int totalObservationsGoal = 0;
        int totalObservationFromUserMonitoring = 0;
        List<CourseWeeklyDTO> weeklyPrograms = WeeklyCourseService.getInstance(mContext).findAll();
        ArrayList<CourseWeeklyDTO> allWeeklyProgramsListNoEmpty = new ArrayList<>();
        for (CourseWeeklyDTO courseWeekly : weeklyPrograms) {
            if (courseWeekly.getContents() != null && !courseWeekly.getContents().isEmpty()) {
                allWeeklyProgramsListNoEmpty.add(courseWeekly);
            }
        }

        // For example, programs with nbTodo 2 and 1, scores 10 and 5, and contents with goals 20
        // (OBSERVATION), 5 (other) and 10 (OBSERVATION) give 3 remaining observations, 15 points
        // and a goal of 30.
        for (CourseWeeklyDTO weeklyProgram : allWeeklyProgramsListNoEmpty) {
            totalObservationFromUserMonitoring += weeklyProgram.getNbTodo();
            totalUserScoreForProgram += weeklyProgram.getScoreOnProgram();
            for (CourseUserProgramContentDTO content : weeklyProgram.getContents()) {
                // Only OBSERVATION contents add to the goal; each content's action type must be
                // non-null for this equals call.
                if (content.getContent().getActionType().equals("OBSERVATION")) {
                    totalObservationsGoal += content.getContent().getScoreGoal();
                }
            }
        }

        // At zero remaining, only the completed label is shown; the remaining count and label keep
        // whatever text they had before.
        if (totalObservationFromUserMonitoring > 0) {
            completed.setVisibility(View.GONE);
            remainingObsCount.setText(String.valueOf(totalObservationFromUserMonitoring));
            // Only exactly one remaining observation uses the singular label.
            remainingObsLabel.setText(totalObservationFromUserMonitoring == 1 ? R.string.weekly_program_remaining_line1_singular : R.string.weekly_program_remaining_line1);
        } else {
            completed.setVisibility(View.VISIBLE);
        }
        pointsTextView.setText(String.valueOf(totalUserScoreForProgram));
        pointsTotalForProgram.setText(String.format(getResources().getString(R.string.points_over), String.valueOf(totalObservationsGoal)));

        // The badge code comes from preferences and must match a stored badge, because its icon
        // and title are read without a check.
        BadgeDTO badge = BadgeService.getInstance(mContext).findByCode(ApplicationContext.farmerPreferences.badgeCode().get());
        String mPicture = DefaultImageUtils.getBadgePicturePath(mContext, badge.getIcon());
        Picasso.get().load(mPicture).fit().noFade().into(badgePicto);
        // The badge title is a string resource name resolved at runtime; -1 means no such
        // resource, and the previous name is then kept.
        int idBadgeName = ResourceUtils.getResIdByName(badge.getTitleResource(), R.string.class);
        if (idBadgeName != -1) {
            badgeName.setText(idBadgeName);
        }
        // Shows the stored score followed by the points suffix, for example 120 and the suffix.
        userScore.setText(String.format("%1$d%2$s", ApplicationContext.farmerPreferences.userScore().get(), getString(R.string.points)));
    }

    /**
     * Asks the host activity to switch to the module with code "11".
     */
    @Click(R.id.weeklyProgramCard)
    void goToWeeklyCourse() {
        HomeActivity mContext = (HomeActivity) getActivity();
        mContext.setModuleFragmentByCode("11");
    }

    /**
     * The card is hidden for an empty list. Entry i goes to the first, second or third avatar in
     * turn, so the list is expected to hold at most three users. Avatars past the list's end keep
     * their previous image.
     */
    void setupTopUsers(List<SynthesisTopUsersDTO> usersList) {
        if (usersList.isEmpty()) {
            topUsersCard.setVisibility(View.GONE);
        } else {
            topUsersCard.setVisibility(View.VISIBLE);
        }
        CircleImageView[] circleImageViews = new CircleImageView[]{first, second, third};
        for (int i = 0; i < usersList.size(); i++) {
            if (usersList.get(i).getPhoto() != null) {
                // Photos are loaded from the uploads path under BASE_URL. Gender "M" picks the man
                // drawable for the placeholder and error image, and any other value picks the
                // woman drawable; gender must be non-null.
                String url = ApplicationContext.BASE_URL + "/Upload/Profils/" + usersList.get(i).getPhoto();
                Picasso.get().load(url).placeholder(usersList.get(i).getGender().equals("M") ? R.drawable.man : R.drawable.woman)
                        .error(usersList.get(i).getGender().equals("M") ? R.drawable.man : R.drawable.woman)
                        .fit().centerInside().noFade().into(circleImageViews[i]);
            } else {
                Picasso.get().load(usersList.get(i).getGender().equals("M") ? R.drawable.man : R.drawable.woman)
                        .fit().centerInside().noFade().into(circleImageViews[i]);
            }
        }
    }

    /**
     * Online, signed-in users open the nearby ranking, and online guests are asked to sign up.
     * Offline, a snackbar is shown in the synthesis coordinator layout instead.
     */
    @Click(R.id.topUsersCard)
    void goToNearbyUsers() {
        if (NetworkUtils.isNetworkAvailable(mContext)) {
            if (ApplicationContext.USER_CONNECTED_ID != null) {
                Intent intent = new Intent(mContext, NearbyUsersRankingActivity_.class);
                startActivity(intent);
            } else {
                HomeActivity mContext = (HomeActivity) getActivity();
                mContext.askToSignUp();
            }
        } else {
            CoordinatorLayout rootLayout = getActivity().findViewById(R.id.SynthesisCoordinatorLayout);
            String snackTitle = getString(R.string.nearby_users_ranking_no_network);
            CustomSnackbar.make((CoordinatorLayout) rootLayout, snackTitle).show();
        }
    }

    /**
     * A null activity hides the card and clears the stored id. Known title codes map to localized
     * strings, and any other title is shown as received. The title must be non-null for the
     * switch.
     */
    void setupLastActivity(SynthesisLastActivityDTO activity) {
        if (activity == null) {
            lastActivityCard.setVisibility(View.GONE);
            activityId = -1;
        } else {
            lastActivityCard.setVisibility(View.VISIBLE);
            switch (activity.getTitle()) {
                case "AFTERGROUPINVITATION":
                    activityTitle.setText(R.string.activity_joined_group_title);
                    break;
                case "PARAMPHONEREQUEST":
                    activityTitle.setText(R.string.activity_fill_phone_title);
                    break;
                case "NEW_WEEKLY_PROGRAM":
                    activityTitle.setText(R.string.weekly_program_activity_title);
                    break;
                case "NEW_BADGE":
                    activityTitle.setText(R.string.new_badge_activity_title);
                    break;
                default:
                    activityTitle.setText(activity.getTitle());
                    break;
            }
            activityId = activity.getId();
        }
    }

    /**
     * The stored id is passed, then reset to -1, so a second tap before the next refresh passes
     * -1. It uses the same request code 102 as the network invitation path.
     */
    @Click(R.id.lastActivityCard)
    void goToLastActivity() {
        Intent intent = new Intent(mContext, ActivitiesActivity_.class);
        intent.putExtra("activityId", activityId);
        activityId = -1;
        startActivityForResult(intent, 102);
    }

    /**
     * The request code is not used; every return reloads the home fragment's content.
     */
    void onActivitiesReturn(int requestCode) {
        ObservationHomeFragment.refreshAll();
    }

    /**
     * Sends stored observations while online and falls back to noNetwork when offline, without
     * sending anything.
     */
    void sendObservations(List<Observation> observationList) {
        if (NetworkUtils.isNetworkAvailable(mContext)) {
            try {
                // Observations are sent one at a time, always taking the head of the list, so the
                // list must not be empty. Each success removes the head and sends the next one.
                // After the last, the synthesis is refreshed. On failure nothing further is sent
                // from here, and the synthesis is retrieved right away.
                webserviceService.sendObservation(observationList.get(0),
                        new WebserviceService.SendObservationCallback() {
                            @Override
                            public void onSuccess(ObservationDTO seenObservation) {
                                // The head is removed from the caller's list itself; for a list of
                                // three, three sends happen before refreshSynthesis runs again.
                                observationList.remove(0);
                                if (observationList.size() > 0) {
                                    sendObservations(observationList);
                                } else {
                                    // fire retrieve synthesis
                                    refreshSynthesis();
                                }
                            }

                            @Override
                            public void onFail(int statusCode) {
                                retrieveSynthesis();
                            }
                        }
                );
            } catch (NetworkException e) {
                // A NetworkException on any send is handled like a failed send: the remaining
                // observations stay unsent and the synthesis is fetched now.
                e.printStackTrace();
                retrieveSynthesis();
            }
        } else {
            noNetwork();
        }
    }

    /**
     * Sends every cluster without waiting for or using the results. The try wraps the whole loop,
     * so a NetworkException on one cluster skips all the clusters after it. Offline goes to
     * noNetwork.
     */
    void sendObservationClusters(List<ObservationCluster> observationClusterList) {
        if (NetworkUtils.isNetworkAvailable(mContext)) {
            try {
                for (ObservationCluster cluster : observationClusterList) {

                    webserviceService.sendObservationCluster(cluster,
                            new WebserviceService.CustomCallback<ObservationCluster>() {
                                @Override
                                public void onSuccess(ObservationCluster resultPostingObs) {

                                }

                                @Override
                                public void onFail(int statusCode) {

                                }
                            }
                    );
                }
            } catch (NetworkException e) {
                e.printStackTrace();
            }
        } else {
            noNetwork();
        }
    }

    /**
     * Stops both progress indicators, then decides what to show. If no pests have been loaded yet,
     * the whole content is replaced by the no-network empty state. Otherwise the data already on
     * screen stays, and a snackbar reports being offline unless the empty state is already
     * showing.
     */
    public void noNetwork() {
        if (globalIndicator != null) {
            globalIndicator.setVisibility(View.INVISIBLE);
        }
        if (swipeRefreshLayout != null && swipeRefreshLayout.isRefreshing()) {
            swipeRefreshLayout.setRefreshing(false);
        }
        List<SynthesisCropPestDTO> pestDTOList = ((ListSynthesisAdapter) pestsList.getAdapter()).getDataset();
        if (pestDTOList == null || pestDTOList.size() == 0) {
            //on affiche l'état vide design vert
            //et on affiche "pas de réseau"
            networkContent.setVisibility(View.GONE);
            emptyStateNoNetwork.setVisibility(View.VISIBLE);
            emptyStateFilter.setVisibility(View.GONE);
        } else {
            if (emptyStateNoNetwork.getVisibility() != View.VISIBLE) {
                //on affiche une snackbar
                CoordinatorLayout rootLayout = getActivity().findViewById(R.id.SynthesisCoordinatorLayout);
                CustomSnackbar offlineSnack = CustomSnackbar.make((CoordinatorLayout) rootLayout);
                offlineSnack.show();
            }
        }
    }

    /**
     * Favorites is hidden but kept in layout (INVISIBLE) when the signed-in user has parcels, and
     * removed (GONE) otherwise. This relies on init having set userService, which happens when the
     * view is created, before the fragment resumes.
     */
    @Override
    public void onResume() {
        super.onResume();

        if (ApplicationContext.USER_CONNECTED_ID != null) {
            User user = userService.getById(ApplicationContext.USER_CONNECTED_ID);
            List<UserParcel> userParcels = UserParcelService.getInstance(mContext).findAllByUser(user);
            if (userParcels != null && userParcels.size() > 0) {
                btnAddFromFavorites.setVisibility(View.INVISIBLE);
            } else {
                btnAddFromFavorites.setVisibility(View.GONE);
            }
        } else {
            btnAddFromFavorites.setVisibility(View.GONE);
        }

        //on repaint la liste des réseaux
        if (networksList != null) {
            // Rebinds the network rows with the adapter's current data.
            networksList.getAdapter().notifyDataSetChanged();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * On returning with request code 8, a location is requested again, but only if fine location
     * permission is now granted; the listener then continues report creation.
     */
    @OnActivityResult(8)
    void onApplicationSettingsReturn() {
        if (ActivityCompat.checkSelfPermission(mContext, android.Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            geolocationUtils.getLocation(GeolocationUtils.Method.NETWORK_THEN_GPS, listener);
        }
    }

    /**
     * On returning with request code 9, a location is requested again without checking the
     * permission.
     */
    @OnActivityResult(9)
    void onSettingsReturn() {
        geolocationUtils.getLocation(GeolocationUtils.Method.NETWORK_THEN_GPS, listener);
    }


    /**
     * Does nothing offline. Online, it first sends the current user to the server, and only after
     * a successful update opens the cockpit. The cockpit receives the matching network from the
     * shared list, matched by id on the UI thread; a network missing from that list opens nothing.
     * A failed update or a NetworkException is logged at most.
     */
    public void goToNetworkCockpit(SynthesisNetworkDTO network) {
        if (NetworkUtils.isNetworkAvailable(mContext)) {
            User userCurrent = UserService.getInstance(mContext).getById(ApplicationContext.USER_CONNECTED_ID);
            try {
                WebserviceService.getInstance(mContext).updateUser(userCurrent, new WebserviceService.UserCallback() {
                    @Override
                    public void onSuccess(User userSaved) {
                        ((AppCompatActivity) mContext).runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                NetworkDTO networkDTOfind;
                                if (globalIndicator != null) {
                                    // The global indicator, shown by the row click, is removed
                                    // before the cockpit opens.
                                    globalIndicator.setVisibility(View.GONE);
                                }
                                for (NetworkDTO item : ApplicationContext.USER_NETWORKS) {
                                    if (item.getId() == network.getId().longValue()) {
                                        networkDTOfind = item;
                                        Intent intent = new Intent(mContext, NetworkCockpitActivity_.class);
                                        intent.putExtra("network", networkDTOfind);
                                        mContext.startActivity(intent);
                                        break;
                                    }
                                }
                            }
                        });
                    }

                    @Override
                    public void onFail(int errorCode, Boolean bool) {

                    }
                });
            } catch (NetworkException e) {
                Log.e("ListNetworkAdapter", "onClick: " + e.toString());
            }
        }

    }

    /**
     * Opens the pest detail sheet for the top pest's crop and pest codes; with no synthesis loaded
     * or no pests in it, the tap does nothing.
     */
    @Click(R.id.knowAboutPestCard)
    public void onClickTopPestInfo() {
        if (synthesisDTO != null && synthesisDTO.getTopPests() != null && !synthesisDTO.getTopPests().isEmpty()) {

            pestDetailBottomSheetBehavior.show(synthesisDTO.getTopPests().get(0).getCropCode(), synthesisDTO.getTopPests().get(0).getPestCode());
        }
    }

    /**
     * Asks the host activity to switch to the module with code "7".
     */
    @Click(R.id.pestsListSeeAllTextView)
    public void onClickSeeAllTopPest() {
        HomeActivity mContext = (HomeActivity) getActivity();
        mContext.setModuleFragmentByCode("7");
    }

    /**
     * Switches the home pager to its list tab.
     */
    @Click(R.id.nbObsCard)
    public void onNbObsCardClick() {
        ObservationHomeFragment.viewpager.setCurrentItem(ObservationHomeFragment.LIST_TAB_INDEX);
    }

}
