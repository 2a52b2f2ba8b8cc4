/*
 * Runs an official pest report as a series of steps inside one screen: crop, seed and sowing date,
 * growth stage, pests, protocol answers, pictures, comment and a final synthesis. Every step
 * change commits one transaction that shows one of the eight step fragments and hides the other
 * seven, then sets up that fragment's list. The public step methods pass the growth stage code,
 * pest codes and responses from one step to the next, and fill the header views as choices are
 * made. The report in progress is kept as JSON in the pendingReport preference: saveProgress and
 * the list overload of saveObservationCluster write it, and getObservations reads it back. The
 * no-argument saveObservationCluster stores it locally and then tries to send it, while cancelling
 * either clears it or keeps it for a later attempt.
 */
package com.melrera.companion.activity;

import android.annotation.SuppressLint;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentManager;

import com.melrera.companion.ApplicationContext;
import com.melrera.companion.EventAnalytics;
import com.melrera.companion.R;
import com.melrera.companion.components.CustomReportVisibilityDialog;
import com.melrera.companion.components.CustomReportVisibilityDialog_;
import com.melrera.companion.components.PestDetailBottomSheetBehavior;
import com.melrera.companion.dto.ObservationClusterDTO;
import com.melrera.companion.dto.ObservationDTO;
import com.melrera.companion.entity.Crop;
import com.melrera.companion.entity.CropSeed;
import com.melrera.companion.entity.Growthstage;
import com.melrera.companion.entity.Meto;
import com.melrera.companion.entity.Network;
import com.melrera.companion.entity.Observation;
import com.melrera.companion.entity.ObservationCluster;
import com.melrera.companion.entity.PestCrop;
import com.melrera.companion.entity.User;
import com.melrera.companion.entity.UserParcel;
import com.melrera.companion.exception.NetworkException;
import com.melrera.companion.fragment.ObservationHomeFragment;
import com.melrera.companion.fragment.OfficialAddCommentFragment;
import com.melrera.companion.fragment.OfficialAddPictureFragment;
import com.melrera.companion.fragment.OfficialCropSelectionFragment;
import com.melrera.companion.fragment.OfficialFillReportStepFragment;
import com.melrera.companion.fragment.OfficialGrowthstageSelectionFragment;
import com.melrera.companion.fragment.OfficialPestSelectionFragment;
import com.melrera.companion.fragment.OfficialReportSynthesisFragment;
import com.melrera.companion.fragment.OfficialSeedInfoFragment;
import com.melrera.companion.service.CropService;
import com.melrera.companion.service.GrowthStageService;
import com.melrera.companion.service.MetoService;
import com.melrera.companion.service.NetworkService;
import com.melrera.companion.service.ObservationClusterService;
import com.melrera.companion.service.ObservationService;
import com.melrera.companion.service.PestService;
import com.melrera.companion.service.UserService;
import com.melrera.companion.service.WebserviceService;
import com.melrera.companion.utils.DateUtils;
import com.melrera.companion.utils.NetworkUtils;
import com.melrera.companion.utils.ObservationUtils;
import com.google.android.gms.maps.model.LatLng;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.FragmentById;
import org.androidannotations.annotations.ViewById;
import org.json.JSONObject;

/**
 * Which step opens first depends on reportParcel, reportLocation, lastObservation, clusterDTO and
 * the two weekly program codes, so any values they carry have to be in place when init runs after
 * the views are bound.
 */
@SuppressLint("NonConstantResourceId")
@EActivity(R.layout.activity_official_report_configuration)
public class OfficialReportConfigurationActivity extends AppCompatActivity {

    @ViewById
    Toolbar toolbar;
    /**
     * Label that opens the report visibility dialog; manageVisibilityShareComponent decides
     * whether it shows and which icon and text it carries.
     */
    @ViewById
    TextView txt_networks;
    @ViewById
    TextView cropName;
    @ViewById
    TextView cropSeedName;
    @ViewById
    TextView sowingDate;
    @ViewById
    TextView cropGrowthstageName;
    @ViewById
    TextView parcelName;
    @ViewById
    LinearLayout headerInfosReport;
    @ViewById
    RelativeLayout headerEditableInfos;
    /**
     * Shows the report date held in selectedDate, and is rewritten whenever that date changes.
     */
    @ViewById
    TextView reportDateTextView;

    /**
     * The eight step fragments all sit in the layout together, and only their visibility changes
     * from step to step.
     */
    @FragmentById
    OfficialCropSelectionFragment cropFragment;
    @FragmentById
    OfficialSeedInfoFragment seedInfoFragment;
    @FragmentById
    OfficialGrowthstageSelectionFragment growthstageFragment;
    @FragmentById
    OfficialPestSelectionFragment pestFragment;
    @FragmentById
    OfficialFillReportStepFragment fillReportStepFragment;
    @FragmentById
    OfficialAddPictureFragment addPictureFragment;
    @FragmentById
    OfficialAddCommentFragment addCommentFragment;
    @FragmentById
    OfficialReportSynthesisFragment reportSynthesisFragment;

    /**
     * The weekly program path is taken only when both this code and weeklyProgramPestCode are
     * non-null; if just one is set, it is ignored everywhere in this class.
     */
    String weeklyProgramCropCode;
    String weeklyProgramPestCode;
    Context mContext;
    CropService cropService;
    UserService userService;
    WebserviceService webserviceService;
    ObservationClusterService observationClusterService;
    ObservationService observationService;

    /**
     * Report under construction: crop code, seed, sowing date, coordinates and observation date.
     * Its observation list is what retrieveReport reads to resume a report.
     */
    ObservationClusterDTO clusterDTO;
    /**
     * When present and no weekly program codes are set, it supplies the crop and seed, so the crop
     * step is skipped.
     */
    ObservationDTO lastObservation;
    /**
     * When set, the report belongs to this parcel. The crop comes from the parcel and the flow
     * opens on the growth stage step.
     */
    UserParcel reportParcel;
    /**
     * Optional position for a report not tied to a parcel. It is copied into the new cluster's
     * latitude and longitude in init.
     */
    LatLng reportLocation;
    /**
     * Read only on a successful send: true opens the weekly program screen, false returns a result
     * to the caller.
     */
    Boolean shouldReturnToWeeklyProgram = false;
    /**
     * Comment shared by all observations of the report. Both save methods copy it onto every
     * observation, and changeGrowthStage clears it.
     */
    private String comment;
    /**
     * Observation date of the report. init sets it to now, the date picker or retrieveReport can
     * replace it, and both save paths write it into the cluster.
     */
    private Date selectedDate;

    /**
     * onBackPressed calls isShown on this without checking it, so it has to be assigned before the
     * back key is handled.
     */
    public PestDetailBottomSheetBehavior pestDetailBottomSheetBehavior;

