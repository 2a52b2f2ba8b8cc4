/*
 * Wires the group-role screen. During creation it registers a view-change listener and reads the
 * ActivityDTO from the launching intent. After the layout is set it binds title, picture and
 * description, hooks the acknowledge button to back navigation and calls init(). Back navigation
 * is posted to the UI thread, and marking as read runs on a background executor so its network
 * call stays off the main thread. A nested builder puts the DTO into the intent and starts the
 * screen for a result from a fragment, an activity or a plain context.
 */
package com.melrera.companion.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;

import com.melrera.companion.R;
import com.melrera.companion.dto.ActivityDTO;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class ActivityDetailGroupRoleActivity_ extends ActivityDetailGroupRoleActivity
    implements HasViews, OnViewChangedListener
{

    public final static String ACTIVITY_EXTRA = "activity";
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // This notifier must be current before init_ so that the listener registration goes to it
        // and not to the previous notifier.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // The layout is set after the swap back; its notify call uses the instance field, which
        // fires onViewChanged and through it init().
        setContentView(R.layout.activity_activity_detail_group_role);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        return ((T) findViewById(id));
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

    public static ActivityDetailGroupRoleActivity_ .IntentBuilder_ intent(Context context) {
        return new ActivityDetailGroupRoleActivity_ .IntentBuilder_(context);
    }

    public static ActivityDetailGroupRoleActivity_ .IntentBuilder_ intent(Fragment supportFragment) {
        return new ActivityDetailGroupRoleActivity_ .IntentBuilder_(supportFragment);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        title = ((TextView) hasViews.internalFindViewById(R.id.title));
        picture = ((ImageView) hasViews.internalFindViewById(R.id.picture));
        description = ((TextView) hasViews.internalFindViewById(R.id.description));
        // The acknowledge button is looked up as a plain View and is wired only when present;
        // clicking it leaves through onBackPressed, which returns the activity as the result.
        View view_btnNoted = hasViews.internalFindViewById(R.id.btnNoted);
        if (view_btnNoted!= null) {
            view_btnNoted.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    ActivityDetailGroupRoleActivity_.this.onBackPressed();
                }

            }
            );
        }
        // init() must follow the view lookups because configure writes into title, picture and
        // description.
        init();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow is handled as back, so it also returns RESULT_OK with the DTO.
        if (item.getItemId() == android.R.id.home) {
            this.onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * A missing bundle or key leaves activity null, and init then skips both mark-read and
     * configure.
     */
    private void injectExtras_() {
        Bundle extras_ = getIntent().getExtras();
        if (extras_!= null) {
            if (extras_.containsKey(ACTIVITY_EXTRA)) {
                activity = ((ActivityDTO) extras_.getSerializable(ACTIVITY_EXTRA));
            }
        }
    }

    @Override
    public void setIntent(Intent newIntent) {
        super.setIntent(newIntent);
        // Re-injecting lets a later intent replace the DTO field.
        injectExtras_();
    }

    @Override
    public void onBackPressed() {
        // Posting with delay 0 makes setting the result and finishing happen on the UI thread,
        // whoever triggers back.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                ActivityDetailGroupRoleActivity_.super.onBackPressed();
            }

        }
        , 0);
    }

    @Override
    void declareAsOpened() {
        // The mark-read request leaves the main thread here, and the callback itself posts the
        // counter update back to the UI thread; any Throwable goes to the default
        // uncaught-exception handler.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


            @Override
            public void execute() {
                try {
                    ActivityDetailGroupRoleActivity_.super.declareAsOpened();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    public static class IntentBuilder_
        extends ActivityIntentBuilder<ActivityDetailGroupRoleActivity_ .IntentBuilder_>
    {

        private Fragment fragment;

        public IntentBuilder_(Context context) {
            super(context, ActivityDetailGroupRoleActivity_.class);
        }

        public IntentBuilder_(Fragment fragment) {
            super(fragment.getActivity(), ActivityDetailGroupRoleActivity_.class);
            this.fragment = fragment;
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // A fragment-built intent is started through the fragment so its onActivityResult gets
            // the result.
            if (fragment!= null) {
                fragment.startActivityForResult(intent, requestCode);
            } else {
                if (context instanceof Activity) {
                    Activity activity = ((Activity) context);
                    ActivityCompat.startActivityForResult(activity, intent, requestCode, lastOptions);
                } else {
                    // A plain Context cannot receive a result, so the request code is dropped.
                    context.startActivity(intent);
                }
            }
            return new PostActivityStarter(context);
        }

        public ActivityDetailGroupRoleActivity_ .IntentBuilder_ activity(ActivityDTO activity) {
            // The DTO is stored under ACTIVITY_EXTRA and read back by injectExtras_ with
            // getSerializable.
            return super.extra(ACTIVITY_EXTRA, activity);
        }

    }

}
