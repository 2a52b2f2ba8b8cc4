/*
 * Adds view binding and launch support to the profile wizard through AndroidAnnotations. onCreate
 * reads the invitation extra before super.onCreate, then sets the layout. The layout change calls
 * onViewChanged, which looks up the views, attaches the three click handlers and only then calls
 * init, so init sees both the invitation and the views. onClickFinalStep is moved to a background
 * executor, and setConnectedUserAndGoToHome back onto the UI thread. IntentBuilder_ builds launch
 * intents that carry the invitation under INVITATION_EXTRA.
 */
package com.melrera.companion.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;

import com.melrera.companion.R;
import com.melrera.companion.dto.InvitationDTO;
import com.melrera.companion.entity.User;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class ProfileFinalCompleteActivity_ extends ProfileFinalCompleteActivity
        implements OnViewChangedListener, HasViews {

    /**
     * Key under which the serialized InvitationDTO travels in the launch intent.
     */
    public static final String INVITATION_EXTRA = "invitation";
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // This activity's notifier is made current during super.onCreate, then the previous one is
        // put back.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // Registers this activity as the view listener and reads extras before any view exists.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Triggers onViewChanged, and through it init, after creation has finished.
        setContentView(R.layout.activity_profile_final_complete);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Unchecked cast: the caller's expected type must match the view's real class, or a
        // ClassCastException occurs where it is used.
        return ((T) findViewById(id));
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        injectExtras_();
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Every setContentView overload notifies the registered listener, this activity, so each
        // call binds the views and runs init again.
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

    public static ProfileFinalCompleteActivity_.IntentBuilder_ intent(Context context) {
        return new ProfileFinalCompleteActivity_.IntentBuilder_(context);
    }

    public static ProfileFinalCompleteActivity_.IntentBuilder_ intent(Fragment supportFragment) {
        return new ProfileFinalCompleteActivity_.IntentBuilder_(supportFragment);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        viewPager = hasViews.internalFindViewById(R.id.viewpager);
        pagerDots = hasViews.internalFindViewById(R.id.pager_dots);
        stepsTextView = hasViews.internalFindViewById(R.id.steps_header);
        previousStepTextView = hasViews.internalFindViewById(R.id.prev_step);
        nextStepTextView = hasViews.internalFindViewById(R.id.next_step);
        finalStepButton = hasViews.internalFindViewById(R.id.final_step);
        // A handler is attached only when the layout contains that view.
        if (previousStepTextView != null) {
            previousStepTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ProfileFinalCompleteActivity_.this.onClickPreviousStep();
                }
            });
        }
        if (nextStepTextView != null) {
            nextStepTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ProfileFinalCompleteActivity_.this.onClickNextStep();
                }
            });
        }
        if (finalStepButton != null) {
            finalStepButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ProfileFinalCompleteActivity_.this.onClickFinalStep();
                }
            });
        }
        // Runs last because init uses viewPager, pagerDots and stepsTextView, which are assigned
        // just above.
        init();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar home arrow takes the same confirmed-quit path as the back button.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * invitation is left unchanged when there are no extras or no invitation key.
     */
    private void injectExtras_() {
        Bundle extras_ = getIntent().getExtras();
        if (extras_!= null) {
            if (extras_.containsKey(INVITATION_EXTRA)) {
                invitation = ((InvitationDTO) extras_.getSerializable(INVITATION_EXTRA));
            }
        }
    }

    /**
     * A replacement intent is read again, so invitation follows the newest intent.
     */
    @Override
    public void setIntent(Intent newIntent) {
        super.setIntent(newIntent);
        injectExtras_();
    }

    @Override
    void setConnectedUserAndGoToHome(final User user) {
        // Posted to the UI thread with no delay, because the success callback may come from
        // another thread.
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                ProfileFinalCompleteActivity_.super.setConnectedUserAndGoToHome(user);
            }
        }, 0L);
    }

    @Override
    void onClickFinalStep() {
        // Runs the whole final step on a background thread, so any network check and request stay
        // off the UI thread.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
            @Override
            public void execute() {
                try {
                    ProfileFinalCompleteActivity_.super.onClickFinalStep();
                } catch (Throwable e) {
                    // Any throwable is passed to the thread's default handler rather than being
                    // silently lost.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    public static class IntentBuilder_
            extends ActivityIntentBuilder<ProfileFinalCompleteActivity_.IntentBuilder_> {

        private Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, ProfileFinalCompleteActivity_.class);
        }

        /**
         * Uses the fragment's activity as the context and keeps the fragment, so a result goes
         * back to the fragment.
         */
        public IntentBuilder_(Fragment fragment) {
            super(fragment.getActivity(), ProfileFinalCompleteActivity_.class);
            fragmentSupport_ = fragment;
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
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

        public ProfileFinalCompleteActivity_.IntentBuilder_ invitation(InvitationDTO invitation) {
            // Stores the invitation under INVITATION_EXTRA, where injectExtras_ reads it.
            return super.extra(INVITATION_EXTRA, invitation);
        }
    }
}
