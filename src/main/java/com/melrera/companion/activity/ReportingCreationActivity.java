/*
 * Runs a multi-step form for recording a field observation: the user picks a crop, a growth stage,
 * optionally a photo, a pest, a notation and finally a seed and a comment. The result is saved
 * through ObservationService and opened in a detail screen. Every selection handler writes one
 * code into the shared Observation mReport and calls setDisplayedInformations with the next Step.
 * That method hides all step panels, shows one, fills the overview row of the previous choice and
 * reloads the next choice list from the services. Cancel buttons and onBackPressed clear codes and
 * go back to an earlier Step, while onResume replays the Steps forward once onRestoreInstanceState
 * has set the static NEED_REFRESH flag. Photos pass through a permission chain, a chooser built
 * from gallery and camera intents, and onPictureTaken, which downsamples, rotates and rewrites the
 * file.
 */
package com.melrera.companion.activity;

import android.Manifest;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Typeface;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.DatePicker;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.appsflyer.AppsFlyerLib;
import com.melrera.companion.ApplicationContext;
import com.melrera.companion.EventAnalytics;
import com.melrera.companion.R;
import com.melrera.companion.adapter.ListSliderChoiceAdapter;
import com.melrera.companion.components.CustomBottomSheetBehavior;
import com.melrera.companion.components.CustomReportVisibilityDialog_;
import com.melrera.companion.components.PestDetailBottomSheetBehavior;
import com.melrera.companion.dto.ObservationDTO;
import com.melrera.companion.entity.Crop;
import com.melrera.companion.entity.CropSeed;
import com.melrera.companion.entity.Growthstage;
import com.melrera.companion.entity.Meto;
import com.melrera.companion.entity.Network;
import com.melrera.companion.entity.Observation;
import com.melrera.companion.entity.Pest;
import com.melrera.companion.entity.PestCrop;
import com.melrera.companion.entity.PestCropNota;
import com.melrera.companion.entity.User;
import com.melrera.companion.entity.UserParcel;
import com.melrera.companion.exception.NetworkException;
import com.melrera.companion.service.CropService;
import com.melrera.companion.service.GrowthStageService;
import com.melrera.companion.service.MetoService;
import com.melrera.companion.service.NetworkService;
import com.melrera.companion.service.NotationService;
import com.melrera.companion.service.ObservationService;
import com.melrera.companion.service.PestService;
import com.melrera.companion.service.UserService;
import com.melrera.companion.service.WebserviceService;
import com.melrera.companion.utils.AnimationUtils;
import com.melrera.companion.utils.BitmapResizer;
import com.melrera.companion.utils.DateUtils;
import com.melrera.companion.utils.DefaultImageUtils;
import com.melrera.companion.utils.HistorySearchObservation;
import com.melrera.companion.utils.LoaderUtils;
import com.melrera.companion.utils.NetworkUtils;
import com.melrera.companion.utils.ObservationUtils;
import com.melrera.companion.vo.ItemSliderChoice;
import com.dd.processbutton.iml.SubmitProcessButton;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.textfield.TextInputEditText;
import com.squareup.picasso.Picasso;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.OnActivityResult;
import org.androidannotations.annotations.ViewById;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

@EActivity(R.layout.activity_report_creation)
public class ReportingCreationActivity extends AppCompatActivity {

    private static final String TAG = "CreationActivity";

    /**
     * Permission request codes. The _BOTH codes end in takePicture(FROM_BOTH), which offers
     * gallery and camera apps together; the _ONLY codes lead to a single-source chooser, as mapped
     * in onRequestPermissionsResult.
     */
    private final static int REQUEST_CAMERA_PERMISSION_BOTH = 1;

    private final static int REQUEST_CAMERA_PERMISSION_ONLY = 2;

    private final static int REQUEST_WRITE_EXTERNAL_STORAGE_PERMISSION_BOTH = 3;

    private final static int REQUEST_WRITE_EXTERNAL_STORAGE_PERMISSION_ONLY = 4;

    /**
     * Request code of the photo chooser started in takePicture; its result is handled by
     * onPictureTaken.
     */
    private final static int REQUEST_IMAGE_CAPTURE = 5;

    /**
     * Source selectors for getPictureSourceChooser: camera intents, gallery intents or both.
     */
    private final static int FROM_CAMERA = 6;
    private final static int FROM_GALERY = 7;
    private final static int FROM_BOTH = 8;

    /**
     * Request code for SearchPestActivity_, whose string result becomes the pest code in
     * onOtherPestSelected.
     */
    private final static int OTHERS_PESTS = 9;

    /**
     * Request code for SearchCropActivity_, handled by onOtherCropSelected.
     */
    private final static int OTHERS_CROPS = 10;

    /**
     * Request code for SearchCropSeedActivity_, whose Long result is taken as the seed id in
     * onSeedSelected.
     */
    private final static int CROP_SEEDS = 11;

    /**
     * Panels of the form, one shown at a time. The declaration order is not the flow order: the
     * flow is CROP, GROWTHSTAGE, PHOTO, PEST, NOTATION, COMMENT. PHOTO is skipped once a photo
     * exists or the growth stage is set to UNDEFINED, and NOTATION is skipped for the healthy
     * choice ALLISOK.
     */
    private enum Step {
        CROP, GROWTHSTAGE, PEST, NOTATION, COMMENT, PHOTO
    }

    /**
     * Which control started the current photo flow. takeReportPicture sets HEADER_BUTTON when it
     * is still UNSET, the skip-photo dialog sets INCITATION, and onPictureTaken reports the value
     * as the analytics source parameter before resetting it to UNSET.
     */
    private enum OriginPhoto {
        UNSET, HEADER_BUTTON, PICTURE_STEP, INCITATION
    }

    @ViewById(R.id.rdetail_toolbar)
    Toolbar toolbar;

    @ViewById(R.id.crea_report_overview)
    LinearLayout reportOverviewLayout;

    /**
     * Step panels. setDisplayedInformations hides all six and then shows the one belonging to the
     * current Step.
     */
    @ViewById(R.id.crea_report_crop)
    RelativeLayout reportCropSelectionLayout;

    @ViewById(R.id.crea_report_growth)
    RelativeLayout reportGrowthStageLayout;

    @ViewById(R.id.crea_report_pest)
    RelativeLayout reportPestSelectionLayout;

    @ViewById(R.id.crea_report_notations)
    RelativeLayout reportNotationsSelectionLayout;

    @ViewById(R.id.crea_report_photo)
    RelativeLayout reportPhotoLayout;

    @ViewById(R.id.crea_report_comment)
    RelativeLayout reportCommentLayout;

    /**
     * Horizontal choice lists, each given its own ListSliderChoiceAdapter in setupRecyclerView.
     * The step code casts getAdapter() back to that type, so the adapters must be set before any
     * step is displayed.
     */
    @ViewById(R.id.listCrops)
    RecyclerView listCrops;

    @ViewById(R.id.listGrowthStages)
    RecyclerView listGrowthStages;

    @ViewById(R.id.listPests)
    RecyclerView listPests;

    @ViewById(R.id.listNotations)
    RecyclerView listNotations;

    /**
     * Shows the selected date with its prefix; refreshed in init, in the date picker callback and
     * in onResume after a restore.
     */
    @ViewById(R.id.rdetail_date_textview)
    TextView reportDateTextView;

    /**
     * Round thumbnail of the report photo, loaded by Picasso from the local file path after a
     * capture or a restore.
     */
    @ViewById(R.id.crea_report_picture)
    CircleImageView reportPicture;

    /**
     * Shown once a photo is stored and hidden after deletion; a click on it runs
     * deleteTakenPicture.
     */
    @ViewById(R.id.crea_report_delete_picture)
    FloatingActionButton reportDeletePicture;

    /**
     * Remaining-characters counter for the comment; its position is moved by the comment focus
     * listener.
     */
    @ViewById(R.id.crea_report_comment_counter)
    TextView textViewCharCounter;

    /**
     * Parcel the report belongs to. When non-null, init prefills crop and seed from it, the normal
     * title is used and its name becomes the subtitle, and saveReport does not ask the detail
     * screen to show the add-parcel button.
     */
    UserParcel parcel;
    /**
     * Position of the report. init passes its coordinates to retrieveLastObs and saveReport copies
     * them into the observation, so both read its fields.
     */
    LatLng reportLocation = null;
    /**
     * Observation to copy from. init uses it only when the intent carries a lastObs extra; with no
     * parcel it also selects the alternate title, and onResume clears it after a restore.
     */
    @Extra
    ObservationDTO lastObservation = null;
    /**
     * Passed on unchanged to ReportDetailActivity_ by saveReport.
     */
    @Extra
    boolean shouldReturnToWeeklyProgram = false;
    /**
     * Weekly-program preset. When both codes are set, fillFields puts them into the source
     * observation before prefilling, and updatePestChoice applies the pest code without showing
     * the pest list.
     */
    @Extra
    String weeklyProgramCropCode = null;
    @Extra
    String weeklyProgramPestCode = null;
    /**
     * Whether the weekly-program pest preset has been consumed. The NOTATION step sets it;
     * clearing the notation or going back from COMMENT resets it while a preset exists, so the
     * next PEST or NOTATION step treats the preset as fresh again.
     */
    boolean wasUsed = false;
    private Context mContext;
    private UserService userService;
    private CropService cropService;
    private GrowthStageService growthStageService;
    private PestService pestService;
    private NotationService notationService;
    private ObservationService observationService;
    private MetoService metoService;
    private WebserviceService webserviceService;
    /**
     * Observation under construction. Each step writes one field into it; saveReport stores it
     * whole, and it survives recreation as a Serializable in the saved state.
     */
    private Observation mReport;
    /**
     * Observation date, today by default and limited by the date picker to the last six days. Its
     * month selects the growth stage to scroll to and the pests that are offered.
     */
    private Date selectedDate;
    /**
     * Target file of the camera output, set by takePicture. It is kept in the saved state so
     * onPictureTaken and onRestoreInstanceState can still find the file after the activity is
     * recreated.
     */
    private Uri mPictureUri;
    /**
     * Step passed last to setDisplayedInformations; onBackPressed decides what to undo from it.
     */
    private Step currentStep;

    /**
     * Shows the name of the Meto linked to the chosen pest and crop above the notation list.
     */
    @ViewById(R.id.question_text_view)
    AppCompatTextView questionTextView;

    /**
     * Visibility selector for the report; shown only for crop advisors with at least one network,
     * see manageVisibilityShareComponent.
     */
    @ViewById(R.id.rdetail_user_network)
    TextView txt_networks;


    /**
     * Seed area of the comment step, shown only when the chosen crop has seeds enabled.
     */
    @ViewById(R.id.crea_report_seed_sublayout)
    RelativeLayout reportSeedSublayout;

    /**
     * Add-seed tile and selected-seed chip; onSeedSelected, the COMMENT step and
     * onCancelSeedSelection swap their visibility.
     */
    @ViewById(R.id.crea_report_add_seed)
    RelativeLayout addSeedBtn;

    @ViewById(R.id.crea_report_selected_seed)
    RelativeLayout selectedCropSeed;

    @ViewById(R.id.crea_report_selected_seed_name)
    TextView seedName;

    TextView reportCropSeedLabel;

    @ViewById(R.id.crea_report_cancel_seed)
    ImageButton seedCancel;

    /**
     * Overview rows summarising the chosen crop, growth stage, pest and notation; filled by
     * fillReportOverviewBloc and reset by emptyReportOverviewBloc.
     */
    @ViewById(R.id.crea_report_overview_selected_crop)
    RelativeLayout reportOverviewSelectedCropLayout;

