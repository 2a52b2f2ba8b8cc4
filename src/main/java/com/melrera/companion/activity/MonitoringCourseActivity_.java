/*
 * The activity to launch for the monitoring course screen. It reads the course extra, finds the
 * four views once the layout is set, and then calls the inherited init. onCreate makes this
 * instance's view-change notifier current so that init_ registers the listener on it, then
 * restores the previous notifier. After that it sets the layout, and setContentView fires
 * onViewChanged. Showing and dismissing the progress dialog are moved onto the UI thread. A nested
 * builder creates the launching Intent and carries the course under the key that injectExtras_
 * reads.
 */
package com.melrera.companion.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.melrera.companion.R;
import com.melrera.companion.dto.CourseWeeklyDTO;

import de.hdodenhof.circleimageview.CircleImageView;

import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class MonitoringCourseActivity_ extends MonitoringCourseActivity
    implements HasViews, OnViewChangedListener
{

    /**
     * Key shared by IntentBuilder_.course and injectExtras_. Its value is read back as a
     * Serializable CourseWeeklyDTO.
     */
    public final static String COURSE_EXTRA = "course";
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // This notifier must be current while init_ registers the activity as a listener. The
        // previous one is made current again after super.onCreate.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // Runs before super.onCreate, so course has already been taken from the intent.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Setting the layout last fires onViewChanged, which binds the views and calls init, so
        // init runs inside onCreate.
        setContentView(R.layout.activity_monitoring_course);
    }

    @Override
    public<T extends View> T internalFindViewById(int id) {
        // Returns null for an id that is not in the current layout, and onViewChanged stores that
        // null as it is.
        return findViewById(id);
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        injectExtras_();
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Each setContentView overload sends a notification, so replacing the content binds the
        // fields again and runs init again.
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
     * Static entry points. Both return a builder for an Intent aimed at this class.
     */
    public static MonitoringCourseActivity_.IntentBuilder_ intent(Context context) {
        return new MonitoringCourseActivity_.IntentBuilder_(context);
    }

    public static MonitoringCourseActivity_.IntentBuilder_ intent(Fragment supportFragment) {
        return new MonitoringCourseActivity_.IntentBuilder_(supportFragment);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Binds the fields that fillHeader and setupRecyclerView read; init has to come after all
        // four.
        scrollView = (NestedScrollView) hasViews.internalFindViewById(R.id.scrollView);
        cropPicto = (CircleImageView) hasViews.internalFindViewById(R.id.cropPicto);
        cropName = (TextView) hasViews.internalFindViewById(R.id.cropName);
        growthstagesList = (RecyclerView) hasViews.internalFindViewById(R.id.growthstagesList);
        init();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow that init enables goes through onBackPressed, so it gets the same exit
        // animation.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void injectExtras_() {
        // When there are no extras or no course key, course keeps its current value, which is null
        // on first creation.
        Bundle extras_ = getIntent().getExtras();
        if (extras_!= null) {
            if (extras_.containsKey(COURSE_EXTRA)) {
                course = ((CourseWeeklyDTO) extras_.getSerializable(COURSE_EXTRA));
            }
        }
    }

    @Override
    public void setIntent(Intent newIntent) {
        // Reads the extras again so course follows the new intent. Views already built are not
        // refreshed by this.
        super.setIntent(newIntent);
        injectExtras_();
    }

    @Override
    public void showProgressDialog() {
        // Hands the base method to the UI-thread executor with zero delay, so a call from any
        // thread touches the dialog only on the UI thread. dismissProgressDialog below works the
        // same way.
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                MonitoringCourseActivity_.super.showProgressDialog();
            }
        }, 0L);
    }

    @Override
    public void dismissProgressDialog() {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                MonitoringCourseActivity_.super.dismissProgressDialog();
            }
        }, 0L);
    }

    /**
     * Builds an Intent for this activity. The Fragment constructor takes its context from
     * fragment.getActivity() and keeps the fragment so results can be routed to it.
     */
    public static class IntentBuilder_
        extends ActivityIntentBuilder<MonitoringCourseActivity_.IntentBuilder_>
    {

        private Fragment fragment;

        public IntentBuilder_(Context context) {
            super(context, MonitoringCourseActivity_.class);
        }

        public IntentBuilder_(Fragment fragment) {
            super(fragment.getActivity(), MonitoringCourseActivity_.class);
            this.fragment = fragment;
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            if (fragment!= null) {
                fragment.startActivityForResult(intent, requestCode);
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
         * Stores the course under COURSE_EXTRA, where injectExtras_ on the launched activity finds
         * it.
         */
        public MonitoringCourseActivity_.IntentBuilder_ course(CourseWeeklyDTO course) {
            return super.extra(COURSE_EXTRA, course);
        }

    }
}
