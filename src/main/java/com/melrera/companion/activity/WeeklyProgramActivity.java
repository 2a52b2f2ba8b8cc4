/*
 * Shows the user's weekly program: it loads weekly courses from the web service, or from
 * WeeklyCourseService when offline, and adds one WeeklyProgramFragment per crop code stored in the
 * preferences. It also totals the points, the remaining to-dos and the observation goal. init
 * starts the first load through onOfficialReportReturn(-1, null), unless this is the first access,
 * in which case the wizard is shown instead. retrieveWeeklyCourse then chooses between
 * setupCourses and configureMonitoringCourses. Three bottom-sheet entry points start observation
 * reporting with the selected crop and pest codes, and returning results (request codes 1 and 8)
 * trigger a reload. activeCourses, userCourses and the shared progress dialog carry state between
 * these steps.
 */
package com.melrera.companion.activity;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.StyleSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.FragmentManager;

import com.melrera.companion.ApplicationContext;
import com.melrera.companion.EventAnalytics;
import com.melrera.companion.R;
import com.melrera.companion.components.CreateObservationBottomSheetBehavior;
import com.melrera.companion.components.CustomConfigureMonitoringCourses;
import com.melrera.companion.components.CustomConfigureMonitoringCourses_;
import com.melrera.companion.components.CustomWeeklyProgramWizardDialog_;
import com.melrera.companion.components.PestDetailBottomSheetBehavior;
import com.melrera.companion.dto.CourseUserProgramContentDTO;
import com.melrera.companion.dto.CourseWeeklyDTO;
import com.melrera.companion.dto.ObservationClusterDTO;
import com.melrera.companion.entity.Crop;
import com.melrera.companion.entity.Observation;
import com.melrera.companion.entity.User;
import com.melrera.companion.exception.NetworkException;
import com.melrera.companion.fragment.ObservationHomeFragment;
import com.melrera.companion.fragment.WeeklyProgramFragment;
import com.melrera.companion.fragment.WeeklyProgramFragment_;
import com.melrera.companion.service.CropService;
import com.melrera.companion.service.UserParcelService;
import com.melrera.companion.service.UserService;
import com.melrera.companion.service.WebserviceService;
import com.melrera.companion.service.WeeklyCourseService;
import com.melrera.companion.utils.DateUtils;
import com.melrera.companion.utils.GeolocationUtils;
import com.melrera.companion.utils.LoaderUtils;
import com.melrera.companion.utils.NetworkUtils;
import com.google.android.gms.maps.model.LatLng;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.OnActivityResult;
import org.androidannotations.annotations.ViewById;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

@EActivity(R.layout.activity_weekly_program)
public class WeeklyProgramActivity extends AppCompatActivity {

    /**
     * Set in init. On a found location it stores the location in the static
     * ObservationHomeFragment.currentLocation and calls goToReportingCreation again; a missing
     * location is ignored.
     */
    private GeolocationUtils.Listener listener;
    private GeolocationUtils geolocationUtils;
    Context mContext;

    /**
     * Read only by onBackPressed, which adds the report and the isSent flag to the result when the
     * report is non-null.
     */
    Observation report;
    /**
     * If this is non-null when init runs, init replays onOfficialReportReturn with result 9 so the
     * confirmation dialog appears.
     */
    ObservationClusterDTO resultCluster;

    boolean isSent = false;
    /**
     * Becomes true at the end of setupCourses; from then on onResume dismisses any progress dialog
     * still showing.
     */
    boolean isViewConfigured = false;
    /**
     * Created lazily by showProgressDialog and reused by every later show and dismiss.
     */
    ProgressDialog mProgressDialog;

    private WeeklyCourseService weeklyCourseService;
    private CropService cropService;
    /**
     * The crop and pest codes are forwarded as the weeklyProgramCropCode and weeklyProgramPestCode
     * extras by goToReportingCreation, goToFavorites and selectReportLocationOnMap.
     */
    public String bottomSheetCropCode;
    public String bottomSheetPestCode;

