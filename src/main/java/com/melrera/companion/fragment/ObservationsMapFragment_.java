/*
 * Extends ObservationsMapFragment with view binding, click wiring and thread dispatch. onCreate
 * creates farmerPreferences and registers this fragment with its own OnViewChangedNotifier before
 * the superclass runs. onViewCreated then triggers onViewChanged, which looks up the map, history
 * panel, state banners and buttons, attaches their click handlers and calls init(). Refresh,
 * map-update, history and toast methods hand the superclass body to the main thread via
 * UiThreadExecutor. Fetch, history and send methods run on BackgroundExecutor with failures passed
 * to the default uncaught-exception handler. Result Intents for request codes 0, 1, 2 and 8 are
 * routed to the matching superclass handlers.
 */
package com.melrera.companion.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.melrera.companion.FarmerPreferences_;
import com.melrera.companion.R;
import com.melrera.companion.dto.ObservationClusterDTO;
import com.melrera.companion.dto.ObservationDTO;
import com.melrera.companion.entity.Observation;
import com.github.clans.fab.FloatingActionButton;
import com.github.clans.fab.FloatingActionMenu;
import com.google.android.gms.maps.MapView;

import java.util.List;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class ObservationsMapFragment_ extends ObservationsMapFragment implements HasViews, OnViewChangedListener {

    /**
     * Keys read from result Intents: REPORT_EXTRA and IS_SENT_EXTRA for request code 1,
     * RESULT_CLUSTER_EXTRA for request code 8; an unmatched key yields null or false.
     */
    public static final String REPORT_EXTRA = "report";
    public static final String RESULT_CLUSTER_EXTRA = "resultCluster";
    public static final String IS_SENT_EXTRA = "isSent";
    private View contentView_;
    /**
     * Per-instance notifier, so onViewChanged fires only for this fragment's own view.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Swapping in this fragment's notifier makes the registration inside init_ attach here;
        // the previous notifier is restored once super.onCreate has run.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Yields null outside the span between onCreateView and onDestroyView, so onViewChanged
        // null-checks each view before attaching listeners.
        return contentView_ == null ? null : (T) contentView_.findViewById(id);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A superclass view wins; the map layout is inflated only when it returns null, and
        // attachToRoot is false because the fragment host adds the view.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.fragment_observations_map, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        // The superclass teardown runs while the bindings are still set; afterwards they are
        // cleared so the destroyed hierarchy, map view included, is no longer referenced.
        // onViewChanged reassigns them for a new view.
        super.onDestroyView();
        contentView_ = null;
        mapView = null;
        expandHistory = null;
        expandHistoryArrow = null;
        expandHistoryButton = null;
        parcelName = null;
        listObservations = null;
        btnAddReporting = null;
        btnAddFromMyLocation = null;
        btnSelectOnMap = null;
        btnAddFromFavorites = null;
        mProgressBar = null;
        confidentialityToast = null;
        longClickToast = null;
        normalState = null;
        weeklyProgramState = null;
        weeklyProgramLongClickHint = null;
        globalIndicator = null;
        btnFavoriteLocation = null;
        btnMyLocation = null;
        reportDetailSheet = null;
    }

    private void init_(Bundle savedInstanceState) {
        // Created before super.onCreate so the preferences are already in place when the
        // superclass onCreate runs; getActivity() is non-null here because onCreate follows
        // attachment.
        farmerPreferences = new FarmerPreferences_(getActivity());
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Must follow super.onViewCreated so lookups see the contentView_ set in onCreateView.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static FragmentBuilder_ builder() {
        // build() yields this subclass, keeping the binding and threading overrides for fragments
        // made through the builder.
        return new FragmentBuilder_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // A missing id yields null; a widget of another type under the same id makes the cast
        // throw ClassCastException.
        mapView = (MapView) hasViews.internalFindViewById(R.id.map);
        expandHistory = (TextView) hasViews.internalFindViewById(R.id.expand_history);
        expandHistoryArrow = (ImageView) hasViews.internalFindViewById(R.id.expand_history_arrow);
        expandHistoryButton = (Button) hasViews.internalFindViewById(R.id.expand_history_btn);
        parcelName = (TextView) hasViews.internalFindViewById(R.id.parcelName);
        listObservations = (RecyclerView) hasViews.internalFindViewById(R.id.list_observations);
        btnAddReporting = (FloatingActionMenu) hasViews.internalFindViewById(R.id.btn_add_reporting_map);
        btnAddFromMyLocation = (FloatingActionButton) hasViews.internalFindViewById(R.id.addFromMyLocation);
        btnSelectOnMap = (FloatingActionButton) hasViews.internalFindViewById(R.id.selectOnMap);
        btnAddFromFavorites = (FloatingActionButton) hasViews.internalFindViewById(R.id.addFromFavorites);
        mProgressBar = (ProgressBar) hasViews.internalFindViewById(R.id.progressbar_endless);
        confidentialityToast = (RelativeLayout) hasViews.internalFindViewById(R.id.confidentialityToast);
        longClickToast = (RelativeLayout) hasViews.internalFindViewById(R.id.longClickToast);
        normalState = (RelativeLayout) hasViews.internalFindViewById(R.id.normalState);
        weeklyProgramState = (RelativeLayout) hasViews.internalFindViewById(R.id.weeklyProgramState);
        weeklyProgramLongClickHint = (TextView) hasViews.internalFindViewById(R.id.weeklyProgramLongClickHint);
        globalIndicator = (ProgressBar) hasViews.internalFindViewById(R.id.globalIndicator);
        btnFavoriteLocation = (Button) hasViews.internalFindViewById(R.id.btn_favorite_location);
        btnMyLocation = (Button) hasViews.internalFindViewById(R.id.btn_my_location);
        // Assigned without a cast, so the type is inferred from the declared type of
        // reportDetailSheet.
        reportDetailSheet = hasViews.internalFindViewById(R.id.report_detail_sheet);
        // The legend button is kept only as a local: it just needs a click listener and no field
        // refers to it.
        View view = hasViews.internalFindViewById(R.id.btn_marker_legend);
        // Tapping the long-click toast dismisses it through hideLongClickToast.
        if (longClickToast != null) {
            longClickToast.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ObservationsMapFragment_.this.hideLongClickToast();
                }
            });
        }
        if (btnAddFromMyLocation != null) {
            btnAddFromMyLocation.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ObservationsMapFragment_.this.goToReportingCreation();
                }
            });
        }
        if (btnAddFromFavorites != null) {
            btnAddFromFavorites.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ObservationsMapFragment_.this.goToFavorites();
                }
            });
        }
        if (btnSelectOnMap != null) {
            btnSelectOnMap.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ObservationsMapFragment_.this.selectReportLocationOnMap();
                }
            });
        }
        // btnFavoriteLocation opens goToMyFarm, while btnAddFromFavorites opens goToFavorites; the
        // two are separate buttons.
        if (btnFavoriteLocation != null) {
            btnFavoriteLocation.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ObservationsMapFragment_.this.goToMyFarm();
                }
            });
        }
        if (view != null) {
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ObservationsMapFragment_.this.showMapMarkersLegend();
                }
            });
        }
        if (btnMyLocation != null) {
            btnMyLocation.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ObservationsMapFragment_.this.goToMyCurrentLocation();
                }
            });
        }
        // The history list opens only through this button; retrieveHistory and
        // setHistoryRecyclerView supply its data on the background and main threads respectively.
        if (expandHistoryButton != null) {
            expandHistoryButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ObservationsMapFragment_.this.showHistory();
                }
            });
        }
        // Runs last so init() can rely on every binding and listener already being set.
        init();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Bundle bundle;
        // Request code 0 goes to onApplicationSettingsReturn, 1 to displayNewObservationMarker, 2
        // to onSettingsReturn and 8 to onOfficialReportReturn; other codes are ignored.
        switch (requestCode) {
            case 0:
                onApplicationSettingsReturn();
                break;
            case 1:
                // A missing Intent or missing extras is replaced by an empty Bundle, so
                // displayNewObservationMarker gets a null report and a false sent flag instead of
                // a NullPointerException.
                if (data != null && data.getExtras() != null)
                    bundle = data.getExtras();
                else bundle = new Bundle();
                displayNewObservationMarker(resultCode, (Observation) bundle.getSerializable(REPORT_EXTRA), bundle.getBoolean(IS_SENT_EXTRA));
                break;
            case 2:
                onSettingsReturn();
                break;
            case 8:
                // Same empty-Bundle fallback: onOfficialReportReturn receives a null cluster
                // whenever no extras came back.
                if (data != null && data.getExtras() != null)
                    bundle = data.getExtras();
                else bundle = new Bundle();
                onOfficialReportReturn(resultCode, (ObservationClusterDTO) bundle.getSerializable(RESULT_CLUSTER_EXTRA));
                break;
            default:
                break;
        }
    }

    @Override
    void refreshListAndMap() {
        // Posted to the main thread and run after this method returns, so background work can
        // trigger a refresh without touching the map or list off the UI thread.
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                ObservationsMapFragment_.super.refreshListAndMap();
            }
        }, 0L);
    }

    @Override
    void refreshList() {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                ObservationsMapFragment_.super.refreshList();
            }
        }, 0L);
    }

    @Override
    public void updateMapObservationContent(final List<ObservationDTO> result) {
        // The result list is captured and read later on the main thread, so changes made to it
        // before the task runs are visible to the map update.
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                ObservationsMapFragment_.super.updateMapObservationContent(result);
            }
        }, 0L);
    }

    @Override
    public void setHistoryRecyclerView(final List<ObservationDTO> dtoList) {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                ObservationsMapFragment_.super.setHistoryRecyclerView(dtoList);
            }
        }, 0L);
    }

    @Override
    void onItemsLoadEndlessComplete(final List<ObservationDTO> result) {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                ObservationsMapFragment_.super.onItemsLoadEndlessComplete(result);
            }
        }, 0L);
    }

    @Override
    public void displayToast(final String toastText) {
        // Background code can show messages through this method, since the superclass call is
        // moved to the main thread.
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                ObservationsMapFragment_.super.displayToast(toastText);
            }
        }, 0L);
    }

    @Override
    public void sendObservation(final Observation report) {
        // The send runs on a background thread and this call returns at once. Any Throwable goes
        // to the default uncaught-exception handler instead of being lost in the executor.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
            @Override
            public void execute() {
                try {
                    ObservationsMapFragment_.super.sendObservation(report);
                } catch (Throwable exception) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), exception);
                }
            }
        });
    }

    @Override
    public void retrieveObservations() {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
            @Override
            public void execute() {
                try {
                    ObservationsMapFragment_.super.retrieveObservations();
                } catch (Throwable exception) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), exception);
                }
            }
        });
    }

    @Override
    public void retrieveHistory(final Double latitude, final Double longitude) {
        // Coordinates are boxed Double and passed through unchanged, so a null latitude or
        // longitude reaches the superclass as null.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
            @Override
            public void execute() {
                try {
                    ObservationsMapFragment_.super.retrieveHistory(latitude, longitude);
                } catch (Throwable exception) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), exception);
                }
            }
        });
    }

    @Override
    public void retrieveObservationsEndlessScrolling() {
        // Background load for the next page; the main-thread onItemsLoadEndlessComplete wrapper
        // above exists for results that must touch the list.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
            @Override
            public void execute() {
                try {
                    ObservationsMapFragment_.super.retrieveObservationsEndlessScrolling();
                } catch (Throwable exception) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), exception);
                }
            }
        });
    }

    /**
     * Builder that creates a new ObservationsMapFragment_ on each build() call.
     */
    public static class FragmentBuilder_ extends FragmentBuilder<FragmentBuilder_, ObservationsMapFragment> {

        @Override
        public ObservationsMapFragment build() {
            ObservationsMapFragment_ fragment_ = new ObservationsMapFragment_();
            // Arguments are set before the fragment is handed out, so they are present before it
            // is attached.
            fragment_.setArguments(args);
            return fragment_;
        }
    }
}
