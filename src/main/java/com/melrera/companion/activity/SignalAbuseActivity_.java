/*
 * Subclass that connects SignalAbuseActivity to its layout and threads. onCreate registers this
 * activity with its own OnViewChangedNotifier and reads the observationId extra before the parent
 * onCreate. setContentView then inflates the layout and fires onViewChanged, which binds the view
 * fields, attaches the send click handler and then runs init. sendSignal is moved onto
 * BackgroundExecutor and onSuccessSendSignal back onto the UI thread. IntentBuilder_ starts the
 * screen with an observation id.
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

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class SignalAbuseActivity_
    extends SignalAbuseActivity
    implements HasViews, OnViewChangedListener
{

    /**
     * Key read by injectExtras_; IntentBuilder_.observationId writes the same literal.
     */
    public final static String OBSERVATION_ID_EXTRA = "observationId";
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // This instance's notifier is made current only around init_ and super.onCreate, so
        // registerOnViewChangedListener attaches the activity to it. The previous notifier is
        // restored afterwards.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // This call triggers onViewChanged, so init runs here, after super.onCreate has finished.
        setContentView(R.layout.activity_signal_abuse);
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T extends View> T internalFindViewById(int id) {
        // Unchecked cast: the field it is assigned to decides T, and a view of another type fails
        // with ClassCastException at that assignment.
        return ((T) findViewById(id));
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        injectExtras_();
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Every setContentView overload notifies, so views are rebound whichever form is used.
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

    public static SignalAbuseActivity_.IntentBuilder_ intent(Context context) {
        return new SignalAbuseActivity_.IntentBuilder_(context);
    }

    public static SignalAbuseActivity_.IntentBuilder_ intent(Fragment supportFragment) {
        return new SignalAbuseActivity_.IntentBuilder_(supportFragment);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Fields are bound before init, which reads them immediately.
        radioGroupAbuseReason = hasViews.internalFindViewById(R.id.radio_group_abuse_reason);
        tilAbuseComment = hasViews.internalFindViewById(R.id.chp_abuse_comment);
        abuseComment = hasViews.internalFindViewById(R.id.abuse_comment);
        textViewCharCounter = hasViews.internalFindViewById(R.id.char_counter_textview);
        View view = hasViews.internalFindViewById(R.id.send_abuse_signalment);
        // Without a send button in the layout, no click handler is attached.
        if (view != null) {
            view.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    SignalAbuseActivity_.this.validateSignal();
                }
            });
        }
        // init is reached from here, so it runs once per setContentView call.
        init();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Home (up) cancels with RESULT_CANCELED and consumes the event; other items go to the
        // parent.
        boolean result_ = true;
        switch (item.getItemId()) {
            case android.R.id.home:
                cancelSignalAbuse();
                break;
            default:
                result_ = super.onOptionsItemSelected(item);
                break;
        }
        return result_;
    }

    private void injectExtras_() {
        Bundle extras_ = this.getIntent().getExtras();
        if (extras_!= null) {
            if (extras_.containsKey(OBSERVATION_ID_EXTRA)) {
                // The builder stores the id as a Serializable, so it is read back that way and
                // cast to Long. Without the key, observationId keeps its earlier value.
                observationId = ((Long) extras_.getSerializable(OBSERVATION_ID_EXTRA));
            }
        }
    }

    @Override
    public void setIntent(Intent newIntent) {
        super.setIntent(newIntent);
        // Re-reads the extra so a replacing intent updates observationId.
        injectExtras_();
    }

    @Override
    void onSuccessSendSignal() {
        // Posts the parent's setResult and finish to the UI thread with no delay, since the web
        // callback may arrive on another thread.
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                SignalAbuseActivity_.super.onSuccessSendSignal();
            }
        }, 0L);
    }

    @Override
    void sendSignal() {
        // Runs the parent's network check, DTO building and request off the UI thread; the
        // parent's runOnUiThread calls bring its messages back.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
            @Override
            public void execute() {
                try {
                    SignalAbuseActivity_.super.sendSignal();
                } catch (Throwable e) {
                    // Any throwable goes to the default uncaught-exception handler instead of
                    // ending silently on the executor.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    public static class IntentBuilder_
        extends ActivityIntentBuilder<SignalAbuseActivity_.IntentBuilder_>
    {

        private Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, SignalAbuseActivity_.class);
        }

        public IntentBuilder_(Fragment fragment) {
            // Uses the fragment's activity as context but keeps the fragment so the result returns
            // to it.
            super(fragment.getActivity(), SignalAbuseActivity_.class);
            fragmentSupport_ = fragment;
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // A fragment launch sends the result to the fragment, and an Activity context uses
            // ActivityCompat with any stored options. Any other context starts the screen without
            // a result.
            if (fragmentSupport_!= null) {
                fragmentSupport_.startActivityForResult(intent, requestCode);
            } else {
                if (context instanceof Activity) {
                    Activity activity = ((Activity) context);
                    ActivityCompat.startActivityForResult(activity, intent, requestCode, lastOptions);
                } else {
                    context.startActivity(intent);
                }
            }
            return new PostActivityStarter(context);
        }

        public SignalAbuseActivity_.IntentBuilder_ observationId(Long observationId) {
            // Same key string as OBSERVATION_ID_EXTRA.
            return super.extra("observationId", observationId);
        }

    }

}
