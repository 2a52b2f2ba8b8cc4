/*
 * Sets up the cockpit screen around the inherited logic: it reads the network and activity extras
 * from the intent, binds the views once a layout is set and then runs init(), inflates the cockpit
 * menu and routes each item to its handler. Network calls for leaving and for loading subscribe
 * lists run on a background executor, while the UI work they trigger is posted back to the main
 * thread. IntentBuilder_ builds the launching intent with extras under the same keys that
 * injectExtras_ reads.
 */
package com.melrera.companion.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;

import com.melrera.companion.R;
import com.melrera.companion.dto.ActivityDTO;
import com.melrera.companion.dto.NetworkDTO;
import com.melrera.companion.dto.SubscribeListDTO;

import java.util.List;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class NetworkCockpitActivity_ extends NetworkCockpitActivity
    implements HasViews, OnViewChangedListener
{

    public final static String NETWORK_EXTRA = "network";
    public final static String ACTIVITY_EXTRA = "activity";
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The listener registered in init_ goes to this activity's notifier, and the previous
        // notifier is put back after super.onCreate so later registrations are unaffected.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // Extras are injected before any layout is set, so network is already filled in when
        // init() runs.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // This call fires notifyViewChanged, which reaches onViewChanged and therefore init();
        // init() reads network.getId() without a check, so the network extra must be supplied.
        setContentView(R.layout.activity_network_cockpit);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        return findViewById(id);
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        injectExtras_();
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Each setContentView variant notifies the listener, so views are looked up again and
        // init() runs each time a layout is set.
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

    public static IntentBuilder_ intent(Context context) {
        return new IntentBuilder_(context);
    }

    public static IntentBuilder_ intent(Fragment fragment) {
        return new IntentBuilder_(fragment);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // The fields are assigned before init() because init() loads the cockpit URL into
        // cockpitWebview and updates globalIndicator once the page has loaded.
        cockpitWebview = (WebView) hasViews.internalFindViewById(R.id.cockpitWebview);
        globalIndicator = (ProgressBar) hasViews.internalFindViewById(R.id.globalIndicator);
        inviteFarmersDescription = (TextView) hasViews.internalFindViewById(R.id.invite_farmers_description);
        init();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The menu is inflated before the parent method runs, because the parent looks up
        // actionInviteFarmer to hide it or to focus the showcase on it.
        getMenuInflater().inflate(R.menu.menu_network_cockpit, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Matched items are consumed by returning true; other ids, such as the home button, fall
        // through to the default handling.
        switch (item.getItemId()) {
            case R.id.actionFilter:
                selectFilters();
                return true;
            case R.id.actionPresentation:
                goToNetworkPresentation();
                return true;
            case R.id.actionAuthorization:
                goToProfileSettings();
                return true;
            case R.id.actionLeave:
                leaveNetwork();
                return true;
            case R.id.actionInviteFarmer:
                goToInviteFarmerList(item);
                return true;
            case R.id.actionSubscribeLists:
                goToSubscribeList(item);
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void injectExtras_() {
        Bundle extras_ = getIntent().getExtras();
        // A missing key leaves the field unchanged, so without a network extra it stays null.
        if (extras_!= null) {
            if (extras_.containsKey(NETWORK_EXTRA)) {
                network = ((NetworkDTO) extras_.getSerializable(NETWORK_EXTRA));
            }
            if (extras_.containsKey(ACTIVITY_EXTRA)) {
                activity = ((ActivityDTO) extras_.getSerializable(ACTIVITY_EXTRA));
            }
        }
    }

    @Override
    public void setIntent(Intent newIntent) {
        // Re-reading the extras keeps network and activity in step with the most recently set
        // intent.
        super.setIntent(newIntent);
        injectExtras_();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // Request code 1 matches NETWORK_PRESENTATION_RESULT; the presentation screen returns
            // RESULT_OK after the user leaves the network, and onPresentationReturn then closes
            // this screen as well.
            case 1:
                onPresentationReturn(resultCode);
                break;
        }
    }

    @Override
    void deleteNetworkAndGoBackToSynthesis(final Long networkId) {
        // Reached from the leave-network success callback; the work is posted to the main thread
        // because it calls finish() and changes shared network state.
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                NetworkCockpitActivity_.super.deleteNetworkAndGoBackToSynthesis(networkId);
            }
        }, 0L);
    }

    @Override
    void updateSubscribeListContent(final List<SubscribeListDTO> invitations) {
        // The filter dialog is shown through the fragment manager, which requires the main thread,
        // while retrieveInvitations reaches this method from a background task.
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                NetworkCockpitActivity_.super.updateSubscribeListContent(invitations);
            }
        }, 0L);
    }

    @Override
    void callLeaveNetwork() {
        // The leave request runs off the main thread; any Throwable is handed to the default
        // uncaught handler so it is not silently lost.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
            @Override
            public void execute() {
                try {
                    NetworkCockpitActivity_.super.callLeaveNetwork();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    @Override
    void retrieveInvitations() {
        // Loads the subscribe lists in the background; every outcome, including failure, ends in
        // updateSubscribeListContent.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
            @Override
            public void execute() {
                try {
                    NetworkCockpitActivity_.super.retrieveInvitations();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    public static class IntentBuilder_
        extends ActivityIntentBuilder<IntentBuilder_>
    {

        private Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, NetworkCockpitActivity_.class);
        }

        public IntentBuilder_(Fragment fragment) {
            super(fragment.getActivity(), NetworkCockpitActivity_.class);
            fragmentSupport_ = fragment;
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // When built from a fragment, the result is delivered to that fragment; an Activity
            // context uses ActivityCompat with lastOptions; any other context starts the screen
            // without a result, so requestCode is ignored.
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

        /**
         * Stored under NETWORK_EXTRA, the same key that injectExtras_ reads.
         */
        public IntentBuilder_ network(NetworkDTO network) {
            return super.extra(NETWORK_EXTRA, network);
        }

        public IntentBuilder_ activity(ActivityDTO activity) {
            return super.extra(ACTIVITY_EXTRA, activity);
        }

    }

}
