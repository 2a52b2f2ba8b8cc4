/*
 * Subclass that supplies the lifecycle wiring for ObservationHomeFragment. onCreate creates the
 * preferences object, registers on this fragment's notifier, reads up to five optional arguments
 * and enables the options menu. Once the view exists, onViewChanged binds ten views, attaches
 * click handlers to four filter controls and then calls init. The class also routes activity
 * results for request codes 5 and 7, inflates the weekly-course menu, and overrides two methods so
 * that one runs on the main thread and the other on a background executor. FragmentBuilder_ packs
 * the arguments into the bundle that the new fragment reads back.
 */
package com.melrera.companion.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.melrera.companion.FarmerPreferences_;
import com.melrera.companion.R;
import com.melrera.companion.components.CustomViewPager;
import com.google.android.material.tabs.TabLayout;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class ObservationHomeFragment_ extends ObservationHomeFragment
    implements HasViews, OnViewChangedListener
{

    /**
     * Keys ending in ARG are read from the fragment arguments, and keys ending in EXTRA are read
     * from the result intent in onActivityResult. IS_ON_POINT_CREATION_ARG and
     * IS_ON_POINT_CREATION_EXTRA share one value, while the crop and pest argument keys differ
     * from their extra keys by the "Arg" suffix.
     */
    public final static String REDIRECT_TARGET_ARG = "redirectTarget";
    public final static String REDIRECT_TARGET_ID_ARG = "redirectTargetId";
    public final static String REFRESH_LIST_EXTRA = "refreshList";
    public final static String IS_ON_POINT_CREATION_ARG = "isOnPointCreation";
    public final static String WEEKLY_PROGRAM_CROP_CODE_ARG = "weeklyProgramCropCodeArg";
    public final static String WEEKLY_PROGRAM_PEST_CODE_ARG = "weeklyProgramPestCodeArg";
    public final static String IS_ON_POINT_CREATION_EXTRA = "isOnPointCreation";
    public final static String WEEKLY_PROGRAM_CROP_CODE_EXTRA = "weeklyProgramCropCode";
    public final static String WEEKLY_PROGRAM_PEST_CODE_EXTRA = "weeklyProgramPestCode";
    private View contentView_;
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Makes this fragment's notifier current while init_ registers on it, then puts the
        // previous one back after super.onCreate.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @SuppressWarnings("unchecked")
    @Override
    public <T extends View> T internalFindViewById(int id) {
        if (contentView_ == null) {
            return null;
        }
        return ((T) contentView_.findViewById(id));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            // Inflates the observation home layout when the superclass returns no view.
            contentView_ = inflater.inflate(R.layout.fragment_observation_home, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        contentView_ = null;
        // Clears every bound view so the destroyed tree is not kept alive; onViewChanged binds
        // them again for the next view.
        filterOverview = null;
        radiusFilter = null;
        filterRadiusSpinner = null;
        historyFilter = null;
        filterHistorySpinner = null;
        cropFilter = null;
        resetFilter = null;
        toolbar = null;
        tabs = null;
        viewpager = null;
    }

    private void init_(Bundle savedInstanceState) {
        // Built before super.onCreate, so the preferences are ready for any code that runs from
        // then on.
        farmerPreferences = new FarmerPreferences_(getActivity());
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        injectFragmentArguments_();
        // Without this call, onCreateOptionsMenu below is never called and the weekly-course item
        // is not added.
        setHasOptionsMenu(true);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static ObservationHomeFragment_.FragmentBuilder_ builder() {
        return new ObservationHomeFragment_.FragmentBuilder_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        filterOverview = ((RelativeLayout) hasViews.internalFindViewById(R.id.filter_overview));
        radiusFilter = ((TextView) hasViews.internalFindViewById(R.id.radius_filter));
        filterRadiusSpinner = ((Spinner) hasViews.internalFindViewById(R.id.filterRadiusSpinner));
        historyFilter = ((TextView) hasViews.internalFindViewById(R.id.history_filter));
        filterHistorySpinner = ((Spinner) hasViews.internalFindViewById(R.id.filterHistorySpinner));
        cropFilter = ((TextView) hasViews.internalFindViewById(R.id.crop_filter));
        resetFilter = ((ImageView) hasViews.internalFindViewById(R.id.reset_icon));
        toolbar = ((Toolbar) hasViews.internalFindViewById(R.id.toolbar));
        tabs = ((TabLayout) hasViews.internalFindViewById(R.id.tabs));
        viewpager = ((CustomViewPager) hasViews.internalFindViewById(R.id.viewpager));
        // Each filter control gets its handler only if its id was found in the layout.
        if (radiusFilter!= null) {
            radiusFilter.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    setRadiusFilter();
                }
            });
        }
        if (historyFilter!= null) {
            historyFilter.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    setHistoryFilter();
                }
            });
        }
        if (cropFilter!= null) {
            cropFilter.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    openFilters();
                }
            });
        }
        if (resetFilter!= null) {
            resetFilter.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    resetFilter();
                }
            });
        }
        // Called after all ten fields are bound, so init sees the toolbar, tabs and view pager.
        init();
    }

    private void injectFragmentArguments_() {
        Bundle args = getArguments();
        if (args!= null) {
            // Each field is set only when its key is present; absent keys leave the field as it
            // was. The Boolean is read as a Serializable and cast.
            if (args.containsKey(REDIRECT_TARGET_ARG)) {
                redirectTarget = args.getString(REDIRECT_TARGET_ARG);
            }
            if (args.containsKey(REDIRECT_TARGET_ID_ARG)) {
                redirectTargetId = args.getString(REDIRECT_TARGET_ID_ARG);
            }
            if (args.containsKey(IS_ON_POINT_CREATION_ARG)) {
                isOnPointCreationArg = ((Boolean) args.getSerializable(IS_ON_POINT_CREATION_ARG));
            }
            if (args.containsKey(WEEKLY_PROGRAM_CROP_CODE_ARG)) {
                weeklyProgramCropCodeArg = args.getString(WEEKLY_PROGRAM_CROP_CODE_ARG);
            }
            if (args.containsKey(WEEKLY_PROGRAM_PEST_CODE_ARG)) {
                weeklyProgramPestCodeArg = args.getString(WEEKLY_PROGRAM_PEST_CODE_ARG);
            }
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
        menuInflater.inflate(R.menu.menu_access_to_weekly_course, menu);
        // Keeps the inflated item in menuWeeklyCourse. findItem returns null if the menu resource
        // has no item with that id.
        menuWeeklyCourse = menu.findItem(R.id.action_weekly_course);
        super.onCreateOptionsMenu(menu, menuInflater);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Code 5 passes only the result code to the filter handler, code 7 unpacks the result
        // extras, and any other code is ignored after the superclass call.
        switch (requestCode) {
            case 5:
                onFilterActivityReturn(resultCode);
                break;
            case 7:
                // Defaults to an empty bundle, so missing data reads as false for the booleans and
                // null for the strings. For example, a result with null data calls
                // onWeeklyProgramActivityReturn(resultCode, false, false, null, null).
                Bundle extras = new Bundle();
                if ((data!= null)&&(data.getExtras()!= null)) {
                    extras = data.getExtras();
                }
                onWeeklyProgramActivityReturn(resultCode, extras.getBoolean(REFRESH_LIST_EXTRA), extras.getBoolean(IS_ON_POINT_CREATION_EXTRA), extras.getString(WEEKLY_PROGRAM_CROP_CODE_EXTRA), extras.getString(WEEKLY_PROGRAM_PEST_CODE_EXTRA));
                break;
            default:
                break;
        }
    }

    @Override
    public void updateBadgeWeeklyProgramMenu() {
        // Posts the superclass method to the main thread with an empty id and no delay, so callers
        // on any thread can ask for the badge update.
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                ObservationHomeFragment_.super.updateBadgeWeeklyProgramMenu();
            }
        }
        , 0L);
    }

    @Override
    public void updateWeeklyProgramCount() {
        // Runs the superclass method on a background thread, with an empty id, no delay and an
        // empty serial. Any Throwable is passed to the default uncaught-exception handler, so
        // failures are not lost inside the executor.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
            @Override
            public void execute() {
                try {
                    ObservationHomeFragment_.super.updateWeeklyProgramCount();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    public static class FragmentBuilder_
        extends FragmentBuilder<ObservationHomeFragment_.FragmentBuilder_, ObservationHomeFragment>
    {


        @Override
        public ObservationHomeFragment build() {
            // Creates the subclass so that the wiring above applies, and hands it the bundle
            // filled by the setter methods.
            ObservationHomeFragment_ fragment_ = new ObservationHomeFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }

        public ObservationHomeFragment_.FragmentBuilder_ redirectTarget(String redirectTarget) {
            args.putString(REDIRECT_TARGET_ARG, redirectTarget);
            return this;
        }

        public ObservationHomeFragment_.FragmentBuilder_ redirectTargetId(String redirectTargetId) {
            args.putString(REDIRECT_TARGET_ID_ARG, redirectTargetId);
            return this;
        }

        /**
         * The Boolean is stored with putSerializable, matching the getSerializable cast in
         * injectFragmentArguments_; a null value is stored under the key as well.
         */
        public ObservationHomeFragment_.FragmentBuilder_ isOnPointCreationArg(Boolean isOnPointCreationArg) {
            args.putSerializable(IS_ON_POINT_CREATION_ARG, isOnPointCreationArg);
            return this;
        }

        public ObservationHomeFragment_.FragmentBuilder_ weeklyProgramCropCodeArg(String weeklyProgramCropCodeArg) {
            args.putString(WEEKLY_PROGRAM_CROP_CODE_ARG, weeklyProgramCropCodeArg);
            return this;
        }

        public ObservationHomeFragment_.FragmentBuilder_ weeklyProgramPestCodeArg(String weeklyProgramPestCodeArg) {
            args.putString(WEEKLY_PROGRAM_PEST_CODE_ARG, weeklyProgramPestCodeArg);
            return this;
        }

    }

}
