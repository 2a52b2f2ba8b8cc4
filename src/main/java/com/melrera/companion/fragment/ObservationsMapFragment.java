/*
 * Shows pest observations on a Google map and lets the user open their history or start new
 * reports from the map. init() must run once the views are bound. It requests the map
 * asynchronously, and onMapReady then installs the camera, click, long-click and info-window
 * listeners and draws the first markers. Observations come from the web service when the network
 * is up and from the local store otherwise, and both paths go through updateMapObservationContent
 * into addObservationsMarkers. Reports can start from the current location, from a favourite
 * parcel or from a long press on the map. Location, weekly-program codes and filters are shared as
 * static fields of ObservationHomeFragment and ApplicationContext.
 */
package com.melrera.companion.fragment;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Bundle;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.melrera.companion.ApplicationContext;
import com.melrera.companion.EventAnalytics;
import com.melrera.companion.FarmerPreferences_;
import com.melrera.companion.R;
import com.melrera.companion.activity.HomeActivity;
import com.melrera.companion.activity.OfficialReportConfigurationActivity_;
import com.melrera.companion.activity.ReportDetailActivity_;
import com.melrera.companion.activity.ReportingCreationActivity_;
import com.melrera.companion.activity.UserFavoriteParcelsActivity_;
import com.melrera.companion.adapter.ListObservationAdapter;
import com.melrera.companion.components.CustomBottomSheetBehavior;
import com.melrera.companion.components.CustomMapMarkersLegendDialog_;
import com.melrera.companion.dto.ObservationClusterDTO;
import com.melrera.companion.dto.ObservationDTO;
import com.melrera.companion.entity.Crop;
import com.melrera.companion.entity.Observation;
import com.melrera.companion.entity.Pest;
import com.melrera.companion.entity.User;
import com.melrera.companion.entity.UserParcel;
import com.melrera.companion.exception.NetworkException;
import com.melrera.companion.service.CropService;
import com.melrera.companion.service.ObservationService;
import com.melrera.companion.service.PestService;
import com.melrera.companion.service.UserCropService;
import com.melrera.companion.service.UserParcelService;
import com.melrera.companion.service.UserService;
import com.melrera.companion.service.WebserviceService;
import com.melrera.companion.utils.GeolocationUtils;
import com.melrera.companion.utils.InfoMarker;
import com.melrera.companion.utils.MapUtils;
import com.melrera.companion.utils.NetworkUtils;
import com.melrera.companion.utils.SearchObservation;
import com.github.clans.fab.FloatingActionButton;
import com.github.clans.fab.FloatingActionMenu;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.LocationSource;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.UiSettings;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.firebase.analytics.FirebaseAnalytics;

import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.sharedpreferences.Pref;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Objects;

/**
 * Fragment for the Google Map View
 */
public class ObservationsMapFragment extends Fragment implements OnMapReadyCallback, GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, LocationSource, LocationListener, GoogleMap.OnMyLocationButtonClickListener {

    /**
     * Set only in onMapReady. refreshMap, addObservationMarker and updateMapObservationContent
     * skip their map work while it is still null.
     */
    private GoogleMap mMap;
    @ViewById
    MapView mapView;
    /**
     * Handed over by the map through activate() and cleared by deactivate(). onLocationChanged
     * forwards fixes only while it is set.
     */
    private LocationSource.OnLocationChangedListener mMapLocationListener = null;
    /**
     * Built in init, connected in onResume and disconnected in onPause. Once connected,
     * onConnected subscribes this fragment to fused location updates.
     */
    private GoogleApiClient mGoogleApiClient;
    /**
     * Marker currently drawn with a focused icon. getInfoWindow unfocuses the previous one before
     * focusing a new one, and unfocusMarker restores the normal icon and clears this reference.
     */
    private Marker mFocusedMarker;
    /**
     * Observation shown in the collapsed bottom sheet. The add menu button uses it to prefill a
     * report at its position. Every path that hides the sheet sets it back to null.
     */
    private ObservationDTO mObsDTO;
    private Context mContext;
    private GeolocationUtils geolocationUtils;
    private GeolocationUtils.Listener listener;
    /**
     * Tells the geolocation listener which action to resume when a fix arrives: true re-enters
     * goToReportingCreation, false re-enters goToMyCurrentLocation.
     */
    private boolean calledFromBtnAdd = false;
    private UserParcelService userParcelService;
    private ObservationService observationService;
    private CropService cropService;
    private PestService pestService;
    private UserCropService userCropService;
    private WebserviceService webserviceService;
    /**
     * InfoMarker type for observation markers. The info window adapter handles a tap on such a
     * marker by focusing it and filling the bottom sheet.
     */
    private static final String SHOW = "SHOW";
    /**
     * InfoMarker type for the transparent temporary marker placed by a long press. Only this type
     * reacts to an info window click, by opening report creation.
     */
    private static final String ADD = "ADD";
    /**
     * Public flag that init sets to true as its last synchronous step, after services, bottom
     * sheet, markers list and recycler view exist.
     */
    public Boolean afterViewDone = false;
    private LinearLayoutManager llm;
    /**
     * Keeps endless scrolling to one request at a time. It is set just before the request and
     * cleared on success or on NetworkException.
     */
    private boolean retrieveendless = false;
    /**
     * Home marker for the user's saved position. It is removed before a new one is added, so a
     * redraw leaves a single home marker.
     */
    private Marker mHomeMarker;

    /**
     * Collects markers whose observation belongs to another user, so the camera listener can hide
     * or show them together at high zoom.
     */
    private List<Marker> markersFromOthers;
    /**
     * Set by the camera-move-started listener: true for moves started by an API animation, false
     * for gestures. onCameraMove reads it to keep the sheet open while the camera flies to a
     * marker.
     */
    private static boolean isMovingToMarker;

    /**
     * Static progress indicator assigned outside this file. It is hidden once observations are
     * drawn, or at once when offline.
     */
    static ProgressBar globalIndicator;
    /**
     * Markers added since the last addObservationsMarkers call, which replaces the list each time.
     * The fly-to callbacks search it for the marker at the last created position.
     */
    private List<Marker> mapMarkers;

    @ViewById
    RelativeLayout normalState, confidentialityToast, longClickToast, weeklyProgramState;
    @ViewById
    FloatingActionButton btnAddFromMyLocation, btnAddFromFavorites, btnSelectOnMap;
    @ViewById
    FloatingActionMenu btnAddReporting;
    @ViewById
    View reportDetailSheet;
    /**
     * Behaviour attached to reportDetailSheet in init. Its enable flag gates the state callback
     * and is switched by getInfoWindow, retrieveHistory and setHistoryRecyclerView.
     */
    private CustomBottomSheetBehavior mReportDetailSheet;
    @ViewById
    ProgressBar mProgressBar;
    @ViewById
    TextView parcelName, weeklyProgramLongClickHint;
    @ViewById
    TextView expandHistory;
    @ViewById
    ImageView expandHistoryArrow;
    @ViewById
    RecyclerView listObservations;
    @ViewById
    Button expandHistoryButton;
    @Pref
    FarmerPreferences_ farmerPreferences;
    @ViewById
    Button btnFavoriteLocation, btnMyLocation;
    private UserService userService;

    /**
     * Last observation list received from the web service. findInListObservations looks here
     * before falling back to the local store.
     */
    private List<ObservationDTO> observationsDTO;

    /**
     * Leaves long-press selection mode with a 400 ms fade that starts after 100 ms. The view is
     * set to GONE at the same moment the animation starts.
     */
    public void hideLongClickToast() {
        AlphaAnimation fadeOut = new AlphaAnimation(1f, 0f);
        fadeOut.setDuration(400);
        fadeOut.setStartOffset(100);
        fadeOut.setFillAfter(false);
        longClickToast.startAnimation(fadeOut);
        longClickToast.setVisibility(View.GONE);
        if (btnAddReporting.isMenuButtonHidden()) {
            btnAddReporting.showMenuButton(true);
        }
        // Clearing the shared flag means a later setLongClickToastStateAndVisibility shows the
        // normal hint instead of the weekly-program one.
        ObservationHomeFragment.shouldReturnToWeeklyProgram = false;
    }

    /**
     * Shows or hides the long-press hint. The shared weekly-program flag chooses which of the two
     * layouts inside it is visible.
     */
    public void setLongClickToastStateAndVisibility(boolean isflag) {
        longClickToast.setVisibility(isflag ? View.VISIBLE : View.GONE);
        if (ObservationHomeFragment.shouldReturnToWeeklyProgram) {
            normalState.setVisibility(View.GONE);
            weeklyProgramState.setVisibility(View.VISIBLE);

            // The weekly-program hint names the pest first and then the crop, and it does so only
            // when both shared codes are set. Otherwise the generic select-on-map hint is used.
            if (ObservationHomeFragment.weeklyProgramCropCode != null && ObservationHomeFragment.weeklyProgramPestCode != null) {
                Crop crop = cropService.findByCode(ObservationHomeFragment.weeklyProgramCropCode);
                Pest pest = pestService.findByCode(ObservationHomeFragment.weeklyProgramPestCode);
                weeklyProgramLongClickHint.setText(String.format(getString(R.string.create_report_select_on_map_weekly_program_hint), pest.getName(), crop.getName()));
            } else {
                weeklyProgramLongClickHint.setText(getString(R.string.create_report_select_on_map_hint));
            }
        } else {
            normalState.setVisibility(View.VISIBLE);
            weeklyProgramState.setVisibility(View.GONE);
        }
    }

