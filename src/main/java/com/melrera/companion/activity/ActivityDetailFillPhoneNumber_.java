/*
 * Wires the phone-number screen to its layout, launch extras and threads. onCreate swaps in this
 * activity's notifier, registers the activity and reads the serialized "activity" extra before the
 * parent's onCreate. It then restores the previous notifier and sets the layout, and every
 * setContentView variant calls onViewChanged. onViewChanged binds the fill and decline buttons and
 * then calls the parent's init. declareAsOpened is moved onto a background task, and the nested
 * IntentBuilder_ starts the screen from a fragment, an activity or a plain context.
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
import com.melrera.companion.dto.ActivityDTO;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class ActivityDetailFillPhoneNumber_ extends ActivityDetailFillPhoneNumber implements HasViews, OnViewChangedListener {

    public static final String ACTIVITY_EXTRA = "activity";
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Installing onViewChangedNotifier_ first makes init_'s registration attach to it;
        // restoring afterwards returns other listeners to the notifier they were on.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Setting the layout after extras are injected guarantees activity is filled before init
        // and configure read it.
        setContentView(R.layout.activity_activity_detail_fill_phone_number);
    }

    @SuppressWarnings("unchecked")
    public <T extends View> T internalFindViewById(int id) {
        // The cast is unchecked; a wrong target type fails with ClassCastException where the
        // result is assigned.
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

    public static ActivityDetailFillPhoneNumber_.IntentBuilder_ intent(Context context) {
        return new ActivityDetailFillPhoneNumber_.IntentBuilder_(context);
    }

    public static ActivityDetailFillPhoneNumber_.IntentBuilder_ intent(Fragment fragmentSupport) {
        return new ActivityDetailFillPhoneNumber_.IntentBuilder_(fragmentSupport);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        View view_btnFillPhone = hasViews.internalFindViewById(R.id.btnFillPhone);
        View view_btnDecline = hasViews.internalFindViewById(R.id.btnDecline);
        // Buttons missing from the layout come back null and are skipped instead of failing.
        if (view_btnFillPhone != null) {
            view_btnFillPhone.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    openFillPhoneDialog();
                }
            });
        }
        if (view_btnDecline != null) {
            view_btnDecline.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    // Decline reuses the parent's onBackPressed, so it logs the decline event and
                    // returns the activity result.
                    onBackPressed();
                }
            });
        }
        // init is called after the buttons are bound and runs again on each later setContentView.
        init();
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow behaves like decline; other menu items go to the parent.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void injectExtras_() {
        // Without extras or the "activity" key, the field keeps its current value.
        Bundle extras_ = getIntent().getExtras();
        if (extras_!= null) {
            if (extras_.containsKey(ACTIVITY_EXTRA)) {
                activity = ((ActivityDTO) extras_.getSerializable(ACTIVITY_EXTRA));
            }
        }
    }

    @Override
    public void setIntent(Intent newIntent) {
        // A new intent re-reads the extra, replacing activity only when the key is present.
        super.setIntent(newIntent);
        injectExtras_();
    }

    @Override
    void declareAsOpened() {
        // The parent's network check and server call run off the main thread; that is why the
        // parent's success callback switches back with runOnUiThread for the counter and badge.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {

            @Override
            public void execute() {
                try {
                    ActivityDetailFillPhoneNumber_.super.declareAsOpened();
                } catch (Throwable e) {
                    // Any failure in the parent call is handed to the default uncaught-exception
                    // handler rather than dropped inside the executor.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    public static class IntentBuilder_
        extends ActivityIntentBuilder<ActivityDetailFillPhoneNumber_.IntentBuilder_>
    {

        private Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, ActivityDetailFillPhoneNumber_.class);
        }

        public IntentBuilder_(Fragment fragment) {
            super(fragment.getActivity(), ActivityDetailFillPhoneNumber_.class);
            fragmentSupport_ = fragment;
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // Fragment takes priority, then an Activity context; a plain context starts the screen
            // without a request code, so no result is delivered.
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

        public ActivityDetailFillPhoneNumber_.IntentBuilder_ activity(ActivityDTO activity) {
            // Uses the key that injectExtras_ reads back.
            return super.extra(ACTIVITY_EXTRA, activity);
        }

    }

}
