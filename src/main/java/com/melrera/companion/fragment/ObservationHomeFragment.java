/*
 * Hosts a three-page observation screen (synthesis, map, list) behind tabs, with a filter banner
 * for radius, history days and crop/pest, and a toolbar item whose badge counts outstanding
 * weekly-program observations. Filter values live in static ApplicationContext fields. Spinner
 * picks, the filter activity result and resetFilter write them, then call isFiltered to restyle
 * the banner and refreshAll to make each page reload. The pager, context, services and banner
 * views are static so the static refresh helpers can be called without an instance, which means
 * init must have run before any of them is used. Page refreshes retry once after one second when
 * the target page has not finished building its views.
 */
package com.melrera.companion.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.melrera.companion.ApplicationContext;
import com.melrera.companion.EventAnalytics;
import com.melrera.companion.FarmerPreferences_;
import com.melrera.companion.R;
import com.melrera.companion.activity.FilterActivity_;
import com.melrera.companion.activity.HomeActivity;
import com.melrera.companion.activity.NetworkCockpitActivity_;
import com.melrera.companion.activity.ReporterStatusActivity_;
import com.melrera.companion.activity.WeeklyProgramActivity_;
import com.melrera.companion.adapter.ViewPagerAdapter;
import com.melrera.companion.components.CustomViewPager;
import com.melrera.companion.dto.CourseWeeklyDTO;
import com.melrera.companion.dto.NetworkDTO;
import com.melrera.companion.dto.ObservationDTO;
import com.melrera.companion.entity.Crop;
import com.melrera.companion.entity.Observation;
import com.melrera.companion.entity.Pest;
import com.melrera.companion.exception.NetworkException;
import com.melrera.companion.service.CropService;
import com.melrera.companion.service.ObservationService;
import com.melrera.companion.service.PestService;
import com.melrera.companion.service.WebserviceService;
import com.melrera.companion.service.WeeklyCourseService;
import com.melrera.companion.utils.NetworkUtils;
import com.google.android.material.tabs.TabLayout;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.FragmentArg;
import org.androidannotations.annotations.OnActivityResult;
import org.androidannotations.annotations.OptionsItem;
import org.androidannotations.annotations.OptionsMenu;
import org.androidannotations.annotations.OptionsMenuItem;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.sharedpreferences.Pref;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Set;

/**
 * Listens to both filter spinners itself; onItemSelected tells them apart by the parent view id.
 */
@EFragment(R.layout.observations_home_fragment)
@OptionsMenu(R.menu.menu_weekly_schedule_home_page)
public class ObservationHomeFragment extends Fragment implements AdapterView.OnItemSelectedListener {


    private static final String TAG = "HomeActivity";

    /**
     * Set by setupOnPointCreation and prepareChooseOnMap together with the two codes below; static
     * so the values stay set after those methods return.
     */
    static boolean shouldReturnToWeeklyProgram;
    static String weeklyProgramCropCode;
    static String weeklyProgramPestCode;
    @ViewById(R.id.tabs)
    TabLayout tabs;
    @ViewById(R.id.toolbar)
    Toolbar toolbar;
    @ViewById(R.id.viewpager)
    static CustomViewPager viewpager;

    /**
     * Menu item whose action view is replaced by a custom layout holding the badge views;
     * updateBadgeWeeklyProgramMenu does nothing while it is null.
     */
    @OptionsMenuItem(R.id.menu_item_weekly_course)
    MenuItem menuWeeklyCourse;


    @FragmentArg
    String weeklyProgramCropCodeArg;
    @FragmentArg
    String weeklyProgramPestCodeArg;
    /**
     * Defaults to false; setupViewpager reads it and resets it so the location pick it triggers is
     * started once.
     */
    @FragmentArg
    Boolean isOnPointCreationArg = false;

    /**
     * One-shot redirect request read in init; each branch that acts on it clears it before acting,
     * so the redirect is not repeated.
     */
    @FragmentArg
    String redirectTarget;
    @FragmentArg
    String redirectTargetId;


    private WeeklyCourseService weeklyCourseService;

    private static ObservationService observationService;

    private static CropService cropService;

    private static PestService pestService;

    /**
     * Host activity captured in init; static so static methods such as isFiltered can read
     * resources and strings through it.
     */
    static Context mContext;

    // Filters
    static RelativeLayout filterOverview;
    /**
     * Banner views styled by isFiltered; static because that method is static and writes to them.
     */
    static TextView radiusFilter;
    static TextView historyFilter;
    static TextView cropFilter;
    static ImageView resetFilter;

    /**
     * Both spinners report a selection once when first laid out with their adapters; isLoading
     * stays true until loadedSpinner has counted two such callbacks, so the startup selections do
     * not trigger a refresh.
     */
    private boolean isLoading = true;
    private int loadedSpinner = 0;
    Spinner filterRadiusSpinner;
    Spinner filterHistorySpinner;

