/*
 * Runs the report creation screen. It reads the parcel, location, last observation and
 * weekly-program values from the launching intent, inflates activity_reporting_creation, binds the
 * form's views, and connects each clickable one to a superclass handler before calling init().
 * View binding goes through OnViewChangedNotifier: the activity registers as a listener during
 * onCreate, and each setContentView overload fires onViewChanged. Results from screens started for
 * a result come back through onActivityResult, which uses the request code to pick the picture,
 * crop, pest or seed handler. fillFields is queued on the main thread, retrieveLastObs runs on a
 * background thread, and IntentBuilder_ builds and starts the launching intent.
 */
package com.melrera.companion.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.melrera.companion.R;
import com.melrera.companion.components.PestDetailBottomSheetBehavior;
import com.melrera.companion.dto.ObservationDTO;
import com.melrera.companion.entity.UserParcel;
import com.dd.processbutton.iml.SubmitProcessButton;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.textfield.TextInputEditText;

import de.hdodenhof.circleimageview.CircleImageView;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class ReportingCreationActivity_
    extends ReportingCreationActivity
    implements HasViews, OnViewChangedListener
{

    /**
     * Key under which onActivityResult reads the chosen crop code for request 10. Like the pest
     * and seed keys below, it is looked up in result data, not in the launching intent, and
     * IntentBuilder_ never writes it.
     */
    public final static String CROP_CODE_EXTRA = "cropCode";
    /**
     * This key and the five after it are read by injectExtras_ and written by the matching
     * IntentBuilder_ setters. The literals must agree in all three places.
     */
    public final static String PARCEL_EXTRA = "parcel";
    public final static String REPORT_LOCATION_EXTRA = "latLng";
    public final static String LAST_OBSERVATION_EXTRA = "lastObs";
    public final static String SHOULD_RETURN_TO_WEEKLY_PROGRAM_EXTRA = "shouldReturnToWeeklyProgram";
    public final static String WEEKLY_PROGRAM_CROP_CODE_EXTRA = "weeklyProgramCropCode";
    public final static String WEEKLY_PROGRAM_PEST_CODE_EXTRA = "weeklyProgramPestCode";
    /**
     * Result key read for request 9.
     */
    public final static String PEST_CODE_EXTRA = "pestCode";
    /**
     * Result key read for request 11. The value is fetched as a Serializable and cast to Long.
     */
    public final static String SEED_ID_EXTRA = "seedId";
    /**
     * Per-instance notifier that collects the onViewChanged listeners registered during onCreate.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Swaps in this activity's notifier while extras are injected and the superclass onCreate
        // runs, so registrations made then attach here. The old notifier is restored right after.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // Injecting before super.onCreate lets the superclass use parcel, reportLocation and the
        // other extras at once.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Inflating the layout fires onViewChanged. Fields are therefore null until this point,
        // and init() runs only after they are bound.
        setContentView(R.layout.activity_reporting_creation);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        return findViewById(id);
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        injectExtras_();
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Each setContentView overload reruns the binding and init(), so setting content twice
        // runs init() twice.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static ReportingCreationActivity_.IntentBuilder_ intent(Context context) {
        return new ReportingCreationActivity_.IntentBuilder_(context);
    }

    public static ReportingCreationActivity_.IntentBuilder_ intent(androidx.fragment.app.Fragment supportFragment) {
        return new ReportingCreationActivity_.IntentBuilder_(supportFragment);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Each lookup yields null if the current layout lacks that id. The field is then set to
        // null, and the null checks below skip wiring that view.
        toolbar = ((Toolbar) hasViews.internalFindViewById(R.id.toolbar));
        reportPicture = ((CircleImageView) hasViews.internalFindViewById(R.id.report_picture));
        reportDeletePicture = ((FloatingActionButton) hasViews.internalFindViewById(R.id.report_delete_picture));
        reportDateTextView = ((TextView) hasViews.internalFindViewById(R.id.tv_report_date));
        reportOverviewLayout = ((LinearLayout) hasViews.internalFindViewById(R.id.report_overview));
        reportOverviewSelectedCropLayout = ((RelativeLayout) hasViews.internalFindViewById(R.id.report_overview_selected_crop));
        reportOverviewSelectedGrowthStageLayout = ((RelativeLayout) hasViews.internalFindViewById(R.id.report_overview_selected_growthstage));
        reportOverviewSelectedPestLayout = ((RelativeLayout) hasViews.internalFindViewById(R.id.report_overview_selected_pest));
        reportOverviewSelectedNotationLayout = ((RelativeLayout) hasViews.internalFindViewById(R.id.report_overview_selected_notation));
        choiceListsLayout = ((LinearLayout) hasViews.internalFindViewById(R.id.choice_lists_layout));
        reportCropSelectionLayout = ((RelativeLayout) hasViews.internalFindViewById(R.id.report_crop_selection_layout));
        listCrops = ((RecyclerView) hasViews.internalFindViewById(R.id.list_crops));
        reportGrowthStageLayout = ((RelativeLayout) hasViews.internalFindViewById(R.id.report_growth_stage_selection_layout));
        listGrowthStages = ((RecyclerView) hasViews.internalFindViewById(R.id.list_growth_stages));
        reportPestSelectionLayout = ((RelativeLayout) hasViews.internalFindViewById(R.id.report_pest_selection_layout));
        listPests = ((RecyclerView) hasViews.internalFindViewById(R.id.list_pests));
        reportNotationsSelectionLayout = ((RelativeLayout) hasViews.internalFindViewById(R.id.report_notation_selection_layout));
        questionTextView = ((AppCompatTextView) hasViews.internalFindViewById(R.id.report_pest_notation));
        listNotations = ((RecyclerView) hasViews.internalFindViewById(R.id.list_notations));
        reportPhotoLayout = ((RelativeLayout) hasViews.internalFindViewById(R.id.report_photo_layout));
        addPictureFromBoth = ((RelativeLayout) hasViews.internalFindViewById(R.id.addPictureFromBoth));
        reportCommentLayout = ((RelativeLayout) hasViews.internalFindViewById(R.id.report_comment_layout));
        reportSeedSublayout = ((RelativeLayout) hasViews.internalFindViewById(R.id.report_seed_sublayout));
        reportCropSeedLabel = ((TextView) hasViews.internalFindViewById(R.id.report_crop_seed_label));
        addSeedBtn = ((RelativeLayout) hasViews.internalFindViewById(R.id.addSeedBtn));
        selectedCropSeed = ((RelativeLayout) hasViews.internalFindViewById(R.id.selectedCropSeed));
        seedName = ((TextView) hasViews.internalFindViewById(R.id.seedName));
        seedCancel = ((ImageButton) hasViews.internalFindViewById(R.id.seedCancel));
        comment = ((TextInputEditText) hasViews.internalFindViewById(R.id.report_comment));
        textViewCharCounter = ((TextView) hasViews.internalFindViewById(R.id.char_counter_textview));
        txt_networks = ((TextView) hasViews.internalFindViewById(R.id.txt_networks));
        btnSave = ((SubmitProcessButton) hasViews.internalFindViewById(R.id.btn_save_report));
        pestDetailBottomSheetBehavior = ((PestDetailBottomSheetBehavior) hasViews.internalFindViewById(R.id.pest_detail));
        autocompletionLayout = ((RelativeLayout) hasViews.internalFindViewById(R.id.autocompletionLayout));
        autocompletionInfoTextview = ((TextView) hasViews.internalFindViewById(R.id.autocompletionInfoTextview));
        // These five views are needed only for their click listeners, so they are kept in locals
        // instead of fields.
        View view_ignorePictureBtn = hasViews.internalFindViewById(R.id.ignore_picture_btn);
        View view_tvEditReportDate = hasViews.internalFindViewById(R.id.tv_edit_report_date);
        View view_allCropBtn = hasViews.internalFindViewById(R.id.all_crop_btn);
        View view_undefinedGrowthStageBtn = hasViews.internalFindViewById(R.id.undefined_growthstage_btn);
        View view_allReportBtn = hasViews.internalFindViewById(R.id.all_report_btn);
        if (autocompletionLayout!= null) {
            // Tapping the autocompletion overlay itself calls dismissAutocompletionLayout.
            autocompletionLayout.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    ReportingCreationActivity_.this.dismissAutocompletionLayout();
                }

            });
        }
        if (reportPicture!= null) {
            // The picture view and addPictureFromBoth both call takeReportPicture, so either one
            // starts the same action.
            reportPicture.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    ReportingCreationActivity_.this.takeReportPicture();
                }

            });
        }
        if (addPictureFromBoth!= null) {
            addPictureFromBoth.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    ReportingCreationActivity_.this.takeReportPicture();
                }

            });
        }
        if (view_ignorePictureBtn!= null) {
            // The ignore and delete buttons call separate handlers: ignorePicture and
            // deleteTakenPicture.
            view_ignorePictureBtn.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    ReportingCreationActivity_.this.ignorePicture();
                }

            });
        }
        if (reportDeletePicture!= null) {
            reportDeletePicture.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    ReportingCreationActivity_.this.deleteTakenPicture();
                }

            });
        }
        if (reportDateTextView!= null) {
            // The date text and its edit label both open the same date picker dialog.
            reportDateTextView.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    ReportingCreationActivity_.this.openReportDatePickerDialog();
                }

            });
        }
        if (view_tvEditReportDate!= null) {
            view_tvEditReportDate.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    ReportingCreationActivity_.this.openReportDatePickerDialog();
                }

            });
        }
        if (reportOverviewSelectedCropLayout!= null) {
            // Tapping the selected crop in the overview calls changeSelectedCrop. The growth
            // stage, pest and notation overview entries below follow the same pattern, each with
            // its own change handler.
            reportOverviewSelectedCropLayout.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    ReportingCreationActivity_.this.changeSelectedCrop();
                }

            });
        }
        if (view_allCropBtn!= null) {
            // The all-crops and all-reports buttons call goToAllCrops and goToAllReport. The
            // undefined growth stage button calls setUndefinedGrowthStage.
            view_allCropBtn.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    ReportingCreationActivity_.this.goToAllCrops();
                }

            });
        }
        if (view_undefinedGrowthStageBtn!= null) {
            view_undefinedGrowthStageBtn.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    ReportingCreationActivity_.this.setUndefinedGrowthStage();
                }

            });
        }
        if (reportOverviewSelectedGrowthStageLayout!= null) {
            reportOverviewSelectedGrowthStageLayout.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    ReportingCreationActivity_.this.changeSelectedGrowthStage();
                }

            });
        }
        if (reportOverviewSelectedPestLayout!= null) {
            reportOverviewSelectedPestLayout.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    ReportingCreationActivity_.this.changeSelectedPest();
                }

            });
        }
        if (view_allReportBtn!= null) {
            view_allReportBtn.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    ReportingCreationActivity_.this.goToAllReport();
                }

            });
        }
        if (reportOverviewSelectedNotationLayout!= null) {
            reportOverviewSelectedNotationLayout.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    ReportingCreationActivity_.this.changeSelectedNotation();
                }

            });
        }
        if (btnSave!= null) {
            // Save taps go to shouldSaveReport.
            btnSave.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    ReportingCreationActivity_.this.shouldSaveReport();
                }

            });
        }
        if (addSeedBtn!= null) {
            // Seed handling uses two views: addSeedBtn calls goToSeedSelection and seedCancel
            // calls onCancelSeedSelection.
            addSeedBtn.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    ReportingCreationActivity_.this.goToSeedSelection();
                }

            });
        }
        if (seedCancel!= null) {
            seedCancel.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    ReportingCreationActivity_.this.onCancelSeedSelection();
                }

            });
        }
        // Called after every field and listener is set, so init() can rely on them.
        init();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The toolbar home button goes to cancelCreation instead of plain back navigation, and
            // the item is reported as handled.
            case android.R.id.home:
                cancelCreation();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    private void injectExtras_() {
        Bundle extras_ = getIntent().getExtras();
        // Each field changes only when its key is present, so a missing extra leaves the field's
        // default or earlier value untouched. setIntent reruns this for a new intent.
        if (extras_!= null) {
            if (extras_.containsKey("parcel")) {
                // parcel and lastObs are read as Serializable and latLng as Parcelable. The getter
                // must match how the value was put into the bundle; otherwise the cast fails or
                // the bundle returns null.
                parcel = ((UserParcel) extras_.getSerializable("parcel"));
            }
            if (extras_.containsKey("latLng")) {
                reportLocation = ((LatLng) extras_.getParcelable("latLng"));
            }
            if (extras_.containsKey("lastObs")) {
                lastObservation = ((ObservationDTO) extras_.getSerializable("lastObs"));
            }
            if (extras_.containsKey("shouldReturnToWeeklyProgram")) {
                // The read is guarded by containsKey, so an absent key keeps the field's current
                // value rather than resetting it to false.
                shouldReturnToWeeklyProgram = extras_.getBoolean("shouldReturnToWeeklyProgram");
            }
            if (extras_.containsKey("weeklyProgramCropCode")) {
                weeklyProgramCropCode = extras_.getString("weeklyProgramCropCode");
            }
            if (extras_.containsKey("weeklyProgramPestCode")) {
                weeklyProgramPestCode = extras_.getString("weeklyProgramPestCode");
            }
        }
    }

    @Override
    public void setIntent(Intent newIntent) {
        super.setIntent(newIntent);
        injectExtras_();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The superclass sees every result first. The request code then selects exactly one
        // handler, and unknown codes fall to default and are ignored.
        super.onActivityResult(requestCode, resultCode, data);
        // Starts as an empty Bundle, so the lookups below return null instead of failing when the
        // result has no data or no extras.
        Bundle extras = new Bundle();
        switch (requestCode) {
            case 5:
                // The raw data intent is passed on unchanged, even when it is null, along with the
                // result code.
                onPictureTaken(resultCode, data);
                break;
            case 10:
                if ((data!= null)&&(data.getExtras()!= null)) {
                    extras = data.getExtras();
                }
                // Example: a request-10 result with data == null leaves extras empty, so cropId is
                // null and onOtherCropSelected receives the result code and null.
                String cropId = extras.getString("cropCode");
                onOtherCropSelected(resultCode, cropId);
                break;
            case 9:
                if ((data!= null)&&(data.getExtras()!= null)) {
                    extras = data.getExtras();
                }
                // Same pattern for request 9: a missing "pestCode" passes null to
                // onOtherPestSelected.
                String pestId = extras.getString("pestCode");
                onOtherPestSelected(resultCode, pestId);
                break;
            case 11:
                if ((data!= null)&&(data.getExtras()!= null)) {
                    extras = data.getExtras();
                }
                // A missing "seedId" gives null, so onSeedSelected can receive a null Long
                // alongside the result code.
                Long seedId = ((Long) extras.getSerializable("seedId"));
                onSeedSelected(resultCode, seedId);
                break;
            default:
                break;
        }
    }

    @Override
    public void fillFields(final ObservationDTO observationDTO) {
        // Passes the superclass fill to UiThreadExecutor with no delay, so callers on a background
        // thread do not touch views off the main thread.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                ReportingCreationActivity_.super.fillFields(observationDTO);
            }

        }, 0);
    }

    @Override
    public void retrieveLastObs(final Double latitude, final Double longitude) {
        // Returns at once; the superclass lookup by latitude and longitude runs on a
        // BackgroundExecutor thread. Any Throwable goes to the default uncaught-exception handler
        // instead of the caller.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


            @Override
            public void execute() {
                try {
                    ReportingCreationActivity_.super.retrieveLastObs(latitude, longitude);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        });
    }

    public static class IntentBuilder_
        extends ActivityIntentBuilder<ReportingCreationActivity_.IntentBuilder_>
    {

        private androidx.fragment.app.Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, ReportingCreationActivity_.class);
        }

        public IntentBuilder_(androidx.fragment.app.Fragment fragment) {
            // The fragment's host activity becomes the context, and the fragment is kept so
            // startForResult can start from it and route the result back to it.
            super(fragment.getActivity(), ReportingCreationActivity_.class);
            fragmentSupport_ = fragment;
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // A fragment starts the activity for a result itself. An Activity context uses
            // ActivityCompat with any stored options. Any other context falls back to
            // startActivity, which ignores requestCode and delivers no result.
            if (fragmentSupport_!= null) {
                fragmentSupport_.startActivityForResult(intent, requestCode);
            } else {
                if (context instanceof Activity) {
                    ActivityCompat.startActivityForResult(((Activity) context), intent, requestCode, lastOptions);
                } else {
                    context.startActivity(intent);
                }
            }
            return new PostActivityStarter(context);
        }

        public ReportingCreationActivity_.IntentBuilder_ parcel(UserParcel parcel) {
            // Each setter below stores its value under the key injectExtras_ reads for the
            // matching field, and returns the builder for chaining.
            return super.extra("parcel", parcel);
        }

        public ReportingCreationActivity_.IntentBuilder_ reportLocation(LatLng reportLocation) {
            return super.extra("latLng", reportLocation);
        }

        public ReportingCreationActivity_.IntentBuilder_ lastObservation(ObservationDTO lastObservation) {
            return super.extra("lastObs", lastObservation);
        }

        public ReportingCreationActivity_.IntentBuilder_ shouldReturnToWeeklyProgram(boolean shouldReturnToWeeklyProgram) {
            // Stored as a boolean, which matches the getBoolean read in injectExtras_.
            return super.extra("shouldReturnToWeeklyProgram", shouldReturnToWeeklyProgram);
        }

        public ReportingCreationActivity_.IntentBuilder_ weeklyProgramCropCode(String weeklyProgramCropCode) {
            return super.extra("weeklyProgramCropCode", weeklyProgramCropCode);
        }

        public ReportingCreationActivity_.IntentBuilder_ weeklyProgramPestCode(String weeklyProgramPestCode) {
            return super.extra("weeklyProgramPestCode", weeklyProgramPestCode);
        }

    }

}