    /**
     * Starts a report at the user's current location. Signed-out users are asked to sign up
     * instead.
     */
    @Click
    public void goToReportingCreation() {

        if (btnAddReporting.isOpened()) {
            btnAddReporting.close(true);
        }
        if (ApplicationContext.USER_CONNECTED_ID != null) {
            Bundle extras = new Bundle();
            // Analytics carry is_expert only for premium users. The same pattern recurs in every
            // report entry point below.
            if (userService.isUserPremium()) {
                extras.putString("is_expert", "true");
            }
            ApplicationContext.mFirebaseAnalytics.logEvent(EventAnalytics.REPORT_BTN_CLICK_MY_LOCATION_MAP, extras);
            // With no known location, a fix is requested, and the listener calls this method
            // again. The second pass then takes the else branch. If no fix is found, nothing
            // further happens.
            if (ObservationHomeFragment.currentLocation == null) {
                btnAddReporting.showMenuButton(false);
                calledFromBtnAdd = true;
                geolocationUtils.getLocation(GeolocationUtils.Method.NETWORK_THEN_GPS, listener);
            } else {
                LatLng userPosition = new LatLng(ObservationHomeFragment.currentLocation.getLatitude(), ObservationHomeFragment.currentLocation.getLongitude());
                // The parcel containing the position is an optional extra. A position outside
                // every parcel sends only latLng.
                UserParcel parcel = userParcelService.findByLatLng(userPosition);
                // Premium reports start through HomeActivity with request code 8, so the host
                // activity gets the result. Standard reports start from this fragment with request
                // code 1.
                if (userService.isUserPremium()) { // Premium user
                    Intent intent = new Intent(mContext, OfficialReportConfigurationActivity_.class);
                    if (parcel != null) {
                        intent.putExtra("parcel", parcel);
                    }
                    intent.putExtra("latLng", userPosition);
                    ((HomeActivity) getActivity()).startActivityForResult(intent, 8);
                } else {
                    Intent intent = new Intent(mContext, ReportingCreationActivity_.class);
                    if (parcel != null) {
                        intent.putExtra("parcel", parcel);
                    }
                    intent.putExtra("latLng", userPosition);
                    startActivityForResult(intent, 1);
                }
            }
        } else {
            HomeActivity homeActivity = (HomeActivity) getActivity();
            homeActivity.askToSignUp();
        }
    }

    /**
     * Opens the favourite-parcels picker through HomeActivity with request code 8, after hiding
     * the menu button.
     */
    @Click
    public void goToFavorites() {

        if (btnAddReporting.isOpened()) {
            btnAddReporting.close(true);
        }
        if (ApplicationContext.USER_CONNECTED_ID != null) {
            Bundle extras = new Bundle();
            if (userService.isUserPremium()) {
                extras.putString("is_expert", "true");
            }
            ApplicationContext.mFirebaseAnalytics.logEvent(EventAnalytics.REPORT_BTN_CLICK_MY_FAVORITES_MAP, extras);
            // The menu button stays hidden until displayNewObservationMarker, a map click or a
            // sheet state change shows it again.
            btnAddReporting.hideMenuButton(false);
            Intent intent = new Intent(mContext, UserFavoriteParcelsActivity_.class);
            ((HomeActivity) getActivity()).startActivityForResult(intent, 8);
        } else {
            HomeActivity homeActivity = (HomeActivity) getActivity();
            homeActivity.askToSignUp();
        }
    }

    /**
     * Enters long-press selection mode, where the user is expected to long-press a map point. A
     * plain map click leaves this mode.
     */
    @Click
    public void selectReportLocationOnMap() {

        // The analytics event is logged before the sign-in check, so taps by signed-out users are
        // counted too.
        Bundle extras = new Bundle();
        if (userService.isUserPremium()) {
            extras.putString("is_expert", "true");
        }
        ApplicationContext.mFirebaseAnalytics.logEvent(EventAnalytics.REPORT_BTN_CLICK_SPECIFIC_POINT_MAP, extras);
        if (btnAddReporting.isOpened()) {
            btnAddReporting.close(true);
        }
        if (ApplicationContext.USER_CONNECTED_ID != null) {
            setLongClickToastStateAndVisibility(true);
            // Any collapsed observation sheet is closed and its marker unfocused, so the
            // long-press hint is not covered.
            if (mReportDetailSheet.getState() == BottomSheetBehavior.STATE_COLLAPSED) {
                if (mFocusedMarker != null) {
                    unfocusMarker();
                }
                mReportDetailSheet.setState(BottomSheetBehavior.STATE_HIDDEN);
                mObsDTO = null;
            }
            if (!btnAddReporting.isMenuButtonHidden()) {
                btnAddReporting.hideMenuButton(false);
            }
        } else {
            HomeActivity homeActivity = (HomeActivity) Objects.requireNonNull(getActivity());
            homeActivity.askToSignUp();
        }
    }

