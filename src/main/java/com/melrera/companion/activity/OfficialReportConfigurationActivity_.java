/*
 * Extends the report configuration activity so that intent extras are copied into its fields
 * before the base onCreate runs, the layout's views and fragments are bound once the layout is
 * set, and sendObservationCluster runs on a background thread. onCreate installs this instance's
 * OnViewChangedNotifier around super.onCreate, so init_ registers the activity as its listener and
 * injects the extras. It then inflates the layout, which calls onViewChanged. That method assigns
 * the view fields, attaches click handlers, looks up the eight fragments and finally calls init().
 * The nested IntentBuilder_ builds the launch intent, writing values under the same keys that
 * injectExtras_ reads back.
 */
package com.melrera.companion.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;

import com.melrera.companion.R;
import com.melrera.companion.components.PestDetailBottomSheetBehavior;
import com.melrera.companion.dto.ObservationClusterDTO;
import com.melrera.companion.dto.ObservationDTO;
import com.melrera.companion.entity.ObservationCluster;
import com.melrera.companion.entity.UserParcel;
import com.melrera.companion.fragment.OfficialAddCommentFragment;
import com.melrera.companion.fragment.OfficialAddPictureFragment;
import com.melrera.companion.fragment.OfficialCropSelectionFragment;
import com.melrera.companion.fragment.OfficialFillReportStepFragment;
import com.melrera.companion.fragment.OfficialGrowthstageSelectionFragment;
import com.melrera.companion.fragment.OfficialPestSelectionFragment;
import com.melrera.companion.fragment.OfficialReportSynthesisFragment;
import com.melrera.companion.fragment.OfficialSeedInfoFragment;
import com.google.android.gms.maps.model.LatLng;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class OfficialReportConfigurationActivity_
    extends OfficialReportConfigurationActivity
    implements HasViews, OnViewChangedListener
{

    /**
     * These keys are shared by IntentBuilder_, which writes them, and injectExtras_, which reads
     * them; renaming only one side leaves the matching field unset.
     */
    public final static String CLUSTER_DTO_EXTRA = "pendingReport";
    public final static String LAST_OBSERVATION_EXTRA = "lastObs";
    public final static String REPORT_LOCATION_EXTRA = "latLng";
    public final static String REPORT_PARCEL_EXTRA = "parcel";
    public final static String SHOULD_RETURN_TO_WEEKLY_PROGRAM_EXTRA = "shouldReturnToWeeklyProgram";
    public final static String WEEKLY_PROGRAM_CROP_CODE_EXTRA = "weeklyProgramCropCode";
    public final static String WEEKLY_PROGRAM_PEST_CODE_EXTRA = "weeklyProgramPestCode";
    /**
     * This notifier belongs to this instance; onViewChanged only runs when a setContentView
     * overload calls notifyViewChanged on it.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // replaceNotifier makes this instance's notifier the current one and returns the previous
        // one, so the registration in init_ attaches this activity to it; the previous notifier is
        // put back after super.onCreate.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // Extras are injected before super.onCreate, so the base class's onCreate can already read
        // reportParcel, clusterDTO and the other intent values.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Inflating after the notifier is restored still reaches onViewChanged, because
        // setContentView notifies this instance's own notifier directly.
        setContentView(R.layout.activity_official_report_configuration);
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

    /**
     * Factory methods for the launch intent; with the Fragment variant, startForResult delivers
     * the result to that fragment.
     */
    public static OfficialReportConfigurationActivity_.IntentBuilder_ intent(Context context) {
        return new OfficialReportConfigurationActivity_.IntentBuilder_(context);
    }

    public static OfficialReportConfigurationActivity_.IntentBuilder_ intent(Fragment supportFragment) {
        return new OfficialReportConfigurationActivity_.IntentBuilder_(supportFragment);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // The casts are unchecked, so an id bound to a different widget type throws
        // ClassCastException here, and an id missing from the layout leaves its field null.
        toolbar = ((Toolbar) hasViews.internalFindViewById(R.id.toolbar));
        cropName = ((TextView) hasViews.internalFindViewById(R.id.cropName));
        parcelName = ((TextView) hasViews.internalFindViewById(R.id.parcelName));
        cropSeedName = ((TextView) hasViews.internalFindViewById(R.id.cropSeedName));
        sowingDate = ((TextView) hasViews.internalFindViewById(R.id.sowingDate));
        cropGrowthstageName = ((TextView) hasViews.internalFindViewById(R.id.cropGrowthstageName));
        txt_networks = ((TextView) hasViews.internalFindViewById(R.id.txt_networks));
        reportDateTextView = ((TextView) hasViews.internalFindViewById(R.id.tv_report_date));
        headerInfosReport = ((LinearLayout) hasViews.internalFindViewById(R.id.headerInfosReport));
        headerEditableInfos = ((RelativeLayout) hasViews.internalFindViewById(R.id.headerEditableInfos));
        // The pest_detail view is cast to PestDetailBottomSheetBehavior, so the layout must
        // declare that class for this id.
        pestDetailBottomSheetBehavior = ((PestDetailBottomSheetBehavior) hasViews.internalFindViewById(R.id.pest_detail));
        // The edit-date view is only held in a local variable because it needs nothing but a click
        // handler; it and reportDateTextView both open the same date picker.
        View view_tv_edit_report_date = hasViews.internalFindViewById(R.id.tv_edit_report_date);
        // A listener is attached only when its view exists, so a layout without one of these ids
        // has no handler for it instead of crashing.
        if (txt_networks!= null) {
            txt_networks.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    OfficialReportConfigurationActivity_.this.onManageVisibilityChange();
                }

            });
        }
        if (reportDateTextView!= null) {
            reportDateTextView.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    OfficialReportConfigurationActivity_.this.openReportDatePickerDialog();
                }

            });
        }
        if (view_tv_edit_report_date!= null) {
            view_tv_edit_report_date.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    OfficialReportConfigurationActivity_.this.openReportDatePickerDialog();
                }

            });
        }
        if (cropGrowthstageName!= null) {
            cropGrowthstageName.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    OfficialReportConfigurationActivity_.this.changeGrowthStage();
                }

            });
        }
        // Fragments are looked up by container id in the support fragment manager after the views
        // are bound; an id absent from the layout leaves its field null.
        cropFragment = ((OfficialCropSelectionFragment) findSupportFragmentById(R.id.cropFragment));
        seedInfoFragment = ((OfficialSeedInfoFragment) findSupportFragmentById(R.id.seedInfoFragment));
        growthstageFragment = ((OfficialGrowthstageSelectionFragment) findSupportFragmentById(R.id.growthstageFragment));
        pestFragment = ((OfficialPestSelectionFragment) findSupportFragmentById(R.id.pestFragment));
        fillReportStepFragment = ((OfficialFillReportStepFragment) findSupportFragmentById(R.id.fillReportStepFragment));
        addPictureFragment = ((OfficialAddPictureFragment) findSupportFragmentById(R.id.addPictureFragment));
        addCommentFragment = ((OfficialAddCommentFragment) findSupportFragmentById(R.id.addCommentFragment));
        reportSynthesisFragment = ((OfficialReportSynthesisFragment) findSupportFragmentById(R.id.reportSynthesisFragment));
        // init() is called last, once every view and fragment field has been assigned.
        init();
    }

    private Fragment findSupportFragmentById(int id) {
        return getSupportFragmentManager().findFragmentById(id);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar home button goes through onBackPressed, so it behaves like system back; any
        // other item falls through to the base handling.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();

            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void injectExtras_() {
        // Each extra is read only when its key is present, so a missing key leaves that field's
        // current value unchanged; with no extras at all, nothing changes.
        Bundle extras_ = this.getIntent().getExtras();
        if (extras_!= null) {
            if (extras_.containsKey(REPORT_PARCEL_EXTRA)) {
                reportParcel = ((UserParcel)(extras_.getSerializable(REPORT_PARCEL_EXTRA)));
            }
            if (extras_.containsKey(CLUSTER_DTO_EXTRA)) {
                clusterDTO = ((ObservationClusterDTO)(extras_.getSerializable(CLUSTER_DTO_EXTRA)));
            }
            if (extras_.containsKey(REPORT_LOCATION_EXTRA)) {
                reportLocation = ((LatLng) extras_.getParcelable(REPORT_LOCATION_EXTRA));
            }
            if (extras_.containsKey(LAST_OBSERVATION_EXTRA)) {
                lastObservation = ((ObservationDTO)(extras_.getSerializable(LAST_OBSERVATION_EXTRA)));
            }
            if (extras_.containsKey(WEEKLY_PROGRAM_CROP_CODE_EXTRA)) {
                weeklyProgramCropCode = extras_.getString(WEEKLY_PROGRAM_CROP_CODE_EXTRA);
            }
            if (extras_.containsKey(WEEKLY_PROGRAM_PEST_CODE_EXTRA)) {
                weeklyProgramPestCode = extras_.getString(WEEKLY_PROGRAM_PEST_CODE_EXTRA);
            }
            if (extras_.containsKey(SHOULD_RETURN_TO_WEEKLY_PROGRAM_EXTRA)) {
                // The flag is read with getSerializable and cast to Boolean, matching the object
                // the builder stores.
                shouldReturnToWeeklyProgram = ((Boolean)(extras_.getSerializable(SHOULD_RETURN_TO_WEEKLY_PROGRAM_EXTRA)));
            }
        }
    }

    @Override
    public void setIntent(Intent newIntent) {
        super.setIntent(newIntent);
        injectExtras_();
    }

    @Override
    void sendObservationCluster(final ObservationCluster obsCluster) {
        // The superclass body is queued on the BackgroundExecutor with zero delay instead of
        // running on the caller's thread, so this method returns before the send finishes.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {


            @Override
            public void execute() {
                try {
                    // The qualified super call runs the base implementation, so this override does
                    // not recurse; any Throwable is passed to the default uncaught exception
                    // handler on the worker thread.
                    OfficialReportConfigurationActivity_.super.sendObservationCluster(obsCluster);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        });
    }

    /**
     * A fluent builder whose setters put values under the keys injectExtras_ reads; each setter
     * returns the builder for chaining.
     */
    public static class IntentBuilder_
        extends ActivityIntentBuilder<OfficialReportConfigurationActivity_.IntentBuilder_>
    {

        private Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, OfficialReportConfigurationActivity_.class);
        }

        public IntentBuilder_(Fragment fragment) {
            // fragment.getActivity() supplies the context, so a fragment that is not attached to
            // an activity gives a null context here.
            super(fragment.getActivity(), OfficialReportConfigurationActivity_.class);
            fragmentSupport_ = fragment;
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // Dispatch order: the fragment, if one was given, so that its onActivityResult fires;
            // otherwise an Activity context starts for result with any stored options; a plain
            // Context can only start the activity, and requestCode is ignored.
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

        public OfficialReportConfigurationActivity_.IntentBuilder_ reportParcel(UserParcel reportParcel) {
            return super.extra(REPORT_PARCEL_EXTRA, reportParcel);
        }

        public OfficialReportConfigurationActivity_.IntentBuilder_ clusterDTO(ObservationClusterDTO clusterDTO) {
            return super.extra(CLUSTER_DTO_EXTRA, clusterDTO);
        }

        public OfficialReportConfigurationActivity_.IntentBuilder_ reportLocation(LatLng reportLocation) {
            return super.extra(REPORT_LOCATION_EXTRA, reportLocation);
        }

        public OfficialReportConfigurationActivity_.IntentBuilder_ lastObservation(ObservationDTO lastObservation) {
            return super.extra(LAST_OBSERVATION_EXTRA, lastObservation);
        }

        public OfficialReportConfigurationActivity_.IntentBuilder_ weeklyProgramCropCode(String weeklyProgramCropCode) {
            return super.extra(WEEKLY_PROGRAM_CROP_CODE_EXTRA, weeklyProgramCropCode);
        }

        public OfficialReportConfigurationActivity_.IntentBuilder_ weeklyProgramPestCode(String weeklyProgramPestCode) {
            return super.extra(WEEKLY_PROGRAM_PEST_CODE_EXTRA, weeklyProgramPestCode);
        }

        /**
         * The Boolean object is stored as an extra that injectExtras_ reads back with
         * getSerializable.
         */
        public OfficialReportConfigurationActivity_.IntentBuilder_ shouldReturnToWeeklyProgram(Boolean shouldReturnToWeeklyProgram) {
            return super.extra(SHOULD_RETURN_TO_WEEKLY_PROGRAM_EXTRA, shouldReturnToWeeklyProgram);
        }

    }

}