    /**
     * Filled from weeklyCourseService.findAll(). Its first element supplies the validity dates,
     * and each crop is matched against it in setupCourses.
     */
    private List<CourseWeeklyDTO> activeCourses;
    /**
     * Crop codes chosen by the user. init reads them with a null default, while updateCourses uses
     * an empty set, so this can be null only until the first update.
     */
    private Set<String> userCourses;

    @ViewById
    Toolbar toolbar;

    @ViewById
    LinearLayout coursesContainer, emptyStateNoRunningCourse, pointsLayout;

    @ViewById
    TextView pointsTextView, pointsTotalForProgram, programValidity, remainingCountTextView, programCompletionLine1, programCompletionLine2;

    @ViewById
    RelativeLayout completedLayout;

    @ViewById
    ImageView finishedProgram;

    /**
     * Each reporting entry point calls hideCreateObs on this before leaving the screen.
     */
    public CreateObservationBottomSheetBehavior createObservationBottomSheetBehavior;
    public PestDetailBottomSheetBehavior pestDetailBottomSheetBehavior;

    @AfterViews
    void init() {
        // mContext must be set before anything else, because every service lookup and dialog below
        // uses it.
        mContext = this;

        //setup toolbar
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayShowTitleEnabled(true);
            getSupportActionBar().setTitle(getString(R.string.weekly_program_title));
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        completedLayout.setVisibility(View.GONE);

        weeklyCourseService = WeeklyCourseService.getInstance(mContext);
        cropService = CropService.getInstance(mContext);

        // May be null here, which setupCourses treats as "no crops" and retrieveWeeklyCourse
        // treats as "nothing configured".
        userCourses = ApplicationContext.farmerPreferences.userCourses().getOr(null);
        // INVISIBLE rather than GONE keeps the space reserved until setupCourses fills these
        // views.
        programValidity.setVisibility(View.INVISIBLE);
        pointsLayout.setVisibility(View.INVISIBLE);

        // On first access only the wizard is shown and no course load starts here; otherwise
        // result -1 skips the confirmation dialog and goes straight to loading.
        if(ApplicationContext.farmerPreferences.isFirstWeeklyProgramAccess().get()) {
            showWizard();
        } else {
            onOfficialReportReturn(-1,null);
        }

        // The geolocation helper and its listener are only used by the reporting flow, so creating
        // them after the first load call is enough.
        geolocationUtils = new GeolocationUtils(mContext);
        listener = new GeolocationUtils.Listener() {
            @Override
            public void onLocationFound(@Nullable Location location) {
                ObservationHomeFragment.currentLocation = location;
                goToReportingCreation();
            }

            @Override
            public void onLocationNotFound() { }
        };

        Bundle b = new Bundle();
        ApplicationContext.mFirebaseAnalytics.logEvent(EventAnalytics.WEEKLY_PROGRAM_SHOW, b);

        // Result code 9 is the one onOfficialReportReturn treats as "report created", so this
        // shows the confirmation dialog.
        if (resultCluster != null) {
            onOfficialReportReturn(9,resultCluster);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Asks UserParcelService for every parcel of the connected user each time the screen
        // returns to the foreground.
        if (ApplicationContext.USER_CONNECTED_ID != null) {
            User user = UserService.getInstance(mContext).getById(ApplicationContext.USER_CONNECTED_ID);
            UserParcelService.getInstance(mContext).findAllByUser(user);
        }

        // Once the courses are laid out, any loader left showing (for example after a returning
        // activity) is closed.
        if (isViewConfigured) {
            dismissProgressDialog();
        }
    }

    public void showWizard() {
        Bundle b = new Bundle();
        ApplicationContext.mFirebaseAnalytics.logEvent(EventAnalytics.WEEKLY_PROGRAM_WIZARD_CLICK, b);
        FragmentManager fm = getSupportFragmentManager();
        fm.beginTransaction().addToBackStack(null);
        CustomWeeklyProgramWizardDialog_ dialog = new CustomWeeklyProgramWizardDialog_();
        // The wizard dialog is shown under the tag "weeklyProgramWizard".
        dialog.show(fm, "weeklyProgramWizard");
    }

    public void setupCourses() {
        // Only the first active course supplies the validity banner. With no active courses the
        // banner stays INVISIBLE.
        CourseWeeklyDTO courseDTO = null;
        if (activeCourses != null && activeCourses.size() > 0) {
            courseDTO = activeCourses.get(0);
        }
        if (courseDTO != null) {
            String startDate = DateUtils.dateToStringDDMM_FR(courseDTO.getCreationDate());
            String endDate = DateUtils.dateToStringDDMM_FR(courseDTO.getExpirationDate());
            String validity = String.format(getString(R.string.weekly_program_program_validity), startDate, endDate);
            Spannable text = new SpannableString(validity);
            // indexOf finds the first occurrence, so if both dates print the same (for example
            // "03/05" twice), both spans bold the same characters.
            text.setSpan(new StyleSpan(Typeface.BOLD), validity.indexOf(startDate), validity.indexOf(startDate) + startDate.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            text.setSpan(new StyleSpan(Typeface.BOLD), validity.indexOf(endDate), validity.indexOf(endDate) + endDate.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            programValidity.setText(text);
            programValidity.setVisibility(View.VISIBLE);
        }

        emptyStateNoRunningCourse.setVisibility(View.GONE);
        // The views are cleared first so that each reload (updateCourses → retrieveWeeklyCourse →
        // setupCourses) rebuilds the list instead of appending to it.
        coursesContainer.removeAllViews();

        weeklyCourseService = WeeklyCourseService.getInstance(mContext);
        // When userCourses is null this list stays empty, so no course fragment is added and only
        // the totals (all zero) are shown.
        ArrayList<Crop> availableCrops = new ArrayList<Crop>();
        if (userCourses != null) {
            Crop c;
            for (String cropCode : userCourses) {
                c = cropService.findByCode(cropCode);
                availableCrops.add(c);
            }
            // The crops are sorted by name with a Collator, as CropDAO does, so the order is
            // locale-aware: "apple" sorts before "Zucchini".
            Collections.sort(availableCrops, new Comparator<Crop>() {
                @Override
                public int compare(Crop o1, Crop o2) {
                    return Collator.getInstance().compare(o1.getName(), o2.getName());
                }
            });
        }
        // Each crop is split into one of two lists: crops whose matching course has contents, and
        // crops with no matching course or an empty one.
        ArrayList<CourseWeeklyDTO> coursesWithContent = new ArrayList<>();
        ArrayList<Crop> coursesWithoutContent = new ArrayList<>();
        // If activeCourses is empty but the user has crops, the inner loop finds nothing and every
        // crop falls into coursesWithoutContent.
        for (Crop c: availableCrops) {
            CourseWeeklyDTO courseForCrop = null;
            // only the first course matching the crop is considered
            for (CourseWeeklyDTO dto : activeCourses) {
                if (dto.getCourse().getCropCode().equals(c.getCode())) {
                    if (dto.getContents() != null && !dto.getContents().isEmpty()) {
                        courseForCrop = dto;
                        coursesWithContent.add(courseForCrop);
                    }
                    break;
                }
            }
            if (courseForCrop == null) {
                coursesWithoutContent.add(c);
            }
        }
        //general level progression
        int pointsTotal = 0, remainingToDoTotal = 0, totalGoal = 0;
        int coursePosition = 0;

        // Crops with content are added first, so they appear above the empty ones in
        // coursesContainer.
        for (CourseWeeklyDTO course : coursesWithContent) {
            coursePosition++;
            WeeklyProgramFragment weeklyProgramFragment = WeeklyProgramFragment_.builder()
                    .cropCode(course.getCourse().getCropCode())
                    .course(course)
                    .build();
            // coursePosition keeps counting across both loops, so within one call the tags run
            // course1, course2 and so on without repeating.
            getSupportFragmentManager().beginTransaction()
                    .add(coursesContainer.getId(), weeklyProgramFragment,"course"+coursePosition)
                    .commitAllowingStateLoss();
            remainingToDoTotal += course.getNbTodo();
            pointsTotal += course.getScoreOnProgram();
            for (CourseUserProgramContentDTO item : course.getContents()) {
                // Only OBSERVATION contents count toward the goal; any other action type adds
                // nothing to totalGoal.
                if (item.getContent().getActionType().equals("OBSERVATION")) {
                    totalGoal += item.getContent().getScoreGoal();
                }
            }
        }

        // These fragments get only the crop code and no course object.
        for (Crop crop : coursesWithoutContent) {
            coursePosition++;
            WeeklyProgramFragment weeklyProgramFragment = WeeklyProgramFragment_.builder()
                    .cropCode(crop.getCode())
                    .build();
            getSupportFragmentManager().beginTransaction()
                    .add(coursesContainer.getId(), weeklyProgramFragment,"course"+coursePosition)
                    .commitAllowingStateLoss();
        }
        coursesContainer.refreshDrawableState();

        // Any remaining to-do shows the counter and white text. Zero shows the finished image and
        // gold text.
        if (remainingToDoTotal > 0) {
            finishedProgram.setVisibility(View.GONE);
            remainingCountTextView.setVisibility(View.VISIBLE);
            remainingCountTextView.setText(String.valueOf(remainingToDoTotal));
            // The singular wording is used only when exactly one to-do remains.
            programCompletionLine1.setText(remainingToDoTotal == 1 ? R.string.weekly_program_remaining_line1_singular : R.string.weekly_program_remaining_line1);
            programCompletionLine1.setTextColor(getResources().getColor(R.color.colorWhite));
            programCompletionLine2.setText(R.string.weekly_program_remaining_line2);
            pointsTextView.setTextColor(getResources().getColor(R.color.colorMediumGray));
        } else {
            remainingCountTextView.setVisibility(View.GONE);
            finishedProgram.setVisibility(View.VISIBLE);
            programCompletionLine1.setText(R.string.weekly_program_completed_line1);
            programCompletionLine1.setTextColor(getResources().getColor(R.color.colorGold));
            programCompletionLine2.setText(R.string.weekly_program_completed_line2);
            pointsTextView.setTextColor(getResources().getColor(R.color.colorGold));
            // The completion popup appears only when the program had an observation goal. It shows
            // after 250 ms and hides 8000 ms later, unless onClickOutsidePopup hides it first.
            if (totalGoal > 0) {
                final Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        completedLayout.setVisibility(View.VISIBLE);
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                completedLayout.setVisibility(View.GONE);
                            }
                        }, 8000);
                    }
                }, 250);
            }
        }
        pointsTextView.setText(String.valueOf(pointsTotal));

        // The goal is formatted into the points_over string, for example "35" in the example
        // above.
        pointsTotalForProgram.setText(String.format(getResources().getString(R.string.points_over), String.valueOf(totalGoal)));
        pointsLayout.setVisibility(View.VISIBLE);

        // This marks the screen as built for onResume and closes the loader opened by
        // updateCourses or onOfficialReportReturn.
        isViewConfigured = true;
        dismissProgressDialog();
    }

    public void retrieveWeeklyCourse() {
        // Without a connected user or a network this does nothing.
        if (ApplicationContext.USER_CONNECTED_ID != null && NetworkUtils.isNetworkAvailable(mContext)) {
            try {
                WebserviceService.getInstance(mContext).retrieveWeeklyCourse(ApplicationContext.USER_CONNECTED_ID, new WebserviceService.CustomCallback<Boolean>() {
                    @Override
                    public void onSuccess(Boolean result) {
                        // The callback's Boolean is ignored, and the courses are read back from
                        // weeklyCourseService instead.
                        activeCourses = weeklyCourseService.findAll();
                        // Null courses, or no courses together with no chosen crops, open the
                        // configuration. Otherwise, at least one course or one chosen crop leads
                        // to setupCourses.
                        if (activeCourses == null
                                || (activeCourses.size() == 0
                                && (userCourses == null || userCourses.size() == 0) )) {
                            //aucun course retourné, pas encore de course actuellement : afficher la config
                            configureMonitoringCourses();
                        } else if (activeCourses.size() > 0 || (userCourses != null && userCourses.size() > 0)) {
                            setupCourses();
                        }
                    }

                    @Override
                    public void onFail(int errorCode) {
                        // Any failure of the weekly course call also falls back to the
                        // configuration dialog.
                        configureMonitoringCourses();
                    }
                });
            }
            catch (NetworkException e) {
                Log.e("WeeklyProgram", e.toString());
                // A NetworkException leaves the screen through onBackPressed, which finishes with
                // RESULT_OK.
                onBackPressed();
            }
        }
    }

    public void configureMonitoringCourses() {
        Bundle b = new Bundle();
        ApplicationContext.mFirebaseAnalytics.logEvent(EventAnalytics.WEEKLY_PROGRAM_PARAM_CLICK, b);
        // Offline, only the analytics event above is logged and no dialog opens.
        if (NetworkUtils.isNetworkAvailable(mContext)) {
            try {
                WebserviceService.getInstance(mContext).retrieveAvailableCourses(new WebserviceService.CustomCallback<List<String>>() {
                    @Override
                    public void onSuccess(List<String> result) {
                        // An empty list of available courses shows nothing, and the loader is not
                        // dismissed on this path.
                        if (result.size() > 0) {
                            // The dialog work is posted with runOnUiThread so that it runs on the
                            // UI thread.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    dismissProgressDialog();
                                    FragmentManager fm = getSupportFragmentManager();
                                    fm.beginTransaction().addToBackStack(null);
                                    // The available courses are passed as the list's toString
                                    // text. firstConfiguration is true only when there are no
                                    // active courses and no chosen crops.
                                    CustomConfigureMonitoringCourses dialog = CustomConfigureMonitoringCourses_.builder()
                                            .availableCourses(result.toString())
                                            .firstConfiguration((activeCourses == null || activeCourses.size() == 0) && (userCourses == null || userCourses.size() == 0))
                                            .build();
                                    // commitAllowingStateLoss lets the dialog be added even if the
                                    // activity state has already been saved.
                                    getSupportFragmentManager().beginTransaction().add(dialog,"configureMonitoring").addToBackStack(null).commitAllowingStateLoss();
                                }
                            });
                        }
                    }

                    @Override
                    public void onFail(int errorCode) {
                        Log.d("availableCourses", "onFail: " + errorCode);
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                dismissProgressDialog();
                            }
                        });
                    }
                });
            } catch (NetworkException e) {
                e.printStackTrace();
                dismissProgressDialog();
            }
        }
    }

    public void updateCourses() {
        showProgressDialog();
        // An empty-set default here means userCourses is never null after an update, so the
        // preference changes made by the configuration dialog are picked up.
        userCourses = ApplicationContext.farmerPreferences.userCourses().getOr(new HashSet<String>());
        retrieveWeeklyCourse();
    }

    /*
     * Bottom sheet functions
     * */

    public void goToReportingCreation() {
        Bundle b = new Bundle();
        if (UserService.getInstance(mContext).isUserPremium()) {
            b.putString("is_expert", "true");
        }
        ApplicationContext.mFirebaseAnalytics.logEvent(EventAnalytics.REPORT_BTN_CLICK_MY_LOCATION_COURSE, b);

        // With no cached location, the lookup runs and the listener calls this method again once a
        // location arrives, so the second pass takes the else branch.
        if (ObservationHomeFragment.currentLocation == null) {
            geolocationUtils.getLocation(GeolocationUtils.Method.NETWORK_THEN_GPS, listener);
        } else {
            createObservationBottomSheetBehavior.hideCreateObs();
            LatLng latLng = new LatLng(ObservationHomeFragment.currentLocation.getLatitude(), ObservationHomeFragment.currentLocation.getLongitude());
            // Premium users go to the official report configuration (request 8); others go to
            // standard report creation (request 1). Both return codes lead to a course reload.
            if (UserService.getInstance(mContext).isUserPremium()) {
                Intent observationConfigurationIntent = new Intent(mContext, OfficialReportConfigurationActivity_.class);
                observationConfigurationIntent.putExtra("latLng", latLng);
                observationConfigurationIntent.putExtra("weeklyProgramCropCode", bottomSheetCropCode);
                observationConfigurationIntent.putExtra("weeklyProgramPestCode", bottomSheetPestCode);
                startActivityForResult(observationConfigurationIntent, 8);
            } else {
                Intent observationCreationIntent = new Intent(mContext, ReportingCreationActivity_.class);
                observationCreationIntent.putExtra("latLng", latLng);
                observationCreationIntent.putExtra("weeklyProgramCropCode", bottomSheetCropCode);
                observationCreationIntent.putExtra("weeklyProgramPestCode", bottomSheetPestCode);
                startActivityForResult(observationCreationIntent, 1);
            }
        }
    }

    public void goToFavorites() {
        Bundle b = new Bundle();
        if (UserService.getInstance(mContext).isUserPremium()) {
            b.putString("is_expert", "true");
        }
        ApplicationContext.mFirebaseAnalytics.logEvent(EventAnalytics.REPORT_BTN_CLICK_MY_FAVORITES_COURSE, b);

        createObservationBottomSheetBehavior.hideCreateObs();
        Intent observationConfigurationIntent = new Intent(mContext, UserFavoriteParcelsActivity_.class);
        observationConfigurationIntent.putExtra("weeklyProgramCropCode", bottomSheetCropCode);
        observationConfigurationIntent.putExtra("weeklyProgramPestCode", bottomSheetPestCode);
        // Uses request 8, so the favorites flow returns through onOfficialReportReturn like the
        // premium report flow.
        startActivityForResult(observationConfigurationIntent, 8);
    }

    public void selectReportLocationOnMap() {
        Bundle b = new Bundle();
        if (UserService.getInstance(mContext).isUserPremium()) {
            b.putString("is_expert", "true");
        }
        ApplicationContext.mFirebaseAnalytics.logEvent(EventAnalytics.REPORT_BTN_CLICK_ON_MAP_COURSE, b);

        createObservationBottomSheetBehavior.hideCreateObs();
        // No activity is started here; the calling screen receives isOnPointCreation true, with
        // the crop and pest codes, and handles choosing the point on the map.
        Intent returnIntent = new Intent();

        returnIntent.putExtra("refreshList", false);
        returnIntent.putExtra("isOnPointCreation", true);
        returnIntent.putExtra("weeklyProgramCropCode", bottomSheetCropCode);
        returnIntent.putExtra("weeklyProgramPestCode", bottomSheetPestCode);
        setResult(Activity.RESULT_OK, returnIntent);
        finish();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @OnActivityResult(1)
    void afterReportCreation(int result, @OnActivityResult.Extra Observation observation, @OnActivityResult.Extra final boolean isSent) {
        // Only a successful report creation reloads the courses.
        if (result == Activity.RESULT_OK) {
            updateCourses();
        }
    }

    @OnActivityResult(7)
    void onApplicationSettingsReturn() {
        // On return from the app settings, location is retried only if fine location permission
        // has now been granted.
        if (ActivityCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            geolocationUtils.getLocation(GeolocationUtils.Method.NETWORK_THEN_GPS, listener);
        }
    }

    @OnActivityResult(2)
    void onSettingsReturn() {
        // On return from request 2 the location lookup is retried without a permission check.
        geolocationUtils.getLocation(GeolocationUtils.Method.NETWORK_THEN_GPS, listener);
    }

    /**
     * Returning from the favorite location editor (request 10) needs no action.
     */
    @OnActivityResult(10)
    void onFavoritesReturn() {
    }

    @OnActivityResult(8)
    void onOfficialReportReturn(int result, @OnActivityResult.Extra ObservationClusterDTO resultCluster) {

        // Result 9 means a report was just created. Here the dialog offers either a close button,
        // when the cluster already has a parcel, or a button to save the location as a favorite
        // (request 10).
        if (result == 9) {
            Log.d("WeeklyProgramActivity", "INTERCEPTE DEPUIS WEEKLY PGM");
            AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
            LayoutInflater inflater = getLayoutInflater();

            final View dialogView = inflater.inflate(R.layout.custom_dialog_report_confirmation, null);

            builder.setView(dialogView);
            if (resultCluster.getParcelId() != null) {
                builder.setNegativeButton(mContext.getString(R.string.observation_group_join_popup_close_btn),
                        new DialogInterface.OnClickListener(){
                            public void onClick(DialogInterface dialog, int id){
                                dialog.cancel();
                            }
                        });
            } else {
                builder.setPositiveButton(mContext.getString(R.string.save_location_incitation_positive).toUpperCase(),
                        new DialogInterface.OnClickListener(){
                            public void onClick(DialogInterface dialog, int id) {
                                Bundle m = new Bundle();
                                ApplicationContext.mFirebaseAnalytics.logEvent(EventAnalytics.ADD_FAV_PARCEL_BUTTON_CLICK, m);
                                Intent intent = new Intent(mContext, EditFavoriteLocationActivity_.class);
                                intent.putExtra("resultCluster", resultCluster);
                                startActivityForResult(intent, 10);
                            }
                        });
            }

            final TextView title = (TextView) dialogView.findViewById(R.id.success_creation_report_tv);
            if (title != null) {
                // The title includes the connected user's first name.
                title.setText(String.format(mContext.getString(R.string.success_creation_report_1), UserService.getInstance(mContext).getById(ApplicationContext.USER_CONNECTED_ID).getFirstname()));
            }

            final AlertDialog dialog = builder.create();
            // The layout's own close image dismisses the dialog, alongside the builder's buttons.
            ImageView btnClose = (ImageView) dialogView.findViewById(R.id.btn_close);
            btnClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        }

        // Whatever the result, the courses are reloaded. With a user and a network they are
        // fetched. Offline, the stored copy is used. With a network but no user, nothing happens.
        if (ApplicationContext.USER_CONNECTED_ID != null && NetworkUtils.isNetworkAvailable(mContext)) {
            showProgressDialog();
            retrieveWeeklyCourse();
        } else if (!NetworkUtils.isNetworkAvailable(mContext)) {
            Bundle b = new Bundle();
            ApplicationContext.mFirebaseAnalytics.logEvent(EventAnalytics.WEEKLY_PROGRAM_SHOW_WITHOUT_NETWORK, b);

            //No network view
            activeCourses = weeklyCourseService.findAll();

            // Offline, configureMonitoringCourses only logs its event, because it checks the
            // network first.
            if (activeCourses == null) {
                configureMonitoringCourses();
            } else if (activeCourses.size() > 0 || (userCourses != null && userCourses.size() > 0) ) {
                setupCourses();
            } else {
                //aucun course retourné, pas encore de course actuellement : afficher la config
                configureMonitoringCourses();
            }
        }
    }

    @Override
    public void onBackPressed() {
        // The result is always RESULT_OK with refreshList false; report and isSent are added only
        // when a report exists.
        Intent returnIntent = new Intent();
        returnIntent.putExtra("refreshList", false);

        if (report != null) {
            returnIntent.putExtra("report", report);
            returnIntent.putExtra("isSent", isSent);
        }
        setResult(Activity.RESULT_OK, returnIntent);
        finish();
    }

    public void onClickOutsidePopup() {
        // This lets the completion popup be closed before its 8000 ms timer runs out.
        if (completedLayout.getVisibility() == View.VISIBLE) {
            completedLayout.setVisibility(View.GONE);
        }
    }

    public void showProgressDialog() {
        // The dialog is built once with LoaderUtils and shown again on later calls.
        if (mProgressDialog == null) {
            mProgressDialog = LoaderUtils.createProgressDialog(mContext);
        }
        mProgressDialog.show();
    }

    public void dismissProgressDialog() {
        // This does nothing when no dialog was created or when it is already hidden, so callers
        // can call it freely.
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
    }
}