    /**
     * Flies to the user's saved farm position at the zoom that MapUtils.getZoomLevel(5) gives.
     * Without saved coordinates it returns silently.
     */
    @Click
    public void goToMyFarm() {

        if (userService.getUserLatitude() == null || userService.getUserLongitude() == null) {
            return;
        }
        mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(userService.getUserLatitude(), userService.getUserLongitude()), MapUtils.getZoomLevel(5)));
    }

    /**
     * Shows the marker legend dialog through the activity's fragment manager under the tag
     * map_legend.
     */
    @Click
    public void showMapMarkersLegend() {
        FragmentTransaction fragmentTransaction = getActivity().getSupportFragmentManager().beginTransaction();
        fragmentTransaction.addToBackStack(null);
        CustomMapMarkersLegendDialog_ customMapMarkersLegendDialog_ = new CustomMapMarkersLegendDialog_();
        customMapMarkersLegendDialog_.show(getActivity().getSupportFragmentManager(), "map_legend");
    }

    /**
     * Flies to the known current location. Without one, it asks for a fix, and the listener
     * re-enters this method with calledFromBtnAdd false.
     */
    @Click
    public void goToMyCurrentLocation() {
        if (ObservationHomeFragment.currentLocation != null) {
            mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(ObservationHomeFragment.currentLocation.getLatitude(), ObservationHomeFragment.currentLocation.getLongitude()), MapUtils.getZoomLevel(5)));
        } else {
            calledFromBtnAdd = false;
            geolocationUtils.getLocation(GeolocationUtils.Method.NETWORK_THEN_GPS, listener);
        }
    }

    /**
     * Initializes the map, the services, the bottom sheet and the report creation button
     */
    protected void init() {

        // Everything below uses mContext, taken from the host activity, so init needs the fragment
        // to be attached.
        mContext = getActivity();

        ApplicationContext.mFirebaseAnalytics = FirebaseAnalytics.getInstance(mContext);
        // The MapView lifecycle has to start before getMapAsync. onMapReady runs later and sets
        // mMap.
        mapView.onCreate(null);
        mapView.getMapAsync(this);

        geolocationUtils = new GeolocationUtils(mContext);
        // A found fix is stored in the shared currentLocation before the pending action is
        // resumed, so the re-entered method takes its known-location branch.
        listener = new GeolocationUtils.Listener() {
            @Override
            public void onLocationFound(Location localLocation) {
                ObservationHomeFragment.currentLocation = localLocation;
                if (calledFromBtnAdd) {
                    goToReportingCreation();
                } else {
                    goToMyCurrentLocation();
                }
            }

            // A missing fix does nothing, so the action that asked for the location is simply not
            // resumed.
            @Override
            public void onLocationNotFound() {
            }
        };

        // Services are fetched once per init through their getInstance factories and reused by
        // every handler in this fragment.
        this.observationService = ObservationService.getInstance(mContext);
        this.cropService = CropService.getInstance(mContext);
        this.pestService = PestService.getInstance(mContext);
        this.userParcelService = UserParcelService.getInstance(mContext);
        this.userService = UserService.getInstance(mContext);
        this.userCropService = UserCropService.getInstance(mContext);
        this.webserviceService = WebserviceService.getInstance(mContext);

        //bottom sheet
        mReportDetailSheet = (CustomBottomSheetBehavior) CustomBottomSheetBehavior.from(reportDetailSheet);

        // The sheet starts hidden and is collapsed only when an observation marker is tapped.
        mReportDetailSheet.setState(BottomSheetBehavior.STATE_HIDDEN);

        // setting bottomsheet listener
        mReportDetailSheet.setBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
            // State changes are ignored while the sheet is disabled. getInfoWindow disables it
            // before collapsing, so the collapse done there skips this logic.
            @Override
            public void onStateChanged(@NonNull View view, int i) {
                if (mReportDetailSheet.isEnable()) {

                    // When expanded, the history fills the screen. The add menu button is hidden,
                    // and the arrow replaces the view-all label.
                    if (i == BottomSheetBehavior.STATE_EXPANDED) {
                        Bundle extras = new Bundle();
                        ApplicationContext.mFirebaseAnalytics.logEvent(EventAnalytics.HISTORICAL_ON_SAME_POSITION_SHOW, extras);
                        if (!btnAddReporting.isMenuButtonHidden()) {
                            btnAddReporting.hideMenuButton(false);
                        }
                        expandHistory.setVisibility(View.INVISIBLE);
                        expandHistoryArrow.setVisibility(View.VISIBLE);
                    } else if (i == BottomSheetBehavior.STATE_COLLAPSED) {
                        // On collapse, the view-all label returns, and the add menu button is
                        // shown again if hidden.
                        expandHistory.setVisibility(View.VISIBLE);
                        expandHistoryArrow.setVisibility(View.INVISIBLE);
                        // show reportCreation button
                        if (btnAddReporting.isMenuButtonHidden()) {
                            btnAddReporting.showMenuButton(false);
                        }
                        if (expandHistory.getVisibility() == View.VISIBLE) {
                            expandHistory.setText(R.string.view_all_history);
                        }
                    } else if (i == BottomSheetBehavior.STATE_HIDDEN) {
                        // If the long press toast is visible, the reporting creation button should be hidden even if reportDetailSheet is hidden
                        if (longClickToast.getVisibility() == View.VISIBLE) {
                            // When hidden, the menu button follows the long-press hint: hidden
                            // while the hint is visible, shown otherwise.
                            btnAddReporting.hideMenuButton(false);
                        } else if (btnAddReporting.isMenuButtonHidden()) { // show reportCreation button
                            btnAddReporting.showMenuButton(false);
                        }
                    }
                }
            }

            // Fades the filter overview as the sheet is dragged up. Up to an offset of 0.3 it
            // stays fully opaque; above that its value is 1 - v, so v = 0.8 gives 0.2.
            @Override
            public void onSlide(@NonNull View view, float v) {
                if (v > 0.3) {
                    ObservationHomeFragment.toggleFilterOverviewVisibility(1 - v);
                } else {
                    ObservationHomeFragment.toggleFilterOverviewVisibility(1f);
                }
            }
        });

        // Created before the first markers are drawn, because addObservationMarker appends to it.
        markersFromOthers = new ArrayList<>();

        // If the map is not ready yet, refreshMap and handleBtnFavoriteLocationDisplay skip their
        // drawing. Markers appear when onMapReady and the fetch callback run.
        handleBtnFavoriteLocationDisplay();
        retrieveObservations();
        refreshMap(true);
        setupRecyclerView();

        afterViewDone = true;

        // Built here but connected only in onResume, which follows init in the lifecycle.
        mGoogleApiClient = new GoogleApiClient.Builder(mContext)
                .addApi(LocationServices.API)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .build();

        // With a collapsed observation sheet, the main button creates a report at that
        // observation's position, prefilled through lastObs. In any other sheet state it toggles
        // the menu of sub-buttons.
        btnAddReporting.setOnMenuButtonClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mReportDetailSheet != null && mReportDetailSheet.getState() == BottomSheetBehavior.STATE_COLLAPSED) {
                    // A collapsed sheet without a current observation makes the click do nothing.
                    if (mObsDTO != null) {
                        Bundle extras = new Bundle();
                        if (userService.isUserPremium()) {
                            extras.putString("is_expert", "true");
                        }
                        ApplicationContext.mFirebaseAnalytics.logEvent(EventAnalytics.REPORT_BTN_CLICK_FROM_HISTORY, extras);
                        LatLng obsLatLng = new LatLng(mObsDTO.getLatitude(), mObsDTO.getLongitude());
                        // A parcel is attached only when the observation's position falls inside
                        // one of the user's parcels.
                        UserParcel parcel = userParcelService.findByLatLng(obsLatLng);
                        if (userService.isUserPremium()) {
                            Intent intent = new Intent(mContext, OfficialReportConfigurationActivity_.class);
                            if (parcel != null) {
                                intent.putExtra("parcel", parcel);
                            }
                            intent.putExtra("latLng", obsLatLng);
                            intent.putExtra("lastObs", mObsDTO);
                            ((HomeActivity) getActivity()).startActivityForResult(intent, 8);
                        } else {
                            Intent intent = new Intent(mContext, ReportingCreationActivity_.class);
                            if (parcel != null) {
                                intent.putExtra("parcel", parcel);
                            }
                            intent.putExtra("latLng", obsLatLng);
                            intent.putExtra("lastObs", mObsDTO);
                            startActivityForResult(intent, 1);
                        }
                    }

                } else {
                    // Opens or closes the menu with animation, revealing the location, favourites
                    // and select-on-map buttons.
                    btnAddReporting.toggle(true);
                }
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();

        // The map view is resumed along with the fragment. The location client is reconnected here
        // and disconnected in onPause.
        mapView.onResume();
        mGoogleApiClient.connect();
        // The favourites sub-button takes part in the menu only for a signed-in user with at least
        // one parcel. INVISIBLE keeps it available to the menu, while GONE removes it from layout.
        if (ApplicationContext.USER_CONNECTED_ID != null) {
            User user = userService.getById(ApplicationContext.USER_CONNECTED_ID);
            List<UserParcel> parcels = userParcelService.findAllByUser(user);
            if (parcels != null && parcels.size() > 0) {
                btnAddFromFavorites.setVisibility(View.INVISIBLE);
            } else {
                btnAddFromFavorites.setVisibility(View.GONE);
            }
        } else {
            btnAddFromFavorites.setVisibility(View.GONE);
        }
    }

    /**
     * Sets up the history list in the bottom sheet: a vertical layout, an adapter in history mode
     * and a click handler that opens report details.
     */
    public void setupRecyclerView() {
        listObservations.setHasFixedSize(true);
        listObservations.setItemViewCacheSize(20);
        listObservations.setDrawingCacheEnabled(true);
        listObservations.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_AUTO);
        llm = new LinearLayoutManager(mContext);
        llm.setOrientation(LinearLayoutManager.VERTICAL);
        listObservations.setLayoutManager(llm);
        // The adapter starts empty. getInfoWindow, setHistoryRecyclerView and
        // onItemsLoadEndlessComplete replace or extend its dataset.
        ListObservationAdapter adapter = new ListObservationAdapter(mContext);
        adapter.setIsHistory(true);
        adapter.setListener(new ListObservationAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(ObservationDTO observation) {
                // setting google analytics
                Bundle extras = new Bundle();
                ApplicationContext.mFirebaseAnalytics.logEvent(EventAnalytics.SEE_OBSV_DETAILS_FROM_MAP, extras);
                // The detail screen gets the observation, creation=false and the user's farm
                // position built from the stored coordinates.
                Intent intent = new Intent(mContext, ReportDetailActivity_.class);
                intent.putExtra("report", observation);
                intent.putExtra("creation", false);
                intent.putExtra("farm", new LatLng(userService.getUserLatitude(), userService.getUserLongitude()));
                startActivity(intent);
            }
        });

        listObservations.setAdapter(adapter);
    }

    /**
     * Redraws the map from scratch and refetches observations. moveToFarm chooses whether the
     * camera returns to the farm when no distance change is pending.
     */
    public void refreshMap(boolean moveToFarm) {

        // The map view is resumed on every refresh, so a refresh issued while it is paused still
        // redraws.
        if (mapView != null) {
            mapView.onResume();
        }

        // Any open sheet is hidden, because the markers it belongs to are about to be cleared.
        mReportDetailSheet.setState(BottomSheetBehavior.STATE_HIDDEN);

        if (mMap != null) {
            mMap.clear();
            // Passing null draws no observation markers but resets mapMarkers. Observation markers
            // come back when retrieveObservations delivers its results.
            addObservationsMarkers(null);
            addFavoriteLocationMarker();
            // UPDATE_DISTANCE is consumed once: it is reset, and the camera zooms to the level for
            // MAX_DISTANCE around the farm. That zoom takes priority over moveToFarm.
            if (ApplicationContext.UPDATE_DISTANCE == true && userService.getUserLatitude() != null && userService.getUserLongitude() != null) {
                ApplicationContext.UPDATE_DISTANCE = false;
                mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(userService.getUserLatitude(), userService.getUserLongitude()), MapUtils.getZoomLevel(ApplicationContext.MAX_DISTANCE)));
            } else if (moveToFarm) {
                goToMyFarm();
            }
        }
        handleBtnFavoriteLocationDisplay();

        // The observation fetch runs even when the map is not ready yet. Its callback draws the
        // markers once the map exists.
        retrieveObservations();
    }

    /**
     * Handles the result of report creation. On success, the new observation is added offline
     * unless sending failed. If its position is the one just recorded, the camera flies there and
     * opens that marker.
     */
    void displayNewObservationMarker(int resultCode, Observation observation, boolean hasFailed) {
        if (resultCode == Activity.RESULT_OK) {
            if (!hasFailed) {
                ObservationHomeFragment.addNewObservationOfflineToMapAndList(observation);
            }
            if (ApplicationContext.LAST_MARKER_POSITION_CREATED != null) {
                // Coordinates must match exactly, as Double values, the position stored by
                // sendObservation.
                if (observation.getLatitude().equals(ApplicationContext.LAST_MARKER_POSITION_CREATED.latitude)
                        && observation.getLongitude().equals(ApplicationContext.LAST_MARKER_POSITION_CREATED.longitude)) {
                    // After the animation, the marker at that position gets showInfoWindow. That
                    // goes through getInfoWindow, which focuses it and loads its history. The
                    // stored position is cleared only if the animation finishes, not if it is
                    // cancelled.
                    mMap.animateCamera(CameraUpdateFactory.newLatLng(ApplicationContext.LAST_MARKER_POSITION_CREATED), new GoogleMap.CancelableCallback() {
                        @Override
                        public void onFinish() {
                            Marker marker = null;
                            for (Marker markerIt : mapMarkers) {
                                if (markerIt.getPosition().equals(ApplicationContext.LAST_MARKER_POSITION_CREATED)) {
                                    marker = markerIt;
                                    break;
                                }
                            }
                            if (marker != null) {
                                marker.showInfoWindow();
                            } else {
                                // With no marker at that position yet, the menu button hidden
                                // before launch is brought back instead.
                                btnAddReporting.showMenuButton(false);
                            }
                            ApplicationContext.LAST_MARKER_POSITION_CREATED = null;
                        }

                        @Override
                        public void onCancel() {
                        }
                    });
                }
            }
            // The host activity may then show its follow-up pop-up.
            HomeActivity homeActivity = (HomeActivity) getActivity();
            homeActivity.displayPopUpIfNeeded();
        } else {
            // If the creation did not succeed, we need to show reportCreation  button again
            btnAddReporting.showMenuButton(false);
        }
    }

    /**
     * Delegates to ObservationHomeFragment, which refreshes both list and map.
     */
    void refreshListAndMap() {
        ObservationHomeFragment.refreshAll();
    }

    /**
     * Delegates to ObservationHomeFragment to refresh only the list. sendObservation uses it when
     * the request cannot be sent.
     */
    void refreshList() {
        ObservationHomeFragment.refreshListOnly();
    }


    /**
     * Configures the google map once it is ready
     *
     * @param googleMap
     */
    @Override
    public void onMapReady(GoogleMap googleMap) {
        // The map toolbar, rotation and built-in location button are turned off. This fragment's
        // own buttons handle centring.
        mMap = googleMap;

        final UiSettings settings = mMap.getUiSettings();
        settings.setMapToolbarEnabled(false);
        settings.setRotateGesturesEnabled(false);
        settings.setMyLocationButtonEnabled(false);

        // The camera is moved to the farm before the listeners and markers are installed by
        // configureMap.
        goToMyFarm();
        configureMap();
    }

    /**
     * Installs every map listener, then draws the initial markers and enables the location layer.
     */
    protected void configureMap() {

        // setMyLocationEnabled throws SecurityException without location permission. Listeners
        // installed before it stay active, and only the home marker after it is skipped.
        try {

            mMap.setOnCameraMoveStartedListener(new GoogleMap.OnCameraMoveStartedListener() {
                @Override
                public void onCameraMoveStarted(int i) {
                    // A gesture-started move unfocuses the tapped marker and marks the move as not
                    // heading to a marker.
                    if (i == REASON_GESTURE) {
                        isMovingToMarker = false;
                        // before a move we need to unfocus marker
                        if (mFocusedMarker != null) {
                            unfocusMarker();
                        }
                    } else if (i == REASON_API_ANIMATION) {
                        isMovingToMarker = true;
                    }
                }
            });

            // A user pan closes a collapsed sheet. An animated move, such as flying to a new
            // report, leaves it open.
            mMap.setOnCameraMoveListener(new GoogleMap.OnCameraMoveListener() {
                @Override
                public void onCameraMove() {
                    // for smooth move to marker we don't need to collapse the marker
                    if (mReportDetailSheet.getState() == BottomSheetBehavior.STATE_COLLAPSED
                            && !isMovingToMarker) {
                        mReportDetailSheet.setState(BottomSheetBehavior.STATE_HIDDEN);
                        mObsDTO = null;
                    }
                    // Past zoom 21, and only on the map tab, markers from other users are
                    // hidden and the confidentiality toast is shown. Zooming back out restores
                    // them.
                    if (mMap.getCameraPosition().zoom > 21.0f && ObservationHomeFragment.viewpager.getCurrentItem() == ObservationHomeFragment.MAP_TAB_INDEX) {

                        // setVisible runs on every camera frame for each marker of another user,
                        // so the loop cost grows with that list.
                        for (Marker m : markersFromOthers) {
                            m.setVisible(false);
                        }
                        if (!confidentialityToast.isShown()) {
                            confidentialityToast.setVisibility(View.VISIBLE);
                        }
                    } else {
                        for (Marker m : markersFromOthers) {
                            m.setVisible(true);
                        }
                        // The toast is hidden only if visible, so moves at normal zoom do not keep
                        // touching it.
                        if (confidentialityToast != null && confidentialityToast.getVisibility() == View.VISIBLE) {
                            confidentialityToast.setVisibility(View.GONE);
                        }
                    }
                }
            });

            // A tap on empty map closes the observation sheet and the menu, and leaves long-press
            // selection mode.
            mMap.setOnMapClickListener(new GoogleMap.OnMapClickListener() {
                @Override
                public void onMapClick(LatLng latLng) {
                    if (mReportDetailSheet.getState() == BottomSheetBehavior.STATE_COLLAPSED) {
                        if (mFocusedMarker != null) {
                            unfocusMarker();
                        }
                        mReportDetailSheet.setState(BottomSheetBehavior.STATE_HIDDEN);
                        mObsDTO = null;
                    }
                    if (btnAddReporting.isOpened()) {
                        btnAddReporting.close(false);
                    }
                    // A hidden menu button means selection mode or a pending long press. Showing
                    // it, hiding the hint and clearing the shared weekly-program state leaves that
                    // mode.
                    if (btnAddReporting.isMenuButtonHidden()) {
                        //hide weekly program hint
                        btnAddReporting.showMenuButton(true);
                        setLongClickToastStateAndVisibility(false);
                        //reset weekly program
                        ObservationHomeFragment.shouldReturnToWeeklyProgram = false;
                        ObservationHomeFragment.weeklyProgramCropCode = null;
                        ObservationHomeFragment.weeklyProgramPestCode = null;
                    }
                }
            });

            // A long press by a signed-in user, at zoom 12 or closer, places a temporary marker
            // offering to create a report there.
            mMap.setOnMapLongClickListener(new GoogleMap.OnMapLongClickListener() {
                @Override
                public void onMapLongClick(LatLng latLng) {

                    if (mReportDetailSheet.getState() == BottomSheetBehavior.STATE_COLLAPSED) {
                        if (mFocusedMarker != null) {
                            unfocusMarker();
                        }
                        mReportDetailSheet.setState(BottomSheetBehavior.STATE_HIDDEN);
                        mObsDTO = null;
                    }
                    // The menu button is shown first. The accepted branch hides it again with
                    // animation.
                    if (btnAddReporting.isMenuButtonHidden()) {
                        btnAddReporting.showMenuButton(false);
                    }
                    // Signed-out users get no feedback on long press.
                    if (ApplicationContext.USER_CONNECTED_ID != null) {

                        //deny observation creation for lower zoom level
                        if (mMap.getCameraPosition().zoom < 12.0f) {
                            // Below zoom 12 a point is too coarse to pick, so a toast explains the
                            // refusal.
                            Toast.makeText(mContext, R.string.map_long_click_zoom_level_error, Toast.LENGTH_LONG).show();
                        } else {
                            // Creating a marker
                            Marker tempMarker = mMap.addMarker(new MarkerOptions().position(latLng).alpha(0f).icon(BitmapDescriptorFactory.fromResource(R.drawable.fakemarker)));
                            // Setting the tag to match with InfoWindowAdapter
                            tempMarker.setTag(new InfoMarker(ADD, null));

                            // showing info window
                            tempMarker.showInfoWindow();
                            // A fully transparent marker only anchors the ADD info window. It is
                            // not added to mapMarkers, and the next mMap.clear removes it.
                            setLongClickToastStateAndVisibility(false);
                            btnAddReporting.hideMenuButton(true);
                        }
                    }
                }
            });

            // Only ADD markers react to an info window click. They open premium or standard report
            // creation with the pressed position and the weekly-program context.
            mMap.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {
                @Override
                public void onInfoWindowClick(Marker marker) {
                    // A marker without a tag, such as the home marker, is ignored.
                    InfoMarker infoMarker = (InfoMarker) marker.getTag();
                    if (infoMarker == null) {
                        return;
                    }
                    // If go to report creation
                    if (infoMarker.getType().equals(ADD)) {
                        Bundle extras = new Bundle();
                        if (userService.isUserPremium()) {
                            extras.putString("is_expert", "true");
                        }
                        ApplicationContext.mFirebaseAnalytics.logEvent(EventAnalytics.REPORT_BTN_CLICK_FROM_MAP_LONG_PRESS, extras);
                        LatLng markerPosition = marker.getPosition();
                        marker.hideInfoWindow();
                        // The menu button stays hidden while creation runs.
                        // displayNewObservationMarker shows it again on a failed or cancelled
                        // result.
                        btnAddReporting.hideMenuButton(true);

                        // Both activities start from this fragment, with request codes 8 and 1.
                        // Unlike the location and favourites paths, this path does not go through
                        // HomeActivity.
                        if (userService.isUserPremium()) {
                            Intent intent = new Intent(mContext, OfficialReportConfigurationActivity_.class);
                            intent.putExtra("latLng", markerPosition);
                            intent.putExtra("shouldReturnToWeeklyProgram", ObservationHomeFragment.shouldReturnToWeeklyProgram);
                            intent.putExtra("weeklyProgramCropCode", ObservationHomeFragment.weeklyProgramCropCode);
                            intent.putExtra("weeklyProgramPestCode", ObservationHomeFragment.weeklyProgramPestCode);
                            startActivityForResult(intent, 8);
                        } else {
                            Intent intent = new Intent(mContext, ReportingCreationActivity_.class);
                            intent.putExtra("latLng", markerPosition);
                            //add weekly program related extras, so that the activity knows if its called from weekly program and if so with which crop and pest
                            intent.putExtra("shouldReturnToWeeklyProgram", ObservationHomeFragment.shouldReturnToWeeklyProgram);
                            intent.putExtra("weeklyProgramCropCode", ObservationHomeFragment.weeklyProgramCropCode);
                            intent.putExtra("weeklyProgramPestCode", ObservationHomeFragment.weeklyProgramPestCode);
                            startActivityForResult(intent, 1);
                        }
                        // The weekly-program context is cleared right after launch, so it applies
                        // only to this one report.
                        ObservationHomeFragment.shouldReturnToWeeklyProgram = false;
                        ObservationHomeFragment.weeklyProgramCropCode = null;
                        ObservationHomeFragment.weeklyProgramPestCode = null;
                    }
                }
            });

            // getInfoWindow also handles taps on observation markers. For a SHOW marker it returns
            // no view, and its work is focusing the marker and filling the sheet.
            mMap.setInfoWindowAdapter(new GoogleMap.InfoWindowAdapter() {
                @Override
                public View getInfoWindow(Marker marker) {
                    // Untagged markers get no custom view.
                    InfoMarker infoMarker = (InfoMarker) marker.getTag();
                    if (infoMarker == null) {
                        return null;
                    }
                    View myContentsView = null;

                    // for long press
                    if (infoMarker.getType().equals(ADD)) {
                        myContentsView = getActivity().getLayoutInflater().inflate(R.layout.infowindow_addlocation, null);
                    }

                    // for marker click
                    if (infoMarker.getType().equals(SHOW)) {
                        // An open menu is closed so it does not cover the sheet that is about to
                        // appear.
                        if (btnAddReporting.isOpened()) {
                            btnAddReporting.close(true);
                        }
                        Bundle extras = new Bundle();
                        ApplicationContext.mFirebaseAnalytics.logEvent(EventAnalytics.MARKER_MAP_CLICK, extras);
                        // The observation is looked up first in the last web result, then
                        // converted from the local store by id.
                        ObservationDTO observationDTO = findInListObservations(infoMarker.getObservationId());
                        if (observationDTO == null) {
                            observationDTO = observationService.observationEntityToObservationDTO(observationService.findById(infoMarker.getObservationId()));
                        }
                        if (observationDTO != null) {
                            LatLng position = new LatLng(observationDTO.getLatitude(), observationDTO.getLongitude());
                            // Change marker type (BottomSheet is shown)
                            if (mFocusedMarker != null) {
                                unfocusMarker();
                            }
                            // At most one marker carries the focused icon. The previous one is
                            // restored before this marker takes the focused icon.
                            mFocusedMarker = marker;
                            mFocusedMarker.setIcon(getFocusedMarkerIcon(observationDTO));

                            //prevent retrieving the bottomsheet when clicking marker successively
                            mReportDetailSheet.setEnable(false);
                            // The collapse happens while the sheet is disabled, so the state
                            // callback does not toggle labels or the menu here.
                            mReportDetailSheet.setState(BottomSheetBehavior.STATE_COLLAPSED);

                            // Retrieve observation parcel
                            UserParcel parcel = userParcelService.findByLatLng(new LatLng(observationDTO.getLatitude(), observationDTO.getLongitude()));
                            // The parcel name is blank when the observation lies outside every
                            // user parcel.
                            parcelName.setText(parcel != null ? parcel.getName() : "");

                            // The sheet shows the tapped observation alone at first.
                            // retrieveHistory later replaces it with every observation at that
                            // position.
                            List<ObservationDTO> datasetObsDTO = new ArrayList<>();
                            datasetObsDTO.add(observationDTO);
                            ((ListObservationAdapter) listObservations.getAdapter()).setDataset(datasetObsDTO);
                            listObservations.getAdapter().notifyDataSetChanged();
                            mObsDTO = observationDTO;
                            retrieveHistory(mObsDTO.getLatitude(), mObsDTO.getLongitude());
                        }
                    }
                    return myContentsView;
                }

                @Override
                public View getInfoContents(Marker marker) {
                    return null;
                }
            });

            // Draws no observations but makes sure mapMarkers exists before any fly-to callback
            // iterates it.
            addObservationsMarkers(null);

            //display Google Map user
            //On click on this button it centers the view on user.
            mMap.setLocationSource(this);
            // With this fragment as the LocationSource, fused location fixes received in
            // onLocationChanged drive the map's location dot.
            mMap.setMyLocationEnabled(true);

            // The home marker is added last, so it is drawn only when enabling the location layer
            // did not throw.
            addFavoriteLocationMarker();

        } catch (SecurityException e) {
            // Only the stack trace is printed. The map keeps working without the location layer
            // and home marker.
            e.printStackTrace();
        }
    }

    // Get the right marker
    protected BitmapDescriptor getFocusedMarkerIcon(ObservationDTO currentObservation) {

        // Picks the focused icon from three tests in order. A non-empty official note selects the
        // official family. Risk level 1, 2 or 3 selects lv1 to lv3, and anything else selects lv0.
        // Then the connected user's own observation takes perso, else a photo path takes photo,
        // else the plain icon. Example: no note, risk 2, another user's, with photo gives
        // focused_lv2_photo.
        BitmapDescriptor markerIcon;

        // getRiskLevel() is compared with Long values, so 1L, 2L and 3L match and any other value
        // falls to the lv0 icons.
        if (currentObservation.getOfficialNota() != null && currentObservation.getOfficialNota().length() > 0) {
            if (currentObservation.getRiskLevel().equals(1L)) {
                if (currentObservation.getUserId().equals(ApplicationContext.USER_CONNECTED_ID)) {
                    markerIcon = BitmapDescriptorFactory.fromResource(R.drawable.focused_lv1_official_perso);
                } else {
                    if (currentObservation.getPhotoPath() != null) {
                        markerIcon = BitmapDescriptorFactory.fromResource(R.drawable.focused_lv1_official_photo);
                    } else {
                        markerIcon = BitmapDescriptorFactory.fromResource(R.drawable.focused_lv1_official);
                    }
                }
            } else if (currentObservation.getRiskLevel().equals(2L)) {
                if (currentObservation.getUserId().equals(ApplicationContext.USER_CONNECTED_ID)) {
                    markerIcon = BitmapDescriptorFactory.fromResource(R.drawable.focused_lv2_official_perso);
                } else {
                    if (currentObservation.getPhotoPath() != null) {
                        markerIcon = BitmapDescriptorFactory.fromResource(R.drawable.focused_lv2_official_photo);
                    } else {
                        markerIcon = BitmapDescriptorFactory.fromResource(R.drawable.focused_lv2_official);
                    }
                }
            } else if (currentObservation.getRiskLevel().equals(3L)) {
                if (currentObservation.getUserId().equals(ApplicationContext.USER_CONNECTED_ID)) {
                    markerIcon = BitmapDescriptorFactory.fromResource(R.drawable.focused_lv3_official_perso);
                } else {
                    if (currentObservation.getPhotoPath() != null) {
                        markerIcon = BitmapDescriptorFactory.fromResource(R.drawable.focused_lv3_official_photo);
                    } else {
                        markerIcon = BitmapDescriptorFactory.fromResource(R.drawable.focused_lv3_official);
                    }
                }
            } else {
                if (currentObservation.getUserId().equals(ApplicationContext.USER_CONNECTED_ID)) {
                    markerIcon = BitmapDescriptorFactory.fromResource(R.drawable.focused_lv0_official_perso);
                } else {
                    if (currentObservation.getPhotoPath() != null) {
                        markerIcon = BitmapDescriptorFactory.fromResource(R.drawable.focused_lv0_official_photo);
                    } else {
                        markerIcon = BitmapDescriptorFactory.fromResource(R.drawable.focused_lv0_official);
                    }
                }
            }
        } else if (currentObservation.getRiskLevel() != null) {
            // In the non-official branch, a null risk level skips these tests and uses the lv0
            // icons of the final else.
            if (currentObservation.getRiskLevel().equals(1L)) {
                if (currentObservation.getUserId().equals(ApplicationContext.USER_CONNECTED_ID)) {
                    markerIcon = BitmapDescriptorFactory.fromResource(R.drawable.focused_lv1_perso);
                } else {
                    if (currentObservation.getPhotoPath() != null) {
                        markerIcon = BitmapDescriptorFactory.fromResource(R.drawable.focused_lv1_photo);
                    } else {
                        markerIcon = BitmapDescriptorFactory.fromResource(R.drawable.focused_lv1);
                    }
                }
            } else if (currentObservation.getRiskLevel().equals(2L)) {
                if (currentObservation.getUserId().equals(ApplicationContext.USER_CONNECTED_ID)) {
                    markerIcon = BitmapDescriptorFactory.fromResource(R.drawable.focused_lv2_perso);
                } else {
                    if (currentObservation.getPhotoPath() != null) {
                        markerIcon = BitmapDescriptorFactory.fromResource(R.drawable.focused_lv2_photo);
                    } else {
                        markerIcon = BitmapDescriptorFactory.fromResource(R.drawable.focused_lv2);
                    }
                }
            } else if (currentObservation.getRiskLevel().equals(3L)) {
                if (currentObservation.getUserId().equals(ApplicationContext.USER_CONNECTED_ID)) {
                    markerIcon = BitmapDescriptorFactory.fromResource(R.drawable.focused_lv3_perso);
                } else {
                    if (currentObservation.getPhotoPath() != null) {
                        markerIcon = BitmapDescriptorFactory.fromResource(R.drawable.focused_lv3_photo);
                    } else {
                        markerIcon = BitmapDescriptorFactory.fromResource(R.drawable.focused_lv3);
                    }
                }
            } else {
                if (currentObservation.getUserId().equals(ApplicationContext.USER_CONNECTED_ID)) {
                    markerIcon = BitmapDescriptorFactory.fromResource(R.drawable.focused_lv0_perso);
                } else {
                    if (currentObservation.getPhotoPath() != null) {
                        markerIcon = BitmapDescriptorFactory.fromResource(R.drawable.focused_lv0_photo);
                    } else {
                        markerIcon = BitmapDescriptorFactory.fromResource(R.drawable.focused_lv0);
                    }
                }
            }

        } else {
            if (currentObservation.getUserId().equals(ApplicationContext.USER_CONNECTED_ID)) {
                markerIcon = BitmapDescriptorFactory.fromResource(R.drawable.focused_lv0_perso);
            } else {
                if (currentObservation.getPhotoPath() != null) {
                    markerIcon = BitmapDescriptorFactory.fromResource(R.drawable.focused_lv0_photo);
                } else {
                    markerIcon = BitmapDescriptorFactory.fromResource(R.drawable.focused_lv0);
                }
            }
        }
        // Each branch assigns markerIcon, so a descriptor is always returned when the getters do
        // not throw.
        return markerIcon;
    }

    /**
     * Puts the focused marker back to its normal icon and forgets it. It only does so when the
     * marker is a SHOW marker whose observation is still found. Otherwise mFocusedMarker keeps its
     * reference.
     */
    protected void unfocusMarker() {
        if (mFocusedMarker != null) {
            InfoMarker infoMarker = (InfoMarker) mFocusedMarker.getTag();
            // Change marker type
            if (infoMarker != null && infoMarker.getType().equals(SHOW)) {
                // Same lookup as getInfoWindow: last web result first, then the local store by id.
                ObservationDTO observationDTO = findInListObservations(infoMarker.getObservationId());
                if (observationDTO == null) {
                    observationDTO = observationService.observationEntityToObservationDTO(observationService.findById(infoMarker.getObservationId()));
                }
                if (observationDTO != null) {
                    LatLng position = new LatLng(observationDTO.getLatitude(), observationDTO.getLongitude());
                    if (mFocusedMarker != null) {
                        // The unfocused icon is recomputed from the current observation data, not
                        // remembered from before focusing.
                        mFocusedMarker.setIcon(getUnfocusedMarkerIcon(observationDTO));
                        mFocusedMarker = null;
                    }
                }
            }
        }
    }

    // Get the right marker
    protected BitmapDescriptor getUnfocusedMarkerIcon(ObservationDTO currentObservation) {

        // Same decision table as getFocusedMarkerIcon, with icons without the focused_ prefix.
        // Both tables must stay in step so unfocusing restores the icon drawn first. Example: own
        // observation with an official note and risk 3 gives lv3_official_perso, whatever the
        // photo.
        BitmapDescriptor markerIcon;

        if (currentObservation.getOfficialNota() != null && currentObservation.getOfficialNota().length() > 0) {
            if (currentObservation.getRiskLevel().equals(1L)) {
                if (currentObservation.getUserId().equals(ApplicationContext.USER_CONNECTED_ID)) {
                    markerIcon = BitmapDescriptorFactory.fromResource(R.drawable.lv1_official_perso);
                } else {
                    if (currentObservation.getPhotoPath() != null) {
                        markerIcon = BitmapDescriptorFactory.fromResource(R.drawable.lv1_official_photo);
                    } else {
                        markerIcon = BitmapDescriptorFactory.fromResource(R.drawable.lv1_official);
                    }
                }
            } else if (currentObservation.getRiskLevel().equals(2L)) {
                if (currentObservation.getUserId().equals(ApplicationContext.USER_CONNECTED_ID)) {
                    markerIcon = BitmapDescriptorFactory.fromResource(R.drawable.lv2_official_perso);
                } else {
                    if (currentObservation.getPhotoPath() != null) {
                        markerIcon = BitmapDescriptorFactory.fromResource(R.drawable.lv2_official_photo);
                    } else {
                        markerIcon = BitmapDescriptorFactory.fromResource(R.drawable.lv2_official);
                    }
                }
            } else if (currentObservation.getRiskLevel().equals(3L)) {
                if (currentObservation.getUserId().equals(ApplicationContext.USER_CONNECTED_ID)) {
                    markerIcon = BitmapDescriptorFactory.fromResource(R.drawable.lv3_official_perso);
                } else {
                    if (currentObservation.getPhotoPath() != null) {
                        markerIcon = BitmapDescriptorFactory.fromResource(R.drawable.lv3_official_photo);
                    } else {
                        markerIcon = BitmapDescriptorFactory.fromResource(R.drawable.lv3_official);
                    }
                }
            } else {
                if (currentObservation.getUserId().equals(ApplicationContext.USER_CONNECTED_ID)) {
                    markerIcon = BitmapDescriptorFactory.fromResource(R.drawable.lv0_official_perso);
                } else {
                    if (currentObservation.getPhotoPath() != null) {
                        markerIcon = BitmapDescriptorFactory.fromResource(R.drawable.lv0_official_photo);
                    } else {
                        markerIcon = BitmapDescriptorFactory.fromResource(R.drawable.lv0_official);
                    }
                }
            }
        } else {
            // Here too a null risk level leads to the lv0 family, through the final else.
            if (currentObservation.getRiskLevel() != null) {
                if (currentObservation.getRiskLevel().equals(1L)) {
                    if (currentObservation.getUserId().equals(ApplicationContext.USER_CONNECTED_ID)) {
                        markerIcon = BitmapDescriptorFactory.fromResource(R.drawable.lv1_perso);
                    } else {
                        if (currentObservation.getPhotoPath() != null) {
                            markerIcon = BitmapDescriptorFactory.fromResource(R.drawable.lv1_photo);
                        } else {
                            markerIcon = BitmapDescriptorFactory.fromResource(R.drawable.lv1);
                        }
                    }
                } else if (currentObservation.getRiskLevel().equals(2L)) {
                    if (currentObservation.getUserId().equals(ApplicationContext.USER_CONNECTED_ID)) {
                        markerIcon = BitmapDescriptorFactory.fromResource(R.drawable.lv2_perso);
                    } else {
                        if (currentObservation.getPhotoPath() != null) {
                            markerIcon = BitmapDescriptorFactory.fromResource(R.drawable.lv2_photo);
                        } else {
                            markerIcon = BitmapDescriptorFactory.fromResource(R.drawable.lv2);
                        }
                    }
                } else if (currentObservation.getRiskLevel().equals(3L)) {
                    if (currentObservation.getUserId().equals(ApplicationContext.USER_CONNECTED_ID)) {
                        markerIcon = BitmapDescriptorFactory.fromResource(R.drawable.lv3_perso);
                    } else {
                        if (currentObservation.getPhotoPath() != null) {
                            markerIcon = BitmapDescriptorFactory.fromResource(R.drawable.lv3_photo);
                        } else {
                            markerIcon = BitmapDescriptorFactory.fromResource(R.drawable.lv3);
                        }
                    }
                } else {
                    if (currentObservation.getUserId().equals(ApplicationContext.USER_CONNECTED_ID)) {
                        markerIcon = BitmapDescriptorFactory.fromResource(R.drawable.lv0_perso);
                    } else {
                        if (currentObservation.getPhotoPath() != null) {
                            markerIcon = BitmapDescriptorFactory.fromResource(R.drawable.lv0_photo);
                        } else {
                            markerIcon = BitmapDescriptorFactory.fromResource(R.drawable.lv0);
                        }
                    }
                }
            } else {
                if (currentObservation.getUserId().equals(ApplicationContext.USER_CONNECTED_ID)) {
                    markerIcon = BitmapDescriptorFactory.fromResource(R.drawable.lv0_perso);
                } else {
                    if (currentObservation.getPhotoPath() != null) {
                        markerIcon = BitmapDescriptorFactory.fromResource(R.drawable.lv0_photo);
                    } else {
                        markerIcon = BitmapDescriptorFactory.fromResource(R.drawable.lv0);
                    }
                }
            }
        }

        return markerIcon;
    }

    /**
     * Add an observation's  marker on the google map
     *
     * @param observation
     */
    protected void addObservationMarker(ObservationDTO observation, Boolean setFocused) {

        // Does nothing while the map is not ready.
        if (mMap != null) {
            LatLng position = new LatLng(observation.getLatitude(), observation.getLongitude());

            // Creating a marker

            Marker marker;
            // New markers always start with the unfocused icon. Focusing happens only through
            // getInfoWindow.
            BitmapDescriptor markerBitmap = getUnfocusedMarkerIcon(observation);

            // The anchor at bottom centre puts the pin tip on the position. The z-index is the
            // observation time in milliseconds, so newer observations draw above older ones at
            // overlapping spots.
            marker = mMap.addMarker(new MarkerOptions().anchor(0.5F, 1.0F).position(position).alpha(1f).visible(true).zIndex(observation.getObservationDate().getTime()).icon(markerBitmap));
            // Setting the tag to match with InfoWindowAdapter
            marker.setTag(new InfoMarker(SHOW, observation.getId()));
            // Every drawn marker is recorded for the fly-to lookups. Markers of other users also
            // join markersFromOthers for the zoom-based hiding.
            mapMarkers.add(marker);
            if (!observation.getUserId().equals(ApplicationContext.USER_CONNECTED_ID)) {
                markersFromOthers.add(marker);
            }
        }
    }

    protected void addObservationsMarkers(List<ObservationDTO> observations) {

        // This search object is filled with a distance (50 when MAX_DISTANCE is null) and the
        // favourite crops, but no call in this method passes it on.
        SearchObservation searchObservation = new SearchObservation();
        searchObservation.setMaxDistance(ApplicationContext.MAX_DISTANCE != null ? ApplicationContext.MAX_DISTANCE : 50);

        List<Crop> crops = cropService.findFavoritesByCropsCodesList(new ArrayList<>(userCropService.findFavorites()));

        if (crops != null && !crops.isEmpty()) {
            searchObservation.setCrops(crops);
        }

        // positions keeps one marker per exact coordinate pair. The first observation in list
        // order wins; three observations at one point give one marker, for the first.
        List<LatLng> positions = new ArrayList<>();

        // mapMarkers is replaced on every call, even for a null or empty list, so lookups only see
        // markers from this call.
        mapMarkers = new ArrayList<>();
        if (observations != null && !observations.isEmpty()) {
            for (int i = 0; i < observations.size(); i++) {
                LatLng position = new LatLng(observations.get(i).getLatitude(), observations.get(i).getLongitude());
                // only one marker per position
                if (!positions.contains(position)) {
                    // Duplicates are detected with LatLng equality, which compares latitude and
                    // longitude exactly.
                    addObservationMarker(observations.get(i), false);
                    positions.add(position);
                }
            }
        }
    }

    /**
     * Draws the single home marker at the user's saved position. Callers check that mMap is ready
     * before calling it.
     */
    protected void addFavoriteLocationMarker() {

        // userService is fetched here if init has not set it yet.
        if (userService == null) {
            userService = UserService.getInstance(mContext);
        }

        // Without saved coordinates, no home marker is drawn and an existing one stays.
        if (userService.getUserLatitude() != null && userService.getUserLongitude() != null) {
            LatLng position = new LatLng(userService.getUserLatitude(), userService.getUserLongitude());

            if (mHomeMarker != null) {
                mHomeMarker.remove();
            }

            // The z-index is the current time, so the marker draws above any observation whose
            // date lies in the past.
            mHomeMarker = mMap.addMarker(
                    new MarkerOptions()
                            .anchor(0.5F, 1.0F)
                            .position(position)
                            .alpha(1f)
                            .visible(true)
                            .zIndex(new Date().getTime())
                            .icon(BitmapDescriptorFactory.fromResource(R.drawable.home_marker))
            );


        }
    }

    /**
     * Keeps the favourite-location button visible and redraws the home marker once the map exists.
     */
    private void handleBtnFavoriteLocationDisplay() {
        btnFavoriteLocation.setVisibility(View.VISIBLE);
        if (mMap != null) {
            addFavoriteLocationMarker();
        }
    }

    /**
     * Shows a long toast with the given text in the fragment's context.
     */
    public void displayToast(String message) {
        Toast.makeText(mContext, message, Toast.LENGTH_LONG).show();
    }

    /**
     * Sends a report. On success, a full refresh runs and the report's position is recorded, so a
     * later fly-to can find its marker. A NetworkException refreshes only the list.
     */
    public void sendObservation(Observation report) {
        try {
            webserviceService.sendObservation(report, new WebserviceService.SendObservationCallback() {
                @Override
                public void onSuccess(ObservationDTO observation) {
                    refreshListAndMap();
                    // The recorded position is what displayNewObservationMarker and
                    // onOfficialReportReturn compare against to find and open the new marker.
                    ApplicationContext.LAST_MARKER_POSITION_CREATED = new LatLng(report.getLatitude(), report.getLongitude());
                }

                @Override
                public void onFail(int failCode) {
                    // HTTP 401 or 403 logs the user out. This is posted to the UI thread because
                    // the callback may arrive on another thread. Other fail codes are ignored.
                    if (failCode == 401 || failCode == 403) {
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                NetworkUtils.unauthorizedUserLogout(mContext, failCode);
                            }
                        });
                    }
                }
            });
        } catch (NetworkException e) {
            refreshList();
        }
    }

    /**
     * Replaces every marker on the map with the given observations and the home marker. It returns
     * early if the fragment is no longer attached, because callbacks can arrive after detachment.
     */
    public void updateMapObservationContent(List<ObservationDTO> results) {
        if (!isAdded() || getActivity() == null) return;
        // removing previous points from map
        if (mMap != null) {
            // clear() also removes the temporary long-press marker and the old home marker, so the
            // home marker is added again at once.
            mMap.clear();
            addFavoriteLocationMarker();
        }
        addObservationsMarkers(results);
        // The shared loading indicator is hidden once results are drawn.
        if (globalIndicator != null && globalIndicator.getVisibility() == View.VISIBLE) {
            globalIndicator.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Linear search by id in the last web result. Returns null when there is no result yet or the
     * id is absent.
     */
    public ObservationDTO findInListObservations(Long id) {
        if (observationsDTO != null) {
            for (ObservationDTO currentObservation : observationsDTO) {
                if (currentObservation.getId().equals(id)) {
                    return currentObservation;
                }
            }
        }
        return null;
    }

    /**
     * Fetches the observations for the map and passes them to updateMapObservationContent. Online
     * it uses the web service with the current filters. Offline it uses every locally stored
     * observation.
     */
    public void retrieveObservations() {
        if (NetworkUtils.isNetworkAvailable(mContext)) {

            SearchObservation searchObservation = new SearchObservation();
            searchObservation.setCountryCode(ApplicationContext.COUNTRY_CODE);
            searchObservation.setLanguage(ApplicationContext.LANGUAGE_CODE);

            // The crop and pest filters come from the shared ApplicationContext codes. A null code
            // sends no filter for that field.
            if (ApplicationContext.FILTER_CURRENT_CROP_CODE != null) {
                Crop crop = cropService.findByCode(ApplicationContext.FILTER_CURRENT_CROP_CODE);
                List<Crop> crops = new ArrayList<>();
                crops.add(crop);
                searchObservation.setCrops(crops);
            } else {
                searchObservation.setCrops(null);
            }

            if (ApplicationContext.FILTER_CURRENT_PEST_CODE != null) {
                searchObservation.setPest(pestService.findByCode(ApplicationContext.FILTER_CURRENT_PEST_CODE));
            } else {
                searchObservation.setPest(null);
            }
            // The lower date bound is now minus LAST_DAYS_NUMBER days, with 7 by default. For
            // example, with 30 the bound is the same time of day 30 days earlier.
            Calendar calendar = Calendar.getInstance();
            calendar.add(Calendar.DAY_OF_MONTH, -(ApplicationContext.LAST_DAYS_NUMBER != null ? ApplicationContext.LAST_DAYS_NUMBER : 7));
            searchObservation.setMinDate(calendar.getTime());

            // One large page of up to 10000 results loads everything at once, with caching turned
            // on.
            searchObservation.setPageSize(10000);
            searchObservation.setCacheActivated(true);

            // The favourite crops are passed to the web service next to the search object.
            List<Crop> crops = cropService.findFavoritesByCropsCodesList(new ArrayList<>(userCropService.findFavorites()));
            try {
                webserviceService.retrieveObservations(searchObservation, crops, new WebserviceService.ObservationCallback() {
                    @Override
                    public void onSuccess(List<ObservationDTO> observations) {
                        // The result is stored before drawing, so marker taps can find their
                        // observation in it.
                        observationsDTO = observations;
                        updateMapObservationContent(observations);
                    }
                });
            } catch (NetworkException e) {
                e.printStackTrace();
            }

        } else {
            // Remove by hiding
            if (globalIndicator != null && globalIndicator.getVisibility() == View.VISIBLE) {
                globalIndicator.setVisibility(View.INVISIBLE);
            }
            // When we have Observation Map view, fill with local obs
            List<Observation> observations = observationService.findAll();
            // This local list shadows the field, so findInListObservations keeps searching the
            // last online result rather than the local data.
            List<ObservationDTO> observationsDTO = new ArrayList<>();
            // With no local observations, the map keeps its current markers.
            if (!observations.isEmpty()) {
                for (Observation observation : observations) {
                    observationsDTO.add(observationService.observationEntityToObservationDTO(observation));
                }
                if (!observationsDTO.isEmpty()) {
                    updateMapObservationContent(observationsDTO);
                }
            }

        }

    }


    /**
     * Toggles the sheet between collapsed and expanded. Any state other than collapsed goes to
     * collapsed.
     */
    @Click
    public void showHistory() {
        Bundle extras = new Bundle();
        ApplicationContext.mFirebaseAnalytics.logEvent(EventAnalytics.HISTORICAL_ON_SAME_POSITION_SHOW, extras);
        if (mReportDetailSheet.getState() == BottomSheetBehavior.STATE_COLLAPSED) {
            mReportDetailSheet.setState(BottomSheetBehavior.STATE_EXPANDED);
        } else {
            mReportDetailSheet.setState(BottomSheetBehavior.STATE_COLLAPSED);
        }
    }

    /**
     * Loads every observation at a marker's position into the sheet, using the same crop and pest
     * filters but no date bound.
     */
    public void retrieveHistory(Double latitude, Double longitude) {
        if (NetworkUtils.isNetworkAvailable(mContext)) {

            SearchObservation searchObservation = new SearchObservation();
            searchObservation.setCountryCode(ApplicationContext.COUNTRY_CODE);
            searchObservation.setLanguage(ApplicationContext.LANGUAGE_CODE);

            if (ApplicationContext.FILTER_CURRENT_CROP_CODE != null) {
                Crop crop = cropService.findByCode(ApplicationContext.FILTER_CURRENT_CROP_CODE);
                List<Crop> crops = new ArrayList<>();
                crops.add(crop);
                searchObservation.setCrops(crops);
            } else {
                searchObservation.setCrops(null);
            }

            if (ApplicationContext.FILTER_CURRENT_PEST_CODE != null) {
                searchObservation.setPest(pestService.findByCode(ApplicationContext.FILTER_CURRENT_PEST_CODE));
            } else {
                searchObservation.setPest(null);
            }

            searchObservation.setLatitude(latitude);
            searchObservation.setLongitude(longitude);
            // Latitude, longitude and a maximum distance of 0 limit the search to the tapped
            // marker's own position.
            searchObservation.setMaxDistance(0);
            List<Crop> crops = cropService.findFavoritesByCropsCodesList(new ArrayList<>(userCropService.findFavorites()));
            try {
                webserviceService.retrieveObservations(searchObservation, crops, new WebserviceService.ObservationCallback() {
                    @Override
                    public void onSuccess(List<ObservationDTO> observations) {
                        setHistoryRecyclerView(observations);

                    }
                });
            } catch (NetworkException e) {
                e.printStackTrace();
            }
        } else {
            // Offline, the sheet cannot expand and the expand button does nothing. The sheet keeps
            // only the single tapped observation.
            mReportDetailSheet.setEnable(false);
            expandHistoryButton.setClickable(false);
        }
    }

    /**
     * Shows the history at a position. Expansion is enabled only when more than one observation
     * exists, since a single entry is already visible.
     */
    public void setHistoryRecyclerView(List<ObservationDTO> observations) {
        if (observations.size() > 1) {
            mReportDetailSheet.setEnable(true);
            expandHistoryButton.setClickable(true);
            if (expandHistory != null) {
                expandHistory.setVisibility(View.VISIBLE);
            }
        } else {
            mReportDetailSheet.setEnable(false);
            expandHistory.setVisibility(View.INVISIBLE);
            expandHistoryButton.setClickable(false);
        }
        ((ListObservationAdapter) listObservations.getAdapter()).setDataset(observations);
        // The adapter's dataset is replaced by the full history, including the observation shown
        // first.
        listObservations.getAdapter().notifyDataSetChanged();
        // Old scroll listeners are removed first, so each history load leaves exactly one
        // listener.
        listObservations.clearOnScrollListeners();
        listObservations.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Loading more starts only when the last item is visible, the sheet is expanded
                // and the user scrolls down (dy > 0).
                int listSize = ((ListObservationAdapter) listObservations.getAdapter()).getDataset().size();
                if (llm.findLastVisibleItemPosition() == listSize - 1) {
                    if (mReportDetailSheet.getState() == BottomSheetBehavior.STATE_EXPANDED && dy > 0) {
                        mProgressBar.setVisibility(View.VISIBLE);
                        retrieveObservationsEndlessScrolling();
                    }
                }
            }
        });
    }

    /**
     * Loads the next page of history. The last listed item gives the position and the upper date
     * bound, and the results are appended to the list.
     */
    public void retrieveObservationsEndlessScrolling() {
        if (listObservations != null && listObservations.getAdapter() != null) {
            List<ObservationDTO> observationDTOS = ((ListObservationAdapter) listObservations.getAdapter()).getDataset();
            // Needs more than one item, matching the rule that only expandable histories scroll.
            // retrieveendless blocks a second request while one is running.
            if (observationDTOS != null && observationDTOS.size() > 1 && !retrieveendless) {
                if (NetworkUtils.isNetworkAvailable(mContext)) {
                    SearchObservation searchObservation = new SearchObservation();
                    searchObservation.setCountryCode(ApplicationContext.COUNTRY_CODE);
                    searchObservation.setLanguage(ApplicationContext.LANGUAGE_CODE);

                    if (ApplicationContext.FILTER_CURRENT_CROP_CODE != null) {
                        Crop crop = cropService.findByCode(ApplicationContext.FILTER_CURRENT_CROP_CODE);
                        List<Crop> crops = new ArrayList<>();
                        crops.add(crop);
                        searchObservation.setCrops(crops);
                    } else {
                        searchObservation.setCrops(null);
                    }

                    if (ApplicationContext.FILTER_CURRENT_PEST_CODE != null) {
                        searchObservation.setPest(pestService.findByCode(ApplicationContext.FILTER_CURRENT_PEST_CODE));
                    } else {
                        searchObservation.setPest(null);
                    }

                    // The last item's position and date become the search centre and maxDate, so
                    // the next page comes from that same point, no later than the last item shown.
                    ObservationDTO oldestObservation = observationDTOS.get(observationDTOS.size() - 1);
                    searchObservation.setLatitude(oldestObservation.getLatitude());
                    searchObservation.setLongitude(oldestObservation.getLongitude());
                    searchObservation.setMaxDistance(0);
                    searchObservation.setMaxDate(oldestObservation.getObservationDate());
                    List<Crop> crops = cropService.findFavoritesByCropsCodesList(new ArrayList<>(userCropService.findFavorites()));
                    try {
                        // The flag is set before the call, so scroll events fired during the
                        // request do not start another one.
                        retrieveendless = true;
                        webserviceService.retrieveObservations(searchObservation, crops, new WebserviceService.ObservationCallback() {
                            @Override
                            public void onSuccess(List<ObservationDTO> observations) {
                                onItemsLoadEndlessComplete(observations);
                                retrieveendless = false;
                            }
                        });
                    } catch (NetworkException e) {
                        retrieveendless = false;
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * Hides the loading bar and appends the page to the adapter's own dataset list. An empty or
     * null page leaves the list as is.
     */
    void onItemsLoadEndlessComplete(List<ObservationDTO> observationDTOS) {
        mProgressBar.setVisibility(View.GONE);
        if (observationDTOS != null && observationDTOS.size() > 0) {
            ((ListObservationAdapter) listObservations.getAdapter()).getDataset().addAll(observationDTOS);
            listObservations.getAdapter().notifyDataSetChanged();
        }
    }

    /**
     * After returning from the app settings screen, a location fix is requested only if fine
     * location is now granted.
     */
    void onApplicationSettingsReturn() {
        if (ActivityCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            geolocationUtils.getLocation(GeolocationUtils.Method.NETWORK_THEN_GPS, listener);
        }
    }

    /**
     * After returning from the location settings screen, a fix is requested unconditionally. The
     * listener resumes whichever action calledFromBtnAdd last named.
     */
    void onSettingsReturn() {
        geolocationUtils.getLocation(GeolocationUtils.Method.NETWORK_THEN_GPS, listener);
    }

    /**
     * Handles the result of the official report flow. It flies to and opens the new marker the
     * same way as displayNewObservationMarker. HomeActivity gets the result whatever its code.
     */
    void onOfficialReportReturn(int resultCode, ObservationClusterDTO observationClusterDTO) {
        // Nothing happens on the map when no new position was recorded.
        if (ApplicationContext.LAST_MARKER_POSITION_CREATED != null) {
            mMap.animateCamera(CameraUpdateFactory.newLatLng(ApplicationContext.LAST_MARKER_POSITION_CREATED), new GoogleMap.CancelableCallback() {
                @Override
                public void onFinish() {
                    Marker marker = null;
                    for (Marker markerIt : mapMarkers) {
                        if (markerIt.getPosition().equals(ApplicationContext.LAST_MARKER_POSITION_CREATED)) {
                            marker = markerIt;
                            break;
                        }
                    }
                    if (marker != null) {
                        marker.showInfoWindow();
                    } else {
                        btnAddReporting.showMenuButton(false);
                    }
                    ApplicationContext.LAST_MARKER_POSITION_CREATED = null;
                }

                @Override
                public void onCancel() {
                }
            });
        }
        // Delegation happens at once, without waiting for the camera animation to finish.
        HomeActivity homeActivity = (HomeActivity) getActivity();
        homeActivity.onOfficialReportReturn(resultCode, observationClusterDTO);
    }

    /**
     * Location updates stop with the fragment. onResume reconnects the client and resumes the map.
     */
    @Override
    public void onPause() {
        super.onPause();
        mGoogleApiClient.disconnect();
        mapView.onPause();
    }

    /**
     * The map view is destroyed before the fragment's view is torn down.
     */
    @Override
    public void onDestroyView() {
        if (mapView != null) {
            mapView.onDestroy();
        }
        super.onDestroyView();
    }

    /**
     * Only queries the client's connection state and discards the answer.
     */
    public void showMyLocation(View widget) {
        mGoogleApiClient.isConnected();
    }

    /**
     * Fused location fixes reach the map's location dot and the shared currentLocation only while
     * the map has activated this source.
     */
    @Override
    public void onLocationChanged(Location location) {

        if (mMapLocationListener != null) {
            mMapLocationListener.onLocationChanged(location);
            ObservationHomeFragment.currentLocation = location;
        }
    }

    /**
     * With fine location granted, asks for high-accuracy fixes every 30 s and at most every 10 s.
     * Without it, no updates are requested.
     */
    @Override
    public void onConnected(Bundle bundle) {
        if (ActivityCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {

            LocationRequest locationRequest = new LocationRequest();
            locationRequest.setInterval(30000);
            locationRequest.setFastestInterval(10000);
            locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
            LocationServices.FusedLocationApi.requestLocationUpdates(mGoogleApiClient, locationRequest, this);
        }
    }

    /**
     * A suspended connection is ignored. The next onResume calls connect again.
     */
    @Override
    public void onConnectionSuspended(int i) {

    }

    /**
     * A failed connection is ignored, so the location dot simply gets no fixes.
     */
    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {

    }

    /**
     * Called by the map when its location layer starts. The listener is kept for
     * onLocationChanged.
     */
    @Override
    public void activate(OnLocationChangedListener onLocationChangedListener) {

        mMapLocationListener = onLocationChangedListener;
    }

    /**
     * Called by the map when its location layer stops. Clearing the listener stops forwarding of
     * fixes.
     */
    @Override
    public void deactivate() {

        mMapLocationListener = null;
    }

    /**
     * Returning false lets the map apply its default centring behaviour.
     */
    @Override
    public boolean onMyLocationButtonClick() {
        return false;
    }

}