    /**
     * Raised by refreshListAndMapFromSynthesis and cleared on the next onResume.
     */
    static boolean fromSynthesis;
    @Pref
    FarmerPreferences_ farmerPreferences;

    /**
     * currentLocation
     */
    public static Location currentLocation;
    /**
     * Guards against starting a second weekly-course request while one is in flight; set in
     * updateWeeklyProgramCount and cleared on failure, on a thrown NetworkException, or when
     * updateBadgeWeeklyProgramMenu runs after success.
     */
    private boolean isUpdatingWeeklyProgramCounter = false;

    @AfterViews
    void init() {
        // Services are assigned before setFilterDisplayStatus because isFiltered looks up crop and
        // pest names through them, and setupViewpager runs first because isFiltered reads the
        // pager's current page to decide which filter to dim.
        mContext = getActivity();
        observationService = ObservationService.getInstance(mContext);
        cropService = CropService.getInstance(mContext);
        pestService = PestService.getInstance(mContext);
        weeklyCourseService = WeeklyCourseService.getInstance(mContext);
        setupViewpager();
        setFilterDisplayStatus();

        // Setup radius spinner
        List<String> distancesString = new ArrayList<>();
        // History labels come from DAYS_FILTER and radius labels from DISTANCE_FILTER;
        // onItemSelected indexes those same arrays by spinner position, so label order has to
        // mirror array order.
        for (String distance : ApplicationContext.DAYS_FILTER) {
            distancesString.add(distance + " " + getString(R.string.synthesis_since_unit));
        }
        List<String> daysString = new ArrayList<>();
        for (String day : ApplicationContext.DISTANCE_FILTER) {
            daysString.add(day + " " + getString(R.string.synthesis_radius_unit));
        }
        ArrayAdapter<String> radiusAdapter = new ArrayAdapter<>(mContext,
                R.layout.simple_filter_spinner_item, daysString);
        filterRadiusSpinner.setAdapter(radiusAdapter);
        filterRadiusSpinner.setOnItemSelectedListener(this);
        filterRadiusSpinner.setPrompt(getString(R.string.filter_title_around));

        // Setup since spinner
        ArrayAdapter<String> sinceAdapter = new ArrayAdapter<>(mContext,
                R.layout.simple_filter_spinner_item, distancesString);
        filterHistorySpinner.setAdapter(sinceAdapter);
        filterHistorySpinner.setOnItemSelectedListener(this);
        filterHistorySpinner.setPrompt(getString(R.string.filter_title_since));
        // Runs after both adapters are set so the positions it selects exist in each spinner.
        buildSpinnerFilterSelection();

        Bundle arg = new Bundle();
        // Logs the synthesis page view once on setup; later tab changes log their own page events
        // in onTabSelected.
        ApplicationContext.mFirebaseAnalytics.logEvent(EventAnalytics.OBSERVATION_PAGE_SYNTHESE, arg);


        // Redirection
        if (redirectTarget != null) {
            // Redirects other than the scouting map need a connected user; without one they are
            // skipped and the target stays set.
            if (ApplicationContext.USER_CONNECTED_ID != null) {
                if (redirectTarget.equals(ApplicationContext.REDIRECT_TARGET_NEW_WEEKLY_PROGRAM)) {
                    // Redirect to new weekly program form
                    redirectTarget = null;
                    goToWeeklyCourse();
                } else if (redirectTarget.equals(ApplicationContext.REDIRECT_TARGET_BADGES)) {
                    redirectTarget = null;
                    Intent intent = new Intent(mContext, ReporterStatusActivity_.class);
                    startActivity(intent);
                } else if (redirectTarget.equals(ApplicationContext.REDIRECT_TARGET_NETWORK_COCKPIT) &&
                        redirectTargetId != null && NetworkUtils.isNetworkAvailable(mContext)) {
                    // Redirect to network cockpit
                    // Retrieve the network
                    NetworkDTO network = null;
                    // Matches the network by parsing redirectTargetId as a long; if no entry in
                    // USER_NETWORKS matches, both redirect fields are still cleared and nothing
                    // opens.
                    for(NetworkDTO networkDTO : ApplicationContext.USER_NETWORKS) {
                        if(networkDTO.getId().equals(Long.parseLong(redirectTargetId))) {
                            network = networkDTO;
                            break;
                        }
                    }
                    redirectTarget = null;
                    redirectTargetId = null;
                    if(network != null) {
                        Intent intent = new Intent(mContext, NetworkCockpitActivity_.class);
                        intent.putExtra("network", network);
                        mContext.startActivity(intent);
                    }

                }
            }

            // The map redirect sits outside the connected-user check, so it also works for
            // anonymous users; it only switches the pager to the map page.
            if(redirectTarget != null && redirectTarget.equals(ApplicationContext.REDIRECT_TARGET_SCOUTING_MAP)) {
                redirectTarget = null;
                viewpager.setCurrentItem(ObservationHomeFragment.MAP_TAB_INDEX);
            }
        }

    }

