/*
 * Subclass of ObservationsSynthesisFragment that binds its layout's views into the parent's
 * fields, attaches click handlers, and moves several parent methods onto other threads. During
 * onCreate it registers itself with its own OnViewChangedNotifier. After onCreateView supplies the
 * layout, onViewCreated fires that notifier, which calls onViewChanged to look up each view, wire
 * the listeners and finally run the parent's init(). setupInfo and noNetwork are posted to the UI
 * thread, while loading, sending and network navigation run through BackgroundExecutor.
 * onDestroyView clears the bound fields, and FragmentBuilder_ creates instances that carry an
 * arguments Bundle.
 */
package com.melrera.companion.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.melrera.companion.R;
import com.melrera.companion.components.PestDetailBottomSheetBehavior;
import com.melrera.companion.dto.SynthesisDTO;
import com.melrera.companion.dto.SynthesisNetworkDTO;
import com.melrera.companion.entity.Observation;
import com.melrera.companion.entity.ObservationCluster;
import com.github.clans.fab.FloatingActionButton;
import com.github.clans.fab.FloatingActionMenu;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class ObservationsSynthesisFragment_ extends com.melrera.companion.fragment.ObservationsSynthesisFragment
    implements HasViews, OnViewChangedListener
{

    /**
     * Keys read from the result Intent of request code 1 in onActivityResult: the created
     * Observation is stored under REPORT_EXTRA and a sent flag under IS_SENT_EXTRA.
     */
    public static final String IS_SENT_EXTRA = "isSent";
    public static final String REPORT_EXTRA = "report";
    /**
     * Per-fragment notifier that is made current only during onCreate, so init_ registers this
     * fragment with it and not with another component's notifier.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    /**
     * Root of the inflated layout; it is null before onCreateView and after onDestroyView, and in
     * those windows internalFindViewById returns null.
     */
    private View contentView_;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // replaceNotifier returns the notifier that was current. It is restored after
        // super.onCreate, so the registration stays scoped to this fragment even when creation
        // happens inside another component's setup.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        if (contentView_ == null) {
            return null;
        }
        return ((T) contentView_.findViewById(id));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A non-null view from the parent takes priority, and fragment_observations_synthesis is
        // inflated only as a fallback. attachToRoot is false because the fragment manager attaches
        // the returned view itself.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.fragment_observations_synthesis, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        // The fragment instance can outlive its view, for example on the back stack. Clearing
        // every bound view after super.onDestroyView drops its references to the destroyed
        // hierarchy, and onViewChanged rebinds them when a new view is created.
        super.onDestroyView();
        contentView_ = null;
        swipeRefreshLayout = null;
        pestsList = null;
        networksList = null;
        btnAddReporting = null;
        btnAddFromMyLocation = null;
        btnSelectOnMap = null;
        btnAddFromFavorites = null;
        globalIndicator = null;
        nbObsAroundTv = null;
        nbObsAroundSuffixTv = null;
        topPestPicture = null;
        knowAboutPestCard = null;
        topPestName = null;
        pestDetailBottomSheetBehavior = null;
        emptyStateNoNetwork = null;
        emptyStateFilter = null;
        networkContent = null;
        topUsersCard = null;
        first = null;
        second = null;
        third = null;
        lastActivityCard = null;
        activityTitle = null;
        weeklyProgramCard = null;
        pointsTextView = null;
        pointsTotalForProgram = null;
        remainingObsCount = null;
        remainingObsLabel = null;
        completed = null;
        loading = null;
        badgePicto = null;
        badgeName = null;
        userScore = null;
    }

    private void init_(Bundle savedInstanceState) {
        // Registers this fragment with whichever notifier is current, which onCreate has just set
        // to onViewChangedNotifier_.
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Fires after super.onViewCreated, when contentView_ is already set, so every lookup in
        // onViewChanged searches the freshly created layout.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static FragmentBuilder_ builder() {
        return new FragmentBuilder_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // A lookup returns null if the id is absent from the layout. The cast to the field's type
        // is unchecked, so an id that points at a view of another type fails with
        // ClassCastException at the assignment.
        swipeRefreshLayout = hasViews.internalFindViewById(R.id.swipeRefreshLayout);
        pestsList = hasViews.internalFindViewById(R.id.pestsList);
        networksList = hasViews.internalFindViewById(R.id.networksList);
        btnAddReporting = hasViews.internalFindViewById(R.id.btn_add_reporting_synthesis);
        btnAddFromMyLocation = hasViews.internalFindViewById(R.id.addFromMyLocation);
        btnSelectOnMap = hasViews.internalFindViewById(R.id.selectOnMap);
        btnAddFromFavorites = hasViews.internalFindViewById(R.id.addFromFavorites);
        globalIndicator = hasViews.internalFindViewById(R.id.globalIndicator);
        nbObsAroundTv = hasViews.internalFindViewById(R.id.nb_observations_around);
        nbObsAroundSuffixTv = hasViews.internalFindViewById(R.id.nb_obs_around_suffix);
        topPestPicture = hasViews.internalFindViewById(R.id.top_pest_picture);
        knowAboutPestCard = hasViews.internalFindViewById(R.id.know_about_pest);
        topPestName = hasViews.internalFindViewById(R.id.top_pest_name);
        pestDetailBottomSheetBehavior = hasViews.internalFindViewById(R.id.pestDetail);
        emptyStateNoNetwork = hasViews.internalFindViewById(R.id.empty_state_no_network);
        emptyStateFilter = hasViews.internalFindViewById(R.id.empty_state_filter);
        networkContent = hasViews.internalFindViewById(R.id.network_content);
        topUsersCard = hasViews.internalFindViewById(R.id.topUsers);
        first = hasViews.internalFindViewById(R.id.first);
        second = hasViews.internalFindViewById(R.id.second);
        third = hasViews.internalFindViewById(R.id.third);
        lastActivityCard = hasViews.internalFindViewById(R.id.lastActivity);
        activityTitle = hasViews.internalFindViewById(R.id.activityTitle);
        weeklyProgramCard = hasViews.internalFindViewById(R.id.weeklyProgram);
        pointsTextView = hasViews.internalFindViewById(R.id.pointsTextView);
        pointsTotalForProgram = hasViews.internalFindViewById(R.id.pointsTotalForProgram);
        remainingObsCount = hasViews.internalFindViewById(R.id.remainingObsCount);
        remainingObsLabel = hasViews.internalFindViewById(R.id.remainingObsLabel);
        completed = hasViews.internalFindViewById(R.id.completed);
        loading = hasViews.internalFindViewById(R.id.loading);
        badgePicto = hasViews.internalFindViewById(R.id.badgePicto);
        badgeName = hasViews.internalFindViewById(R.id.badgeName);
        userScore = hasViews.internalFindViewById(R.id.userScore);
        // These two views are needed only for their click handlers, so they stay local instead of
        // being stored in fields.
        View seeAllTopPestView = hasViews.internalFindViewById(R.id.see_all_top_pest);
        View nbObsCardView = hasViews.internalFindViewById(R.id.nb_obs_card);
        // Each listener is attached only when its view was found, so a layout without that id
        // leaves the action unwired instead of throwing.
        if (btnAddFromMyLocation!= null) {
            btnAddFromMyLocation.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    ObservationsSynthesisFragment_.this.goToReportingCreation();
                }

            }
            );
        }
        if (btnAddFromFavorites!= null) {
            btnAddFromFavorites.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    ObservationsSynthesisFragment_.this.goToFavorites();
                }

            }
            );
        }
        if (btnSelectOnMap!= null) {
            btnSelectOnMap.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    ObservationsSynthesisFragment_.this.selectReportLocationOnMap();
                }

            }
            );
        }
        if (weeklyProgramCard!= null) {
            weeklyProgramCard.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    ObservationsSynthesisFragment_.this.goToWeeklyCourse();
                }

            }
            );
        }
        if (topUsersCard!= null) {
            topUsersCard.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    ObservationsSynthesisFragment_.this.goToNearbyUsers();
                }

            }
            );
        }
        if (lastActivityCard!= null) {
            lastActivityCard.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    ObservationsSynthesisFragment_.this.goToLastActivity();
                }

            }
            );
        }
        if (knowAboutPestCard!= null) {
            knowAboutPestCard.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    ObservationsSynthesisFragment_.this.onClickTopPestInfo();
                }

            }
            );
        }
        if (seeAllTopPestView != null) {
            seeAllTopPestView .setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    ObservationsSynthesisFragment_.this.onClickSeeAllTopPest();
                }

            }
            );
        }
        if (nbObsCardView != null) {
            nbObsCardView .setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    ObservationsSynthesisFragment_.this.onNbObsCardClick();
                }

            }
            );
        }
        // init() runs last, so the parent sees every field bound and every listener in place; it
        // runs again each time a new view is created.
        init();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request codes map to parent callbacks: 0 goes to application settings, 1 to report
        // creation, 2 to settings and 102 to activities, which gets only the result code. Any
        // other code is ignored after super has handled it.
        switch (requestCode) {
            case 0:
                onApplicationSettingsReturn();
                break;
            case 1:
                // A missing Intent or missing extras falls back to an empty Bundle.
                // afterReportCreation then receives a null Observation and false for the sent flag
                // instead of this line throwing a NullPointerException.
                Bundle extras = ((data!= null && (data.getExtras()!= null))?data.getExtras():new Bundle());
                afterReportCreation(resultCode, ((Observation) extras.getSerializable(REPORT_EXTRA)), extras.getBoolean(IS_SENT_EXTRA));
                break;
            case 2:
                onSettingsReturn();
                break;
            case 102:
                onActivitiesReturn(resultCode);
                break;
            default:
                break;
        }
    }

    @Override
    void setupInfo(final SynthesisDTO synthesisFromServerDTO) {
        // The parent's setupInfo is posted to the UI thread with no delay, so a caller on a
        // background thread can hand over a SynthesisDTO. The call runs asynchronously and not
        // before this method returns.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                ObservationsSynthesisFragment_ .super.setupInfo(synthesisFromServerDTO);
            }
        }
        , 0);
    }

    @Override
    public void noNetwork() {
        // Uses the same UI-thread posting as setupInfo, here for the parent's no-network state.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                ObservationsSynthesisFragment_ .super.noNetwork();
            }
        }
        , 0);
    }

    @Override
    public void retrieveSynthesis() {
        // Runs the parent's retrieveSynthesis on a BackgroundExecutor thread and returns at once.
        // Android views may be touched only on the main thread, so view updates from that code
        // belong in the UI-thread wrappers setupInfo or noNetwork.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


            @Override
            public void execute() {
                try {
                    ObservationsSynthesisFragment_.super.retrieveSynthesis();
                } catch (Throwable e) {
                    // Any Throwable, including an Error, is handed to the default
                    // uncaught-exception handler. A failure in the task is therefore reported the
                    // same way as an uncaught crash instead of being lost inside the executor.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    @Override
    void retrieveNetworks() {
        // Uses the same background pattern as retrieveSynthesis, here for the parent's network
        // list.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


            @Override
            public void execute() {
                try {
                    ObservationsSynthesisFragment_.super.retrieveNetworks();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    @Override
    void sendObservations(final List<Observation> observations) {
        // The list reference is captured and read later on the background thread, so changes the
        // caller makes to the list after this returns can be seen by the send.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


            @Override
            public void execute() {
                try {
                    ObservationsSynthesisFragment_.super.sendObservations(observations);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    @Override
    void sendObservationClusters(final List<ObservationCluster> observationClusters) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


            @Override
            public void execute() {
                try {
                    ObservationsSynthesisFragment_.super.sendObservationClusters(observationClusters);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    @Override
    public void goToNetworkCockpit(final SynthesisNetworkDTO network) {
        // The parent's navigation to a network cockpit also runs on a BackgroundExecutor thread,
        // not on the caller's thread.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


            @Override
            public void execute() {
                try {
                    ObservationsSynthesisFragment_.super.goToNetworkCockpit(network);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    public static class FragmentBuilder_
        extends FragmentBuilder <FragmentBuilder_, ObservationsSynthesisFragment>
    {


        @Override
        public ObservationsSynthesisFragment build() {
            ObservationsSynthesisFragment_ fragment_ = new ObservationsSynthesisFragment_();
            // build() returns this subclass, typed as the parent. The Bundle collected through the
            // FragmentBuilder methods is set as its arguments before any lifecycle call.
            fragment_.setArguments(args);
            return fragment_;
        }

    }

}
