/*
 * The activity to launch for the nearby users screen. It creates the farmer preferences, binds the
 * list, spinner, empty-state panel and invite button once the layout is set, and then calls the
 * inherited init. Both webservice requests are moved onto BackgroundExecutor threads. The two
 * methods that change the adapter's data are moved back onto the UI thread, so results from either
 * request change the list only on the UI thread. onCreate makes this instance's notifier current
 * around init_ and super.onCreate, and setting the layout then fires onViewChanged.
 */
package com.melrera.companion.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.melrera.companion.FarmerPreferences_;
import com.melrera.companion.R;
import com.melrera.companion.dto.UserProfileDTO;

import java.util.List;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class NearbyUsersRankingActivity_ extends NearbyUsersRankingActivity
    implements HasViews, OnViewChangedListener
{

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // This notifier must be current while init_ registers the activity as a listener, and the
        // previous one is made current again afterwards.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Setting the layout last fires onViewChanged, and through it init, inside onCreate.
        setContentView(R.layout.activity_nearby_users_ranking);
    }

    @Override
    public<T extends View> T internalFindViewById(int id) {
        return findViewById(id);
    }

    private void init_(Bundle savedInstanceState) {
        // The preferences must exist before init reads the farm coordinates, which happens once
        // setContentView fires onViewChanged.
        farmerPreferences = new FarmerPreferences_(this);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Each setContentView overload binds the fields again and calls init again, which rebuilds
        // the query and adapter and asks for the first page again.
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

    public static NearbyUsersRankingActivity_.IntentBuilder_ intent(Context context) {
        return new NearbyUsersRankingActivity_.IntentBuilder_(context);
    }

    public static NearbyUsersRankingActivity_.IntentBuilder_ intent(Fragment supportFragment) {
        return new NearbyUsersRankingActivity_.IntentBuilder_(supportFragment);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        listContainer = (RelativeLayout) hasViews.internalFindViewById(R.id.listContainer);
        nearbyUsersList = (RecyclerView) hasViews.internalFindViewById(R.id.nearbyUsersList);
        progressBarEndless = (ProgressBar) hasViews.internalFindViewById(R.id.progressBarEndless);
        emptyStateNearbyUsers = (LinearLayout) hasViews.internalFindViewById(R.id.emptyStateNearbyUsers);
        View view_inviteBtn = hasViews.internalFindViewById(R.id.inviteBtn);
        // The invite button is optional; if the layout lacks it, no click handler is set.
        if (view_inviteBtn != null) {
            view_inviteBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    inviteFriends();
                }
            });
        }
        // init runs only after every field it reads has been bound.
        init();
    }

    @Override
    void onItemsLoadEndlessComplete(final List<UserProfileDTO> newAdviceList) {
        // Posted to the UI thread because the page arrives through the webservice callback, whose
        // thread is not fixed here. updateNearbyUsersListContent below does the same for the first
        // page.
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                NearbyUsersRankingActivity_.super.onItemsLoadEndlessComplete(newAdviceList);
            }
        }, 0L);
    }

    @Override
    void updateNearbyUsersListContent(final List<UserProfileDTO> nearbyUsers) {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                NearbyUsersRankingActivity_.super.updateNearbyUsersListContent(nearbyUsers);
            }
        }, 0L);
    }

    @Override
    void retrieveNearbyUsers() {
        // Runs the first-page request on a background thread. Any Throwable is passed to the
        // default uncaught exception handler instead of being lost inside the executor.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
            @Override
            public void execute() {
                try {
                    NearbyUsersRankingActivity_.super.retrieveNearbyUsers();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    @Override
    public void retrieveNearbyUsersEndlessScrolling() {
        // The next-page request starts from onScrolled on the UI thread but runs on a background
        // thread. Several scroll events can queue such tasks, and the synchronized
        // beginEndlessRetrieval lets only one of them start a request.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
            @Override
            public void execute() {
                try {
                    NearbyUsersRankingActivity_.super.retrieveNearbyUsersEndlessScrolling();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    public static class IntentBuilder_
        extends ActivityIntentBuilder<NearbyUsersRankingActivity_.IntentBuilder_>
    {

        private Fragment fragment;

        public IntentBuilder_(Context context) {
            super(context, NearbyUsersRankingActivity_.class);
        }

        public IntentBuilder_(Fragment fragment) {
            // The context comes from the fragment's activity, and the fragment is kept so that
            // results are routed to it.
            super(fragment.getActivity(), NearbyUsersRankingActivity_.class);
            this.fragment = fragment;
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            if (fragment!= null) {
                fragment.startActivityForResult(intent, requestCode);
            } else {
                if (context instanceof Activity) {
                    ActivityCompat.startActivityForResult(((Activity) context), intent, requestCode, lastOptions );
                } else {
                    context.startActivity(intent);
                }
            }
            return new PostActivityStarter(context);
        }

    }
}
