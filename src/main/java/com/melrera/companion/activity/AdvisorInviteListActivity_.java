/*
 * Extends AdvisorInviteListActivity with AndroidAnnotations runtime wiring. onCreate reads
 * preferences and the network extra before the base onCreate, then sets the layout, whose
 * view-change notification binds the view fields and click listeners and only then calls init().
 * The options menu is inflated and its info item stored, and menu clicks route to back navigation
 * or goToInfo. retrieveInvitations runs on a background executor and updateInvitationsListContent
 * runs on the UI thread, so a worker can hand a list to code that touches views. IntentBuilder_
 * builds the launch intent with the extra key that injectExtras_ reads.
 */
package com.melrera.companion.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.melrera.companion.FarmerPreferences_;
import com.melrera.companion.R;
import com.melrera.companion.dto.NetworkDTO;
import com.melrera.companion.dto.UserNetworkDTO;

import java.util.List;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class AdvisorInviteListActivity_
    extends AdvisorInviteListActivity
    implements HasViews, OnViewChangedListener
{

    /**
     * Key read by injectExtras_; IntentBuilder_.network writes the same literal, so changing one
     * without the other leaves network unset.
     */
    public final static String NETWORK_EXTRA = "network";
    /**
     * Per-instance notifier whose listeners run each time any setContentView overload is called.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Installing this notifier first makes the registerOnViewChangedListener call inside init_
        // land here. The previous notifier is restored after the base onCreate, so later
        // registrations elsewhere are unaffected.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // The layout is set last so that onViewChanged, and through it init(), sees the extras,
        // preferences and bound views already in place.
        setContentView(R.layout.activity_advisor_invite_list);
    }

    @Override
    public<T extends View> T internalFindViewById(int id) {
        return findViewById(id);
    }

    private void init_(Bundle savedInstanceState) {
        farmerPreferences = new FarmerPreferences_(this);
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

    public static IntentBuilder_ intent(Context context) {
        return new IntentBuilder_(context);
    }

    public static IntentBuilder_ intent(Fragment fragment) {
        return new IntentBuilder_(fragment);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Each view is cast to its expected widget type. A missing id leaves the field null.
        advisorInvitationListCoordinatorLayout = ((CoordinatorLayout) hasViews.internalFindViewById(R.id.advisorInvitationListCoordinatorLayout));
        listContainer = ((RelativeLayout) hasViews.internalFindViewById(R.id.invitations_list_container));
        invitationsInProgressList = ((RecyclerView) hasViews.internalFindViewById(R.id.invitInProgressList));
        invitationsFinishedList = ((RecyclerView) hasViews.internalFindViewById(R.id.invitFinishedList));
        emptyState = ((LinearLayout) hasViews.internalFindViewById(R.id.invitations_empty_state));
        View view_btn_invite_farmer = hasViews.internalFindViewById(R.id.btn_invite_farmer);
        View view_contact_group_admin = hasViews.internalFindViewById(R.id.contact_group_admin);
        // Both buttons are optional: if the layout lacks the id, no listener is attached and that
        // action cannot be reached.
        if (view_btn_invite_farmer!= null) {
            view_btn_invite_farmer.setOnClickListener(new android.view.View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    AdvisorInviteListActivity_.this.openInviteFarmerForm();
                }
            });
        }
        if (view_contact_group_admin!= null) {
            view_contact_group_admin.setOnClickListener(new android.view.View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    AdvisorInviteListActivity_.this.writeEmailToGroupAdmin();
                }
            });
        }
        // init() runs after every field above is assigned, and again after any later
        // setContentView call, since every overload notifies.
        init();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater menuInflater = getMenuInflater();
        menuInflater.inflate(R.menu.menu_advisor_invite, menu);
        // Kept in the inherited field so the item is reachable after the menu is built.
        this.actionInfoInvite = menu.findItem(R.id.actionInfoInvite);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int item_id = item.getItemId();
        // The toolbar up arrow acts as the back button. Both handled ids return true, so the base
        // handler is skipped.
        if (item_id == android.R.id.home) {
            onBackPressed();
            return true;
        }
        if (item_id == R.id.actionInfoInvite) {
            goToInfo(item);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void injectExtras_() {
        Bundle extras_ = this.getIntent().getExtras();
        // A null bundle or an absent key leaves network unchanged.
        if (extras_!= null) {
            if (extras_.containsKey(NETWORK_EXTRA)) {
                this.network = ((NetworkDTO) extras_.getSerializable(NETWORK_EXTRA));
            }
        }
    }

    @Override
    public void setIntent(Intent newIntent) {
        // Re-reading extras keeps network in step with the replacement intent. init() is not run
        // again, so views built from the old value stay as they were.
        super.setIntent(newIntent);
        injectExtras_();
    }

    @Override
    void updateInvitationsListContent(final List<UserNetworkDTO> invitations) {
        // Posts the base implementation to the main thread with zero delay, so it can touch views
        // even when the caller is on a worker thread.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                AdvisorInviteListActivity_.super.updateInvitationsListContent(invitations);
            }

        }, 0L);
    }

    @Override
    void retrieveInvitations() {
        // Runs the base fetch on a BackgroundExecutor worker, so this call returns at once. Any
        // Throwable goes to the process-wide default uncaught-exception handler.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {


            @Override
            public void execute() {
                try {
                    AdvisorInviteListActivity_.super.retrieveInvitations();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        });
    }

    public static class IntentBuilder_
        extends ActivityIntentBuilder<AdvisorInviteListActivity_.IntentBuilder_>
    {

        /**
         * Set only by the Fragment constructor; it decides whether a result goes to the fragment
         * or to an activity.
         */
        private Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, AdvisorInviteListActivity_.class);
        }

        public IntentBuilder_(Fragment fragment) {
            // fragment.getActivity() becomes the context, so the fragment must be attached when
            // the builder is created.
            super(fragment.getActivity(), AdvisorInviteListActivity_.class);
            fragmentSupport_ = fragment;
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // There are three routes. A fragment start delivers the result to that fragment. An
            // Activity context starts for result with any stored options. Any other context starts
            // without a result, and requestCode is ignored.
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

        public AdvisorInviteListActivity_.IntentBuilder_ network(NetworkDTO network) {
            return super.extra("network", network);
        }

    }

}
