/*
 * Extends ObservationsListFragment with view binding, click wiring and thread dispatch. onCreate
 * makes this fragment's own OnViewChangedNotifier the active one while registering itself as its
 * listener. onViewCreated then triggers onViewChanged, which looks up the view fields, attaches
 * the floating-button handlers and finally calls init(). UI-update overrides hand the superclass
 * body to the main thread via UiThreadExecutor. Fetch and send overrides run it on
 * BackgroundExecutor, so callers never block and work can start from either thread.
 */
package com.melrera.companion.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.melrera.companion.R;
import com.melrera.companion.dto.ObservationDTO;
import com.melrera.companion.entity.Observation;
import com.github.clans.fab.FloatingActionButton;
import com.github.clans.fab.FloatingActionMenu;

import java.util.List;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class ObservationsListFragment_ extends ObservationsListFragment
        implements HasViews, OnViewChangedListener {

    /**
     * Keys read from the result Intent for request code 1; if the returning screen uses another
     * key, getSerializable yields null and getBoolean yields false.
     */
    public static final String REPORT_EXTRA = "report";
    public static final String IS_SENT_EXTRA = "isSent";
    private View contentView_;
    /**
     * Each fragment instance has its own notifier, so onViewChanged fires only for this fragment's
     * view, not for other fragments of the same type.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // replaceNotifier returns the notifier that was active, so registerOnViewChangedListener
        // in init_ targets this fragment's notifier; restoring the old one afterwards leaves the
        // global state as it was.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Yields null before onCreateView and after onDestroyView, which is why onViewChanged
        // null-checks each button before attaching a listener.
        return contentView_ == null ? null : (T) contentView_.findViewById(id);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A view returned by the superclass takes precedence; the default layout is inflated only
        // when it returns null, with attachToRoot false because the fragment host adds the view
        // itself.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.fragment_observations_list, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        // Clearing every binding after the superclass teardown drops references to the old view
        // hierarchy; onViewChanged reassigns them when a new view is created.
        super.onDestroyView();
        contentView_ = null;
        emptyState = null;
        emptyStateFilter = null;
        listObservations = null;
        mSwipeRefreshLayout = null;
        mProgressBar = null;
        btnAddReporting = null;
        btnAddFromMyLocation = null;
        btnSelectOnMap = null;
        btnAddFromFavorites = null;
        globalIndicator = null;
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Must follow super.onViewCreated so lookups run against the contentView_ set in
        // onCreateView.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    /**
     * build() returns this subclass, so fragments made through the builder keep the binding and
     * threading overrides.
     */
    public static FragmentBuilder_ builder() {
        return new FragmentBuilder_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // A lookup yields null when the id is absent from the layout, and the cast throws
        // ClassCastException if the id belongs to another widget type.
        emptyState = (LinearLayout) hasViews.internalFindViewById(R.id.empty_state);
        emptyStateFilter = (LinearLayout) hasViews.internalFindViewById(R.id.empty_state_filter);
        listObservations = (RecyclerView) hasViews.internalFindViewById(R.id.list_observations);
        mSwipeRefreshLayout = (SwipeRefreshLayout) hasViews.internalFindViewById(R.id.swipeRefreshLayout);
        mProgressBar = (ProgressBar) hasViews.internalFindViewById(R.id.progressbar_endless);
        btnAddReporting = (FloatingActionMenu) hasViews.internalFindViewById(R.id.btn_add_reporting_list);
        btnAddFromMyLocation = (FloatingActionButton) hasViews.internalFindViewById(R.id.addFromMyLocation);
        btnSelectOnMap = (FloatingActionButton) hasViews.internalFindViewById(R.id.selectOnMap);
        btnAddFromFavorites = (FloatingActionButton) hasViews.internalFindViewById(R.id.addFromFavorites);
        globalIndicator = (ProgressBar) hasViews.internalFindViewById(R.id.globalIndicator);
        if (btnAddFromMyLocation != null) {
            btnAddFromMyLocation.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ObservationsListFragment_.this.goToReportingCreation();
                }
            });
        }
        if (btnAddFromFavorites != null) {
            btnAddFromFavorites.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ObservationsListFragment_.this.goToFavorites();
                }
            });
        }
        if (btnSelectOnMap != null) {
            btnSelectOnMap.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ObservationsListFragment_.this.selectReportLocationOnMap();
                }
            });
        }
        // Called last so init() can rely on every view field and click listener already being set.
        init();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Bundle bundle;
        // Request code 0 goes to onApplicationSettingsReturn, 1 to afterReportCreation and 2 to
        // onSettingsReturn; any other code is ignored after the superclass has seen it.
        switch (requestCode) {
            case 0:
                onApplicationSettingsReturn();
                break;
            case 1:
                // A missing Intent or missing extras is replaced by an empty Bundle, so
                // afterReportCreation receives a null report and false for the sent flag instead
                // of a NullPointerException.
                if (data != null && data.getExtras() != null)
                    bundle = data.getExtras();
                else bundle = new Bundle();
                afterReportCreation(resultCode, (Observation) bundle.getSerializable(REPORT_EXTRA), bundle.getBoolean(IS_SENT_EXTRA));
                break;
            case 2:
                onSettingsReturn();
                break;
            default:
                break;
        }
    }

    @Override
    void onItemsLoadComplete(final List<ObservationDTO> result) {
        // The superclass body is posted to the main thread and runs after this call returns, so
        // background tasks can deliver results here without touching views off the UI thread.
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                ObservationsListFragment_.super.onItemsLoadComplete(result);
            }
        }, 0L);
    }

    @Override
    void onItemsLoadEndlessComplete(final List<ObservationDTO> result) {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                ObservationsListFragment_.super.onItemsLoadEndlessComplete(result);
            }
        }, 0L);
    }

    @Override
    public void updateListObservationContent(final List<ObservationDTO> result) {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                ObservationsListFragment_.super.updateListObservationContent(result);
            }
        }, 0L);
    }

    @Override
    void observationsSent() {
        // Same main-thread hand-off as the list callbacks above; code after a call to
        // observationsSent cannot assume the UI has already changed.
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                ObservationsListFragment_.super.observationsSent();
            }
        }, 0L);
    }

    @Override
    public void noNetwork() {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                ObservationsListFragment_.super.noNetwork();
            }
        }, 0L);
    }

    @Override
    public void retrieveObservations() {
        // Returns at once while the superclass fetch runs on a background thread. Any Throwable
        // goes to the default uncaught-exception handler, so a failure reaches that handler
        // instead of being swallowed inside the executor task.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
            @Override
            public void execute() {
                try {
                    ObservationsListFragment_.super.retrieveObservations();
                } catch (Throwable exception) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), exception);
                }
            }
        });
    }

    @Override
    public void retrieveObservationsPullRefresh() {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
            @Override
            public void execute() {
                try {
                    ObservationsListFragment_.super.retrieveObservationsPullRefresh();
                } catch (Throwable exception) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), exception);
                }
            }
        });
    }

    /**
     * The list reference is captured and read later on the background thread, so changes the
     * caller makes to it meanwhile are seen by the send.
     */
    @Override
    void sendObservations(final java.util.List<Observation> observations) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
            @Override
            public void execute() {
                try {
                    ObservationsListFragment_.super.sendObservations(observations);
                } catch (Throwable exception) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), exception);
                }
            }
        });
    }

    @Override
    public void retrieveObservationsEndlessScrolling() {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
            @Override
            public void execute() {
                try {
                    ObservationsListFragment_.super.retrieveObservationsEndlessScrolling();
                } catch (Throwable exception) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), exception);
                }
            }
        });
    }

    /**
     * Builder whose build() creates a new fragment for each call.
     */
    public static class FragmentBuilder_ extends FragmentBuilder<FragmentBuilder_, ObservationsListFragment> {

        @Override
        public ObservationsListFragment build() {
            ObservationsListFragment_ fragment_ = new ObservationsListFragment_();
            // Arguments are set before the fragment is returned, so they are in place before it is
            // attached.
            fragment_.setArguments(args);
            return fragment_;
        }
    }
}