    /**
     * Selects the entries whose text equals the current MAX_DISTANCE and LAST_DAYS_NUMBER; with no
     * match the selection is left as it was, and with duplicate entries the last match wins. For
     * example, with DISTANCE_FILTER {"10","50","100"} and MAX_DISTANCE 50, the radius spinner gets
     * position 1.
     */
    private void buildSpinnerFilterSelection() {
        int i = 0;
        for (String filter : ApplicationContext.DISTANCE_FILTER) {
            if (filter.equals(ApplicationContext.MAX_DISTANCE.toString())) {
                filterRadiusSpinner.setSelection(i);
            }
            i++;
        }
        int j = 0;
        for (String filter : ApplicationContext.DAYS_FILTER) {
            if (filter.equals(ApplicationContext.LAST_DAYS_NUMBER.toString())) {
                filterHistorySpinner.setSelection(j);
            }
            j++;
        }

    }

    /**
     * Page indices; they must match the order in which setupViewpager adds the three fragments.
     */
    public final static int SYNTHESIS_TAB_INDEX = 0;
    public final static int MAP_TAB_INDEX = 1;
    public final static int LIST_TAB_INDEX = 2;

    @Override
    public void onResume() {
        super.onResume();

        // The synthesis-origin mark only lasts until the fragment next resumes.
        if (fromSynthesis) {
            fromSynthesis = false;
        }

        // Skips the badge request while a previous one is unfinished; onTabSelected also calls
        // onResume, so without this flag each tab change could stack another request.
        if(!isUpdatingWeeklyProgramCounter)
            updateWeeklyProgramCount();
    }

    /**
     * Build toolbar options menu
     * @param menu {@link Menu}
     * @param menuInflater {@link MenuInflater}
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
        super.onCreateOptionsMenu(menu, menuInflater);
        // Only wires the badge action view when the inflated menu actually contains the
        // weekly-course item.
        MenuItem item = menu.findItem(menuWeeklyCourse.getItemId());
        if(item != null) {


            menuWeeklyCourse.setActionView(R.layout.custom_action_weekly_course);
            // Tapping the badge logs the click, then opens the weekly program for a connected user
            // or asks an anonymous one to sign up through the host, which has to be a HomeActivity
            // for the cast.
            menuWeeklyCourse.getActionView().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Bundle args = new Bundle();
                    ApplicationContext.mFirebaseAnalytics.logEvent(EventAnalytics.WEEKLY_PROGRAM_MENU_CLICK, args);
                    if (ApplicationContext.USER_CONNECTED_ID != null) {
                        goToWeeklyCourse();
                    } else {
                        ((HomeActivity)getActivity()).askToSignUp();
                    }
                }
            });

            menuWeeklyCourse.setVisible(true);

            // Update weekly program badge
            if (((AppCompatActivity) getActivity()).getSupportActionBar() != null) {
                updateWeeklyProgramCount();
            }
        }
    }

    /**
     * Retrieve the weekly program and update badge on weekly program toolbar menu item.
     */
    public void updateWeeklyProgramCount() {
        // getOr(null) yields null when no courses are stored; the request runs only for a
        // connected user with network access and at least one stored course, otherwise the badge
        // is left as it is.
        Set<String> currentCourses = farmerPreferences.userCourses().getOr(null);
        if (ApplicationContext.USER_CONNECTED_ID != null && NetworkUtils.isNetworkAvailable(mContext) && currentCourses != null && currentCourses.size() > 0) {
            isUpdatingWeeklyProgramCounter = true;
            try {

                // Both callbacks end in updateBadgeWeeklyProgramMenu, which reads courses through
                // weeklyCourseService, so a failed request still redraws the badge from the
                // courses already held there.
                WebserviceService.getInstance(mContext).retrieveWeeklyCourse(ApplicationContext.USER_CONNECTED_ID, new WebserviceService.CustomCallback<Boolean>() {
                    @Override
                    public void onSuccess(Boolean result) {
                        updateBadgeWeeklyProgramMenu();
                    }

                    @Override
                    public void onFail(int errorStringId) {

                        isUpdatingWeeklyProgramCounter = false;
                        updateBadgeWeeklyProgramMenu();
                    }
                });
            } catch (NetworkException e) {
                // A request that cannot be started clears the flag so a later onResume may try
                // again; the badge is not redrawn on this path.
                Log.e("WeeklyProgram", e.toString());
                isUpdatingWeeklyProgramCounter = false;
            }
        }
    }


