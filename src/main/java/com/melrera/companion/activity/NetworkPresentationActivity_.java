/*
 * Subclass of NetworkPresentationActivity that reads the "network" extra from its launching
 * intent, binds the leave button and the presentation fragment once a layout is set, and moves two
 * superclass methods onto the UI thread and a background thread. In onCreate it swaps in its own
 * OnViewChangedNotifier so that init_ registers this instance with it, then restores the previous
 * notifier. Setting the content view afterwards fires onViewChanged, which finishes the binding
 * and calls init(). IntentBuilder_ builds the launching intent and carries the network as a
 * serializable extra.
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
import com.melrera.companion.dto.NetworkDTO;
import com.melrera.companion.fragment.NetworkPresentationFragment;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

// @formatter:off
public final class NetworkPresentationActivity_
    extends NetworkPresentationActivity
    implements HasViews, OnViewChangedListener
{

    /**
     * Key shared by injectExtras_ and IntentBuilder_.network, so the sender and the receiver of
     * the intent agree on it.
     */
    public final static String NETWORK_EXTRA = "network";
    /**
     * Each setContentView overload fires this notifier, so onViewChanged re-binds views after
     * every layout change.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The listener registration in init_ goes to whichever notifier is current, so the swap
        // must happen first. Extras are injected before super.onCreate, so network is already set
        // while the superclass runs.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Called after the notifier is restored; it triggers onViewChanged, so views and the
        // fragment are bound before init() runs.
        setContentView(R.layout.activity_network_presentation);
    }

    @Override
    public<T extends View> T internalFindViewById(int id) {
        // The notifier looks views up through this method, which delegates to the activity's own
        // view tree.
        return findViewById(id);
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

    public static NetworkPresentationActivity_.IntentBuilder_ intent(Context context) {
        return new NetworkPresentationActivity_.IntentBuilder_(context);
    }

    public static NetworkPresentationActivity_.IntentBuilder_ intent(Fragment supportFragment) {
        return new NetworkPresentationActivity_.IntentBuilder_(supportFragment);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // If the layout has no btnLeave, no listener is attached and leaveNetwork can't be reached
        // from a click.
        View view_btnLeave = hasViews.internalFindViewById(R.id.btnLeave);

        if (view_btnLeave!= null) {
            view_btnLeave.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    NetworkPresentationActivity_.this.leaveNetwork();
                }
            });
        }

        // The lookup runs only after the content view is set, so a fragment declared in the layout
        // can be found; the field is null if there is none.
        networkPresentationFragment = ((NetworkPresentationFragment) findSupportFragmentById(R.id.networkPresentationFragment));

        // Runs last, after the button and the fragment have been bound.
        init();
    }

    private Fragment findSupportFragmentById(int id) {
        return getSupportFragmentManager().findFragmentById(id);
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow behaves exactly like the back button.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * When there are no extras or the key is absent, network keeps whatever value it already had.
     */
    private void injectExtras_() {
        Bundle extras_ = getIntent().getExtras();
        if (extras_!= null) {
            if (extras_.containsKey(NETWORK_EXTRA)) {
                network = ((NetworkDTO) extras_.getSerializable(NETWORK_EXTRA));
            }
        }
    }

    @Override
    public void setIntent(Intent newIntent) {
        // Re-reads the extras, so network follows any intent passed to setIntent.
        super.setIntent(newIntent);
        injectExtras_();
    }

    @Override
    void deleteNetworkAndGoBackToSynthesis(final Long networkId) {
        // Runs the superclass body on the UI thread with no delay, so a caller on a worker thread
        // can call this directly.
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                NetworkPresentationActivity_.super.deleteNetworkAndGoBackToSynthesis(networkId);
            }
        }, 0L);
    }

    @Override
    void callLeaveNetwork() {
        // Runs the superclass body on a background executor. Any Throwable is passed to the
        // default uncaught-exception handler, so a failure on the worker reaches the same handler
        // as a crash on the main thread.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
            @Override
            public void execute() {
                try {
                    NetworkPresentationActivity_.super.callLeaveNetwork();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    public static class IntentBuilder_
        extends ActivityIntentBuilder<NetworkPresentationActivity_.IntentBuilder_>
    {

        private Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, NetworkPresentationActivity_.class);
        }

        /**
         * Launches with the fragment's activity as the context but keeps the fragment, so
         * startForResult delivers the result to the fragment.
         */
        public IntentBuilder_(Fragment fragment) {
            super(fragment.getActivity(), NetworkPresentationActivity_.class);
            fragmentSupport_ = fragment;
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // A fragment takes priority, then an Activity context. A non-Activity context gets a
            // plain startActivity, with no request code and no result.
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

        /**
         * Stores the network under NETWORK_EXTRA, the key that injectExtras_ reads.
         */
        public NetworkPresentationActivity_.IntentBuilder_ network(NetworkDTO network) {
            return super.extra(NETWORK_EXTRA, network);
        }

    }

}
