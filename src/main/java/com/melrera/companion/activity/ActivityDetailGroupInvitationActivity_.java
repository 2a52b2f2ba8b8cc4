/*
 * Shows a group invitation screen with subscribe and decline buttons and a network presentation
 * fragment, and runs its work on the right thread. On creation it registers itself with its own
 * view-change notifier and reads the ActivityDTO from the launching intent. Once the layout is
 * set, onViewChanged looks up the views, attaches the click handlers and calls init(). decline,
 * subscribe and declareAsOpened run their inherited logic on a background executor, while the
 * join-success popup and back navigation are posted to the UI thread.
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
import androidx.fragment.app.Fragment;

import com.melrera.companion.R;
import com.melrera.companion.dto.ActivityDTO;
import com.melrera.companion.fragment.NetworkPresentationFragment;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class ActivityDetailGroupInvitationActivity_ extends ActivityDetailGroupInvitationActivity
    implements HasViews, OnViewChangedListener
{

    /**
     * Intent extra key under which IntentBuilder_.activity stores the ActivityDTO and
     * injectExtras_ reads it back.
     */
    public final static String ACTIVITY_EXTRA = "activity";
    /**
     * Per-instance notifier that outlives the static swap in onCreate, so the setContentView
     * overrides can still notify this screen after the previous notifier is restored.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // This notifier must be current before init_ so that registerOnViewChangedListener
        // attaches to it; registering after the swap back would leave onViewChanged uncalled here.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // Extras are injected before super.onCreate, so the activity field is already set when
        // base creation code runs.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Setting the layout fires onViewChanged, which binds the buttons and fragment and then
        // calls init(), so init sees bound views and the injected extra.
        setContentView(R.layout.activity_activity_groupinvitation_detail);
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

    public static ActivityDetailGroupInvitationActivity_ .IntentBuilder_ intent(Context context) {
        return new ActivityDetailGroupInvitationActivity_ .IntentBuilder_(context);
    }

    public static ActivityDetailGroupInvitationActivity_ .IntentBuilder_ intent(Fragment supportFragment) {
        return new ActivityDetailGroupInvitationActivity_ .IntentBuilder_(supportFragment);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Either button may be absent from the layout; a click handler is attached only when its
        // lookup returned non-null.
        btnSubscribe = ((TextView) hasViews.internalFindViewById(R.id.btnSubscribe));
        btnDecline = ((TextView) hasViews.internalFindViewById(R.id.btnDecline));
        if (btnDecline!= null) {
            btnDecline.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    ActivityDetailGroupInvitationActivity_.this.onDeclineClicked();
                }

            }
            );
        }
        if (btnSubscribe!= null) {
            btnSubscribe.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    ActivityDetailGroupInvitationActivity_.this.onSubscribeClicked();
                }

            }
            );
        }
        // The fragment is found through the support fragment manager only after the layout is set,
        // because a fragment declared in the layout exists only once it is inflated.
        networkPresentationFragment = ((NetworkPresentationFragment) findSupportFragmentById(R.id.networkPresentationFragment));
        init();
    }

    private Fragment findSupportFragmentById(int id) {
        return getSupportFragmentManager().findFragmentById(id);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The action-bar up arrow is treated as back, which goes through the UI-thread-posted
        // onBackPressed below.
        if (item.getItemId() == android.R.id.home) {
            this.onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * A missing bundle or key leaves activity unchanged, so it stays null when the screen is
     * opened without the extra.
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
        // Re-reading the extras keeps the activity field in step with an intent set after
        // creation.
        injectExtras_();
    }

    @Override
    public void showPopupJoinGroupSuccess() {
        // Posting with delay 0 lets callers on a background thread, such as the subscribe task,
        // show the popup on the UI thread.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                ActivityDetailGroupInvitationActivity_.super.showPopupJoinGroupSuccess();
            }

        }
        , 0);
    }

    @Override
    public void onBackPressed() {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                ActivityDetailGroupInvitationActivity_.super.onBackPressed();
            }

        }
        , 0);
    }

    @Override
    public void decline() {
        // Runs the inherited decline off the main thread; any Throwable is handed to the default
        // uncaught-exception handler instead of being lost inside the executor.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


            @Override
            public void execute() {
                try {
                    ActivityDetailGroupInvitationActivity_.super.decline();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    @Override
    public void subscribe() {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


            @Override
            public void execute() {
                try {
                    ActivityDetailGroupInvitationActivity_.super.subscribe();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    @Override
    void declareAsOpened() {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


            @Override
            public void execute() {
                try {
                    ActivityDetailGroupInvitationActivity_.super.declareAsOpened();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    public static class IntentBuilder_
        extends ActivityIntentBuilder<ActivityDetailGroupInvitationActivity_ .IntentBuilder_>
    {

        private Fragment fragment;

        public IntentBuilder_(Context context) {
            super(context, ActivityDetailGroupInvitationActivity_.class);
        }

        public IntentBuilder_(Fragment fragment) {
            super(fragment.getActivity(), ActivityDetailGroupInvitationActivity_.class);
            this.fragment = fragment;
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // An intent built from a fragment is started through that fragment, so the fragment's
            // own onActivityResult receives the result.
            if (fragment!= null) {
                fragment.startActivityForResult(intent, requestCode);
            } else {
                if (context instanceof Activity) {
                    Activity activity = ((Activity) context);
                    ActivityCompat.startActivityForResult(activity, intent, requestCode, lastOptions);
                } else {
                    // A plain Context cannot receive a result, so the intent is started without
                    // the request code.
                    context.startActivity(intent);
                }
            }
            return new PostActivityStarter(context);
        }

        public ActivityDetailGroupInvitationActivity_ .IntentBuilder_ activity(ActivityDTO activity) {
            return super.extra(ACTIVITY_EXTRA, activity);
        }

    }

}
