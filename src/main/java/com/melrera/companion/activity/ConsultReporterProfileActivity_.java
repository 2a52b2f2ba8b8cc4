/*
 * Hosts the reporter profile screen and wires it to the base activity through AndroidAnnotations:
 * onCreate registers this object as a view listener, reads the user id extra, then sets the
 * layout, which triggers onViewChanged to bind every view field, attach click handlers and call
 * init(). A per-instance OnViewChangedNotifier is swapped in as the global notifier only while
 * init_ and super.onCreate run, so registrations made then land on this activity. fillUserProfile
 * and retrieveUserProfile are rerouted to the UI thread and a background thread. IntentBuilder_
 * builds the launching Intent, carrying the user id under the same key that injectExtras_ reads.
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
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.app.ActivityCompat;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;

import com.melrera.companion.R;
import com.melrera.companion.components.CustomViewPager;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.google.android.material.tabs.TabLayout;

import de.hdodenhof.circleimageview.CircleImageView;

import eightbitlab.com.blurview.BlurView;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class ConsultReporterProfileActivity_
        extends ConsultReporterProfileActivity
        implements HasViews, OnViewChangedListener {

    /**
     * Key shared by injectExtras_ and IntentBuilder_.userId, which writes the literal "user_id",
     * so both must stay equal.
     */
    public final static String USER_ID_EXTRA = "user_id";
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The previous global notifier is kept so it can be restored right after super.onCreate;
        // listeners registered meanwhile go to onViewChangedNotifier_.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Called last so the listener registered in init_ is already in place when the layout
        // inflates and notifyViewChanged fires.
        setContentView(R.layout.activity_consult_reporter_profile);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Unchecked cast: a wrong target type only fails at the assignment in onViewChanged, with
        // a ClassCastException.
        return (T) findViewById(id);
    }

    private void init_(Bundle savedInstanceState) {
        // Runs while onViewChangedNotifier_ is the global notifier, so this activity is attached
        // to its own notifier, not to another one.
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        injectExtras_();
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Each setContentView variant notifies after inflating, so view fields are rebound and
        // init() runs again whenever the content is replaced.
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

    public static ConsultReporterProfileActivity_.IntentBuilder_ intent(Context context) {
        return new ConsultReporterProfileActivity_.IntentBuilder_(context);
    }

    public static ConsultReporterProfileActivity_.IntentBuilder_ intent(Fragment fragment) {
        return new ConsultReporterProfileActivity_.IntentBuilder_(fragment);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Any id missing from the current layout leaves its field null; only the three click
        // targets below are null-checked.
        rootView = (CoordinatorLayout) hasViews.internalFindViewById(R.id.profile_layout_root);
        appBarLayout = (AppBarLayout) hasViews.internalFindViewById(R.id.appbar_layout);
        fixedToolbar = (Toolbar) hasViews.internalFindViewById(R.id.fixed_toolbar);
        fixedHeader = (LinearLayout) hasViews.internalFindViewById(R.id.fixed_header);
        fixedProfilePicture = (CircleImageView) hasViews.internalFindViewById(R.id.fixed_profile_picture);
        fixedUsername = (TextView) hasViews.internalFindViewById(R.id.fixed_username_toolbar);
        collapsingToolbarLayout = (CollapsingToolbarLayout) hasViews.internalFindViewById(R.id.collapsingToolbarLayout);
        pictureDependency = hasViews.internalFindViewById(R.id.picture_dependency);
        profilePicture = (CircleImageView) hasViews.internalFindViewById(R.id.profile_picture);
        titleContainer = (LinearLayout) hasViews.internalFindViewById(R.id.title_container);
        usernameCollapse = (TextView) hasViews.internalFindViewById(R.id.username_collapse);
        professionCollapse = (TextView) hasViews.internalFindViewById(R.id.professionCollapse);
        userStatusLayout = (RelativeLayout) hasViews.internalFindViewById(R.id.userStatusLayout);
        badgePicto = (CircleImageView) hasViews.internalFindViewById(R.id.badgePicto);
        badgeName = (TextView) hasViews.internalFindViewById(R.id.badgeName);
        userScore = (TextView) hasViews.internalFindViewById(R.id.userScore);
        observationsCounterSinceActivation = (TextView) hasViews.internalFindViewById(R.id.observations_counter_since_activation_collapse);
        tabs = (TabLayout) hasViews.internalFindViewById(R.id.tabs);
        nestedScrollView = (NestedScrollView) hasViews.internalFindViewById(R.id.nested_scrollview);
        profileViewpager = (CustomViewPager) hasViews.internalFindViewById(R.id.profile_viewpager);
        blurView = (BlurView) hasViews.internalFindViewById(R.id.blur_view);
        incitation = (ImageView) hasViews.internalFindViewById(R.id.incitation_header);
        notNow = (TextView) hasViews.internalFindViewById(R.id.not_now);
        View view_signup = hasViews.internalFindViewById(R.id.signup_btn);
        View view_login = hasViews.internalFindViewById(R.id.login_btn);

        if (view_signup != null) {
            view_signup.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ConsultReporterProfileActivity_.this.goToSignUp();
                }
            });
        }

        if (view_login != null) {
            view_login.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ConsultReporterProfileActivity_.this.goToLoginOrSignUp();
                }
            });
        }

        if (userStatusLayout != null) {
            userStatusLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ConsultReporterProfileActivity_.this.displayUserBadgeDetail();
                }
            });
        }

        // Called after every field and listener is set, so init() may rely on all bound views.
        init();

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar up arrow behaves like the back button and the event is consumed; other items
        // fall through to the base class.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void injectExtras_() {
        Bundle extras_ = getIntent().getExtras();
        if (extras_ != null) {
            // userId changes only when the key is present, so an Intent without it keeps the
            // previous value; a stored value that is not a Long throws ClassCastException.
            if (extras_.containsKey(USER_ID_EXTRA)) {
                userId = (Long) extras_.getSerializable(USER_ID_EXTRA);
            }
        }
    }

    @Override
    public void setIntent(Intent newIntent) {
        super.setIntent(newIntent);
        // Re-reading extras keeps userId in step with an Intent replaced after creation.
        injectExtras_();
    }

    @Override
    void fillUserProfile() {
        // Posts the base method to the UI thread with an empty id and zero delay, so callers on
        // background threads can update views.
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                ConsultReporterProfileActivity_.super.fillUserProfile();
            }
        }, 0L);
    }

    @Override
    void retrieveUserProfile() {
        // The base method runs on a BackgroundExecutor thread with no delay and an empty serial,
        // so onCreate and callers are not blocked by it.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
            @Override
            public void execute() {
                try {
                    ConsultReporterProfileActivity_.super.retrieveUserProfile();
                } catch (Throwable e) {
                    // Any Throwable is handed to the process-wide default handler instead of being
                    // lost inside the executor thread.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    public static class IntentBuilder_ extends ActivityIntentBuilder<ConsultReporterProfileActivity_.IntentBuilder_> {

        private Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, ConsultReporterProfileActivity_.class);
        }

        public IntentBuilder_(Fragment fragment) {
            // The fragment's host activity becomes the context; fragmentSupport_ is kept so
            // results can route back to the fragment.
            super(fragment.getActivity(), ConsultReporterProfileActivity_.class);
            fragmentSupport_ = fragment;
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // The fragment path delivers the result to the fragment; an Activity context uses
            // ActivityCompat with any options set earlier; any other context launches without a
            // result, ignoring requestCode.
            if (fragmentSupport_ != null) {
                fragmentSupport_.startActivityForResult(intent, requestCode);
            } else {
                if (context instanceof Activity) {
                    Activity activity = (Activity) context;
                    ActivityCompat.startActivityForResult(activity, intent, requestCode, lastOptions);
                } else {
                    context.startActivity(intent);
                }
            }
            return new PostActivityStarter(context);
        }

        public ConsultReporterProfileActivity_.IntentBuilder_ userId(Long userId) {
            return super.extra("user_id", userId);
        }
    }
}
