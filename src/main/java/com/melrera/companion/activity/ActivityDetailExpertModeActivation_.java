/*
 * Wires the expert-mode activation screen to its layout, launch extras and back navigation.
 * onCreate swaps in this activity's own view-change notifier, registers the activity and reads the
 * serialized ActivityDTO extra before the parent's onCreate runs. It then restores the previous
 * notifier and sets the layout. Every setContentView variant fires the notifier, which calls
 * onViewChanged to bind the text view and buttons, attach click handlers and call the parent's
 * init. The nested IntentBuilder_ puts the DTO into an intent and starts the screen from a
 * fragment, an activity or a plain context.
 */
package com.melrera.companion.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;

import com.melrera.companion.R;
import com.melrera.companion.dto.ActivityDTO;

import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class ActivityDetailExpertModeActivation_ extends ActivityDetailExpertModeActivation implements HasViews, OnViewChangedListener {

    public static final String ACTIVITY_DTO_EXTRA = "activityDTO";
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Swapping first makes the registerOnViewChangedListener call inside init_ attach this
        // activity to onViewChangedNotifier_. The previous notifier is put back after
        // super.onCreate, so other listeners stay with the notifier they were on.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // The layout is set only after extras are injected, so the init reached through
        // onViewChanged already sees activityDTO.
        setContentView(R.layout.activity_activity_detail_expert_mode_activation);
    }

    @SuppressWarnings("unchecked")
    public <T extends View> T internalFindViewById(int id) {
        // The unchecked cast trusts the caller's target type; a mismatch surfaces as a
        // ClassCastException where the result is assigned.
        return (T) findViewById(id);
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

    public static ActivityDetailExpertModeActivation_.IntentBuilder_ intent(Context context) {
        return new ActivityDetailExpertModeActivation_.IntentBuilder_(context);
    }

    public static ActivityDetailExpertModeActivation_.IntentBuilder_ intent(Fragment fragmentSupport) {
        return new ActivityDetailExpertModeActivation_.IntentBuilder_(fragmentSupport);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Each lookup may return null if the layout lacks that id, which is why both click
        // listeners are attached only behind null checks.
        expertModeContent = (TextView) hasViews.internalFindViewById(R.id.expertModeContent);
        activationBtn = (Button) hasViews.internalFindViewById(R.id.activationBtn);
        View view_btnNoted = hasViews.internalFindViewById(R.id.btnNoted);
        if (activationBtn != null) {
            activationBtn.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    activateExpertModeAndRedirectToProfile();
                }
            });
        }
        if (view_btnNoted != null) {
            view_btnNoted.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    // The noted button goes through the overridden onBackPressed below, so it is
                    // deferred the same way as the toolbar arrow.
                    onBackPressed();
                }
            });
        }
        // init runs after the fields are bound, and runs again on every later setContentView call.
        init();
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar up arrow is handled as a back press and consumed; any other item falls
        // through to the parent.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void injectExtras_() {
        // With no extras, or no "activityDTO" key, activityDTO keeps its current value.
        Bundle extras_ = getIntent().getExtras();
        if (extras_!= null) {
            if (extras_.containsKey(ACTIVITY_DTO_EXTRA)) {
                activityDTO = ((ActivityDTO) extras_.getSerializable(ACTIVITY_DTO_EXTRA));
            }
        }
    }

    @Override
    public void setIntent(Intent newIntent) {
        // A replacement intent re-runs injection, so activityDTO changes only if the new intent
        // carries the key.
        super.setIntent(newIntent);
        injectExtras_();
    }

    @Override
    public void onBackPressed() {
        // The real back handling is queued on the main thread with no delay rather than run
        // inline.
        UiThreadExecutor.runTask("", new Runnable() {

            @Override
            public void run() {
                ActivityDetailExpertModeActivation_.super.onBackPressed();
            }
        }, 0L);
    }

    public static class IntentBuilder_
        extends ActivityIntentBuilder<ActivityDetailExpertModeActivation_.IntentBuilder_>
    {

        /**
         * Set only by the fragment constructor; when present, it takes priority when starting the
         * screen.
         */
        private Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, ActivityDetailExpertModeActivation_.class);
        }

        public IntentBuilder_(Fragment fragment) {
            super(fragment.getActivity(), ActivityDetailExpertModeActivation_.class);
            fragmentSupport_ = fragment;
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // Start order is fragment, then Activity context, then plain context. The last path
            // drops requestCode and options, so no result comes back.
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

        public ActivityDetailExpertModeActivation_.IntentBuilder_ activityDTO(ActivityDTO activityDTO) {
            // Stored under the same key that injectExtras_ reads.
            return super.extra(ACTIVITY_DTO_EXTRA, activityDTO);
        }

    }

}
