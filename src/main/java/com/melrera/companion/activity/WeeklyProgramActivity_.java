/*
 * Wires WeeklyProgramActivity to its layout, intent extras and threads through the
 * AndroidAnnotations API. onCreate reads the extras into the base fields, lets the base class
 * create itself, then sets the layout. Setting any content view notifies onViewChanged, which
 * binds the views, attaches the click listeners and finally calls init. Overridden methods send
 * the base class's work either onto the main thread through UiThreadExecutor or off it through
 * BackgroundExecutor, and onActivityResult dispatches results by request code. IntentBuilder_
 * builds the launching intent with the same extra keys that injectExtras_ reads.
 */
package com.melrera.companion.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;

import com.melrera.companion.R;
import com.melrera.companion.components.CreateObservationBottomSheetBehavior;
import com.melrera.companion.components.PestDetailBottomSheetBehavior;
import com.melrera.companion.dto.ObservationClusterDTO;
import com.melrera.companion.entity.Observation;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class WeeklyProgramActivity_ extends WeeklyProgramActivity
    implements HasViews, OnViewChangedListener
{

    /**
     * Extra keys shared by injectExtras_ and the result handling in onActivityResult;
     * IntentBuilder_'s setters use the same literal strings, so renaming one side alone would
     * break the match.
     */
    public final static String IS_SENT_EXTRA = "isSent";
    public final static String REPORT_EXTRA = "report";
    public final static String RESULT_CLUSTER_EXTRA = "resultCluster";
    /**
     * Per-instance notifier; onCreate installs it as the current one so the listener registration
     * in init_ lands here, and the setContentView overrides fire it.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Swap in this instance's notifier before init_ runs, and restore the previous one once
        // super.onCreate returns, so registrations made during creation go to this activity.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // Extras are injected before super.onCreate, so the base class already sees report, isSent
        // and resultCluster during its own creation.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Runs after the notifier is restored. The setContentView override then calls
        // notifyViewChanged, which reaches onViewChanged and so init, meaning views are bound only
        // once the layout is set.
        setContentView(R.layout.activity_weekly_program);
    }

    @Override
    public<T extends View> T internalFindViewById(int id) {
        // Lets the notifier look up this activity's views through the HasViews interface.
        return findViewById(id);
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        injectExtras_();
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Each setContentView variant notifies after the base call, so onViewChanged sees the
        // newly inflated hierarchy; calling setContentView again rebinds the fields and runs init
        // again.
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
     * Entry points for building a launch intent from a Context or from a support Fragment; the
     * fragment form lets results come back to that fragment.
     */
    public static WeeklyProgramActivity_.IntentBuilder_ intent(Context context) {
        return new WeeklyProgramActivity_.IntentBuilder_(context);
    }

    public static WeeklyProgramActivity_.IntentBuilder_ intent(Fragment supportFragment) {
        return new WeeklyProgramActivity_.IntentBuilder_(supportFragment);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Bound fields are assigned straight from the lookup; an ID missing from the layout leaves
        // the field null rather than failing here.
        toolbar = ((Toolbar) hasViews.internalFindViewById(R.id.toolbar));
        programValidity = ((TextView) hasViews.internalFindViewById(R.id.programValidity));
        finishedProgram = ((ImageView) hasViews.internalFindViewById(R.id.finishedProgram));
        remainingCountTextView = ((TextView) hasViews.internalFindViewById(R.id.remainingCountTextView));
        programCompletionLine1 = ((TextView) hasViews.internalFindViewById(R.id.programCompletionLine1));
        programCompletionLine2 = ((TextView) hasViews.internalFindViewById(R.id.programCompletionLine2));
        pointsLayout = ((LinearLayout) hasViews.internalFindViewById(R.id.pointsLayout));
        pointsTextView = ((TextView) hasViews.internalFindViewById(R.id.pointsTextView));
        pointsTotalForProgram = ((TextView) hasViews.internalFindViewById(R.id.pointsTotalForProgram));
        emptyStateNoRunningCourse = ((LinearLayout) hasViews.internalFindViewById(R.id.emptyStateNoRunningCourse));
        coursesContainer = ((LinearLayout) hasViews.internalFindViewById(R.id.coursesContainer));
        completedLayout = ((RelativeLayout) hasViews.internalFindViewById(R.id.completedLayout));
        pestDetailBottomSheetBehavior = ((PestDetailBottomSheetBehavior) hasViews.internalFindViewById(R.id.pestDetail));
        this.createObservationBottomSheetBehavior = ((CreateObservationBottomSheetBehavior) hasViews.internalFindViewById(R.id.createObservation));
        // Click targets are looked up into locals, and each listener is attached only if its view
        // exists, so a layout lacking one of these IDs still loads.
        View _view_addFromMyLocation = hasViews.internalFindViewById(R.id.addFromMyLocation);
        View _view_addFromFavorites = hasViews.internalFindViewById(R.id.addFromFavorites);
        View _view_selectOnMap = hasViews.internalFindViewById(R.id.selectOnMap);
        View _view_headerWeeklyProgram = hasViews.internalFindViewById(R.id.header_weekly_program);
        if (_view_addFromMyLocation!= null) {
            _view_addFromMyLocation.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View v) {
                    WeeklyProgramActivity_.this.goToReportingCreation();
                }

            }
            );
        }
        if (_view_addFromFavorites!= null) {
            _view_addFromFavorites.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View v) {
                    WeeklyProgramActivity_.this.goToFavorites();
                }

            }
            );
        }
        if (_view_selectOnMap!= null) {
            _view_selectOnMap.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View v) {
                    WeeklyProgramActivity_.this.selectReportLocationOnMap();
                }

            }
            );
        }
        // The header and completedLayout both route taps to onClickOutsidePopup.
        if (_view_headerWeeklyProgram!= null) {
            _view_headerWeeklyProgram.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View v) {
                    WeeklyProgramActivity_.this.onClickOutsidePopup();
                }

            }
            );
        }
        if (completedLayout!= null) {
            completedLayout.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View v) {
                    WeeklyProgramActivity_.this.onClickOutsidePopup();
                }

            }
            );
        }
        // init runs last, after every field is bound and every listener attached, so it can rely
        // on them.
        this.init();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflates menu_weekly_program into the given menu, then lets the base class add to it and
        // decide the return value.
        MenuInflater menuInflater = getMenuInflater();
        menuInflater.inflate(R.menu.menu_weekly_program, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Menu IDs are checked in turn; a handled item returns true, and anything else falls
        // through to the base class.
        int itemId = item.getItemId();
        if (itemId == R.id.actionWizard) {
            showWizard();
            return true;
        }
        if (itemId == R.id.actionConfigure) {
            configureMonitoringCourses();
            return true;
        }
        // The toolbar's home item is treated as back, which goes through the main-thread wrapper
        // of onBackPressed below.
        if (itemId == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void injectExtras_() {
        // When the intent has no extras, all three fields keep their current values. Each key is
        // also checked on its own, so a missing key leaves that field untouched rather than
        // setting it to null or false.
        Bundle extras_ = getIntent().getExtras();
        if (extras_!= null) {
            if (extras_.containsKey(REPORT_EXTRA)) {
                report = ((Observation) extras_.getSerializable(REPORT_EXTRA));
            }
            if (extras_.containsKey(IS_SENT_EXTRA)) {
                isSent = extras_.getBoolean(IS_SENT_EXTRA);
            }
            if (extras_.containsKey(RESULT_CLUSTER_EXTRA)) {
                resultCluster = ((ObservationClusterDTO) extras_.getSerializable(RESULT_CLUSTER_EXTRA));
            }
        }
    }

    @Override
    public void setIntent(Intent newIntent) {
        // Re-reads the extras so the fields follow the new intent; keys absent from it leave the
        // earlier values in place.
        super.setIntent(newIntent);
        injectExtras_();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Base handling runs first, then the request code picks a handler; codes not listed are
        // ignored here.
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case  0:
                onApplicationSettingsReturn();
                break;
            case  10:
                onFavoritesReturn();
                break;
            case  2:
                onSettingsReturn();
                break;
            case  1:
                {
                    // A null result intent, or one without extras, is replaced by an empty Bundle,
                    // so the handler gets a null Observation and isSent false instead of a
                    // NullPointerException. Example: a result carrying no data yields
                    // afterReportCreation(resultCode, null, false).
                    Bundle extras = ((data == null)||(data.getExtras() == null))?new Bundle():data.getExtras();
                    afterReportCreation(resultCode, (Observation) extras.getSerializable(REPORT_EXTRA), extras.getBoolean(IS_SENT_EXTRA));
                }
                break;
            case  8:
                {
                    // Same empty-Bundle fallback; a missing cluster reaches onOfficialReportReturn
                    // as null.
                    Bundle extras = ((data == null)||(data.getExtras() == null))?new Bundle():data.getExtras();
                    onOfficialReportReturn(resultCode, ((ObservationClusterDTO) extras.getSerializable(RESULT_CLUSTER_EXTRA)));
                }
                break;
        }
    }

    @Override
    public void setupCourses() {
        // Passes the base setupCourses to UiThreadExecutor with no delay. It may therefore be
        // called from a background thread while its view work still runs on the main thread.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                WeeklyProgramActivity_.super.setupCourses();
            }

        }
        , 0);
    }

    @Override
    public void updateCourses() {
        // Main-thread wrapper, the same as setupCourses.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                WeeklyProgramActivity_.super.updateCourses();
            }

        }
        , 0);
    }

    @Override
    public void onBackPressed() {
        // Back handling is also sent through the main-thread executor, so the base onBackPressed
        // runs there whoever calls it.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                WeeklyProgramActivity_.super.onBackPressed();
            }

        }
        , 0);
    }

    @Override
    public void showProgressDialog() {
        // Showing and dismissing the progress dialog go through the same main-thread executor,
        // which makes them callable from the background tasks below.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                WeeklyProgramActivity_.super.showProgressDialog();
            }

        }
        , 0);
    }

    @Override
    public void dismissProgressDialog() {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                WeeklyProgramActivity_.super.dismissProgressDialog();
            }

        }
        , 0);
    }

    @Override
    public void retrieveWeeklyCourse() {
        // Runs the base retrieveWeeklyCourse on the BackgroundExecutor rather than on the caller's
        // thread; this method returns at once.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


            @Override
            public void execute() {
                try {
                    WeeklyProgramActivity_.super.retrieveWeeklyCourse();
                } catch (Throwable e) {
                    // Any Throwable is handed to the default uncaught exception handler, so a
                    // failure is reported as an uncaught error instead of being lost inside the
                    // executor.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    @Override
    public void configureMonitoringCourses() {
        // The menu's configure action lands here, so the base configureMonitoringCourses runs off
        // the main thread with the same failure forwarding.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


            @Override
            public void execute() {
                try {
                    WeeklyProgramActivity_.super.configureMonitoringCourses();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    /**
     * Builds the Intent for WeeklyProgramActivity_ and starts it, keeping the fragment when built
     * from one.
     */
    public static class IntentBuilder_
        extends ActivityIntentBuilder<WeeklyProgramActivity_.IntentBuilder_>
    {

        private Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, WeeklyProgramActivity_.class);
        }

        public IntentBuilder_(Fragment fragment) {
            // The fragment's host activity becomes the context; the fragment is kept so
            // startForResult can deliver results to it.
            super(fragment.getActivity(), WeeklyProgramActivity_.class);
            fragmentSupport_ = fragment;
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // Chooses how to start: through the fragment if there is one, through ActivityCompat
            // with lastOptions if the context is an Activity, and otherwise with plain
            // startActivity, where requestCode is ignored and no result comes back.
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
         * These setters put extras under the same keys as REPORT_EXTRA, IS_SENT_EXTRA and
         * RESULT_CLUSTER_EXTRA, and return the builder for chaining.
         */
        public WeeklyProgramActivity_.IntentBuilder_ report(Observation report) {
            return super.extra("report", report);
        }

        public WeeklyProgramActivity_.IntentBuilder_ isSent(boolean isSent) {
            return super.extra("isSent", isSent);
        }

        public WeeklyProgramActivity_.IntentBuilder_ resultCluster(ObservationClusterDTO resultCluster) {
            return super.extra("resultCluster", resultCluster);
        }

    }

}