    /**
     * Update the badge on weekly program toolbar menu item.
     */
    public void updateBadgeWeeklyProgramMenu() {
        // Clearing the flag here releases the success path of updateWeeklyProgramCount, whose
        // onSuccess does not clear it itself.
        isUpdatingWeeklyProgramCounter = false;

        if (menuWeeklyCourse != null) {
            TextView badge = ((TextView) menuWeeklyCourse.getActionView().findViewById(R.id.badge));
            FrameLayout badgeComplete = (FrameLayout) menuWeeklyCourse.getActionView().findViewById(R.id.badgeComplete);


            if (badge != null) {
                // Courses whose expiration date is after now add their to-do count to total;
                // expired ones only add to total_expired. For example, two active courses with 3
                // and 0 to-dos plus one expired course give total 3 and total_expired 1, so the
                // number badge shows 3; with a single active course at 0 to-dos, total is 0 and
                // the complete badge shows instead.
                List<CourseWeeklyDTO> courses = weeklyCourseService.findAll();
                if (courses != null && courses.size() != 0) {
                    int total = 0;
                    int total_expired = 0;
                    for (CourseWeeklyDTO course : courses) {
                        if(course.getExpirationDate().compareTo(new Date()) > 0)
                            total += course.getNbTodo();
                        else
                            total_expired++;
                    }

                    badge.setText(String.valueOf(total));
                    // The remaining count is published globally even when the badge ends up
                    // hidden.
                    ApplicationContext.COUNT_REMAINING_OBS = total;

                    // When every course has expired both badges are hidden, whatever the total.
                    if (total_expired == courses.size())
                    {
                        badge.setVisibility(View.GONE);
                        badgeComplete.setVisibility(View.GONE);
                    }
                    else
                    {
                        if(total > 0)
                        {
                            badge.setVisibility(View.VISIBLE);
                            badgeComplete.setVisibility(View.GONE);
                        }
                        else
                        {
                            badge.setVisibility(View.GONE);
                            badgeComplete.setVisibility(View.VISIBLE);
                        }
                    }

                } else {
                    // A null or empty course list hides both badges.
                    badge.setVisibility(View.GONE);
                    badgeComplete.setVisibility(View.GONE);
                }
            } else if (badgeComplete != null) {
                // Without a number badge in the action view, only the complete badge is hidden.
                badgeComplete.setVisibility(View.GONE);
            }
        }

    }

    /**
     * Init viewPager content
     */
    private void setupViewpager() {

        // Hidden while redirecting a connected user to a new weekly program, so the pages are not
        // shown behind that launch; onWeeklyProgramActivityReturn makes the pager visible again
        // whatever the result.
        if (redirectTarget != null && redirectTarget.equals(ApplicationContext.REDIRECT_TARGET_NEW_WEEKLY_PROGRAM)
                && ApplicationContext.USER_CONNECTED_ID != null)
            viewpager.setVisibility(View.INVISIBLE);
        // A limit of three pages on each side covers all three tabs, so no page is torn down when
        // the user moves between them.
        viewpager.setOffscreenPageLimit(3);
        ViewPagerAdapter adapter = new ViewPagerAdapter(getActivity().getSupportFragmentManager());
        // Adding order fixes the page indices: synthesis 0, map 1, list 2, as the index constants
        // expect.
        adapter.addFragmentWithTitle(new ObservationsSynthesisFragment_(), getResources().getString(R.string.tab_synthesis));
        adapter.addFragmentWithTitle(new ObservationsMapFragment_(), getResources().getString(R.string.tab_map));
        adapter.addFragmentWithTitle(new ObservationsListFragment_(), getResources().getString(R.string.tab_list));
        viewpager.setAdapter(adapter);
        viewpager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float offset, int offsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // On each page change the selected page's add-reporting button is closed; on the
                // map page, if that button is visible and a user is connected, the
                // create-observation tutorial is shown, which needs mContext to be a HomeActivity.
                ViewPagerAdapter adapter = (ViewPagerAdapter) viewpager.getAdapter();
                Fragment fragment = (Fragment) adapter.getItem(position);

                if(fragment instanceof ObservationsMapFragment) {
                    ObservationsMapFragment f = (ObservationsMapFragment) fragment;
                    if(f.btnAddReporting != null) {
                        f.btnAddReporting.close(false);
                        if(f.btnAddReporting.getVisibility() == View.VISIBLE) {
                            if(ApplicationContext.USER_CONNECTED_ID != null)
                                ((HomeActivity)mContext).showCreateObservationTutorial();
                        }
                    }
                } else if(fragment instanceof ObservationsSynthesisFragment) {
                    ObservationsSynthesisFragment f = (ObservationsSynthesisFragment) fragment;
                    if(f.btnAddReporting != null) {
                        f.btnAddReporting.close(false);
                    }
                } else if(fragment instanceof ObservationsListFragment) {
                    ObservationsListFragment f = (ObservationsListFragment) fragment;
                    if(f.btnAddReporting != null) {
                        f.btnAddReporting.close(false);
                    }
                }

            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        setupTabLayout();

        // If from weekly program on point creation
        if (isOnPointCreationArg) {
            // Reset before use so the location pick starts once for this argument.
            isOnPointCreationArg = false;
            setupOnPointCreation(weeklyProgramCropCodeArg, weeklyProgramPestCodeArg);
        }
    }

