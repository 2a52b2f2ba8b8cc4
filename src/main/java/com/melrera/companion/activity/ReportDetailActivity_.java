/*
 * Adds extras injection, view binding, click handling, menu routing and threading to
 * ReportDetailActivity. On create, init_ builds the preferences object, registers for view
 * changes, and copies the launch extras into the superclass fields, all before super.onCreate
 * runs. Setting the layout then triggers onViewChanged, which binds every view field, attaches
 * click listeners and finally calls init(). Menu selections and activity results are dispatched to
 * superclass methods. sendObservation and deleteObservation are moved onto a background executor,
 * while observationSent and removeDeletedFromList are posted to the UI thread. IntentBuilder_
 * writes extras under the same keys that injectExtras_ reads.
 */
package com.melrera.companion.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;

import com.melrera.companion.FarmerPreferences_;
import com.melrera.companion.R;
import com.melrera.companion.dto.ObservationDTO;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;

import de.hdodenhof.circleimageview.CircleImageView;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class ReportDetailActivity_
    extends ReportDetailActivity
    implements HasViews, OnViewChangedListener
{

    /**
     * These keys are shared by the IntentBuilder_ setters and injectExtras_. If a key is changed
     * on only one side, that value is silently never delivered.
     */
    public final static String FARM_LOCATION_EXTRA = "farm";
    public final static String IS_CREATION_EXTRA = "creation";
    public final static String REPORT_EXTRA = "report";
    public final static String IS_FROM_PROFILE_EXTRA = "fromProfile";
    public final static String SHOULD_SHOW_ADD_PARCEL_BTN_EXTRA = "showAddParcelBtn";
    public final static String SHOULD_RETURN_TO_WEEKLY_PROGRAM_EXTRA = "shouldReturnToWeeklyProgram";
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // The layout is set only after super.onCreate, and this call is what fires onViewChanged,
        // which in turn calls init().
        setContentView(R.layout.activity_report_detail);
    }

    @Override
    public<T extends View> T internalFindViewById(int id) {
        return ((T) findViewById(id));
    }

    private void init_(Bundle savedInstanceState) {
        // The preferences object is created before super.onCreate, so the superclass can already
        // use it there.
        farmerPreferences = new FarmerPreferences_(this);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        // Extras are copied in before super.onCreate and init(), so both see the report and flags
        // the screen was opened with.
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

    public static IntentBuilder_ intent(Context context) {
        return new IntentBuilder_(context);
    }

    public static IntentBuilder_ intent(Fragment supportFragment) {
        return new IntentBuilder_(supportFragment);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Each lookup returns null when the layout lacks the id. Only the four views that get
        // click listeners are null-checked below; the others are assigned as found.
        appBarLayout = hasViews.internalFindViewById(R.id.appbar);
        successCreationLayout = hasViews.internalFindViewById(R.id.success_creation_layout);
        collapsingToolbarLayout = hasViews.internalFindViewById(R.id.collapsingToolbarLayout);
        successPicto = hasViews.internalFindViewById(R.id.success_picto);
        bravo = hasViews.internalFindViewById(R.id.success_message_1);
        bravoSubtitle = hasViews.internalFindViewById(R.id.success_message_2);
        successNetworkMessage = hasViews.internalFindViewById(R.id.success_network_message);
        toolbar = hasViews.internalFindViewById(R.id.toolbar);
        mapView = hasViews.internalFindViewById(R.id.map);
        actionsContainer = hasViews.internalFindViewById(R.id.actions_container);
        addFavoriteParcelBtn = hasViews.internalFindViewById(R.id.btn_add_favorite_parcel);
        shareBtn = hasViews.internalFindViewById(R.id.btn_share);
        authorLayout = hasViews.internalFindViewById(R.id.report_author);
        authorName = hasViews.internalFindViewById(R.id.report_author_name);
        authorPicture = hasViews.internalFindViewById(R.id.report_author_picture);
        reportAuthorProfession = hasViews.internalFindViewById(R.id.reportAuthorProfession);
        reportAuthorNetworks = hasViews.internalFindViewById(R.id.reportAuthorNetworks);
        reportAuthorAccess = hasViews.internalFindViewById(R.id.reportAuthorAccess);
        pestTypePicto = hasViews.internalFindViewById(R.id.report_pest_type_picto);
        pest = hasViews.internalFindViewById(R.id.report_pest);
        age = hasViews.internalFindViewById(R.id.report_age);
        distanceText = hasViews.internalFindViewById(R.id.report_distance_from_me);
        notationPictoContainer = hasViews.internalFindViewById(R.id.report_notation_picto_container);
        notationPicto = hasViews.internalFindViewById(R.id.report_notation_picto);
        responsesLl = hasViews.internalFindViewById(R.id.responsesLl);
        notationValue = hasViews.internalFindViewById(R.id.report_notation_value);
        notationMeto = hasViews.internalFindViewById(R.id.report_notation_meto);
        cropPicto = hasViews.internalFindViewById(R.id.report_crop_picto);
        crop = hasViews.internalFindViewById(R.id.report_crop);
        cropGrowthstagePictoContainer = hasViews.internalFindViewById(R.id.report_crop_growth_stage_picto_container);
        cropGrowthstagePicto = hasViews.internalFindViewById(R.id.report_crop_growth_stage_picto);
        growthstage = hasViews.internalFindViewById(R.id.report_growthstage);
        commentPictoContainer = hasViews.internalFindViewById(R.id.report_comment_picto_container);
        commentPicto = hasViews.internalFindViewById(R.id.report_comment_picto);
        comment = hasViews.internalFindViewById(R.id.report_comment);
        picture = hasViews.internalFindViewById(R.id.report_picture);
        {
            // A picture view may be missing from the layout, so the listener is attached only when
            // the lookup succeeded. The blocks that follow use the same guard.
            if (picture != null) {
                picture.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        ReportDetailActivity_.this.goToBigPicture();
                    }

                });
            }
        }
        {
            if (shareBtn != null) {
                shareBtn.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        ReportDetailActivity_.this.shareObservation();
                    }

                });
            }
        }
        {
            if (addFavoriteParcelBtn != null) {
                addFavoriteParcelBtn.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        ReportDetailActivity_.this.addFavoriteParcel();
                    }

                });
            }
        }
        {
            if (authorLayout != null) {
                authorLayout.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        ReportDetailActivity_.this.goToAuthorProfile();
                    }

                });
            }
        }
        // init() runs last, so every view field and listener is in place when it starts.
        init();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The menu is inflated first so that the superclass methods receive the delete and abuse
        // items and can set their state.
        getMenuInflater().inflate(R.menu.menu_handle_observation, menu);
        setDeleteDisplayStatus(menu.findItem(R.id.action_delete_observation));
        setSignalAbuseStatus(menu.findItem(R.id.action_signal_abuse));
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId_ = item.getItemId();
        if (itemId_ == android.R.id.home) {
            // The Up button returns closeDetailView's own result instead of always reporting the
            // event as handled.
            return closeDetailView();
        }
        if (itemId_ == R.id.action_delete_observation) {
            callDeleteObservation();
            return true;
        }
        if (itemId_ == R.id.action_signal_abuse) {
            signalAbuse();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void injectExtras_() {
        // Without extras, every field keeps its default. A key is read only when it is present, so
        // a missing flag leaves its field as it was rather than setting it to false.
        Bundle extras_ = getIntent().getExtras();
        if (extras_!= null) {
            if (extras_.containsKey(REPORT_EXTRA)) {
                report = ((ObservationDTO) extras_.getSerializable(REPORT_EXTRA));
            }
            if (extras_.containsKey(FARM_LOCATION_EXTRA)) {
                farmLocation = ((LatLng) extras_.getParcelable(FARM_LOCATION_EXTRA));
            }
            if (extras_.containsKey(IS_CREATION_EXTRA)) {
                isCreation = extras_.getBoolean(IS_CREATION_EXTRA);
            }
            if (extras_.containsKey(IS_FROM_PROFILE_EXTRA)) {
                isFromProfile = extras_.getBoolean(IS_FROM_PROFILE_EXTRA);
            }
            if (extras_.containsKey(SHOULD_SHOW_ADD_PARCEL_BTN_EXTRA)) {
                shouldShowAddParcelBtn = extras_.getBoolean(SHOULD_SHOW_ADD_PARCEL_BTN_EXTRA);
            }
            if (extras_.containsKey(SHOULD_RETURN_TO_WEEKLY_PROGRAM_EXTRA)) {
                shouldReturnToWeeklyProgram = extras_.getBoolean(SHOULD_RETURN_TO_WEEKLY_PROGRAM_EXTRA);
            }
        }
    }

    @Override
    public void setIntent(Intent newIntent) {
        // Replacing the intent injects again, so keys in the new intent overwrite fields, while
        // keys it lacks keep their earlier values.
        super.setIntent(newIntent);
        injectExtras_();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 1 is routed to the favorite-location return and code 2 to the abuse-report
        // return. Any other code only reaches the superclass call above.
        switch (requestCode) {
            case 1:
                onAddFavoriteLocationReturn(resultCode);
                break;
            case 2:
                onSignalAbuseReturn(resultCode);
                break;
        }
    }

    @Override
    void observationSent() {
        // The superclass method is queued on the main thread with no id and no delay, so a caller
        // on a background thread still gets its view work done on the UI thread.
        UiThreadExecutor.runTask("", new Runnable() {

            @Override
            public void run() {
                ReportDetailActivity_.super.observationSent();
            }

        }
        , 0);
    }

    @Override
    public void removeDeletedFromList() {
        // This works like observationSent: the superclass list removal is handed to the main
        // thread.
        UiThreadExecutor.runTask("", new Runnable() {

            @Override
            public void run() {
                ReportDetailActivity_.super.removeDeletedFromList();
            }

        }
        , 0);
    }

    @Override
    void sendObservation() {
        // The superclass send runs on BackgroundExecutor with no id or serial key, so it stays off
        // the main thread. Any Throwable is passed to the default uncaught-exception handler
        // instead of being lost inside the executor.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {

            @Override
            public void execute() {
                try {
                    ReportDetailActivity_.super.sendObservation();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    @Override
    public void deleteObservation() {
        // The superclass delete runs off the main thread in the same way as sendObservation, and
        // errors are reported the same way.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {

            @Override
            public void execute() {
                try {
                    ReportDetailActivity_.super.deleteObservation();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    public static class IntentBuilder_
        extends ActivityIntentBuilder<IntentBuilder_>
    {

        private Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, ReportDetailActivity_.class);
        }

        public IntentBuilder_(Fragment fragment) {
            super(fragment.getActivity(), ReportDetailActivity_.class);
            fragmentSupport_ = fragment;
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // A fragment-built intent starts from the fragment so the result returns there. An
            // Activity context uses ActivityCompat with the last options. Any other context cannot
            // take a result, so it starts normally and requestCode is ignored.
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

        /**
         * injectExtras_ reads the report back with getSerializable, so it is stored here as a
         * Serializable extra.
         */
        public ReportDetailActivity_.IntentBuilder_ report(ObservationDTO report) {
            return super.extra(REPORT_EXTRA, report);
        }

        /**
         * injectExtras_ reads the location back with getParcelable under FARM_LOCATION_EXTRA.
         */
        public ReportDetailActivity_.IntentBuilder_ farmLocation(LatLng farmLocation) {
            return super.extra(FARM_LOCATION_EXTRA, farmLocation);
        }

        /**
         * This and the other boolean setters store primitives, which injectExtras_ reads with
         * getBoolean under the matching key.
         */
        public ReportDetailActivity_.IntentBuilder_ isCreation(boolean isCreation) {
            return super.extra(IS_CREATION_EXTRA, isCreation);
        }

        public ReportDetailActivity_.IntentBuilder_ isFromProfile(boolean isFromProfile) {
            return super.extra(IS_FROM_PROFILE_EXTRA, isFromProfile);
        }

        public ReportDetailActivity_.IntentBuilder_ shouldShowAddParcelBtn(boolean shouldShowAddParcelBtn) {
            return super.extra(SHOULD_SHOW_ADD_PARCEL_BTN_EXTRA, shouldShowAddParcelBtn);
        }

        public ReportDetailActivity_.IntentBuilder_ shouldReturnToWeeklyProgram(boolean shouldReturnToWeeklyProgram) {
            return super.extra(SHOULD_RETURN_TO_WEEKLY_PROGRAM_EXTRA, shouldReturnToWeeklyProgram);
        }

    }

}
