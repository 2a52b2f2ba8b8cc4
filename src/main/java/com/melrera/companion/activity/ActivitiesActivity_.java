/*
 * Adds view binding, extras injection, menu handling and thread switching to ActivitiesActivity
 * through AndroidAnnotations helpers. onCreate makes this instance's notifier current while it
 * registers itself and reads extras. The later setContentView call then fires onViewChanged, which
 * binds the list, progress, refresh and empty-state views before calling init(). The loader, mark
 * and delete calls run the parent's body on a background executor, while the result handlers run
 * theirs on the main thread. IntentBuilder_ starts the screen with an optional activityId, and
 * onActivityResult passes request code 100 results to setItemAsRead.
 */
package com.melrera.companion.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuInflater;
import android.view.MenuItem;

import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;

import com.melrera.companion.FarmerPreferences_;
import com.melrera.companion.R;
import com.melrera.companion.dto.ActivityDTO;

import java.util.List;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class ActivitiesActivity_ extends ActivitiesActivity
    implements HasViews, OnViewChangedListener
{

    /**
     * Keys read from a returned result Intent in onActivityResult; ActivityDetailActivity puts the
     * read activity under READ_ACTIVITY_EXTRA.
     */
    public final static String READ_ACTIVITY_EXTRA = "readActivity";
    public final static String REFRESH_UNREAD_COUNT_EXTRA = "refreshUnreadCount";
    public final static String IS_ON_POINT_CREATION_EXTRA = "isOnPointCreation";
    /**
     * Notifier owned by this instance: listeners registered during init_ are added to it, and each
     * setContentView overload fires it.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    /**
     * Key for the int extra that injectExtras_ reads and IntentBuilder_.activityId writes.
     */
    public final static String ACTIVITY_ID_EXTRA = "activityId";

    @Override
    public <T extends android.view.View> T internalFindViewById(int id) {
        // Lookup used by onViewChanged; findViewById returns null when the current layout has no
        // view with that id.
        return findViewById(id);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The swap must come before init_, because registerOnViewChangedListener adds this object
        // to whichever notifier is current. Restoring the previous notifier afterwards keeps later
        // registrations by other objects out of this one.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Setting the layout last triggers notifyViewChanged, so views are bound and init() runs
        // only after super.onCreate has finished.
        setContentView(R.layout.activity_activities_list);
    }

    private void init_(Bundle savedInstanceState) {
        // Created before super.onCreate, so farmerPreferences is already set when the parent's
        // onCreate and init() run.
        farmerPreferences = new FarmerPreferences_(this);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        injectExtras_();
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Every content change re-fires onViewChanged, so the field lookups and init() repeat on
        // each call.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void setContentView(android.view.View view, android.view.ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void setContentView(android.view.View view) {
        super.setContentView(view);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    /**
     * Entry points for starting this screen; the Fragment form routes startForResult through that
     * fragment.
     */
    public static ActivitiesActivity_.IntentBuilder_ intent(Context context) {
        return new ActivitiesActivity_.IntentBuilder_(context);
    }

    public static ActivitiesActivity_.IntentBuilder_ intent(Fragment fragment) {
        return new ActivitiesActivity_.IntentBuilder_(fragment);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Any lookup yields null if the layout lacks that id; init() is called only after all
        // seven fields have been assigned.
        activitiesListCoordinatorLayout = hasViews.internalFindViewById(R.id.activitiesListCoordinatorLayout);
        listContainer = hasViews.internalFindViewById(R.id.activities_list_container);
        activitiesList = hasViews.internalFindViewById(R.id.activities_list);
        mProgressBar = hasViews.internalFindViewById(R.id.activities_progressbar_endless);
        mSwipeRefreshLayout = hasViews.internalFindViewById(R.id.activities_swipe_refresh_layout);
        emptyStateNetwork = hasViews.internalFindViewById(R.id.activities_empty_state_network);
        emptyState = hasViews.internalFindViewById(R.id.activities_empty_state);
        init();
    }

    @Override
    public boolean onCreateOptionsMenu(android.view.Menu menu) {
        MenuInflater menuInflater = getMenuInflater();
        menuInflater.inflate(R.menu.menu_activities, menu);
        // The item is kept in a field so code outside this method can reach it; the field stays
        // null until the options menu is first inflated.
        actionMarkAllAsRead = menu.findItem(R.id.action_mark_all_as_read);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the mark-all item is consumed here, and markAllAsRead then runs on a background
        // thread; every other item falls through to the parent.
        switch (item.getItemId()) {
            case R.id.action_mark_all_as_read:
                markAllAsRead();
                return (true);
        }
        return super.onOptionsItemSelected(item);
    }

    private void injectExtras_() {
        // If the Intent has no extras or no activityId key, activityId keeps its current value
        // instead of being reset.
        Bundle extras_ = getIntent().getExtras();
        if (extras_!= null) {
            if (extras_.containsKey("activityId")) {
                activityId = extras_.getInt("activityId");
            }
        }
    }

    @Override
    public void setIntent(Intent newIntent) {
        // Re-reading extras keeps activityId in step when a new Intent replaces the current one.
        super.setIntent(newIntent);
        injectExtras_();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 100:
                // Only request code 100 is handled. A null data Intent or missing extras is
                // replaced by an empty Bundle, so each getSerializable call returns null and
                // setItemAsRead receives nulls.
                Bundle args = ((data!= null)&&(data.getExtras()!= null))?data.getExtras():new Bundle();
                // The Boolean casts allow null values; setItemAsRead itself is deferred to the
                // main thread by the override below.
                setItemAsRead(resultCode, (ActivityDTO) args.getSerializable(READ_ACTIVITY_EXTRA), (Boolean) args.getSerializable(REFRESH_UNREAD_COUNT_EXTRA), (Boolean) args.getSerializable(IS_ON_POINT_CREATION_EXTRA));
                break;
        }
    }

    void onItemsLoadEndlessComplete(final List<ActivityDTO> activities) {
        // Posts the parent's handler to the main thread with zero delay.
        // updateActivitiesListContent, onItemsLoadComplete, setItemAsRead and noNetwork use the
        // same pattern, so they can be called from the background loaders.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                ActivitiesActivity_
                    .super.onItemsLoadEndlessComplete(activities);
            }
        }
        , 0);
    }

    void updateActivitiesListContent(final List<ActivityDTO> activities) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                ActivitiesActivity_
                    .super.updateActivitiesListContent(activities);
            }
        }
        , 0);
    }

    void onItemsLoadComplete(final List<ActivityDTO> activities) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                ActivitiesActivity_
                    .super.onItemsLoadComplete(activities);
            }
        }
        , 0);
    }

    void setItemAsRead(final int resultCode, final ActivityDTO readActivity, final Boolean refreshUnreadCount, final Boolean isOnPointCreation) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                ActivitiesActivity_
                    .super.setItemAsRead(resultCode, readActivity, refreshUnreadCount, isOnPointCreation);
            }
        }
        , 0);
    }

    @Override
    public void noNetwork() {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                ActivitiesActivity_
                    .super.noNetwork();
            }
        }
        , 0);
    }

    void retrieveActivities() {
        // Runs the parent's body on a BackgroundExecutor thread, and any Throwable is passed to
        // the default uncaught exception handler. The loaders, markAsRead, markAllAsRead and
        // deleteActivity below follow the same pattern, so each returns to its caller at once.
        BackgroundExecutor.Task task_ = new BackgroundExecutor.Task("", 0L, "") {


            @Override
            public void execute() {
                try {
                    ActivitiesActivity_
                        .super.retrieveActivities();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        }
        ;
        BackgroundExecutor.execute(task_);
    }

    public void retrieveActivitiesEndlessScrolling() {
        BackgroundExecutor.Task task_ = new BackgroundExecutor.Task("", 0L, "") {


            @Override
            public void execute() {
                try {
                    ActivitiesActivity_
                        .super.retrieveActivitiesEndlessScrolling();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        }
        ;
        BackgroundExecutor.execute(task_);
    }

    public void retrieveActivitiesPullRefresh() {
        BackgroundExecutor.Task task_ = new BackgroundExecutor.Task("", 0L, "") {


            @Override
            public void execute() {
                try {
                    ActivitiesActivity_
                        .super.retrieveActivitiesPullRefresh();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        }
        ;
        BackgroundExecutor.execute(task_);
    }

    /**
     * The arguments are final so the background task uses the values passed at call time.
     */
    void markAsRead(final ActivityDTO activity, final boolean shouldSetItemAsRead) {
        BackgroundExecutor.Task task_ = new BackgroundExecutor.Task("", 0L, "") {


            @Override
            public void execute() {
                try {
                    ActivitiesActivity_
                        .super.markAsRead(activity, shouldSetItemAsRead);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        }
        ;
        BackgroundExecutor.execute(task_);
    }

    void markAllAsRead() {
        BackgroundExecutor.Task task_ = new BackgroundExecutor.Task("", 0L, "") {


            @Override
            public void execute() {
                try {
                    ActivitiesActivity_
                        .super.markAllAsRead();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        }
        ;
        BackgroundExecutor.execute(task_);
    }

    void deleteActivity(final ActivityDTO activity) {
        BackgroundExecutor.Task task_ = new BackgroundExecutor.Task("", 0L, "") {


            @Override
            public void execute() {
                try {
                    ActivitiesActivity_
                        .super.deleteActivity(activity);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        }
        ;
        BackgroundExecutor.execute(task_);
    }

    /**
     * Builder that targets ActivitiesActivity_ and collects extras in its intent before starting
     * it.
     */
    public static class IntentBuilder_ extends ActivityIntentBuilder<ActivitiesActivity_.IntentBuilder_> {

        private Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, ActivitiesActivity_.class);
        }

        public IntentBuilder_(Fragment fragment) {
            // The fragment's host Activity is used as the context, so fragment.getActivity() must
            // be non-null when the builder is created.
            super(fragment.getActivity(), ActivitiesActivity_.class);
            fragmentSupport_ = fragment;
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // Starting from the fragment delivers the result to that fragment's onActivityResult.
            // A Context that is not an Activity cannot receive results, so it falls back to
            // startActivity and requestCode is dropped.
            if (fragmentSupport_!= null) {
                fragmentSupport_.startActivityForResult(intent, requestCode);
            } else {
                if (context instanceof Activity) {
                    ActivityCompat.startActivityForResult(((Activity) context), intent, requestCode, lastOptions);
                } else {
                    context.startActivity(intent);
                }
            }
            // The returned starter lets callers apply a transition animation on the same context
            // after the launch.
            return new PostActivityStarter(context);
        }

        public ActivitiesActivity_.IntentBuilder_ activityId(int activityId) {
            // Stored under the same key that injectExtras_ reads.
            return super.extra("activityId", activityId);
        }

    }

}