    /**
     * Looks up the connected user and closes the screen if there is none. Otherwise the label is
     * shown only to crop advisors who have at least one network, and its icon and text follow the
     * stored visibility preference.
     */
    public void manageVisibilityShareComponent() {
        User u = UserService.getInstance(this).getById(ApplicationContext.USER_CONNECTED_ID);

        if (u == null) {
            finish();
        } else {

            List<Network> networks = NetworkService.getInstance(this).findAll();
            // A null or empty network list hides the label the same way as a profession other than
            // crop advisor does.
            if (ApplicationContext.PROFESSION_CROP_ADVISOR.equals(u.getProfession()) && networks != null && networks.size() > 0) {
                txt_networks.setVisibility(View.VISIBLE);
            } else {
                txt_networks.setVisibility(View.GONE);
            }

            if (ApplicationContext.farmerPreferences.reportVisibility().get().equals(0L)) { // EVERYBODY
                txt_networks.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_earth_white, 0, R.drawable.ic_expand_more_white_24dp, 0);
                txt_networks.setText(getString(R.string.report_visibility_everyone_condensed));
            }

            // A preference value other than 0 or -1 matches neither branch, so the label keeps the
            // text and icons it already had.
            if (ApplicationContext.farmerPreferences.reportVisibility().get().equals(-1L)) { // GROUPS
                txt_networks.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_group_white, 0, R.drawable.ic_expand_more_white_24dp, 0);
                txt_networks.setText(getString(R.string.report_visibility_groups_condensed));
            }
        }
    }

    /**
     * Sets up the toolbar and services, starts the report date at today, then picks the first
     * step: parcel reports start at the growth stage, weekly program and last observation reports
     * start at seed info, other new reports start at crop selection, and an existing cluster is
     * resumed through retrieveReport.
     */
    @AfterViews
    void init() {
        // Stored first because the service lookups, string formatting and dialogs below all go
        // through mContext.
        this.mContext = this;
        // Sets the Toolbar to act as the ActionBar for this Activity window.
        // Make sure the toolbar exists in the activity and is not null
        setSupportActionBar(toolbar);
        if(getSupportActionBar() != null) {
            getSupportActionBar().setDisplayShowTitleEnabled(true);
            getSupportActionBar().setTitle(R.string.official_report_title);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_clear_white_24dp);
        }

        // These services have to be fetched before the header helpers run, since those helpers
        // look up crops and seeds through cropService.
        cropService = CropService.getInstance(mContext);
        webserviceService = WebserviceService.getInstance(mContext);
        observationClusterService = ObservationClusterService.getInstance(mContext);
        observationService = ObservationService.getInstance(mContext);
        userService = UserService.getInstance(mContext);

        // Only premium farmers can configure official reports
        if (!userService.isUserPremium()) this.finish();

        // initialize date with today's date
        selectedDate = new Date();
        // The first label uses the official_report_date format with a day/month/year date, while
        // later updates use report_date_prefix and the full month form.
        reportDateTextView.setText(String.format(mContext.getString(R.string.official_report_date), DateUtils.dateToStringDDMMYYYY_FR(selectedDate)));
        FragmentManager fm = getSupportFragmentManager();

        // Parcel path: the parcel already fixes the crop, and possibly the seed and sowing date,
        // so only the stage and later steps are left.
        if (reportParcel != null) {
            fillHeaderWithFavLocationData();

            // A new parcel report starts at the growth stage step, and its cluster is built from
            // the parcel right after.
            if (clusterDTO == null) {
                // display crop growthstage fragment
                fm.beginTransaction()
                        .hide(cropFragment)
                        .hide(seedInfoFragment)
                        .show(growthstageFragment)
                        .hide(pestFragment)
                        .hide(fillReportStepFragment)
                        .hide(addPictureFragment)
                        .hide(addCommentFragment)
                        .hide(reportSynthesisFragment)
                        .commit();
                growthstageFragment.setupRecyclerView();
                // Created here only when no cluster was given, so a resumed cluster keeps its own
                // data.
                clusterDTO = new ObservationClusterDTO(reportParcel);
            } else if (clusterDTO.getObservations().isEmpty()) {
                // should never happen
                // case where it was decided to display growthstage selection but pests were not selected
                Log.d("officialReport", "This case should never happen (cluster is defined when pests are selected)");
            } else {
                // otherwise cluster is defined and must be retrieved to display report summary
                retrieveReport();
            }
        } else {
            // Floating report, not tied to a parcel: the header starts with placeholders that
            // later steps replace.
            initHeaderForFloatingReport();

            // Without an existing cluster a new empty one is created, and the location is copied
            // into it when one was given.
            if (clusterDTO == null) {
                clusterDTO = new ObservationClusterDTO();
                // With no location the coordinates are left as the new DTO holds them. The success
                // path of sendObservationCluster later reads them back to build a LatLng.
                if (reportLocation != null) {
                    clusterDTO.setLatitude(reportLocation.latitude);
                    clusterDTO.setLongitude(reportLocation.longitude);
                }
                // The weekly program fixes the crop, so the crop code goes straight into the
                // cluster and the seed step receives both codes as arguments.
                if (weeklyProgramCropCode != null && weeklyProgramPestCode != null) {
                    // do not show crop fragment, because weekly program crop is fixed
                    clusterDTO.setCropCode(weeklyProgramCropCode);
                    Bundle args = new Bundle();
                    args.putString("weeklyProgramCropCode", weeklyProgramCropCode);
                    args.putString("weeklyProgramPestCode", weeklyProgramPestCode);
                    // Arguments are set before the transaction and before setupRecyclerView, so
                    // the fragment can read the weekly codes when it builds its list.
                    seedInfoFragment.setArguments(args);
                    fm.beginTransaction()
                            .hide(cropFragment)
                            .show(seedInfoFragment)
                            .hide(growthstageFragment)
                            .hide(pestFragment)
                            .hide(fillReportStepFragment)
                            .hide(addPictureFragment)
                            .hide(addCommentFragment)
                            .hide(reportSynthesisFragment)
                            .commit();
                    seedInfoFragment.setupRecyclerView();
                } else if (lastObservation != null) {
                    // do not show crop fragment, because crop and seed were already chosen previously
                    // (would usually be the same), directly display the next step, for seed and sowing date
                    clusterDTO.setCropCode(lastObservation.getCropCode());
                    // Only the crop code and seed id are copied here. The seed step gets the whole
                    // last observation under "lastObs" to prefill the remaining fields.
                    clusterDTO.setSeedId(lastObservation.getSeedId());
                    Bundle args = new Bundle();
                    args.putSerializable("lastObs", lastObservation);
                    seedInfoFragment.setArguments(args);
                    fm.beginTransaction()
                            .hide(cropFragment)
                            .show(seedInfoFragment)
                            .hide(growthstageFragment)
                            .hide(pestFragment)
                            .hide(fillReportStepFragment)
                            .hide(addPictureFragment)
                            .hide(addCommentFragment)
                            .hide(reportSynthesisFragment)
                            .commit();
                    seedInfoFragment.setupRecyclerView();
                } else {
                    // display crop selection
                    fm.beginTransaction()
                            .show(cropFragment)
                            .hide(seedInfoFragment)
                            .hide(growthstageFragment)
                            .hide(pestFragment)
                            .hide(fillReportStepFragment)
                            .hide(addPictureFragment)
                            .hide(addCommentFragment)
                            .hide(reportSynthesisFragment)
                            .commit();
                    // Plain new report: the user starts by picking a crop, and setReportCrop then
                    // moves on to seed info.
                    cropFragment.setupRecyclerView();
                }
            } else {
                // cluster is already defined, retrieve the report
                retrieveReport();
            }
        }

        // Runs on every branch above. If the connected user cannot be found, this is also where
        // the screen is closed.
        this.manageVisibilityShareComponent();
    }

    /**
     * Resumes a stored cluster. It fills the header from the cluster, rebuilds the responses for
     * each pest from the stored official nota strings, and either reopens the protocol at the
     * first unfilled pest or goes straight to the synthesis.
     */
    private void retrieveReport() {
        if (clusterDTO.getObservations().isEmpty()) {
            // should never happen
            // case where it was decided to display growthstage selection but pests were not selected
            Log.d("officialReport", "This case should never happen (cluster is defined when pests are selected)");
        } else {

            // The stage comes from the first observation alone. The name lookup on the next lines
            // assumes a growth stage exists for that crop code and stage code.
            Growthstage growthstage = GrowthStageService.getInstance(mContext).findByCropCodeAndCode(clusterDTO.getCropCode(), clusterDTO.getObservations().get(0).getGrowthstageCode());
            // The comment is likewise taken from the first observation, since both save paths
            // write the same comment onto every observation.
            comment = clusterDTO.getObservations().get(0).getComment();

            fillEditableHeaderItem(cropGrowthstageName, growthstage.getName());

            // Retrieve crop name
            Crop crop = cropService.findByCode(clusterDTO.getCropCode());
            if (crop != null) {
                cropName.setText(crop.getName());
            }

            // retrieve report date
            selectedDate = clusterDTO.getObservationDate();
            // A cluster without an observation date leaves selectedDate null and the label
            // unchanged. The date picker then opens on the current date.
            if (selectedDate != null) {
                reportDateTextView.setText(getString(R.string.report_date_prefix) + " " + DateUtils.dateToFullStringDDMMMMYYYY_FR(selectedDate));
            }

            // Retrieve cropSeed
            if (clusterDTO.getSeedId() != null ) {
                CropSeed cropSeed = cropService.findSeedById(clusterDTO.getSeedId());
                // If the seed id is set but no named seed is found, the seed header keeps whatever
                // init wrote there.
                if (cropSeed != null && cropSeed.getName() != null ) {
                    fillHeaderItem(cropSeedName, cropSeed.getName());
                }
            } else {
                // A null seed id means no seed was chosen, which is shown as "---" rather than as
                // the optional placeholder.
                setHeaderItemToNull(cropSeedName);
            }

            // Retrieve sowing date
            if (clusterDTO.getSowingDate() != null) {
                String formattedDate = DateUtils.dateToFullStringDDMMMMYYYY_FR(clusterDTO.getSowingDate());
                fillHeaderItem(sowingDate, formattedDate);
            } else {
                setHeaderItemToNull(sowingDate);
            }

            // get all selected pests by observation
            ArrayList<String> pestCodes = new ArrayList<>();

            // get official nota grouped by pestCode
            LinkedHashMap<String, ArrayList<String>> okResponsesByPestCode = new LinkedHashMap<>();

            // counter to know how many official nota were already completed by user
            int observationsCompleted = 0;
            // Each pest is added to pestCodes in cluster order, and only observations that carry a
            // non-empty nota count as completed.
            for (ObservationDTO o : clusterDTO.getObservations()) {
                pestCodes.add(o.getPestCode());

                // saveProgress writes an empty nota when it had no responses for a pest, so an
                // empty or null value marks that pest as not yet filled.
                if ((o.getOfficialNota() != null) && (!o.getOfficialNota().isEmpty())) {
                    ArrayList<String> result = new ArrayList<>();
                    // Brackets are removed and the rest is split on commas and semicolons, with
                    // limit -1 so trailing empty answers survive. For example "[[a],[b]];[[c],[]]"
                    // becomes "a,b;c," and then the flat list a, b, c, "", in the same order
                    // buildOfficialNota reads responses.
                    result.addAll(Arrays.asList(o.getOfficialNota().replaceAll("\\[|\\]", "").split(",|;", -1)));
                    // The LinkedHashMap keeps pests in observation order. If two observations
                    // share a pest code, the later one replaces the earlier entry.
                    okResponsesByPestCode.put(o.getPestCode(), result);
                    // Counts completed observations, and is compared with the total number of
                    // pests below.
                    ++observationsCompleted;
                }
            }

            // if all official nota not were completed by user, fill protocol again
            // otherwise go directly to summary screen
            if(observationsCompleted < pestCodes.size() ) {
                // The count of completed pests is used as the index to resume from, which treats
                // the filled pests as the leading ones. With three pests and two filled, the
                // protocol reopens at index 2, the third pest.
                displayProtocol(growthstage.getCode(), pestCodes, okResponsesByPestCode, observationsCompleted, false);
            } else {
                // When every pest has a nota, the protocol is skipped and the synthesis opens with
                // the restored responses and comment.
                sumUpCluster(growthstage.getCode(), okResponsesByPestCode, comment);
            }
        }
    }

    /**
     * Fills the header from reportParcel only when the parcel has a crop code; otherwise every
     * header view keeps its layout text.
     */
    private void fillHeaderWithFavLocationData() {
        if (reportParcel.getCropCode() != null) {
            Crop crop = cropService.findByCode(reportParcel.getCropCode());
            // An unknown crop code or a crop without a name gives an empty crop label instead of a
            // failure.
            cropName.setText(crop != null && crop.getName() != null ? crop.getName() : "");

            if (reportParcel.getName() != null) {
                // The parcel name follows the crop name in the header, separated by a dash.
                parcelName.setText(String.format("- %1$s", reportParcel.getName()));
            } else {
                parcelName.setText("");
            }
            parcelName.setVisibility(View.VISIBLE);

            // A seed id that matches no named seed is shown the same way as no seed id, as "---".
            if (reportParcel.getSeedId() != null) {
                CropSeed cropSeed = cropService.findSeedById(reportParcel.getSeedId());
                if (cropSeed != null && cropSeed.getName() != null ) {
                    fillHeaderItem(cropSeedName, cropSeed.getName());
                } else {
                    setHeaderItemToNull(cropSeedName);
                }
            } else {
                setHeaderItemToNull(cropSeedName);
            }

            if (reportParcel.getSowingDate() != null) {
                String formattedDate = DateUtils.dateToFullStringDDMMMMYYYY_FR(reportParcel.getSowingDate());
                fillHeaderItem(sowingDate, formattedDate);
            } else {
                setHeaderItemToNull(sowingDate);
            }

            // The growth stage is always still to be chosen on a parcel report, so it gets the
            // mandatory "to be defined" style.
            emptyMandatoryHeaderItem(cropGrowthstageName);
        }
    }

    /**
     * Header for a report without a parcel: the parcel name is hidden and the crop reads "to be
     * specified" unless the weekly program or the last observation supplies a crop. Seed and
     * sowing date are marked optional.
     */
    private void initHeaderForFloatingReport() {
        // init header for floating report
        parcelName.setVisibility(View.GONE);
        cropName.setText(getResources().getString(R.string.official_report_crop_to_be_specified));
        // Uses the same test as init, so the crop shown here matches the crop code init puts into
        // the cluster.
        if (weeklyProgramCropCode != null && weeklyProgramPestCode != null) {
            // prefill data
            Crop crop = cropService.findByCode(this.weeklyProgramCropCode);
            if (crop != null) {
                cropName.setText(crop.getName());
            }
        } else if (lastObservation != null) {
            // prefill data from last observation
            Crop crop = cropService.findByCode(lastObservation.getCropCode());
            if (crop != null) {
                cropName.setText(crop.getName());
            }
        }
        // Seed and sowing date start as optional. setReportSeedInfo later replaces them with a
        // value or with "---".
        emptyOptionalHeaderItem(cropSeedName);
        emptyOptionalHeaderItem(sowingDate);
    }

    /**
     * Style for a field that has a value: primary coloured text on a white background.
     */
    private void fillHeaderItem(TextView textView, String value) {
        textView.setText(value);
        textView.setTextColor(getResources().getColor(R.color.colorPrimary));
        textView.setBackground(getResources().getDrawable(R.drawable.official_report_white_background));
    }

    /**
     * Style for the growth stage once chosen: white text on orange, the one header field that
     * changeGrowthStage can reset.
     */
    private void fillEditableHeaderItem(TextView textView, String value) {
        textView.setText(value);
        textView.setTextColor(getResources().getColor(R.color.colorWhite));
        textView.setBackground(getResources().getDrawable(R.drawable.official_report_orange_background));
    }

    /**
     * Style for a required field with no value yet: white text on an outlined background reading
     * "to be defined".
     */
    private void emptyMandatoryHeaderItem(TextView textView) {
        textView.setText(R.string.official_report_header_to_be_defined);
        textView.setTextColor(getResources().getColor(R.color.colorWhite));
        textView.setBackground(getResources().getDrawable(R.drawable.official_report_white_outline_background));
    }

    /**
     * Style for a field the user left empty on purpose: "---" in the same white style as a filled
     * value.
     */
    private void setHeaderItemToNull(TextView textView) {
        textView.setText("---");
        textView.setTextColor(getResources().getColor(R.color.colorPrimary));
        textView.setBackground(getResources().getDrawable(R.drawable.official_report_white_background));
    }

    /**
     * Style for an optional field not yet reached: outlined, reading "optional".
     */
    private void emptyOptionalHeaderItem(TextView textView) {
        textView.setText(R.string.official_report_optional);
        textView.setTextColor(getResources().getColor(R.color.colorWhite));
        textView.setBackground(getResources().getDrawable(R.drawable.official_report_white_outline_background));
    }

    /**
     * Rebuilds the pending report from clusterDTO and the given observations and overwrites the
     * stored JSON. It writes nothing to the local services or the network; the no-argument
     * overload does that.
     */
    private void saveObservationCluster(List<ObservationDTO> observationDTOList) {
        User connectedUser = UserService.getInstance(this).getById(ApplicationContext.USER_CONNECTED_ID);

        // Create observationCluster
        ObservationCluster cluster = observationClusterService.observationClusterDTOToObservationClusterEntity(clusterDTO, connectedUser);
        List<Observation> observationList = new ArrayList<>();
        for (ObservationDTO dto : observationDTOList) {
            // This changes the caller's DTOs in place, stamping the current comment and the
            // cluster date on each before conversion.
            dto.setComment(this.comment);
            dto.setObservationDate(cluster.getObservationDate());
            observationList.add(observationService.observationDTOToObservationEntity(dto));
        }
        // The JSON built here is what getObservations and the final save parse back later.
        JSONObject newCluster = webserviceService.constructObservationClusterToSend(cluster, observationList);
        // Save pending new cluster
        ApplicationContext.farmerPreferences.edit().pendingReport().put(newCluster.toString()).apply();
    }

    /**
     * Shows the chosen crop, stores its code in the cluster and moves on to the seed step.
     */
    public void setReportCrop(Crop crop) {
        cropName.setText(crop.getName());
        // Creates the cluster if none exists, so the crop code always has somewhere to go.
        if (clusterDTO == null) {
            clusterDTO = new ObservationClusterDTO();
        }
        clusterDTO.setCropCode(crop.getCode());

        // go to seed info section
        FragmentManager fm = getSupportFragmentManager();
        fm.beginTransaction()
                .hide(cropFragment)
                .show(seedInfoFragment)
                .hide(growthstageFragment)
                .hide(pestFragment)
                .hide(fillReportStepFragment)
                .hide(addPictureFragment)
                .hide(addCommentFragment)
                .hide(reportSynthesisFragment)
                .commit();
        seedInfoFragment.setupRecyclerView();
    }

    /**
     * Records the seed and sowing date and moves on to the growth stage step. clusterDTO is used
     * without a check, which relies on init or setReportCrop having created it.
     */
    public void setReportSeedInfo(Long seedId, Date sowingDate) {
        // fill crop seed header element
        if (seedId == null) {
            setHeaderItemToNull(cropSeedName);
        } else {
            CropSeed seed = cropService.findSeedById(seedId);
            if (seed != null && seed.getName() != null) {
                fillHeaderItem(cropSeedName, seed.getName());
            } else {
                setHeaderItemToNull(cropSeedName);
            }
        }
        // fill crop sowing date header element
        if (sowingDate != null) {
            String formattedDate = DateUtils.dateToFullStringDDMMMMYYYY_FR(sowingDate);
            fillHeaderItem(this.sowingDate, formattedDate);
        } else {
            setHeaderItemToNull(this.sowingDate);
        }

        // A null seed id or sowing date is stored as null, which clears any value the cluster had
        // before.
        clusterDTO.setSeedId(seedId);
        clusterDTO.setSowingDate(sowingDate);

        // go to growth stage selection
        FragmentManager fm = getSupportFragmentManager();
        fm.beginTransaction()
                .hide(cropFragment)
                .hide(seedInfoFragment)
                .show(growthstageFragment)
                .hide(pestFragment)
                .hide(fillReportStepFragment)
                .hide(addPictureFragment)
                .hide(addCommentFragment)
                .hide(reportSynthesisFragment)
                .commit();
        growthstageFragment.setupRecyclerView();
    }

    /**
     * The growth stage is shown in the header but not stored on clusterDTO. Its code is passed
     * from step to step as an argument instead.
     */
    public void setReportGrowthstage(Growthstage gstage) {

        // Retrieve growthstage name
        fillEditableHeaderItem(cropGrowthstageName, gstage.getName());

        // Display Pest selection
        displayPests(gstage.getCode(), null);
    }

    /**
     * Opens pest selection for a stage. Previous responses are passed only when given, and the
     * weekly program pest only when both weekly codes are set.
     */
    public void displayPests(final String gstageCode, LinkedHashMap<String, ArrayList<String>> responsesByPestCode) {
        Bundle args = new Bundle();
        args.putString("stage_code", gstageCode);
        // A null map leaves the key out of the arguments, so the pest step receives no previous
        // responses.
        if(responsesByPestCode != null) {
            args.putSerializable("responses_by_pest_code", responsesByPestCode);
        }

        if(weeklyProgramCropCode != null && weeklyProgramPestCode != null) {
            // pass the weekly program pest only when the report comes from the weekly program
            args.putString("weeklyProgramPestCode", weeklyProgramPestCode);
        }
        pestFragment.setArguments(args);

        FragmentManager fm = getSupportFragmentManager();
        fm.beginTransaction()
                .hide(cropFragment)
                .hide(seedInfoFragment)
                .hide(growthstageFragment)
                .show(pestFragment)
                .hide(fillReportStepFragment)
                .hide(addPictureFragment)
                .hide(addCommentFragment)
                .hide(reportSynthesisFragment)
                .commit();
        pestFragment.setupRecyclerView();
    }

    /**
     * Opens the protocol step at a given pest index. Both header blocks are hidden while answers
     * are entered and reappear only in sumUpCluster.
     */
    public void displayProtocol(final String gstageCode, ArrayList<String> selectedPests, LinkedHashMap<String, ArrayList<String>> selectedResponses, int currentPestIndex, final Boolean fromPictureUpdate) {

        headerEditableInfos.setVisibility(View.GONE);
        headerInfosReport.setVisibility(View.GONE);

        Bundle args = new Bundle();
        args.putString("stage_code", gstageCode);
        args.putSerializable("pest_codes", selectedPests);
        args.putSerializable("responses_by_pest_code", selectedResponses);
        // Index into selectedPests of the pest to fill; retrieveReport passes the number of pests
        // already completed.
        args.putInt("current_pest_index", currentPestIndex);
        fillReportStepFragment.setArguments(args);

        FragmentManager fm = getSupportFragmentManager();
        fm.beginTransaction()
                .hide(cropFragment)
                .hide(seedInfoFragment)
                .hide(growthstageFragment)
                .hide(pestFragment)
                .show(fillReportStepFragment)
                .hide(addPictureFragment)
                .hide(addCommentFragment)
                .hide(reportSynthesisFragment)
                .commit();

        // Previous responses are pushed into the fragment before its list is set up, so the list
        // opens with them selected.
        if (selectedResponses != null) {
            fillReportStepFragment.refreshSelectedValues(selectedPests, selectedResponses, fromPictureUpdate);
        }
        fillReportStepFragment.setupRecyclerView();
    }

    /**
     * Opens the picture step with the stored observations. currentPestIndex is passed only in edit
     * mode.
     */
    public void addPictures(final String gstageCode, LinkedHashMap<String, ArrayList<String>> selectedResponses, Boolean fromPictureUpdate, int currentPestIndex){

        headerEditableInfos.setVisibility(View.GONE);
        headerInfosReport.setVisibility(View.GONE);

        Bundle args = new Bundle();
        args.putString("stage_code", gstageCode);
        args.putSerializable("responses_by_pest_code", selectedResponses);
        args.putBoolean("is_edit_mode", fromPictureUpdate);

        // Outside edit mode the index is -1 whatever the caller passed. For example, a call with
        // false and 2 sends -1.
        int index = -1;
        if (fromPictureUpdate) {
            index = currentPestIndex;
        }
        args.putInt("currentPestIndex", index);
        // The observations come from the pending report, so saveProgress has to have stored them
        // before this step opens.
        args.putSerializable("observations", getObservations());
        addPictureFragment.setArguments(args);

        FragmentManager fm = getSupportFragmentManager();
        fm.beginTransaction()
                .hide(cropFragment)
                .hide(seedInfoFragment)
                .hide(growthstageFragment)
                .hide(pestFragment)
                .hide(fillReportStepFragment)
                .show(addPictureFragment)
                .hide(addCommentFragment)
                .hide(reportSynthesisFragment)
                .commit();

        addPictureFragment.setupRecyclerView();
    }

    /**
     * Saves the observations with their pictures into the pending report, then opens the synthesis
     * in edit mode or the comment step otherwise.
     */
    public void updatePictures(List<ObservationDTO> observations, String gstageCode, LinkedHashMap<String, ArrayList<String>> selectedResponses, Boolean isPicturePhase) {
        saveObservationCluster(observations);
        // This flag means edit mode here, so the synthesis shows the changes right away and the
        // comment step is skipped.
        if(isPicturePhase) {
            // edit mode: go back to report summary to display saved modifications
            sumUpCluster(gstageCode, selectedResponses, this.comment);
        } else {
            // otherwise go to the comment step before the summary
            addComment(gstageCode, selectedResponses, isPicturePhase);
        }
    }

    /**
     * Opens the comment step with the stage code, the responses and the edit flag as arguments.
     */
    public void addComment(final String gstageCode, LinkedHashMap<String, ArrayList<String>> selectedResponses, Boolean fromPictureUpdate){

        headerEditableInfos.setVisibility(View.GONE);
        headerInfosReport.setVisibility(View.GONE);

        Bundle args = new Bundle();
        args.putString("stage_code", gstageCode);
        args.putSerializable("responses_by_pest_code", selectedResponses);
        args.putSerializable("is_edit_mode", fromPictureUpdate);

        addCommentFragment.setArguments(args);

        FragmentManager fm = getSupportFragmentManager();
        fm.beginTransaction()
                .hide(cropFragment)
                .hide(seedInfoFragment)
                .hide(growthstageFragment)
                .hide(pestFragment)
                .hide(fillReportStepFragment)
                .hide(addPictureFragment)
                .show(addCommentFragment)
                .hide(reportSynthesisFragment)
                .commit();

        addCommentFragment.setupRecyclerView();
    }

    /**
     * The comment is stored before saving, because saveObservationCluster copies this.comment onto
     * every observation.
     */
    public void updateComment(List<ObservationDTO> observations, String gstageCode, LinkedHashMap<String, ArrayList<String>> selectedResponses, String comment) {
        this.comment = comment;
        saveObservationCluster(observations);
        sumUpCluster(gstageCode, selectedResponses, this.comment);
    }

    /**
     * Final review step: both header blocks are shown again and the synthesis receives the
     * observations read back from the pending report.
     */
    public void sumUpCluster(String growthStageCode, LinkedHashMap<String, ArrayList<String>> selectedResponses, String comment) {
        // Replaces the shared comment with the one passed in. retrieveReport passes the comment
        // restored from the cluster.
        this.comment = comment;
        headerEditableInfos.setVisibility(View.VISIBLE);
        headerInfosReport.setVisibility(View.VISIBLE);

        Bundle args = new Bundle();
        args.putString("stage_code", growthStageCode);
        args.putSerializable("responses_by_pest_code", selectedResponses);
        args.putSerializable("observations", getObservations());
        reportSynthesisFragment.setArguments(args);

        FragmentManager fm = getSupportFragmentManager();
        fm.beginTransaction()
                .hide(cropFragment)
                .hide(seedInfoFragment)
                .hide(growthstageFragment)
                .hide(pestFragment)
                .hide(fillReportStepFragment)
                .hide(addPictureFragment)
                .hide(addCommentFragment)
                .show(reportSynthesisFragment)
                .commit();

        reportSynthesisFragment.setupRecyclerView();
    }

    /**
     * Writes the protocol answers into the pending report. Each pest reuses the stored observation
     * at the same position or gets a new one, and its official nota is rebuilt from that pest's
     * responses.
     */
    public void saveProgress(String growthstageCode, ArrayList<String> pestCodes, LinkedHashMap<String, ArrayList<String>> selectedResponses) {
        User connectedUser = userService.getById(ApplicationContext.USER_CONNECTED_ID);
        // The chosen report date goes into the cluster before conversion, so the stored JSON
        // carries it.
        this.clusterDTO.setObservationDate(this.selectedDate);

        ObservationCluster cluster = observationClusterService.observationClusterDTOToObservationClusterEntity(clusterDTO, connectedUser);
        List<Observation> observations = new ArrayList<>();
        // The network string is worked out once and used only for observations created in this
        // call.
        String networkStr = ObservationUtils.constructNetworkStr(this.mContext, connectedUser);

        // Read before the loop, so every pest is matched against the report as it was stored
        // before this call.
        List<ObservationDTO> previousObservations = getObservations();

        for (String pest : pestCodes) {
            Observation observation;
            // Matching is by position, not by pest code. With two stored observations and pests A,
            // B, C, A and B reuse stored entries 0 and 1, while C (index 2 ≥ 2) is created new.
            if(previousObservations.isEmpty() || pestCodes.indexOf(pest) >= previousObservations.size()) {
                observation = new Observation(cluster, growthstageCode, pest, networkStr);
            } else {
                observation = observationService.observationDTOToObservationEntity(previousObservations.get(pestCodes.indexOf(pest)));
            }

            // build observation from responses
            ArrayList<String> responses = null;
            // A null map leaves responses null, so buildOfficialNota returns "" and the pest
            // counts as not completed when the report is resumed.
            if(selectedResponses != null) {
                responses = selectedResponses.get(pest);
            }
            String officialNota = buildOfficialNota(observation, responses);
            // This always overwrites the nota, so a pest with no responses has any earlier nota
            // cleared to "".
            observation.setOfficialNota(officialNota);
            observations.add(observation);
        }

        // The rebuilt cluster replaces the whole stored pending report.
        JSONObject newCluster = webserviceService.constructObservationClusterToSend(cluster, observations);
        // Save pending new cluster
        ApplicationContext.farmerPreferences.edit().pendingReport().put(newCluster.toString()).apply();
    }

    /**
     * Parses the pending report JSON and returns its observations in a new list. An empty
     * preference gives an empty list.
     */
    public ArrayList<ObservationDTO> getObservations() {

        ArrayList<ObservationDTO> observationDTOList= new ArrayList<>();
        // Falls back to "" when nothing is stored, which the check below treats as no report.
        String pendingReport = ApplicationContext.farmerPreferences.pendingReport().getOr("");

        if(!pendingReport.isEmpty()) {
            // Dates are parsed with the pattern yyyy-MM-dd'T'HH:mm:ss, so the stored JSON has to
            // use the same pattern.
            Gson gson =
                    new GsonBuilder()
                            .setDateFormat("yyyy-MM-dd'T'HH:mm:ss")
                            .create();

            ObservationClusterDTO pendingCluster = gson.fromJson(pendingReport, new TypeToken<ObservationClusterDTO>(){}.getType());
            if(pendingCluster != null) {
                // The result is a new ArrayList, and since the DTOs are parsed afresh on every
                // call, changes to them never reach the preference unless they are saved again.
                observationDTOList = new ArrayList<>(pendingCluster.getObservations());
            }
        }
        return observationDTOList;
    }

    /**
     * Final save: parses the pending report, stamps the chosen date, saves the cluster and then
     * each observation through the local services, and hands the cluster to
     * sendObservationCluster.
     */
    public void saveObservationCluster () {

        String pendingReport = ApplicationContext.farmerPreferences.pendingReport().getOr("");
        Gson gson =
                new GsonBuilder()
                        .setDateFormat("yyyy-MM-dd'T'HH:mm:ss")
                        .create();

        // Gson returns null for an empty string, so with no pending report nothing is saved or
        // sent.
        ObservationClusterDTO pendingCluster = gson.fromJson(pendingReport, new TypeToken<ObservationClusterDTO>(){}.getType());

        // Nothing below runs without a parsed cluster; in that case the screen also stays open.
        if (pendingCluster != null) {

            pendingCluster.setObservationDate(selectedDate);

            User connectedUser = UserService.getInstance(this).getById(ApplicationContext.USER_CONNECTED_ID);
            // Create and save observationCluster
            ObservationCluster cluster = observationClusterService.observationClusterDTOToObservationClusterEntity(pendingCluster, connectedUser);
            // The cluster is saved first, and each observation then takes cluster.getId() as its
            // cluster id.
            observationClusterService.saveOrUpdate(cluster);
            ArrayList<ObservationDTO> obs = new ArrayList<>(pendingCluster.getObservations());

            for (ObservationDTO observationDTO : obs) {
                observationDTO.setCreationDate(cluster.getCreationDate());
                observationDTO.setObservationDate(cluster.getObservationDate());
                // The network string and the comment are set again on every observation, replacing
                // whatever the stored JSON held.
                observationDTO.setNetworks(ObservationUtils.constructNetworkStr(this.mContext, connectedUser));
                observationDTO.setComment(this.comment);

                // Save observation
                Observation observation = observationService.observationDTOToObservationEntity(observationDTO);
                // Ties the observation to the cluster saved above before the observation itself is
                // saved.
                observation.setClusterId(cluster.getId());
                observationService.saveOrUpdate(observation);
            }

            // Sending comes after both local saves, so the report is stored locally whatever the
            // network outcome.
            sendObservationCluster(cluster);
        }
    }

    /**
     * Shows the protocol step again with the arguments it already holds, and changes neither the
     * header visibility nor the fragment's data.
     */
    public void backToReport() {
        FragmentManager fm = getSupportFragmentManager();
        fm.beginTransaction()
                .hide(cropFragment)
                .hide(seedInfoFragment)
                .hide(growthstageFragment)
                .hide(pestFragment)
                .show(fillReportStepFragment)
                .hide(addPictureFragment)
                .hide(addCommentFragment)
                .hide(reportSynthesisFragment)
                .commit();
    }


    /**
     * Back first closes an open pest detail sheet. Otherwise a confirmation dialog appears, and
     * super is never called, so back never pops fragments or closes the screen directly.
     */
    @Override
    public void onBackPressed(){
        // While the pest detail sheet is shown, back only hides it and no dialog appears.
        if (pestDetailBottomSheetBehavior.isShown()) {
            pestDetailBottomSheetBehavior.hidePestDetail();
        } else {
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(mContext);
            alertDialogBuilder.setTitle(mContext.getString(R.string.cancel_report_dialog_title));
            alertDialogBuilder.setMessage(mContext.getString(R.string.cancel_report_dialog_content));
            alertDialogBuilder.setPositiveButton(mContext.getString(R.string.cancel_report_dialog_positive), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface arg0, int arg1) {
                    OfficialReportConfigurationActivity.this.setResult(RESULT_CANCELED);
                    // The pending report is removed before finishing, so an abandoned report is
                    // not parsed by getObservations next time.
                    ApplicationContext.farmerPreferences.edit().pendingReport().remove().apply();
                    OfficialReportConfigurationActivity.this.finish();
                }
            });

            alertDialogBuilder.setNegativeButton(mContext.getString(R.string.cancel_report_dialog_negative), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface arg0, int arg1) {
                    arg0.cancel();
                }
            });
            alertDialogBuilder.show();
        }
    }

    /**
     * Send the observation cluster if the connection is good enough, otherwise just close the screen
     */
    void sendObservationCluster(ObservationCluster cluster) {

        // Counts observations with a non-empty photo path, because the required network speed
        // depends on how many photos go with the cluster.
        int photoCount = 0;
        for(ObservationDTO obs : getObservations()) {
            if(obs.getPhotoPath() != null && !obs.getPhotoPath().isEmpty()) {
                photoCount++;
            }
        }

        // Only send if a good connection is available
        if(NetworkUtils.isConnectedFast(mContext) && NetworkUtils.isNetworkSpeedSufficient(photoCount)) {
                // event obsClusterWithNetwork
                Bundle eventBundle = new Bundle();
                // Logged before the request, so it records an attempt to send, not a success.
                ApplicationContext.mFirebaseAnalytics.logEvent(EventAnalytics.OBS_CLUSTER_WITH_NETWORK, eventBundle);

                // A NetworkException is printed. In that case the screen closes and the pending
                // report stays stored.
                try {
                    // Both callbacks switch to the UI thread before they touch preferences, start
                    // activities or finish.
                    webserviceService.sendObservationCluster(cluster, new WebserviceService.CustomCallback<ObservationCluster>() {
                        @Override
                        public void onSuccess(ObservationCluster response) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {

                                    // The pending report is cleared only after a successful send.
                                    // On failure, on an exception or without a good connection it
                                    // stays stored.
                                    ApplicationContext.farmerPreferences.edit().pendingReport().remove().apply();

                                    // The weekly program path opens that screen with the cluster
                                    // as an extra instead of returning a result to the caller.
                                    if(shouldReturnToWeeklyProgram) {
                                        Intent intent = new Intent(mContext, WeeklyProgramActivity_.class);
                                        intent.putExtra("resultCluster", clusterDTO);
                                        ObservationHomeFragment.refreshAll();
                                        startActivity(intent);
                                        finish();
                                    } else {
                                        // remember the position of the created marker
                                        ApplicationContext.LAST_MARKER_POSITION_CREATED = new LatLng(clusterDTO.getLatitude(), clusterDTO.getLongitude());

                                        // The cluster goes back to the caller as the
                                        // "resultCluster" extra, with result code 9.
                                        Intent intent = new Intent();
                                        intent.putExtra("resultCluster", clusterDTO);
                                        setResult(9, intent);
                                        ObservationHomeFragment.refreshAll(); //update home fragment
                                        finish();
                                    }

                                }
                            });
                        }

                        @Override
                        public void onFail(int errorCode) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // Codes 401 and 403 go to the logout helper. Any other error
                                    // just closes the screen and keeps the pending report.
                                    if (errorCode == 401 || errorCode == 403 ) {
                                        NetworkUtils.unauthorizedUserLogout(mContext, errorCode);
                                    }
                                    else {
                                        finish();
                                    }
                                }
                            });
                        }
                    });
                } catch (NetworkException e) {
                    // The screen is still closed on the UI thread after the stack trace is
                    // printed.
                    e.printStackTrace();
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            finish();
                        }
                    });
                }
        } else {
            // Not sent: the event tells a slow connection apart from none at all, and the screen
            // closes with the report still pending.
            Bundle eventBundle = new Bundle();
            if(NetworkUtils.isConnected(mContext)) {
                // event obsClusterInsufficientNet
                ApplicationContext.mFirebaseAnalytics.logEvent(EventAnalytics.OBS_CLUSTER_INSUFFICIENT_NETWORK, eventBundle);
            } else {
                // event obsClusterWithoutNetwork
                ApplicationContext.mFirebaseAnalytics.logEvent(EventAnalytics.OBS_CLUSTER_WITHOUT_NETWORK, eventBundle);
            }
            runOnUiThread(new Runnable() {
              @Override
              public void run() {
                finish();
              }
            });
        }
    }

    /**
     * Builds the official nota string for one observation. It finds the official pest-crop entry
     * for the observation's crop, pest and stage and the app country, then reads responses in
     * order: one group per meto, one bracketed entry per characteristic. Null or empty responses,
     * no entry, or a meto list of "-1" give "".
     */
    public String buildOfficialNota(Observation observation, ArrayList<String> responses) {
        String officialNotaStr = "";
        PestCrop pestCrop = PestService.getInstance(mContext)
                .findOfficialPestCropByCropPestStageAndCountryCode(observation.getCropCode(), observation.getPestCode(), observation.getGrowthstageCode(), ApplicationContext.COUNTRY_CODE);

        // "-1" as the official meto list counts the same as having no official entry at all.
        if(pestCrop != null && !"-1".equals(pestCrop.getOfficialMetoList())) {

            ArrayList<Meto> metoList = MetoService.getInstance(mContext).extractMetoList(pestCrop);

            ArrayList<String> characteristicCodes = ObservationUtils.findCharacteristicsByPestCrop(pestCrop);

            // init index
            int idx = 0;

            // Responses are read as one flat list, so it has to hold at least metoList.size() ×
            // characteristicCodes.size() entries.
            if(responses != null && !responses.isEmpty()) {
                // format: [[r1],[r2],...];[[r1],...] one group per meto, one entry per characteristic
                for (int c = 0; c < metoList.size(); c++) {
                    // Meto groups are separated by semicolons. For 2 metos, 2 characteristics and
                    // responses a, b, c, "", the result is "[[a],[b]];[[c],[]]", which
                    // retrieveReport splits back into the same four answers.
                    if (!officialNotaStr.isEmpty()) {
                        officialNotaStr += ";";
                    }
                    officialNotaStr += "[";
                    for (int cc = 0; cc < characteristicCodes.size(); cc++) {
                        if (cc > 0) {
                            officialNotaStr += ",";
                        }
                        // idx is not reset for each meto, so the second group starts at index
                        // characteristicCodes.size().
                        String okResult = responses.get(idx);
                        // A null answer and an empty one both come out as "[]", so after parsing
                        // both come back as an empty string.
                        if (okResult != null) {
                            officialNotaStr += "[" + okResult + "]";
                        } else {
                            officialNotaStr += "[]";

                        }
                        idx++;
                    }
                    officialNotaStr += "]";
                }
                // The observation is updated only when a nota was built. saveProgress sets the
                // return value again in any case.
                observation.setOfficialNota(officialNotaStr);
            }
        }
        return officialNotaStr;
    }

    //---------------------
    // Manage visibility
    //---------------------

    @SuppressLint("CommitTransaction")
    @Click(R.id.txt_networks)
    public void onManageVisibilityChange() {
        getSupportFragmentManager().beginTransaction().addToBackStack(null);
        // Opens the generated dialog subclass as an expert. Its tag lets the fragment manager find
        // it while it is shown.
        CustomReportVisibilityDialog fragment = new CustomReportVisibilityDialog_();
        Bundle args = new Bundle();
        args.putBoolean("is_expert", true);
        fragment.setArguments(args);

        fragment.show(getSupportFragmentManager(), "report_visibility_dialog");
    }

    /**
     * Opens a date picker on the current report date, or on today when none is set, and lets the
     * user pick only from six days ago up to now.
     */
    void openReportDatePickerDialog() {
        // Init a new DatePicker Dialog
        Calendar calendar = Calendar.getInstance();
        if (selectedDate != null) {
            calendar.setTime(selectedDate);
        }
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH);
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        DatePickerDialog datePickerDialog = new DatePickerDialog(
                mContext,
                R.style.CustomDatePickerDialogStyle,
                new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                        // The date is read from the picker view through the helper rather than
                        // from the three int parameters.
                        selectedDate = DateUtils.getDateFromDatePicker(view);
                        reportDateTextView.setText(getString(R.string.report_date_prefix) + " " + DateUtils.dateToFullStringDDMMMMYYYY_FR(selectedDate));
                    }
                },
                year,
                month,
                day
        );

        // should accept only dates between today and 6 days earlier
        long today = new Date().getTime();

        // 86,400,000 ms is one day, so the lower bound is 518,400,000 ms before now. That product
        // still fits in an int before it is widened to long.
        datePickerDialog.getDatePicker().setMinDate(today - (86_400_000 * 6));
        datePickerDialog.getDatePicker().setMaxDate(today);

        // The dialog has to be shown before getButton returns its buttons, which is why the
        // colouring comes after show.
        datePickerDialog.show();

        datePickerDialog.getButton(DatePickerDialog.BUTTON_POSITIVE).setTextColor(getResources().getColor(R.color.colorAccent));
        datePickerDialog.getButton(DatePickerDialog.BUTTON_NEGATIVE).setTextColor(getResources().getColor(R.color.colorLightGray));
    }

    /**
     * Asks for confirmation, then drops the pending report, the observations, the selected pests,
     * the comment and the protocol answers, and goes back to growth stage selection. Crop, seed
     * and sowing date stay as they are.
     */
    public void changeGrowthStage() {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(mContext);
        alertDialogBuilder.setTitle(mContext.getString(R.string.official_report_change_report));
        alertDialogBuilder.setMessage(mContext.getString(R.string.official_report_change_stage_warning));
        alertDialogBuilder.setPositiveButton(mContext.getString(R.string.official_report_confirm_change_stage), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface arg0, int arg1) {
                // RESULT_CANCELED is set now although the screen stays open, and it remains the
                // result unless a later setResult replaces it.
                setResult(RESULT_CANCELED);
                ApplicationContext.farmerPreferences.edit().pendingReport().remove().apply();
                emptyMandatoryHeaderItem(cropGrowthstageName);

                getSupportFragmentManager().beginTransaction()
                        .hide(cropFragment)
                        .hide(seedInfoFragment)
                        .show(growthstageFragment)
                        .hide(pestFragment)
                        .hide(fillReportStepFragment)
                        .hide(addPictureFragment)
                        .hide(addCommentFragment)
                        .hide(reportSynthesisFragment)
                        .commit();

                growthstageFragment.setupRecyclerView();

                // The cluster's observations are set to null, so any stage change starts from an
                // empty list of pests.
                clusterDTO.setObservations(null);
                pestFragment.emptySelectedPests();
                comment = null;

                // Null pests and responses clear what the protocol step had selected.
                fillReportStepFragment.refreshSelectedValues(null, null, false);
            }
        });

        alertDialogBuilder.setNegativeButton(mContext.getString(R.string.cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface arg0, int arg1) {
                arg0.cancel();
            }
        });
        alertDialogBuilder.show();
    }

    // ---------------------
    // GETTERS
    // ---------------------
    public ObservationClusterDTO getClusterDTO() {
        return clusterDTO;
    }

    public UserParcel getReportParcel() {
        return reportParcel;
    }

    public String getComment() {
        return comment;
    }
}