    @ViewById(R.id.crea_report_overview_selected_growth)
    RelativeLayout reportOverviewSelectedGrowthStageLayout;

    @ViewById(R.id.crea_report_overview_selected_pest)
    RelativeLayout reportOverviewSelectedPestLayout;

    @ViewById(R.id.crea_report_overview_selected_notation)
    RelativeLayout reportOverviewSelectedNotationLayout;

    /**
     * Banner telling which fields were prefilled; hidden in init and expanded by fillFields when a
     * crop was prefilled.
     */
    @ViewById(R.id.crea_report_autocompletion)
    RelativeLayout autocompletionLayout;

    @ViewById(R.id.crea_report_autocompletion_info)
    TextView autocompletionInfoTextview;

    /**
     * Save button whose progress doubles as the completion marker: setReportProgress gives 100
     * only at the COMMENT step, and shouldSaveReport refuses to save at any other value.
     */
    @ViewById(R.id.crea_report_progress_bar)
    SubmitProcessButton btnSave;

    /**
     * Add-picture tile on the photo step; a click on it starts the photo flow through
     * takeReportPicture.
     */
    @ViewById(R.id.crea_report_add_picture)
    RelativeLayout addPictureFromBoth;

    @ViewById(R.id.crea_report_choice_list)
    LinearLayout choiceListsLayout;

    /**
     * Comment field. The hint is written as real italic gray text rather than as a hint attribute,
     * so the focus listener, the watcher and saveReport compare the content with the hint string
     * to tell the two apart.
     */
    @ViewById(R.id.report_comment)
    TextInputEditText comment;

    /**
     * Character budget used only for the counter display. For example, 12 typed characters make
     * the counter read 128 / 140.
     */
    private int charCount = 140;

    /**
     * Static, so it outlives the activity instance. onRestoreInstanceState sets it after restoring
     * mReport, onResume replays the steps while it is set, and init clears it instead of
     * prefilling.
     */
    private static boolean NEED_REFRESH = false;

    private OriginPhoto originPhoto = OriginPhoto.UNSET;

    /**
     * Loading dialog created on first need by init or fillFields; fillFields dismisses it in both
     * of its branches.
     */
    ProgressDialog mProgressDialog;

    /**
     * Shows the visibility selector for crop advisors with at least one stored network and hides
     * it otherwise. It then sets the icon and label from the reportVisibility preference: 0 means
     * everyone, -1 means groups, and other values leave the current label. When no connected user
     * is found, the activity finishes before any of this, since the profession check needs the
     * user.
     */
    public void manageVisibilityShareComponent() {
        User user = UserService.getInstance(this).getById(ApplicationContext.USER_CONNECTED_ID);
        if (user == null) {
            finish();
            return;
        }

        List<Network> networks = NetworkService.getInstance(this).findAll();
        if (ApplicationContext.PROFESSION_CROP_ADVISOR.equals(user.getProfession()) && networks != null && networks.size() > 0) {
            txt_networks.setVisibility(View.VISIBLE);
        } else {
            txt_networks.setVisibility(View.GONE);
        }

        if (ApplicationContext.farmerPreferences.reportVisibility().get().equals(0l)) {
            txt_networks.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_earth_white, 0, R.drawable.ic_expand_more_white_24dp, 0);
            txt_networks.setText(getString(R.string.report_visibility_everyone_condensed));
        }