    /**
     * Setup Pager and synchronise tabs events
     */
    private void setupTabLayout() {
        // onTabSelected moves the pager, restyles the banner for the new page, reloads the list
        // when its tab is picked, logs the page event and reruns onResume to refresh the weekly
        // badge.
        tabs.setupWithViewPager(viewpager);
        tabs.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                viewpager.setCurrentItem(tab.getPosition());
                setFilterDisplayStatus();
                // The list is refreshed each time its tab is selected.
                if (viewpager.getCurrentItem() == LIST_TAB_INDEX) {
                    refreshListOnly();
                }

                Bundle args = new Bundle();
                if (viewpager.getCurrentItem() == LIST_TAB_INDEX) {
                    ApplicationContext.mFirebaseAnalytics.logEvent(EventAnalytics.OBSERVATION_PAGE_LISTE, args);
                }
                if (viewpager.getCurrentItem() == MAP_TAB_INDEX) {
                    ApplicationContext.mFirebaseAnalytics.logEvent(EventAnalytics.OBSERVATION_PAGE_MAP, args);
                }
                if (viewpager.getCurrentItem() == SYNTHESIS_TAB_INDEX) {
                    ApplicationContext.mFirebaseAnalytics.logEvent(EventAnalytics.OBSERVATION_PAGE_SYNTHESE, args);
                }

                onResume();
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
                // Reselecting a tab only realigns the pager with it; no refresh or logging
                // happens.
                viewpager.setCurrentItem(tab.getPosition());
            }
        });
    }


    /**
     * Show the filter overview and refresh its state.
     */
    void setFilterDisplayStatus() {

        // Always shows the banner, then restyles it for the current filters and page.
        ObservationHomeFragment.filterOverview.setVisibility(View.VISIBLE);

        isFiltered();
    }

    public void setRadiusFilter() {
        // The radius filter is disabled on the map page, matching the dimmed radius label there;
        // elsewhere the spinner's dropdown is opened programmatically.
        if (viewpager.getCurrentItem() == MAP_TAB_INDEX)
            Toast.makeText(mContext, R.string.filter_disabled_on_this_view, Toast.LENGTH_LONG).show();
        else
            filterRadiusSpinner.performClick();
    }

    public void setHistoryFilter() {
        // The history filter is disabled on the list page, the same page where isFiltered dims its
        // label.
        if (viewpager.getCurrentItem() == LIST_TAB_INDEX) {
            Toast.makeText(mContext, R.string.filter_disabled_on_this_view, Toast.LENGTH_LONG).show();
        } else
            filterHistorySpinner.performClick();
    }

    @Click(R.id.cropFilter)
    public void openFilters() {
        // The crop filter is disabled on the synthesis page, where isFiltered dims its label.
        if (viewpager.getCurrentItem() == SYNTHESIS_TAB_INDEX)
            Toast.makeText(mContext, R.string.filter_disabled_on_this_view, Toast.LENGTH_LONG).show();
        else {

            Bundle args = new Bundle();
            ApplicationContext.mFirebaseAnalytics.logEvent(EventAnalytics.FILTERS_BANNER_CLICK, args);


            Intent intent = new Intent(mContext, FilterActivity_.class);
            // Request code 5 must match the @OnActivityResult(5) handler below.
            startActivityForResult(intent, 5);
        }
    }

    @OptionsItem(R.id.menu_item_weekly_course)
    public void goToWeeklyCourse() {
        Intent intent = new Intent(mContext, WeeklyProgramActivity_.class);
        // Request code 7 routes the result to onWeeklyProgramActivityReturn.
        startActivityForResult(intent, 7);
    }

    /**
     * Analyze result returned by the filter activity
     * @param resultCode {int}
     */
    @OnActivityResult(5)
    void onFilterActivityReturn(int resultCode) {
        // Results back from FilterActivity
        if (resultCode == Activity.RESULT_OK) {
            // Only an OK result touches the banner and pages; a cancelled filter screen changes
            // nothing here.
            isFiltered();
            refreshAll();
        }
    }

    /**
     * Analyze result returned by {@link WeeklyProgramActivity}
     * @param resultCode {@link int}
     * @param fromLongPress
     */
    @OnActivityResult(7)
    void onWeeklyProgramActivityReturn(int resultCode, @OnActivityResult.Extra(ObservationHomeFragment_.REFRESH_LIST_EXTRA) boolean fromLongPress,
                                       @OnActivityResult.Extra(ObservationHomeFragment_.IS_ON_POINT_CREATION_EXTRA) boolean createOnPoint,
                                       @OnActivityResult.Extra(ObservationHomeFragment_.WEEKLY_PROGRAM_CROP_CODE_EXTRA) String cropCode,
                                       @OnActivityResult.Extra(ObservationHomeFragment_.WEEKLY_PROGRAM_PEST_CODE_EXTRA) String pestCode) {
        // Results back from WeeklyProgramActivity
        viewpager.setVisibility(View.VISIBLE);
        // With an OK result, a long-press return reloads every page, a point-creation return
        // starts the location pick with the returned codes, and the host may then show its pop-up.
        if (resultCode == Activity.RESULT_OK) {
            if(fromLongPress)
                refreshAll();
            if (createOnPoint) {
                setupOnPointCreation(cropCode, pestCode);
            }
            ((HomeActivity) getActivity()).displayPopUpIfNeeded();
        }
    }

    /**
     * Launch the creation of a new point (observation) on the map from the weekly program
     * @param weeklyProgramCropCode
     * @param weeklyProgramPestCode
     */
    void setupOnPointCreation(String weeklyProgramCropCode, String weeklyProgramPestCode) {
        // Records the crop and pest codes in the static fields, switches to the map page and
        // starts the location pick; chooseOnMap waits a second if the map page is not ready yet.
        shouldReturnToWeeklyProgram = true;
        ObservationHomeFragment.weeklyProgramCropCode = weeklyProgramCropCode;
        ObservationHomeFragment.weeklyProgramPestCode = weeklyProgramPestCode;
        viewpager.setCurrentItem(MAP_TAB_INDEX);
        chooseOnMap();
    }

    /**
     * Reset all filters
     */
    void resetFilter() {
        // 50 and 7 are the same defaults isFiltered treats as unfiltered, so after a reset every
        // filter shows its neutral style and the reset button hides; the two places have to change
        // together.
        ApplicationContext.MAX_DISTANCE = 50;
        ApplicationContext.LAST_DAYS_NUMBER = 7;
        ApplicationContext.FILTER_CURRENT_CROP_CODE = null;
        ApplicationContext.FILTER_CURRENT_PEST_CODE = null;
        // Moving the spinners back can fire onItemSelected, but its value check sees the
        // already-reset numbers and skips a second refresh.
        buildSpinnerFilterSelection();
        isFiltered();
        refreshAll();
    }

    /**
     * Animate filter toolbar overview
     * @param value
     */
    public static void toggleFilterOverviewVisibility(Float value) {
        // Any value above zero keeps the banner shown at that opacity, for example 0.3 shows it
        // faded; zero or less removes it from layout.
        ObservationHomeFragment.filterOverview.setAlpha(value);
        ObservationHomeFragment.filterOverview.setVisibility(value > 0 ? View.VISIBLE : View.GONE);
    }

    /**
     * Refresh filter toolbar element depending on the filter value
     */
    public static void isFiltered() {
        // Needs init to have assigned mContext, the services, the banner views and the pager. A
        // radius other than 50 or a day count other than 7 counts as an active filter with an
        // orange background, while a null value shows the default label. For example, MAX_DISTANCE
        // 10, LAST_DAYS_NUMBER 7 and a chosen crop give nbFilters 2 and a visible reset button.
        String filterLabel;
        // Radius
        int nbFilters = 0;
        if (ApplicationContext.MAX_DISTANCE != null && ApplicationContext.MAX_DISTANCE != 50) {
            radiusFilter.setBackground(mContext.getResources().getDrawable(R.drawable.filter_overview_item_background_orange));
            filterLabel = String.format("%1$s%2$s", ApplicationContext.MAX_DISTANCE, mContext.getString(R.string.synthesis_radius_unit));
            nbFilters++;
        } else {
            radiusFilter.setBackground(mContext.getResources().getDrawable(R.drawable.filter_overview_item_background));
            filterLabel = String.format("%1$s%2$s", 50, mContext.getString(R.string.synthesis_radius_unit));
        }
        radiusFilter.setText(filterLabel);

        // Day Range
        if (ApplicationContext.LAST_DAYS_NUMBER != null && ApplicationContext.LAST_DAYS_NUMBER != 7) {
            historyFilter.setBackground(mContext.getResources().getDrawable(R.drawable.filter_overview_item_background_orange));
            filterLabel = String.format("%1$s%2$s", ApplicationContext.LAST_DAYS_NUMBER, mContext.getString(R.string.synthesis_since_unit));
            nbFilters++;
        } else {
            historyFilter.setBackground(mContext.getResources().getDrawable(R.drawable.filter_overview_item_background));
            filterLabel = String.format("%1$s%2$s", 7, mContext.getString(R.string.synthesis_since_unit));
        }
        historyFilter.setText(filterLabel);

        // Crop
        if (ApplicationContext.FILTER_CURRENT_CROP_CODE != null) {
            // With a pest also chosen, crop and pest names are each cut to six characters plus an
            // ellipsis and joined with " > ", so crop "Tomatoes" and pest "Whitefly" give
            // "Tomato... > Whitef...".
            Crop currentCrop = cropService.findByCode(ApplicationContext.FILTER_CURRENT_CROP_CODE);
            String cropName = currentCrop.getName();
            if (ApplicationContext.FILTER_CURRENT_PEST_CODE != null) {
                if (cropName.length() > 6)
                    cropName = cropName.substring(0, 6) + "...";
            }
            cropFilter.setText(cropName);
            if (ApplicationContext.FILTER_CURRENT_PEST_CODE != null) {
                Pest pest = pestService.findByCode(ApplicationContext.FILTER_CURRENT_PEST_CODE);
                String pestName = pest.getName();
                if (pestName.length() > 6)
                    pestName = pestName.substring(0, 6) + "...";

                cropFilter.setText(String.format("%1$s > %2$s", cropFilter.getText(), pestName));
            } else {
                // Without a pest, only the text before the first " > " is kept.
                String str = cropFilter.getText().toString();
                String[] splits = str.split(" > ");
                cropFilter.setText(splits[0]);
            }
            cropFilter.setBackground(mContext.getResources().getDrawable(R.drawable.filter_overview_item_background_orange));
            nbFilters++;
        } else {
            cropFilter.setText(mContext.getString(R.string.filter_all_crops));
            cropFilter.setBackground(mContext.getResources().getDrawable(R.drawable.filter_overview_item_background));
        }

        resetFilter.setVisibility(nbFilters > 0 ? View.VISIBLE : View.GONE);

        // Disable
        if (viewpager.getCurrentItem() == SYNTHESIS_TAB_INDEX) {
            // The one filter the current page ignores is dimmed to half opacity: crop on
            // synthesis, radius on map, history on any other page; the same pairs show the
            // disabled Toast when tapped.
            radiusFilter.setAlpha(1.0f);
            historyFilter.setAlpha(1.0f);
            cropFilter.setAlpha(0.5f);
        } else if (viewpager.getCurrentItem() == MAP_TAB_INDEX) {
            radiusFilter.setAlpha(0.5f);
            historyFilter.setAlpha(1.0f);
            cropFilter.setAlpha(1.0f);
        } else {
            radiusFilter.setAlpha(1.0f);
            historyFilter.setAlpha(0.5f);
            cropFilter.setAlpha(1.0f);
        }
    }

    /**
     * Does nothing when no pager has been injected yet; the single-page helpers below assume it is
     * present.
     */
    public static void refreshAll() {
        if (viewpager != null) {
            refreshSynthesisOnly();
            refreshMapOnly();
            refreshListOnly();
        }
    }

    /**
     * Refresh List and Map
     */
    public static void refreshListAndMap() {
        refreshListOnly();
        refreshMapOnly();
    }

    /**
     * Marks the refresh as coming from the synthesis page and sets UPDATE_DISTANCE before the map
     * refresh so that refresh sees it.
     */
    public static void refreshListAndMapFromSynthesis() {
        fromSynthesis = true;
        refreshListOnly();
        ObservationsMapFragment map = (ObservationsMapFragment) viewpager.getAdapter().instantiateItem(viewpager, MAP_TAB_INDEX);


        // Notify ApplicationContext that we need to refresh distance
        ApplicationContext.UPDATE_DISTANCE = true;

        refreshMapOnly();
    }

    public static void refreshSynthesisOnly() {
        // instantiateItem hands back the fragment for the synthesis page. Once that page has
        // finished its views it shows the loading indicator and refreshes now; otherwise it
        // retries once after 1000 ms on a Handler bound to the calling thread's looper, without
        // checking readiness again or showing the indicator.
        final ObservationsSynthesisFragment synthesis = (ObservationsSynthesisFragment) viewpager.getAdapter().instantiateItem(viewpager, SYNTHESIS_TAB_INDEX);
        if (synthesis.afterViewDone != null && synthesis.afterViewDone) {
            synthesis.globalIndicator.setVisibility(View.VISIBLE);
            synthesis.refreshSynthesis();
        } else {
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    synthesis.refreshSynthesis();
                }
            }, 1000);
        }
    }

    public static void refreshMapOnly() {
        // Same pattern as refreshSynthesisOnly, but the map also needs its observation list loaded
        // before it refreshes immediately.
        final ObservationsMapFragment map = (ObservationsMapFragment) viewpager.getAdapter().instantiateItem(viewpager, MAP_TAB_INDEX);
        if (map.afterViewDone != null && map.afterViewDone && map.listObservations != null) {
            ObservationsMapFragment.globalIndicator.setVisibility(View.VISIBLE);
            map.refreshMap(false);
        } else {
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    map.refreshMap(false);
                }
            }, 1000);
        }
    }

    public static void refreshListOnly() {
        // Same pattern as refreshMapOnly, applied to the list page.
        final ObservationsListFragment list = (ObservationsListFragment) viewpager.getAdapter().instantiateItem(viewpager, LIST_TAB_INDEX);
        if (list.afterViewDone != null && list.afterViewDone && list.listObservations != null) {
            ObservationsListFragment.globalIndicator.setVisibility(View.VISIBLE);
            list.refreshList();
        } else {
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    list.refreshList();
                }
            }, 1000);
        }

    }


    /**
     * Refresh List to add offline observation
     *
     * @param o
     */
    public static void addNewObservationOfflineToMapAndList(Observation o) {

        // Converts the entity once and hands the same DTO to both the map marker and the list
        // entry; unlike the refresh helpers it does not wait for the pages to be ready.
        ObservationDTO observationDTO = observationService.observationEntityToObservationDTO(o);
        ObservationsMapFragment map = (ObservationsMapFragment) viewpager.getAdapter().instantiateItem(viewpager, MAP_TAB_INDEX);
        map.addObservationMarker(observationDTO, false);

        ObservationsListFragment list = (ObservationsListFragment) viewpager.getAdapter().instantiateItem(viewpager, LIST_TAB_INDEX);
        list.addOfflineItemToList(observationDTO);
    }

    /**
     * Prepare map to point choose location.
     */
    public static void prepareChooseOnMap(final String cropCode, final String pestCode) {

        // The whole setup, including the switch to the map page, is delayed by one second and then
        // proceeds as setupOnPointCreation does, so the pick may wait a further second inside
        // chooseOnMap.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                shouldReturnToWeeklyProgram = true;
                ObservationHomeFragment.weeklyProgramCropCode = cropCode;
                ObservationHomeFragment.weeklyProgramPestCode = pestCode;

                viewpager.setCurrentItem(MAP_TAB_INDEX);
                chooseOnMap();
            }
        }, 1000);
    }

    /**
     * Select location on map to report new observation.
     */
    public static void chooseOnMap() {
        final ObservationsMapFragment map = (ObservationsMapFragment) viewpager.getAdapter().instantiateItem(viewpager, ObservationHomeFragment.MAP_TAB_INDEX);
        // Starts the location pick at once when the map page has built its views and loaded
        // observations; otherwise retries once a second later without checking again.
        if (map.afterViewDone != null && map.afterViewDone && map.listObservations != null) {
            map.selectReportLocationOnMap();
        } else {
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    map.selectReportLocationOnMap();
                }
            }, 1000);
        }
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
        // Startup callbacks are only counted; see isLoading.
        if (!isLoading) {
            if (parent.getId() == R.id.filterRadiusSpinner) {
                // A pick only counts when it changes the stored value, so reselecting the current
                // entry or the callback caused by buildSpinnerFilterSelection triggers no refresh.
                // The position indexes the same array the labels were built from.
                if (ApplicationContext.MAX_DISTANCE != Integer.parseInt(ApplicationContext.DISTANCE_FILTER[pos])) {
                    ApplicationContext.MAX_DISTANCE = Integer.parseInt(ApplicationContext.DISTANCE_FILTER[pos]);
                    isFiltered();
                    refreshAll();
                }
            } else if (parent.getId() == R.id.filterHistorySpinner) {
                if (ApplicationContext.LAST_DAYS_NUMBER != Integer.parseInt(ApplicationContext.DAYS_FILTER[pos])) {
                    ApplicationContext.LAST_DAYS_NUMBER = Integer.parseInt(ApplicationContext.DAYS_FILTER[pos]);
                    isFiltered();
                    refreshAll();
                }
            }
        } else {
            // The callback that brings loadedSpinner to two is itself ignored; only later picks
            // are applied.
            loadedSpinner++;
            if (loadedSpinner >= 2)
                isLoading = false;
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }
}