        if (ApplicationContext.farmerPreferences.reportVisibility().get().equals(-1l)) {
            txt_networks.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_group_white, 0, R.drawable.ic_expand_more_white_24dp, 0);
            txt_networks.setText(getString(R.string.report_visibility_groups_condensed));
        }
    }

    /**
     * Runs after view injection. Order matters here: the services and mReport must exist and every
     * list must have its adapter before setDisplayedInformations(Step.CROP) and fillFields read
     * them. The prefill branch then decides how far ahead the form jumps.
     */
    @AfterViews
    void init() {
        mContext = this;
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayShowTitleEnabled(true);
            // The alternate title is used when the form copies an earlier observation without a
            // parcel; takeReportPicture passes the same choice to the picture viewer.
            getSupportActionBar().setTitle(getString(lastObservation != null && parcel == null ? R.string.report_activity_title_alt : R.string.report_activity_title));
            if (parcel != null && parcel.getName() != null)
                getSupportActionBar().setSubtitle(parcel.getName());
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_clear_white_24dp);
        }
        // The prefill banner starts hidden; fillFields expands it only when a crop code is
        // prefilled.
        autocompletionLayout.setVisibility(View.GONE);

        // On initialise les services
        userService = UserService.getInstance(mContext);
        cropService = CropService.getInstance(mContext);
        growthStageService = GrowthStageService.getInstance(mContext);
        pestService = PestService.getInstance(mContext);
        notationService = NotationService.getInstance(mContext);
        observationService = ObservationService.getInstance(mContext);
        metoService = MetoService.getInstance(mContext);
        webserviceService = WebserviceService.getInstance(mContext);


        // On initialise la date sélectionnée à aujourd'hui
        selectedDate = new Date();

        // On l'affiche
        reportDateTextView.setText(getString(R.string.report_date_prefix) + " " + DateUtils.dateToFullStringDDMMMMYYYY_FR(selectedDate));

        //Init report object
        mReport = new Observation();

        // Adapters come first, because later steps cast getAdapter() to ListSliderChoiceAdapter.
        setupRecyclerView(listCrops);
        setupRecyclerView(listGrowthStages);
        setupRecyclerView(listPests);
        setupRecyclerView(listNotations);
        setupPhotoLayout();
        setupCommentLayout();
        // Writes the default labels into the overview rows, so emptyReportOverviewBloc can later
        // copy them back from inactive_name.
        initReportOverview();

        // The crop step loads the favorite crops into listCrops; fillFields then jumps further
        // when the source data allows it.
        setDisplayedInformations(Step.CROP);

        // Show the right step (is the user already come in this form but something didn't go right ?)
        if (!NEED_REFRESH) {
            // If this observation has been created from another one
            if (getIntent().hasExtra("lastObs")) {
                // Copy path: fields come from the passed observation, provided the extra
                // deserialized to a non-null value.
                if (lastObservation != null) {
                    fillFields(lastObservation);
                }
                // if this observation has been created from a parcel
            } else if (parcel != null) {
                // Parcel path: only crop and seed come from the parcel. With no crop code on it,
                // fillFields stays on the crop step.
                ObservationDTO observation = new ObservationDTO();
                observation.setCropCode(parcel.getCropCode());
                observation.setSeedId(parcel.getSeedId());
                fillFields(observation);
            } else {
                // Fallback: asks the server for the most recent observation near the report
                // location. Without a network nothing is prefilled and the crop step stays on
                // screen.
                if (NetworkUtils.isNetworkAvailable(mContext)) {
                    if (mProgressDialog == null)
                        mProgressDialog = LoaderUtils.createProgressDialog(ReportingCreationActivity.this.mContext);
                    mProgressDialog.show();
                    // The dialog shown just before is dismissed inside fillFields when the web
                    // service callback arrives.
                    retrieveLastObs(reportLocation.latitude, reportLocation.longitude);
                }
            }
        } else {
            // Restored state: prefilling is skipped and the flag is consumed.
            NEED_REFRESH = false;
        }

        setReportProgress(6);

        // Resets the visibility preference to -1 (groups) each time init runs, before
        // manageVisibilityShareComponent reads it, so the label starts on groups.
        ApplicationContext.farmerPreferences.edit().reportVisibility().put(-1l).apply();
        manageVisibilityShareComponent();
        // Opens CustomReportVisibilityDialog_ under the tag report_visibility_dialog.
        txt_networks.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getSupportFragmentManager().beginTransaction().addToBackStack(null);
                DialogFragment dialogFragment = new CustomReportVisibilityDialog_();
                dialogFragment.show(getSupportFragmentManager(), "report_visibility_dialog");
            }
        });

        // Colours the anchor phrase of the photo step's second line with the primary colour. The
        // anchor string must occur in that text, because its indexOf bounds the span and -1 would
        // give an invalid range.
        TextView secondLine = reportPhotoLayout.findViewById(R.id.txt_obs_secondline);
        String secondLineText = secondLine.getText().toString();
        String charToColorize = getString(R.string.report_add_picture_incitation_secondline_anchor);
        Spannable spannableChar = new SpannableString(secondLineText);
        spannableChar.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.colorPrimary)), secondLineText.indexOf(charToColorize), secondLineText.indexOf(charToColorize) + charToColorize.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        secondLine.setText(spannableChar);
    }

    /**
     * Asks the history web service for a single observation, page size 1, near lat/lng in the app
     * language. It hands the first result, or an empty ObservationDTO when none comes back, to
     * fillFields. An empty DTO has no crop code, so fillFields dismisses the dialog and shows the
     * crop step. A NetworkException is only logged.
     */
    public void retrieveLastObs(Double lat, Double lng) {
        HistorySearchObservation historySearchObservation = new HistorySearchObservation();
        historySearchObservation.setLanguage(ApplicationContext.LANGUAGE_CODE);
        historySearchObservation.setLatitude(lat);
        historySearchObservation.setLongitude(lng);
        historySearchObservation.setPageSize(1);
        try {
            webserviceService.retrieveHistory(historySearchObservation, new WebserviceService.ObservationCallback() {
                @Override
                public void onSuccess(List<ObservationDTO> objects) {
                    ObservationDTO observation = new ObservationDTO();
                    if (objects.isEmpty() == false)
                        observation = objects.get(0);
                    fillFields(observation);
                }
            });
        } catch (NetworkException e) {
            e.printStackTrace();
        }
    }

    /**
     * Prefills mReport from an earlier observation and jumps as far ahead as the data allows. With
     * a crop code it selects the crop and seed and moves to GROWTHSTAGE; without one it returns to
     * the crop step. The pest code of the source is not copied here; only the weekly-program
     * preset reaches the pest step, through updatePestChoice.
     */
    public void fillFields(final ObservationDTO observation) {
        if (mProgressDialog == null) {
            mProgressDialog = LoaderUtils.createProgressDialog(ReportingCreationActivity.this.mContext);
        }
        mProgressDialog.show();
        // The weekly-program codes override the source only when both of them are present.
        if (weeklyProgramCropCode != null && weeklyProgramPestCode != null) {
            observation.setCropCode(weeklyProgramCropCode);
            observation.setPestCode(weeklyProgramPestCode);
        }

        final Handler handler = new Handler();
        if (observation.getCropCode() != null) {
            // Cut-off for reusing the growth stage: exactly 24 hours before now.
            Calendar cal = Calendar.getInstance();
            cal.add(Calendar.HOUR_OF_DAY, -24);
            Date before24hFromNow = cal.getTime();

            mReport.setCropCode(observation.getCropCode());

            // Moving to GROWTHSTAGE before the stage check matters, because that step fills the
            // growth stage adapter that getItem searches below.
            setDisplayedInformations(Step.GROWTHSTAGE);

            mReport.setSeedId(observation.getSeedId());

            // The observation date is set and lies within the last 24 hours
            final boolean isTimeAfter24hBefore = (observation.getObservationDate() != null && !observation.getObservationDate().before(before24hFromNow));
            // Example: a source observed 23 hours ago is not before the cut-off, so its stage is
            // reused. One observed 25 hours ago, or one with no date, leaves the user on the
            // growth stage list.
            if (isTimeAfter24hBefore && observation.getGrowthstageCode() != null) {
                //Case 2 :observation recently filled, no photo
                autocompletionInfoTextview.setText(R.string.create_observation_autocomplete_case_2);
                // getItem looks the code up in the list just loaded. A stage not offered for this
                // crop and country gives null, and the form stays on GROWTHSTAGE.
                ItemSliderChoice choice = ((ListSliderChoiceAdapter) listGrowthStages.getAdapter()).getItem(observation.getGrowthstageCode());
                if (choice != null) {
                    mReport.setGrowthstageCode(observation.getGrowthstageCode());
                    setDisplayedInformations(Step.PHOTO);
                }
            }
            // The weekly-program message replaces the recent-observation message when both apply.
            if (weeklyProgramPestCode != null) {
                autocompletionInfoTextview.setText(R.string.create_observation_autocomplete_case_3);
            }
            // Dismissed before the banner animation starts, so the banner is visible above the
            // form.
            mProgressDialog.dismiss();
            // Expands the banner after 250 ms and collapses it 8000 ms later, unless the user has
            // already closed it, which the visibility check detects.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    AnimationUtils.expand(autocompletionLayout);
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (autocompletionLayout.getVisibility() == View.VISIBLE)
                                AnimationUtils.collapse(autocompletionLayout);
                        }
                    }, 8000);
                }
            }, 250);
        } else {
            mProgressDialog.dismiss();
            setDisplayedInformations(Step.CROP);
        }
    }

    /**
     * Lets the user close the prefill banner before the timed collapse in fillFields.
     */
    @Click(R.id.crea_report_autocompletion_dismiss)
    void dismissAutocompletionLayout() {
        AnimationUtils.collapse(autocompletionLayout);
    }

    /**
     * Gives a list a horizontal LinearLayoutManager and a fresh, empty ListSliderChoiceAdapter;
     * the step methods fill the dataset later. setItemViewCacheSize(20) keeps up to 20 off-screen
     * rows bound before they are recycled.
     */
    protected void setupRecyclerView(RecyclerView recyclerView) {
        recyclerView.setHasFixedSize(true);
        recyclerView.setItemViewCacheSize(20);
        recyclerView.setDrawingCacheEnabled(false);

        LinearLayoutManager mLayoutManager = new LinearLayoutManager(mContext);
        mLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);

        recyclerView.setLayoutManager(mLayoutManager);

        // The identity of the passed list decides the item layout, so listNotations must already
        // be injected when this runs.
        int layoutRes = recyclerView.equals(listNotations) ? R.layout.list_item_slider_choice_tiny : R.layout.list_item_slider_choice;

        ListSliderChoiceAdapter listSliderChoiceAdapter = new ListSliderChoiceAdapter(layoutRes);

        recyclerView.setAdapter(listSliderChoiceAdapter);
    }

    /**
     * Gives the photo step tile the orange add-picture icon and the label of the photo dialog's
     * positive button.
     */
    private void setupPhotoLayout() {
        CircleImageView pictureDefaultContainer = addPictureFromBoth.findViewById(R.id.item_picture);
        pictureDefaultContainer.setImageDrawable(getResources().getDrawable(R.drawable.circle_add_picture_orange_background));

        TextView nameOfTextView = addPictureFromBoth.findViewById(R.id.item_name);
        nameOfTextView.setText(getString(R.string.report_add_picture_incitation_dialog_positive));
    }

    /**
     * Prepares the add-seed tile of the comment step, then sets the comment box to a fixed five
     * lines. It shows the hint as italic gray text and installs the focus, editor-action and text
     * listeners that switch between hint mode and typing.
     */
    private void setupCommentLayout() {
        CircleImageView pictureDefaultContainer = addSeedBtn.findViewById(R.id.item_picture);
        pictureDefaultContainer.setImageDrawable(getResources().getDrawable(R.drawable.circle_select_seed_orange_background));

        final TextView nameOfTextView = addSeedBtn.findViewById(R.id.item_name);
        nameOfTextView.setText(getString(R.string.report_select_crop_seed_title));

        // Pans the window instead of resizing it when the keyboard opens.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);

        // Fixed height of five lines, with wrapping instead of horizontal scrolling.
        comment.setHorizontallyScrolling(false);
        comment.setMinLines(5);
        comment.setLines(5);
        comment.setMaxLines(5);


        // Starts in hint mode, with the gray italic hint text as the actual content.
        comment.setTextColor(getResources().getColor(R.color.colorTabInactive));
        comment.setText(getString(R.string.report_comment_hint));
        comment.setTypeface(null, Typeface.ITALIC);

        View.OnFocusChangeListener focusListener = new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                // Closes the keyboard whenever the comment loses focus.
                if (!comment.hasFocus()) {
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                }

                if (view.getId() == R.id.report_comment) {
                    DisplayMetrics metrics = new DisplayMetrics();
                    getWindowManager().getDefaultDisplay().getMetrics(metrics);

                    // Moves the counter. On focus the BELOW anchor is removed (0) and the top
                    // margin shrinks by 10 dp; on blur both are restored. With density 2.0 that is
                    // 20 px each way, and since gain and loss alternate, the margin returns to
                    // where it started.
                    RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) textViewCharCounter.getLayoutParams();
                    if (b) {
                        params.addRule(RelativeLayout.BELOW, 0);
                        params.topMargin -= 10 * metrics.density;
                    } else {
                        params.addRule(RelativeLayout.BELOW, R.id.chp_comment);
                        params.topMargin += 10 * metrics.density;
                    }
                    textViewCharCounter.setLayoutParams(params);

                    // On focus with the hint as content, the text is cleared, styled normally and
                    // the keyboard is shown. On blur with blank or whitespace-only content, the
                    // hint comes back in gray italics.
                    if (b && comment.getText().toString().trim().equals(getString(R.string.report_comment_hint))) {
                        comment.setTextColor(getResources().getColor(R.color.colorLightBlack));
                        comment.setText("");
                        comment.setTypeface(null, Typeface.NORMAL);

                        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, 0);

                    } else if (!b && comment.getText().toString().trim().length() == 0) {
                        comment.setTextColor(getResources().getColor(R.color.colorTabInactive));
                        comment.setText(getString(R.string.report_comment_hint));
                        comment.setTypeface(null, Typeface.ITALIC);

                    }
                }
            }
        };

        comment.setOnFocusChangeListener(focusListener);

        // Done clears the focus, which triggers the blur branch above; returning false lets the
        // default action run as well.
        comment.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    comment.clearFocus();
                }
                return false;
            }
        });

        comment.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Keeps the caret right after the inserted text. After the setText in
                // afterTextChanged, start is 0 and count is the full length, so the caret ends up
                // at the end.
                comment.setSelection(start + count);
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Collapses every run of two or more line breaks into one and updates the counter.
                // Example: "a\n\n\nb" becomes "a\nb", 3 characters, so the counter reads 137 /
                // 140. When the text changed, setText re-enters this watcher with the cleaned
                // text, which then matches and ends the recursion. The hint text itself shows the
                // full 140 / 140.
                String text = s.toString();
                if (!text.equals(getString(R.string.report_comment_hint))) {
                    text = text.replaceAll("\n{2,}", "\n");
                    textViewCharCounter.setText((charCount - text.length()) + " / " + charCount);
                    if (!text.equals(s.toString())) {
                        comment.setText(text);
                        return;
                    }
                } else {
                    textViewCharCounter.setText(charCount + " / " + charCount);
                }
            }
        });
    }


    /**
     * Starts the photo flow when mReport has no photo; otherwise it opens the existing photo full
     * screen in BigPictureActivity_. Permissions are checked one at a time, camera first and then
     * storage. onRequestPermissionsResult continues the chain with the matching _BOTH code, and
     * the chooser opens once both are granted.
     */
    @Click(R.id.crea_report_add_picture)
    void takeReportPicture() {
        if (OriginPhoto.UNSET.equals(originPhoto)) {
            originPhoto = OriginPhoto.HEADER_BUTTON;
        }
        if (mReport.getLocalPhotoPath() == null) {
            boolean hasCameraPerm = ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED;
            boolean hasWriteStoragePerm = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;

            if (hasCameraPerm) {
                if (hasWriteStoragePerm) {
                    takePicture(FROM_BOTH);
                } else {
                    ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_WRITE_EXTERNAL_STORAGE_PERMISSION_BOTH);
                }
            } else {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, REQUEST_CAMERA_PERMISSION_BOTH);
            }
        } else {
            Intent pictureIntent = new Intent(mContext, BigPictureActivity_.class);
            pictureIntent.putExtra("picturePath", "file://" + mReport.getLocalPhotoPath());
            // The title extra is a String in the copy-without-parcel case and an Integer resource
            // id otherwise, so the type of the extra differs between the two cases.
            pictureIntent.putExtra("title", lastObservation != null && parcel == null ? (Serializable) getString(R.string.report_activity_title_alt) : (Serializable) Integer.valueOf(R.string.report_activity_title));
            startActivity(pictureIntent);
        }
    }

    /**
     * Logs the skip and asks once more for a photo. Yes marks the origin as INCITATION and
     * restarts takeReportPicture; No moves on to the pest step with no photo.
     */
    @Click(R.id.crea_report_skip_add_picture)
    void ignorePicture() {
        Bundle params = new Bundle();
        params.putString("button_click", "skip_photo");
        ApplicationContext.mFirebaseAnalytics.logEvent(EventAnalytics.CREATE_OBSV_SKIP_PHOTO, params);
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setMessage(R.string.report_add_picture_incitation_dialog_title);
        builder.setPositiveButton(mContext.getString(R.string.report_add_picture_incitation_dialog_positive), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                originPhoto = OriginPhoto.INCITATION;

                takeReportPicture();
            }
        });
        builder.setNegativeButton(mContext.getString(R.string.report_add_picture_incitation_dialog_negative), new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                setDisplayedInformations(Step.PEST);
            }
        });
        builder.show();
    }


    /**
     * Prepares the output file and starts the chooser. The whole method does nothing on devices
     * without the camera feature, gallery requests included. The file goes into a Companion folder
     * under the public Pictures directory and is named report_picture_ plus the current time in
     * ddMMyyyy_HHmmss form.
     */
    protected void takePicture(int from) {
        if (mContext.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA)) {
            File imagesFolder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "Companion");
            if (!imagesFolder.exists())
                imagesFolder.mkdirs();
            String currentDateString = new SimpleDateFormat("ddMMyyyy_HHmmss", Locale.FRANCE).format(new Date());
            String imageName = "report_picture_" + currentDateString + ".jpg";
            File image = new File(imagesFolder, imageName);

            // Up to Android M a plain file Uri is handed to the camera. Later versions get a
            // content Uri from the FileProvider with authority package name plus .provider, as
            // Android N and later reject file Uris passed to other apps by apps targeting those
            // versions.
            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.M) {
                mPictureUri = Uri.fromFile(image);
            } else {
                mPictureUri = FileProvider.getUriForFile(mContext, getPackageName() + ".provider", image);
            }

            startActivityForResult(getPictureSourceChooser(from), REQUEST_IMAGE_CAPTURE);
        }
    }

    /**
     * Builds the chooser from one explicit intent per app that handles each requested source.
     * Gallery intents are added first and camera intents last, so when any camera app exists the
     * last intent, the chooser's main one, is a camera intent; the rest go into
     * EXTRA_INITIAL_INTENTS. Returns null when no app matches.
     */
    private Intent getPictureSourceChooser(int fromWhere) {
        List<Intent> intentList = new ArrayList<>();
        Intent galleryIntent = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        takePictureIntent.putExtra("return-data", true);
        // The camera writes the full image to mPictureUri; onPictureTaken treats a result without
        // a data Uri as a capture written there.
        takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, mPictureUri);

        if (fromWhere == FROM_GALERY || fromWhere == FROM_BOTH) {
            intentList = addIntentsToList(intentList, galleryIntent);
        }
        if (fromWhere == FROM_CAMERA || fromWhere == FROM_BOTH) {
            intentList = addIntentsToList(intentList, takePictureIntent);
        }

        Intent chooserIntent = null;
        if (intentList.size() > 0) {
            // remove takes the last intent out of the list, so it is not offered a second time
            // among the initial intents.
            chooserIntent = Intent.createChooser(intentList.remove(intentList.size() - 1), getString(R.string.btn_add_report_picture));
            chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, intentList.toArray(new Parcelable[]{}));
        }

        return chooserIntent;
    }

    /**
     * Adds a copy of the intent pinned to each resolving package. The passed list is changed in
     * place and also returned.
     */
    private List<Intent> addIntentsToList(List<Intent> list, Intent intent) {
        List<ResolveInfo> resInfo = mContext.getPackageManager().queryIntentActivities(intent, 0);
        for (ResolveInfo resolveInfo : resInfo) {
            String packageName = resolveInfo.activityInfo.packageName;
            Intent targetedIntent = new Intent(intent);
            targetedIntent.setPackage(packageName);
            list.add(targetedIntent);
        }
        return list;
    }

    /**
     * Handles the chooser result. It copies a gallery pick into the prepared file and logs the
     * source, then downsamples, rotates and recompresses the file. Finally it stores the file's
     * path in mReport and shows the thumbnail. A result other than RESULT_OK is only logged.
     */
    @OnActivityResult(REQUEST_IMAGE_CAPTURE)
    void onPictureTaken(int resultCode, Intent intent) {
        if (resultCode == Activity.RESULT_OK) {
            Log.d(TAG, "Success");
            String picturePath = mPictureUri.getPath();
            // Above M, mPictureUri is a FileProvider content Uri. Its first 15 characters are
            // dropped, and the rest is resolved against the external storage directory below and
            // in copyPictureFromGalleryToAppFolder.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
                picturePath = picturePath.substring(15);
            }

            // A result Uri means the user picked from the gallery; a camera capture is read from
            // mPictureUri instead.
            boolean fromGallery = intent != null && intent.getData() != null;

            if (fromGallery) {
                Uri sourcePictureUri = intent.getData();
                try {
                    // The DATA column gives the picked image's file path. If the resolver returns
                    // no cursor, the Uri's own path is used as the source.
                    Cursor cursor = getContentResolver().query(sourcePictureUri, null, null, null, null);
                    if (cursor == null) {
                        copyPictureFromGalleryToAppFolder(sourcePictureUri.getPath(), picturePath);
                    } else {
                        try {
                            cursor.moveToFirst();
                            String realSourcePath = cursor.getString(cursor.getColumnIndex(MediaStore.Files.FileColumns.DATA));
                            copyPictureFromGalleryToAppFolder(realSourcePath, picturePath);
                        } finally {
                            cursor.close();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                Bundle params = new Bundle();
                // Analytics source by origin; UNSET adds no source parameter.
                switch (originPhoto) {
                    case HEADER_BUTTON: {
                        params.putString("source", "header_button");
                        break;
                    }

                    case PICTURE_STEP: {
                        params.putString("source", "picture_step");
                        break;
                    }

                    case INCITATION: {
                        params.putString("source", "incitation");
                        break;
                    }

                    default: {

                    }
                }
                ApplicationContext.mFirebaseAnalytics.logEvent(EventAnalytics.CREATE_OBSV_PHOTO_FROM_GALLERY, params);
            } else {

                Bundle params = new Bundle();
                // Same source mapping as the gallery branch, logged under the camera event.
                switch (originPhoto) {
                    case HEADER_BUTTON: {
                        params.putString("source", "header_button");
                        break;
                    }

                    case PICTURE_STEP: {
                        params.putString("source", "picture_step");
                        break;
                    }

                    case INCITATION: {
                        params.putString("source", "incitation");
                        break;
                    }

                    default: {

                    }
                }
                ApplicationContext.mFirebaseAnalytics.logEvent(EventAnalytics.CREATE_OBSV_PHOTO_FROM_CAMERA, params);
            }
            // Reset so the next photo flow starts from UNSET and takeReportPicture can record its
            // origin again.
            originPhoto = OriginPhoto.UNSET;
            if (picturePath != null && picturePath.trim().length() > 0) {
                File picture;
                // Same path rule as copyPictureFromGalleryToAppFolder: the path is absolute up to
                // API 23 and relative to external storage above.
                if (Build.VERSION.SDK_INT <= 23)
                    picture = new File(picturePath);
                else
                    picture = new File(Environment.getExternalStorageDirectory(), picturePath);

                if (picture.exists()) {
                    BitmapFactory.Options bmpOptions = new BitmapFactory.Options();
                    // A first pass reads only the dimensions, which BitmapResizer uses together
                    // with the target size of 800 to decode a smaller bitmap.
                    bmpOptions.inJustDecodeBounds = true;
                    BitmapFactory.decodeFile(picture.getAbsolutePath(), bmpOptions);
                    int targetedSize = 800;
                    Bitmap picturebmp = BitmapResizer.decodeSampledBitmapFromFile(picture.getAbsolutePath(), bmpOptions, targetedSize);

                    //Rotating picture, we have to read the rotation property of the picture metadata
                    float rotationAngle = 0;
                    try {
                        // The EXIF orientation is read from the original file before it is
                        // overwritten. Orientations 90, 180 and 270 are baked into the pixels, and
                        // other values leave the bitmap as decoded. Bitmap.compress writes no
                        // orientation tag, so the rewritten file is not rotated a second time by
                        // viewers.
                        ExifInterface exif = new ExifInterface(picture.getAbsolutePath());
                        int rotation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
                        switch (rotation) {
                            case ExifInterface.ORIENTATION_ROTATE_90:
                                rotationAngle = 90;
                                break;
                            case ExifInterface.ORIENTATION_ROTATE_180:
                                rotationAngle = 180;
                                break;
                            case ExifInterface.ORIENTATION_ROTATE_270:
                                rotationAngle = 270;
                                break;
                        }
                        if (rotationAngle != 0) {
                            Matrix matrix = new Matrix();
                            matrix.postRotate(rotationAngle);
                            picturebmp = Bitmap.createBitmap(picturebmp, 0, 0, picturebmp.getWidth(), picturebmp.getHeight(), matrix, true);
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }

                    // The original is deleted and replaced by a JPEG at quality 70 under the same
                    // path. The media scanner broadcast lets the gallery index the new file.
                    picture.delete();
                    try {
                        FileOutputStream fos = new FileOutputStream(picture);
                        picturebmp.compress(Bitmap.CompressFormat.JPEG, 70, fos);
                        fos.flush();
                        fos.close();
                        // Set only after the write has succeeded, so a failed write leaves mReport
                        // without a photo path.
                        mReport.setLocalPhotoPath(picture.getAbsolutePath());

                        Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                        File file = new File(picture.getAbsolutePath());
                        Uri contentUri = Uri.fromFile(file);
                        mediaScanIntent.setData(contentUri);
                        sendBroadcast(mediaScanIntent);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    DisplayMetrics metrics = new DisplayMetrics();
                    getWindowManager().getDefaultDisplay().getMetrics(metrics);
                    if (picturebmp != null) {
                        double pictureHeightDouble = picturebmp.getHeight();
                        double pictureWidthDouble = picturebmp.getWidth();
                        double pictureProportion = pictureHeightDouble / pictureWidthDouble;

                        // The thumbnail is 56 dp wide, with its height taken from the aspect
                        // ratio. Example: density 3 and an 800 x 600 bitmap give 168 px wide and
                        // 0.75 * 168 = 126 px high.
                        float wantedWidthImageDP = 56;
                        double wantedWidthImagePX = wantedWidthImageDP * metrics.density;

                        Picasso.get().load("file://" + mReport.getLocalPhotoPath())
                                .error(R.drawable.no_photo)
                                .resize(((int) wantedWidthImagePX), ((int) (pictureProportion * wantedWidthImagePX)))
                                .centerInside()
                                .noFade()
                                .into(reportPicture);
                    }
                    float inDP = 3;
                    // A 3 dp border marks that a photo is set; onResume applies the same border
                    // after a restore.
                    reportPicture.setBorderWidth(((int) (metrics.density * inDP)));
                    reportDeletePicture.show();
                    // Moves on to the pest step only when the photo panel is on screen. A capture
                    // started from the header button at another step keeps the current step.
                    if (reportPhotoLayout.getVisibility() == View.VISIBLE) {
                        setDisplayedInformations(Step.PEST);
                    }
                } else {
                    Log.e(TAG, "picture does not exist at path " + picture.getPath());
                }
            }
        } else {
            Log.e(TAG, "Failed to take picture");
        }
    }

    /**
     * Shows a confirmation dialog only if the file still exists. On confirmation it deletes the
     * file and broadcasts a media scan so the gallery drops it. It then restores the placeholder
     * image, hides the delete button and clears the path, so the next tap on the add tile captures
     * again instead of opening the viewer.
     */
    @Click(R.id.crea_report_delete_picture)
    void deleteTakenPicture() {
        String path = mReport.getLocalPhotoPath();
        final File picture = new File(path);
        if (picture.exists()) {
            AlertDialog.Builder deleteAlertDialog = new AlertDialog.Builder(mContext);
            deleteAlertDialog.setTitle(mContext.getString(R.string.title_alert_alter_report));
            deleteAlertDialog.setMessage(mContext.getString(R.string.report_alert_delete_picture));
            deleteAlertDialog.setPositiveButton(mContext.getString(R.string.positive_alert_delete_report_picture), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    picture.delete();

                    Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                    File file = new File(picture.getAbsolutePath());
                    Uri contentUri = Uri.fromFile(file);
                    mediaScanIntent.setData(contentUri);
                    mContext.sendBroadcast(mediaScanIntent);

                    reportPicture.setImageDrawable(getResources().getDrawable(R.drawable.circle_add_picture_background));
                    reportDeletePicture.hide();
                    mReport.setLocalPhotoPath(null);
                }
            });
            deleteAlertDialog.setNegativeButton(mContext.getString(R.string.negative_alert_alter_report), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();
                }
            });
            deleteAlertDialog.show();
        }
    }

    /**
     * Copies a picked image into the prepared file through a 1 KB buffer, resolving the
     * destination path the same way as onPictureTaken. IOExceptions are logged, and the finally
     * block closes whatever stream is still open; a second close on the success path has no effect
     * on file streams.
     */
    private void copyPictureFromGalleryToAppFolder(String sourcePicturePath, String destinationPicturePath) {
        InputStream sourcePictureStream = null;
        OutputStream destinationPictureStream = null;
        try {
            sourcePictureStream = new FileInputStream(sourcePicturePath);
            File destinationFile;
            if (Build.VERSION.SDK_INT <= 23)
                destinationFile = new File(destinationPicturePath);
            else
                destinationFile = new File(Environment.getExternalStorageDirectory(), destinationPicturePath);

            destinationPictureStream = new FileOutputStream(destinationFile);
            byte[] buffer = new byte[1024];
            int length;
            while ((length = sourcePictureStream.read(buffer)) != -1) {
                destinationPictureStream.write(buffer, 0, length);
            }
            sourcePictureStream.close();
            destinationPictureStream.flush();
            destinationPictureStream.close();
        } catch (IOException e) {
            Log.e("tag", e.getMessage());
        } finally {
            try {
                if (sourcePictureStream != null)
                    sourcePictureStream.close();
            } catch (IOException ignored) {
            }
            try {
                if (destinationPictureStream != null)
                    destinationPictureStream.close();
            } catch (IOException ignored) {
            }
        }
    }

    /**
     * Opens a date picker on the current selection, limited to the range from six days before now
     * up to now. After a change of date, the growth stage or pest list on screen is reloaded,
     * because both lookups use the month of selectedDate.
     */
    @Click(R.id.rdetail_date_tool_icon)
    void openReportDatePickerDialog() {
        Calendar cal = Calendar.getInstance();
        if (selectedDate != null)
            cal.setTime(selectedDate);

        int year = cal.get(Calendar.YEAR);
        int month = cal.get(Calendar.MONTH); // Note: zero based!
        int day = cal.get(Calendar.DAY_OF_MONTH);

        // date picker dialog
        DatePickerDialog picker = new DatePickerDialog(mContext, R.style.CustomDatePickerDialogStyle, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                Date previousSelectedDate = selectedDate;

                selectedDate = DateUtils.getDateFromDatePicker(view);
                reportDateTextView.setText(getString(R.string.report_date_prefix) + " " + DateUtils.dateToFullStringDDMMMMYYYY_FR(selectedDate));

                if (previousSelectedDate.compareTo(selectedDate) != 0) {
                    if (reportGrowthStageLayout.getVisibility() == View.VISIBLE) {
                        updateGrowthStageChoice();
                    } else if (reportPestSelectionLayout.getVisibility() == View.VISIBLE) {
                        updatePestChoice();
                    }
                }
            }
        }, year, month, day);

        long now = new Date().getTime();
        // Six days in milliseconds: 1000 * 60 * 60 * 24 * 6 = 518,400,000, which still fits in an
        // int before it is subtracted from the long now.
        picker.getDatePicker().setMinDate(now - (1000 * 60 * 60 * 24 * 6));
        picker.getDatePicker().setMaxDate(now);
        picker.show();
        // The dialog buttons exist only after show(), so their colours are set afterwards.
        picker.getButton(DatePickerDialog.BUTTON_POSITIVE).setTextColor(getResources().getColor(R.color.colorAccent));
        picker.getButton(DatePickerDialog.BUTTON_NEGATIVE).setTextColor(getResources().getColor(R.color.colorLightGray));
    }

    /*
     * CROP
     */
    protected void initCropChoice() {
        // Loads the connected user's favorite crops into listCrops. A click maps the item code
        // back to its Crop, stores the code and moves to GROWTHSTAGE; a long press is not
        // consumed. Crops outside the favorites come through goToAllCrops and onOtherCropSelected.
        final List<Crop> crops = cropService.findFavoritesByUser(ApplicationContext.USER_CONNECTED_ID);
        List<ItemSliderChoice> items = cropService.convertCropsToItemsSliderChoice(crops);

        ListSliderChoiceAdapter cropsAdapter = (ListSliderChoiceAdapter) listCrops.getAdapter();
        cropsAdapter.setDataset(items);
        cropsAdapter.setListener(new ListSliderChoiceAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(final ItemSliderChoice item) {
                for (Crop crop : crops) {
                    if (crop.getCode().equals(item.getCode())) {
                        mReport.setCropCode(crop.getCode());

                        setDisplayedInformations(Step.GROWTHSTAGE);
                        break;
                    }
                }
            }

            @Override
            public boolean onItemLongClick(ItemSliderChoice item) {
                return false;
            }
        });

        reportCropSelectionLayout.setVisibility(View.VISIBLE);
        cropsAdapter.notifyDataSetChanged();
    }

    /**
     * Result of the crop search. RESULT_OK with a code selects that crop and moves to GROWTHSTAGE,
     * which builds the overview item from the Crop record when the code is not in the favorites
     * list.
     */
    @OnActivityResult(OTHERS_CROPS)
    void onOtherCropSelected(int resultCode, @OnActivityResult.Extra String resultData) {
        if (resultCode == Activity.RESULT_OK && resultData != null) {
            mReport.setCropCode(resultData);
            setDisplayedInformations(Step.GROWTHSTAGE);
        }
    }

    /**
     * Clears the crop. If a growth stage or pest is already chosen, the user confirms first, and
     * stage, pest, notation and seed are cleared along with it. Otherwise crop and seed are
     * cleared at once. Both paths return to the crop step.
     */
    @Click(R.id.rdetail_crop_cancel)
    void changeSelectedCrop() {
        if (mReport.getCropCode() != null) {
            boolean hasGrowthStage = mReport.getGrowthstageCode() != null;
            boolean hasPest = mReport.getPestCode() != null;

            if (hasGrowthStage || hasPest) {
                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(mContext);
                alertDialogBuilder.setTitle(mContext.getString(R.string.title_alert_alter_report));
                alertDialogBuilder.setMessage(mContext.getString(R.string.report_alter_crop_choice));
                alertDialogBuilder.setPositiveButton(mContext.getString(R.string.positive_alert_alter_report), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        mReport.setCropCode(null);
                        emptyReportOverviewBloc(reportOverviewSelectedCropLayout);

                        mReport.setGrowthstageCode(null);
                        emptyReportOverviewBloc(reportOverviewSelectedGrowthStageLayout);

                        mReport.setPestCode(null);
                        emptyReportOverviewBloc(reportOverviewSelectedPestLayout);

                        mReport.setNotationCode(null);
                        emptyReportOverviewBloc(reportOverviewSelectedNotationLayout);

                        mReport.setSeedId(null);

                        setDisplayedInformations(Step.CROP);
                    }
                });
                alertDialogBuilder.setNegativeButton(mContext.getString(R.string.negative_alert_alter_report), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                });
                alertDialogBuilder.show();
            } else {
                mReport.setCropCode(null);
                emptyReportOverviewBloc(reportOverviewSelectedCropLayout);
                emptyReportOverviewBloc(reportOverviewSelectedGrowthStageLayout);
                emptyReportOverviewBloc(reportOverviewSelectedPestLayout);

                mReport.setSeedId(null);

                setDisplayedInformations(Step.CROP);
            }
        }
    }

    /*
     * GROWTH STAGE
     */
    @Click(R.id.rdetail_growth_tool_icon)
    void goToAllCrops() {
        // The tool icon of the growth stage panel opens the full crop search; the result comes
        // back in onOtherCropSelected.
        Bundle params = new Bundle();
        ApplicationContext.mFirebaseAnalytics.logEvent(EventAnalytics.CREATE_OBSV_SELECT_OTHER_CROPS, params);
        Intent searchCrop = new Intent(mContext, SearchCropActivity_.class);
        startActivityForResult(searchCrop, OTHERS_CROPS);
    }

    protected void updateGrowthStageChoice() {
        // Loads the stages for the crop and country into listGrowthStages and scrolls to the stage
        // recorded for the month of selectedDate. Date.getMonth is zero-based, so a March date
        // asks for month 2 + 1 = 3. With no stages the form falls back to the crop step.
        final List<Growthstage> growthstages = new ArrayList<>(growthStageService.findByCropAndCountry(mReport.getCropCode(), ApplicationContext.COUNTRY_CODE));
        Growthstage recurrentGrowthstage = growthStageService.findByCropAndCountryAndMonth(mReport.getCropCode(), ApplicationContext.COUNTRY_CODE, selectedDate.getMonth() + 1);
        if (growthstages.size() > 0) {
            List<ItemSliderChoice> items = growthStageService.convertGrowthStagesToItemsSliderChoice(growthstages, mReport.getCropCode());

            ListSliderChoiceAdapter growthStagesAdapter = (ListSliderChoiceAdapter) listGrowthStages.getAdapter();
            growthStagesAdapter.setDataset(items);
            growthStagesAdapter.setListener(new ListSliderChoiceAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(final ItemSliderChoice item) {
                    for (Growthstage growthstage : growthstages) {
                        if (growthstage.getCode().equals(item.getCode())) {
                            mReport.setGrowthstageCode(growthstage.getCode());

                            // The photo step is skipped when a photo already exists, for example
                            // one added from the header button.
                            if (mReport.getLocalPhotoPath() != null) {
                                setDisplayedInformations(Step.PEST);
                            } else {
                                setDisplayedInformations(Step.PHOTO);
                            }
                            break;
                        }
                    }
                }

                @Override
                public boolean onItemLongClick(ItemSliderChoice item) {
                    return false;
                }
            });
            growthStagesAdapter.notifyDataSetChanged();

            if (recurrentGrowthstage != null) {
                // Position of the month's stage in the loaded list, or -1 when that stage is not
                // there.
                int hasChoice = -1;
                for (Growthstage growthstage : growthstages) {
                    if (growthstage.getCode().equals(recurrentGrowthstage.getCode())) {
                        hasChoice = growthstages.indexOf(growthstage);
                        break;
                    }
                }
                // Only scroll when the growth stage of the month is in the list
                if (hasChoice >= 0) {
                    // Places the month's stage 100 dp from the start edge of the list.
                    int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 100, getResources().getDisplayMetrics());
                    ((LinearLayoutManager) listGrowthStages.getLayoutManager()).scrollToPositionWithOffset(hasChoice, padding);
                }
            }

        } else {
            setDisplayedInformations(Step.CROP);
        }
    }

    /**
     * UNDEFINED is a sentinel that the PEST and PHOTO steps check, to show a placeholder instead
     * of looking up a stage. This path goes straight to PEST and skips the photo step.
     */
    @Click(R.id.rdetail_growth_disabled)
    void setUndefinedGrowthStage() {
        mReport.setGrowthstageCode("UNDEFINED");

        setDisplayedInformations(Step.PEST);
    }

    /**
     * Clears the growth stage. With a pest chosen the user confirms first, and pest and notation
     * are cleared too; otherwise only the stage is cleared and the pest row is reset. Both paths
     * return to GROWTHSTAGE.
     */
    @Click(R.id.rdetail_growth_cancel)
    void changeSelectedGrowthStage() {
        if (mReport.getGrowthstageCode() != null) {
            boolean hasPest = mReport.getPestCode() != null;

            if (hasPest) {
                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(mContext);
                alertDialogBuilder.setTitle(mContext.getString(R.string.title_alert_alter_report));
                alertDialogBuilder.setMessage(mContext.getString(R.string.report_alter_growth_stage_choice));
                alertDialogBuilder.setPositiveButton(mContext.getString(R.string.positive_alert_alter_report), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        mReport.setGrowthstageCode(null);
                        emptyReportOverviewBloc(reportOverviewSelectedGrowthStageLayout);

                        mReport.setPestCode(null);
                        emptyReportOverviewBloc(reportOverviewSelectedPestLayout);

                        mReport.setNotationCode(null);
                        emptyReportOverviewBloc(reportOverviewSelectedNotationLayout);

                        setDisplayedInformations(Step.GROWTHSTAGE);
                    }
                });
                alertDialogBuilder.setNegativeButton(mContext.getString(R.string.negative_alert_alter_report), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                });
                alertDialogBuilder.show();
            } else {
                mReport.setGrowthstageCode(null);
                emptyReportOverviewBloc(reportOverviewSelectedGrowthStageLayout);
                emptyReportOverviewBloc(reportOverviewSelectedPestLayout);

                setDisplayedInformations(Step.GROWTHSTAGE);
            }
        }
    }

    /*
     * PEST
     */
    protected void updatePestChoice() {
        // Weekly-program shortcut. The first time, the preset pest is stored and the form moves to
        // NOTATION after 500 ms instead of showing the list. The NOTATION step then sets wasUsed,
        // so later visits show the list.
        if (weeklyProgramPestCode != null && !wasUsed) {
            mReport.setPestCode(weeklyProgramPestCode);
            final Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    setDisplayedInformations(Step.NOTATION);
                }
            }, 500);
            return;
        }

        // Pests for the crop, the country and the month (zero-based getMonth plus 1). A null or
        // empty result gives a list that holds only the healthy item.
        final List<Pest> pests = pestService.findAllByCropAndCountryByMonth(mReport.getCropCode(), ApplicationContext.COUNTRY_CODE, selectedDate.getMonth() + 1);
        //filling recyclerViewData tabs
        List<ItemSliderChoice> items;
        if (pests != null && pests.size() > 0) {
            items = pestService.convertPestsToItemsSliderChoice(pests, mReport.getCropCode());
        } else {
            items = new ArrayList<>();
        }

        // ALLISOK is the healthy choice and is put first. Its picture is a drawable id written as
        // a string, which fillReportOverviewBloc recognises because it contains only digits.
        ItemSliderChoice fakeItem = new ItemSliderChoice(mContext, ItemSliderChoice.Type.PEST, "ALLISOK", getResources().getString(R.string.report_pest_default_value), Integer.toString(R.drawable.tout_va_bien));

        items.add(0, fakeItem);
        ListSliderChoiceAdapter pestsAdapter = (ListSliderChoiceAdapter) listPests.getAdapter();
        pestsAdapter.setDataset(items);
        pestsAdapter.setListener(new ListSliderChoiceAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(final ItemSliderChoice item) {
                final String pestCode = item.getCode();
                boolean isHealthy = pestCode.equals("ALLISOK");

                // The healthy choice skips the notation step; any other code must match a loaded
                // Pest to advance.
                if (isHealthy) {
                    mReport.setPestCode(item.getCode());
                    setDisplayedInformations(Step.COMMENT);
                } else {
                    if (pests != null) {
                        for (Pest pest : pests) {
                            if (pest.getCode().equals(item.getCode())) {
                                mReport.setPestCode(pest.getCode());

                                setDisplayedInformations(Step.NOTATION);
                                break;
                            }
                        }
                    }
                }
            }

            @Override
            public boolean onItemLongClick(ItemSliderChoice item) {
                // A long press opens the pest detail sheet, except for the healthy item and the
                // OTHER code; returning false leaves the event unconsumed.
                if (!item.getCode().equals("ALLISOK") && !item.getCode().equals("OTHER")) {
                    Bundle params = new Bundle();
                    ApplicationContext.mFirebaseAnalytics.logEvent(EventAnalytics.LONG_PRESS_PEST_INFO, params);
                    pestDetailBottomSheetBehavior.show(mReport.getCropCode(), item.getCode());
                }
                return false;
            }
        });

        pestsAdapter.notifyDataSetChanged();

    }

    /**
     * Search result: the returned code becomes the pest code. NOTATION builds its overview item
     * from Pest and PestCrop when that code is not in the loaded list.
     */
    @OnActivityResult(OTHERS_PESTS)
    void onOtherPestSelected(int resultCode, @OnActivityResult.Extra String resultData) {
        if (resultCode == Activity.RESULT_OK) {
            mReport.setPestCode(resultData);
            setDisplayedInformations(Step.NOTATION);
        }
    }

    /**
     * Clears the pest. With a notation chosen the user confirms first, and the notation is cleared
     * too; otherwise the notation and pest rows are reset directly. Both paths return to the pest
     * list.
     */
    @Click(R.id.rdetail_pests_cancel)
    void changeSelectedPest() {
        if (mReport.getPestCode() != null) {
            boolean hasNotation = mReport.getNotationCode() != null;

            if (hasNotation) {
                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(mContext);
                alertDialogBuilder.setTitle(mContext.getString(R.string.title_alert_alter_report));
                alertDialogBuilder.setMessage(mContext.getString(R.string.report_alter_pest_choice));
                alertDialogBuilder.setPositiveButton(mContext.getString(R.string.positive_alert_alter_report), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        mReport.setPestCode(null);
                        emptyReportOverviewBloc(reportOverviewSelectedPestLayout);

                        mReport.setNotationCode(null);
                        emptyReportOverviewBloc(reportOverviewSelectedNotationLayout);

                        setDisplayedInformations(Step.PEST);
                    }
                });
                alertDialogBuilder.setNegativeButton(mContext.getString(R.string.negative_alert_alter_report), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                });
                alertDialogBuilder.show();
            } else {
                emptyReportOverviewBloc(reportOverviewSelectedNotationLayout);

                mReport.setPestCode(null);
                emptyReportOverviewBloc(reportOverviewSelectedPestLayout);

                setDisplayedInformations(Step.PEST);
            }
        }
    }

    /**
     * Opens the pest search with the current crop code as an extra; the result comes back through
     * onOtherPestSelected.
     */
    @Click(R.id.rdetail_pest_tool_icon)
    void goToAllReport() {
        Bundle params = new Bundle();
        ApplicationContext.mFirebaseAnalytics.logEvent(EventAnalytics.CREATE_OBSV_SELECT_OTHER_PESTS, params);
        Intent searchPest = new Intent(mContext, SearchPestActivity_.class);
        searchPest.putExtra("cropCode", mReport.getCropCode());
        startActivityForResult(searchPest, OTHERS_PESTS);
    }

    /*
     * NOTATION
     */
    protected void updateNotationChoice() {
        // Loads the notations for crop, pest and country into listNotations, and titles the step
        // with the name of the Meto linked to the pest and crop pair. The Meto lookup is skipped
        // for ALLISOK. A click stores the notation code and its risk level and moves to COMMENT.
        // With no notations the form returns to PEST.
        PestCrop pestCrop = pestService.findPestCrop(mReport.getCropCode(), mReport.getPestCode(), ApplicationContext.COUNTRY_CODE);
        Meto meto;
        if ("ALLISOK".equals(mReport.getPestCode())) {
            meto = null;
        } else {
            meto = metoService.findByCode(pestCrop.getMetoCode());
        }

        final List<PestCropNota> pestCropNotations = notationService.findByCropAndPestAndCountry(mReport.getCropCode(), mReport.getPestCode(), ApplicationContext.COUNTRY_CODE);
        if (pestCropNotations != null && pestCropNotations.size() > 0) {
            if (meto != null) {
                questionTextView.setText(meto.getName());
            }

            List<ItemSliderChoice> items = notationService.convertNotationsToItemsSliderChoice(pestCropNotations);

            ListSliderChoiceAdapter notationsAdapter = (ListSliderChoiceAdapter) listNotations.getAdapter();
            notationsAdapter.setDataset(items);
            notationsAdapter.setListener(new ListSliderChoiceAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(final ItemSliderChoice item) {
                    for (PestCropNota pestCropNota : pestCropNotations) {
                        if (pestCropNota.getNota().getCode().equals(item.getCode())) {
                            mReport.setNotationCode(pestCropNota.getNota().getCode());
                            mReport.setRiskLevel(pestCropNota.getRiskLevel());

                            setDisplayedInformations(Step.COMMENT);
                            break;
                        }
                    }
                }

                @Override
                public boolean onItemLongClick(ItemSliderChoice item) {
                    return false;
                }
            });

            notationsAdapter.notifyDataSetChanged();
        } else {
            setDisplayedInformations(Step.PEST);
        }
    }

    @Click(R.id.rdetail_notations_cancel)
    void changeSelectedNotation() {
        // Clears only the notation and shows the notation list again. wasUsed is reset so the
        // NOTATION step treats the weekly preset as new and rebuilds the pest row from it.
        if (mReport.getNotationCode() != null) {
            mReport.setNotationCode(null);

            if (weeklyProgramPestCode != null && wasUsed) {
                wasUsed = false;
            }

            emptyReportOverviewBloc(reportOverviewSelectedNotationLayout);

            setDisplayedInformations(Step.NOTATION);
        }
    }

    /*
     * SAVING REPORT
     */
    @Click(R.id.crea_report_validate)
    void shouldSaveReport() {
        // Saves only a complete form, meaning progress 100, which is reached at the COMMENT step.
        // Some reports first ask the user to pick a seed: the crop has seeds enabled, no seed is
        // chosen, the pest is real (not ALLISOK) and its pest and crop pair marks the seed as
        // mandatory. Declining that request saves anyway; every other case saves directly.
        if (btnSave.getProgress() != 100) {
            Toast.makeText(this, R.string.save_report_incomplete, Toast.LENGTH_LONG).show();
        } else {
            Crop crop = cropService.findByCode(mReport.getCropCode());
            if (crop.getSeedsEnabled()) {
                if (mReport.getSeedId() == null && mReport.getPestCode() != null && !"ALLISOK".equals(mReport.getPestCode())) {
                    PestCrop pestCrop = pestService.findPestCrop(mReport.getCropCode(), mReport.getPestCode(), ApplicationContext.COUNTRY_CODE);
                    Pest pest = pestService.findByCode(mReport.getPestCode());
                    if (pestCrop.getSeedMandatory()) {
                        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(mContext);
                        alertDialogBuilder.setMessage(String.format(mContext.getString(R.string.report_select_crop_seed_incitation_dialog_title), pest.getName()));
                        alertDialogBuilder.setPositiveButton(mContext.getString(R.string.report_select_crop_seed_incitation_dialog_positive), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                goToSeedSelection();
                            }
                        });
                        alertDialogBuilder.setNegativeButton(mContext.getString(R.string.report_select_crop_seed_incitation_dialog_negative), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                saveReport();
                            }
                        });
                        alertDialogBuilder.show();
                    } else {
                        saveReport();
                    }
                } else {
                    saveReport();
                }
            } else {
                saveReport();
            }
        }
    }

    /**
     * Completes mReport with user, dates, location, networks, comment and country, then saves it
     * and records the seed in the seed history. It bumps the observation counter, opens
     * ReportDetailActivity_ with the saved observation as a DTO and finishes this screen.
     */
    void saveReport() {
        Map<String, Object> eventValues = new HashMap<>();
        AppsFlyerLib.getInstance().trackEvent(mContext, EventAnalytics.APPSFLYEREVENT_CREATE_OBS, eventValues);

        //Updating report
        User user = userService.getById(ApplicationContext.USER_CONNECTED_ID);
        mReport.setUserId(user.getId());
        // The creation time is now, while the observation date is the one picked in the form.
        mReport.setCreationDate(new Date());
        mReport.setObservationDate(selectedDate);
        mReport.setLatitude(reportLocation.latitude);
        mReport.setLongitude(reportLocation.longitude);
        mReport.setNetworks(ObservationUtils.constructNetworkStr(mContext, user));
        String thisComment = comment.getText().toString();
        // Runs of spaces are collapsed to one, and the hint text is never saved as a comment.
        // Example: "  two   spaces " is stored as "two spaces".
        if (thisComment.trim().replaceAll("( )+", " ").length() > 0 && !comment.getText().toString().trim().equals(getString(R.string.report_comment_hint))) {
            mReport.setComment(comment.getText().toString().trim().replaceAll("( )+", " "));
        }
        mReport.setCountryCode(ApplicationContext.COUNTRY_CODE);
        observationService.saveOrUpdate(mReport);

        // Only a chosen seed is written into the seed history.
        if (mReport.getSeedId() != null) {
            CropSeed seed = cropService.findSeedById(mReport.getSeedId());
            cropService.saveOrUpdateSeedHistory(seed);
        }

        Intent detailReportIntent = new Intent(mContext, ReportDetailActivity_.class);
        // FORWARD_RESULT hands this activity's caller the result that the detail screen sets,
        // since this screen finishes right after starting it.
        detailReportIntent.addFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
        detailReportIntent.putExtra("creation", true);
        detailReportIntent.putExtra("report", observationService.observationEntityToObservationDTO(mReport));
        if (user.getFarmLatitude() != null && user.getFarmLongitude() != null) {
            detailReportIntent.putExtra("farm", new LatLng(user.getFarmLatitude(), user.getFarmLongitude()));
        }
        if (parcel == null) {
            detailReportIntent.putExtra("showAddParcelBtn", true);
        }

        // Increments the stored observation count by one.
        ApplicationContext.farmerPreferences.edit().observationsCount().put(ApplicationContext.farmerPreferences.observationsCount().get() + 1).apply();
        detailReportIntent.putExtra("shouldReturnToWeeklyProgram", shouldReturnToWeeklyProgram);

        startActivity(detailReportIntent);
        finish();
    }

    /**
     * Writes the default label into both the active and the inactive name views of the stage, pest
     * and notation rows; emptyReportOverviewBloc later copies the inactive label back.
     */
    private void initReportOverview() {
        TextView recyclerViewChoiceText = reportOverviewSelectedGrowthStageLayout.findViewById(R.id.item_name);
        recyclerViewChoiceText.setText(R.string.report_crop_growth_stage);
        recyclerViewChoiceText = reportOverviewSelectedGrowthStageLayout.findViewById(R.id.inactive_name);
        recyclerViewChoiceText.setText(R.string.report_crop_growth_stage);

        recyclerViewChoiceText = reportOverviewSelectedPestLayout.findViewById(R.id.item_name);
        recyclerViewChoiceText.setText(R.string.report_crop_pest);
        recyclerViewChoiceText = reportOverviewSelectedPestLayout.findViewById(R.id.inactive_name);
        recyclerViewChoiceText.setText(R.string.report_crop_pest);

        recyclerViewChoiceText = reportOverviewSelectedNotationLayout.findViewById(R.id.item_name);
        recyclerViewChoiceText.setText(R.string.report_pest_notation_short);
        recyclerViewChoiceText = reportOverviewSelectedNotationLayout.findViewById(R.id.inactive_name);
        recyclerViewChoiceText.setText(R.string.report_pest_notation_short);
    }

    /**
     * Central step switch: records the step, hides all six panels and shows the one for the step.
     * It fills the overview row of the previous choice, marks the next row active and loads the
     * list for the step. Each case reads the adapter filled by the step before it, so steps have
     * to be reached in flow order, as onResume does when replaying.
     */
    private void setDisplayedInformations(Step displayedInformationsFlag) {
        currentStep = displayedInformationsFlag;
        reportCropSelectionLayout.setVisibility(View.GONE);
        reportGrowthStageLayout.setVisibility(View.GONE);
        reportPestSelectionLayout.setVisibility(View.GONE);
        reportNotationsSelectionLayout.setVisibility(View.GONE);
        reportPhotoLayout.setVisibility(View.GONE);
        reportCommentLayout.setVisibility(View.GONE);

        switch (displayedInformationsFlag) {
            //Default state, we present the crop recyclerView
            case CROP: {
                reportCropSelectionLayout.setVisibility(View.VISIBLE);

                initCropChoice();

                // Every step except COMMENT passes 6, which sets progress (6 - 6) * 16 = 0;
                // COMMENT passes 0, which gives 100.
                setReportProgress(6);
                break;
            }
            //We just chose a crop, we present the growth stage recyclerView
            case GROWTHSTAGE: {
                reportGrowthStageLayout.setVisibility(View.VISIBLE);

                Crop crop = cropService.findByCode(mReport.getCropCode());
                // A crop picked from the search may be absent from the favorites list; the
                // overview item is then built from the Crop record.
                ItemSliderChoice item = ((ListSliderChoiceAdapter) listCrops.getAdapter()).getItem(mReport.getCropCode());
                if (item == null) {
                    item = new ItemSliderChoice(mContext, ItemSliderChoice.Type.CROP, crop.getCode(), crop.getName(), crop.getPicture());
                }
                fillReportOverviewBloc(reportOverviewSelectedCropLayout, item.getPicto(), item.getName());
                showReportOverviewActiveState(reportOverviewSelectedGrowthStageLayout);

                updateGrowthStageChoice();

                setReportProgress(6);
                break;
            }
            //We just chose a growth stage, we present the pest recyclerView
            case PEST: {
                reportPestSelectionLayout.setVisibility(View.VISIBLE);

                // UNDEFINED has no list item, so the row gets the placeholder image instead.
                if (!"UNDEFINED".equals(mReport.getGrowthstageCode())) {
                    growthStageService.findByCropCodeAndCode(mReport.getCropCode(), mReport.getGrowthstageCode());
                    // The item must be in the growth stage list that the previous step loaded.
                    ItemSliderChoice item = ((ListSliderChoiceAdapter) listGrowthStages.getAdapter()).getItem(mReport.getGrowthstageCode());
                    fillReportOverviewBloc(reportOverviewSelectedGrowthStageLayout, item.getPicto(), item.getName());
                } else {
                    fillReportOverviewBloc(reportOverviewSelectedGrowthStageLayout, null, null);
                }
                showReportOverviewActiveState(reportOverviewSelectedPestLayout);

                updatePestChoice();

                setReportProgress(6);
                break;
            }
            //We just chose a pest, we present the notation recyclerView
            case NOTATION: {
                reportNotationsSelectionLayout.setVisibility(View.VISIBLE);

                // First NOTATION after the weekly shortcut: the pest list was not loaded, so the
                // row is built from Pest and PestCrop. wasUsed is set so that later PEST visits
                // show the list.
                if (weeklyProgramPestCode != null && !wasUsed) {
                    wasUsed = true;
                    Pest pest = pestService.findByCode(mReport.getPestCode());
                    PestCrop pestCrop = pestService.findPestCrop(mReport.getCropCode(), pest.getCode(), ApplicationContext.COUNTRY_CODE);
                    fillReportOverviewBloc(reportOverviewSelectedPestLayout, DefaultImageUtils.getPestPicturePath(mContext, pestCrop.getIcon(), pest), pest.getName());
                } else {
                    Pest pest = pestService.findByCode(mReport.getPestCode());
                    // Otherwise the item from the pest list is used, falling back to Pest and
                    // PestCrop for a pest chosen through the search.
                    ItemSliderChoice item = ((ListSliderChoiceAdapter) listPests.getAdapter()).getItem(mReport.getPestCode());
                    if (item == null) {
                        PestCrop pestCrop = pestService.findPestCrop(mReport.getCropCode(), pest.getCode(), ApplicationContext.COUNTRY_CODE);
                        item = new ItemSliderChoice(mContext, ItemSliderChoice.Type.PEST, pest.getCode(), pest.getName(), pestCrop.getIcon());
                    }
                    fillReportOverviewBloc(reportOverviewSelectedPestLayout, item.getPicto(), item.getName());
                }
                showReportOverviewActiveState(reportOverviewSelectedNotationLayout);

                updateNotationChoice();

                setReportProgress(6);
                break;
            }
            case PHOTO: {
                reportPhotoLayout.setVisibility(View.VISIBLE);

                // Same growth stage row handling as in the PEST case; the pest row is left as it
                // is.
                if (!"UNDEFINED".equals(mReport.getGrowthstageCode())) {
                    growthStageService.findByCropCodeAndCode(mReport.getCropCode(), mReport.getGrowthstageCode());
                    ItemSliderChoice item = ((ListSliderChoiceAdapter) listGrowthStages.getAdapter()).getItem(mReport.getGrowthstageCode());
                    fillReportOverviewBloc(reportOverviewSelectedGrowthStageLayout, item.getPicto(), item.getName());
                } else {
                    fillReportOverviewBloc(reportOverviewSelectedGrowthStageLayout, null, null);
                }

                setReportProgress(6);
                break;
            }
            //We just chose a notation, we present the comment recyclerView
            case COMMENT: {
                // Seed area: visible for crops with seeds enabled. An existing seed id shows the
                // seed name, and no seed resets the add tile through onCancelSeedSelection.
                if (mReport.getCropCode() != null) {
                    Crop crop = cropService.findByCode(mReport.getCropCode());

                    reportSeedSublayout.setVisibility(crop.getSeedsEnabled() ? View.VISIBLE : View.GONE);

                    if (mReport.getSeedId() != null) {
                        CropSeed seed = cropService.findSeedById(mReport.getSeedId());
                        if (seed != null) {
                            addSeedBtn.setVisibility(View.INVISIBLE);
                            selectedCropSeed.setVisibility(View.VISIBLE);
                            seedName.setText(seed.getName());
                        }
                    } else {
                        onCancelSeedSelection();
                    }
                } else {
                    reportSeedSublayout.setVisibility(View.GONE);
                }

                reportCommentLayout.setVisibility(View.VISIBLE);

                // The healthy choice has no notation: the pest row shows the healthy drawable, and
                // the notation row is hidden until emptyReportOverviewBloc shows it again.
                boolean isAllIsHealthy = "ALLISOK".equals(mReport.getPestCode());
                if (!isAllIsHealthy) {
                    notationService.findByCode(mReport.getNotationCode());
                    ItemSliderChoice item = ((ListSliderChoiceAdapter) listNotations.getAdapter()).getItem(mReport.getNotationCode());
                    if (item != null) {
                        fillReportOverviewBloc(reportOverviewSelectedNotationLayout, item.getPicto(), item.getName());
                        showReportOverviewActiveState(reportOverviewSelectedNotationLayout);
                    }
                } else {
                    fillReportOverviewBloc(reportOverviewSelectedPestLayout, Integer.toString(R.drawable.tout_va_bien), null);
                    reportOverviewSelectedNotationLayout.setVisibility(View.GONE);
                }
                // Only this step completes the form and unlocks saving.
                setReportProgress(0);
                break;
            }
            default: {
                break;
            }
        }
    }

    /**
     * Switches an overview row to its active look by showing active_state and hiding
     * inactive_state.
     */
    private void showReportOverviewActiveState(RelativeLayout overviewItem) {
        RelativeLayout activeItemState = overviewItem.findViewById(R.id.active_state);
        RelativeLayout inactiveItemState = overviewItem.findViewById(R.id.inactive_state);

        activeItemState.setVisibility(View.VISIBLE);
        inactiveItemState.setVisibility(View.GONE);
    }

    /**
     * Fills an overview row. A digits-only picture is a drawable resource id, and anything else is
     * loaded by Picasso as a path or URL. An empty or null picture leaves the old image, except on
     * the growth stage row, which gets the no-growth-stage placeholder. A null text keeps the
     * current label.
     */
    private void fillReportOverviewBloc(RelativeLayout overviewItem, String picture, String text) {
        CircleImageView itemPicture = overviewItem.findViewById(R.id.item_picture);
        TextView itemName = overviewItem.findViewById(R.id.item_name);

        if (!TextUtils.isEmpty(picture)) {
            if (TextUtils.isDigitsOnly(picture)) {
                Picasso.get().load(Integer.parseInt(picture)).noFade().into(itemPicture);
            } else {
                Picasso.get().load(picture).noFade().into(itemPicture);
            }
        } else if (overviewItem.equals(reportOverviewSelectedGrowthStageLayout)) {
            itemPicture.setImageDrawable(getResources().getDrawable(R.drawable.no_growthstage_background));
        }

        if (text != null) {
            itemName.setText(text);
        }
    }

    /**
     * SEED SELECTION
     **/
    @Click(R.id.crea_report_add_seed)
    void goToSeedSelection() {
        // Opens the seed search for the current crop. It is reached from the add-seed tile and
        // from the mandatory-seed dialog in shouldSaveReport, and the result comes back in
        // onSeedSelected.
        Intent searchCropSeed = new Intent(mContext, SearchCropSeedActivity_.class);
        searchCropSeed.putExtra("cropCode", mReport.getCropCode());
        startActivityForResult(searchCropSeed, CROP_SEEDS);
    }

    /**
     * Stores the returned seed id. The chip with the seed name replaces the add tile only when the
     * seed is found through cropService.
     */
    @OnActivityResult(CROP_SEEDS)
    void onSeedSelected(int resultCode, @OnActivityResult.Extra Long resultData) {
        if (resultCode == Activity.RESULT_OK && resultData != null) {
            mReport.setSeedId(resultData);
            CropSeed seed = cropService.findSeedById(resultData);
            if (seed != null) {
                addSeedBtn.setVisibility(View.INVISIBLE);
                selectedCropSeed.setVisibility(View.VISIBLE);
                seedName.setText(seed.getName());
            }
        }
    }

    /**
     * Clears the seed and shows the add tile again; the COMMENT step also calls it to reset the
     * view when no seed is set.
     */
    @Click(R.id.crea_report_cancel_seed)
    void onCancelSeedSelection() {
        mReport.setSeedId(null);

        addSeedBtn.setVisibility(View.VISIBLE);
        selectedCropSeed.setVisibility(View.GONE);
    }


    /**
     * Resets an overview row: it clears the image and restores the default label from
     * inactive_name, or the generic crop label when the row has no such view. Rows other than the
     * crop row are made visible again, which undoes the hidden notation row of the healthy case,
     * and are switched to the inactive look.
     */
    private void emptyReportOverviewBloc(RelativeLayout overviewItem) {
        ImageView itemPicture = overviewItem.findViewById(R.id.item_picture);
        itemPicture.setImageDrawable(null);

        TextView itemName = overviewItem.findViewById(R.id.item_name);
        TextView inactiveName = overviewItem.findViewById(R.id.inactive_name);
        itemName.setText(inactiveName != null ? inactiveName.getText() : getString(R.string.report_crop));

        if (!overviewItem.equals(reportOverviewSelectedCropLayout)) {
            if (overviewItem.getVisibility() != View.VISIBLE) {
                overviewItem.setVisibility(View.VISIBLE);
            }
            RelativeLayout activeState = overviewItem.findViewById(R.id.active_state);
            RelativeLayout inactiveState = overviewItem.findViewById(R.id.inactive_state);
            activeState.setVisibility(View.GONE);
            inactiveState.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Maps a count of remaining steps to progress: (6 - step) * 16 for step > 0, so 6 gives 0 and
     * 1 gives 80; 0 or less gives 100.
     */
    private void setReportProgress(int step) {
        if (step > 0) {
            btnSave.setProgress((6 - step) * 16);
        } else {
            btnSave.setProgress(100);
        }
    }

    /**
     * After confirmation, reports RESULT_CANCELED to the caller and closes. It is called from the
     * toolbar and from the back button on the crop step.
     */
    @Click(R.id.rdetail_toolbar_cancel)
    void cancelCreation() {
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);

        builder.setTitle(mContext.getString(R.string.cancel_report_dialog_title));
        builder.setMessage(mContext.getString(R.string.cancel_report_dialog_content));
        builder.setPositiveButton(mContext.getString(R.string.cancel_report_dialog_positive), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                setResult(Activity.RESULT_CANCELED);
                finish();
            }
        });
        builder.setNegativeButton(mContext.getString(R.string.cancel_report_dialog_negative), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });

        builder.show();
    }

    /**
     * BOTTOM SHEET
     **/
    @Bean
    PestDetailBottomSheetBehavior pestDetailBottomSheetBehavior;

    private CustomBottomSheetBehavior mPestDetailSheet;

    /**
     * Back first closes the pest detail sheet. Otherwise it undoes the current step, clearing the
     * code entered for it, and shows the previous step. On the crop step it asks whether to cancel
     * the whole report.
     */
    @Override
    public void onBackPressed() {
        if (pestDetailBottomSheetBehavior.isShown()) {
            pestDetailBottomSheetBehavior.hidePestDetail();
        } else {
            if (Step.CROP.equals(currentStep)) {
                cancelCreation();
            } else if (Step.GROWTHSTAGE.equals(currentStep)) {
                mReport.setCropCode(null);
                emptyReportOverviewBloc(reportOverviewSelectedCropLayout);

                mReport.setSeedId(null);
                emptyReportOverviewBloc(reportOverviewSelectedGrowthStageLayout);

                setDisplayedInformations(Step.CROP);
            } else if (Step.PEST.equals(currentStep)) {

                // From PEST, the previous step depends on how the user got there. With a photo,
                // the photo step was skipped, so back returns to the growth stage list; without
                // one it returns to the photo step.
                if (mReport.getLocalPhotoPath() != null) {
                    mReport.setGrowthstageCode(null);
                    emptyReportOverviewBloc(reportOverviewSelectedGrowthStageLayout);
                    emptyReportOverviewBloc(reportOverviewSelectedPestLayout);

                    setDisplayedInformations(Step.GROWTHSTAGE);
                } else {
                    emptyReportOverviewBloc(reportOverviewSelectedPestLayout);
                    setDisplayedInformations(Step.PHOTO);
                }
            } else if (Step.NOTATION.equals(currentStep)) {
                mReport.setPestCode(null);
                emptyReportOverviewBloc(reportOverviewSelectedPestLayout);
                emptyReportOverviewBloc(reportOverviewSelectedNotationLayout);

                setDisplayedInformations(Step.PEST);
            } else if (Step.PHOTO.equals(currentStep)) {
                mReport.setGrowthstageCode(null);
                emptyReportOverviewBloc(reportOverviewSelectedGrowthStageLayout);
                emptyReportOverviewBloc(reportOverviewSelectedPestLayout);

                setDisplayedInformations(Step.GROWTHSTAGE);
            } else if (Step.COMMENT.equals(currentStep)) {
                mReport.setNotationCode(null);
                emptyReportOverviewBloc(reportOverviewSelectedNotationLayout);

                // From COMMENT, healthy reports return to the pest list. Others return to the
                // notation list, with wasUsed reset so a weekly preset is handled as new.
                boolean isAllIsHealthy = "ALLISOK".equals(mReport.getPestCode());
                if (isAllIsHealthy) {
                    emptyReportOverviewBloc(reportOverviewSelectedPestLayout);
                    setDisplayedInformations(Step.PEST);
                } else {
                    if (weeklyProgramPestCode != null && wasUsed) {
                        wasUsed = false;
                    }
                    setDisplayedInformations(Step.NOTATION);
                }
            }
        }
    }


    /**
     * Continues the permission chain started in takeReportPicture. An empty grantResults or a
     * denial ends the flow with no message. A granted camera request still needs the storage
     * permission before the chooser opens.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case REQUEST_CAMERA_PERMISSION_BOTH: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    boolean hasWriteStoragePerm = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
                    if (hasWriteStoragePerm) {
                        takePicture(FROM_BOTH);
                    } else {
                        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_WRITE_EXTERNAL_STORAGE_PERMISSION_BOTH);
                    }
                }
                break;
            }

            case REQUEST_CAMERA_PERMISSION_ONLY: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    takePicture(FROM_CAMERA);
                }
                break;
            }

            case REQUEST_WRITE_EXTERNAL_STORAGE_PERMISSION_BOTH: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    takePicture(FROM_BOTH);
                }
                break;
            }

            case REQUEST_WRITE_EXTERNAL_STORAGE_PERMISSION_ONLY: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    takePicture(FROM_GALERY);
                }
                break;
            }
        }
    }

    /**
     * After a restore, replays the steps in flow order so that each one loads the list its
     * successor reads, ending at the furthest step the restored report allows. Example: a report
     * with a crop and a growth stage but no photo stops at PHOTO. The thumbnail and the delete
     * button are restored too.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (NEED_REFRESH) {
            // The copied observation is dropped once state has been restored.
            lastObservation = null;
            reportDateTextView.setText(getString(R.string.report_date_prefix) + " " + DateUtils.dateToFullStringDDMMMMYYYY_FR(selectedDate));
            if (mReport.getCropCode() != null) {
                setDisplayedInformations(Step.GROWTHSTAGE);
                if (mReport.getGrowthstageCode() != null) {
                    setDisplayedInformations(Step.PHOTO);

                    if (mReport.getLocalPhotoPath() != null) {
                        setDisplayedInformations(Step.PEST);
                        if (mReport.getPestCode() != null) {
                            boolean isAllIsHealthy = "ALLISOK".equals(mReport.getPestCode());
                            if (!isAllIsHealthy) {
                                setDisplayedInformations(Step.NOTATION);
                                if (mReport.getNotationCode() != null) {
                                    setDisplayedInformations(Step.COMMENT);
                                }
                            } else {
                                setDisplayedInformations(Step.COMMENT);
                            }
                        }
                    }
                }
            }
            if (mReport.getLocalPhotoPath() != null) {
                Picasso.get().load("file://" + mReport.getLocalPhotoPath()).into(reportPicture);
                DisplayMetrics metrics = new DisplayMetrics();
                getWindowManager().getDefaultDisplay().getMetrics(metrics);
                float inDP = 3;
                reportPicture.setBorderWidth(((int) (metrics.density * inDP)));
                reportDeletePicture.show();
            }
        }
    }

    /**
     * Keeps the capture Uri as a string, and the date and the report as Serializables;
     * onRestoreInstanceState reads them back under the same keys.
     */
    @Override
    protected void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);

        if (mPictureUri != null) {
            savedInstanceState.putString("pictureUri", mPictureUri.toString());
        }

        if (selectedDate != null) {
            savedInstanceState.putSerializable("selectedDate", selectedDate);
        }

        savedInstanceState.putSerializable("report", mReport);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);

        if (savedInstanceState.containsKey("pictureUri")) {
            mPictureUri = Uri.parse(savedInstanceState.getString("pictureUri"));
        }

        if (savedInstanceState.containsKey("selectedDate")) {
            selectedDate = (Date) savedInstanceState.getSerializable("selectedDate");
        }

        if (savedInstanceState.containsKey("report")) {
            mReport = (Observation) savedInstanceState.getSerializable("report");
            // When a capture URI was saved and its path is an existing file, that path replaces
            // the photo path of the restored report.
            if (mPictureUri != null && mPictureUri.getPath() != null && new File(mPictureUri.getPath()).exists()) {
                mReport.setLocalPhotoPath(mPictureUri.getPath());
            }

            // Set after the report is restored, so the onResume that follows replays the steps
            // from it.
            NEED_REFRESH = true;
        }
    }
}
