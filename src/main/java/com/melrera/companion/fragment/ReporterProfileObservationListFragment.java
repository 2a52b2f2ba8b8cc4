/*
 * Lists one user's observations, either the connected user's or the reporter being viewed, and
 * loads older pages as the user scrolls. init sets up the list and scroll listener, picks the user
 * id from the host activity, and starts the first fetch. Later pages are requested with the last
 * item's date as the maximum date. A busy flag and the last requested date stop overlapping or
 * repeated requests. Tapping an item opens ReportDetailActivity_ with request code 101, and
 * afterReportDetail removes the item from the list when that activity returns OK with a deleted
 * report.
 */
package com.melrera.companion.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.melrera.companion.ApplicationContext;
import com.melrera.companion.activity.ConsultConnectedUserProfileActivity;
import com.melrera.companion.activity.ConsultReporterProfileActivity;
import com.melrera.companion.activity.ReportDetailActivity_;
import com.melrera.companion.adapter.ListObservationAdapter;
import com.melrera.companion.dto.ObservationDTO;
import com.melrera.companion.exception.NetworkException;
import com.melrera.companion.service.UserService;
import com.melrera.companion.service.WebserviceService;
import com.melrera.companion.utils.NetworkUtils;
import com.melrera.companion.utils.SearchObservation;
import com.google.android.gms.maps.model.LatLng;

import java.util.Date;
import java.util.List;

public class ReporterProfileObservationListFragment extends Fragment {

    RecyclerView listObservations;

    LinearLayout emptyState;

    ProgressBar mProgressBar;

    private Context mContext;
    private UserService userService;
    private WebserviceService webserviceService;
    private LinearLayoutManager llm;

    /**
     * Starts at -1 and is replaced in init before any request is built.
     */
    Long userId = -1L;
    /**
     * True while an endless-scroll request is running; it blocks a second request until the
     * callback or the exception path resets it.
     */
    private boolean retrieveendless = false;
    /**
     * The max date of the last page request. If the list's last date still equals it, that request
     * added nothing older, so paging stops.
     */
    private Date lastMaxDateForEndlessScrolling = null;

    void init() {
        mContext = getActivity();
        userService = UserService.getInstance(mContext);
        webserviceService = WebserviceService.getInstance(mContext);

        setupRecyclerView();

        listObservations.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                // Fires when the last item is visible and the user scrolls down (dy > 0). With 10
                // items this means position 9. The progress bar shown here is hidden again in
                // onItemsLoadEndlessComplete.
                if (llm.findLastVisibleItemPosition() == ((ListObservationAdapter) listObservations.getAdapter()).getDataset().size() - 1) {
                    if (dy > 0) {
                        mProgressBar.setVisibility(View.VISIBLE);
                        retrieveObservationsEndlessScrolling();
                    }
                }
            }
        });

        // The connected user's id is used when hosted by ConsultConnectedUserProfileActivity;
        // otherwise the reporter id stored statically on ConsultReporterProfileActivity is used.
        userId = getActivity() instanceof ConsultConnectedUserProfileActivity ? ApplicationContext.USER_CONNECTED_ID : ConsultReporterProfileActivity.userId;

        // The empty state stays visible until a fetch returns results; with no network or a failed
        // call it is never replaced.
        emptyState.setVisibility(View.VISIBLE);
        retrieveObservations();
    }

    private void setupRecyclerView() {
        listObservations.setHasFixedSize(true);
        listObservations.setItemViewCacheSize(20);
        listObservations.setDrawingCacheEnabled(true);
        listObservations.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_AUTO);
        llm = new LinearLayoutManager(mContext);
        llm.setOrientation(LinearLayoutManager.VERTICAL);
        listObservations.setLayoutManager(llm);
        ListObservationAdapter rcAdapter = new ListObservationAdapter(mContext);
        rcAdapter.setIsFromProfile(true);
        rcAdapter.setListener(new ListObservationAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(ObservationDTO observation) {
                // Opens the detail screen in read mode (creation false) with the user's position
                // as "farm". Request code 101 is the result that afterReportDetail handles.
                Intent intent = new Intent(mContext, ReportDetailActivity_.class);
                intent.putExtra("report", observation);
                intent.putExtra("creation", false);
                intent.putExtra("farm", new LatLng(userService.getUserLatitude(), userService.getUserLongitude()));
                intent.putExtra("fromProfile", true);
                startActivityForResult(intent, 101);
            }
        });
        listObservations.setAdapter(rcAdapter);
    }

    public void retrieveObservations() {
        // Re-posts itself every 100 ms until the fragment is attached, with no retry limit.
        if (!isAdded() || getActivity() == null) {
            // Must wait, the activity isn't fully created yet
            new android.os.Handler().postDelayed(
                    new Runnable() {
                        public void run() {
                            retrieveObservations();
                        }
                    }, 100);
            return;
        }
        // Without a network the first fetch is skipped silently.
        if (NetworkUtils.isNetworkAvailable(mContext)) {
            SearchObservation searchObservation = new SearchObservation();
            searchObservation.setCountryCode(ApplicationContext.COUNTRY_CODE);
            searchObservation.setLanguage(ApplicationContext.LANGUAGE_CODE);
            searchObservation.setCrops(null);
            searchObservation.setPest(null);
            searchObservation.setUserId(userId);
            searchObservation.setLatitude(userService.getUserLatitude());
            searchObservation.setLongitude(userService.getUserLongitude());
            // Results reach the list only through the callback; a NetworkException is only
            // printed.
            try {
                webserviceService.retrieveObservations(searchObservation, null, new WebserviceService.ObservationCallback(){
                    @Override
                    public void onSuccess(List<ObservationDTO> observations) {
                        updateListObservationContent(observations);
                    }
                });
            } catch (NetworkException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Replaces the whole dataset. A null or empty result shows the empty state and hides the list
     * as INVISIBLE, so it keeps its layout space. Nothing happens once the view references are
     * gone.
     */
    public void updateListObservationContent(List<ObservationDTO> observations) {
        if (listObservations != null) {
            if (observations != null && observations.size() > 0) {
                emptyState.setVisibility(View.GONE);
                listObservations.setVisibility(View.VISIBLE);
                ((ListObservationAdapter) listObservations.getAdapter()).setDataset(observations);
                listObservations.getAdapter().notifyDataSetChanged();
            } else {
                emptyState.setVisibility(View.VISIBLE);
                listObservations.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * Requests the page of observations older than the last item shown. Every path that does not
     * start a request calls onItemsLoadEndlessComplete(null) so the progress bar is hidden again.
     */
    public void retrieveObservationsEndlessScrolling() {
        if (listObservations.getAdapter() != null) {
            List<ObservationDTO> currentObservations = ((ListObservationAdapter)listObservations.getAdapter()).getDataset();
            // Paging runs only when the list already holds at least two items.
            if (currentObservations != null && currentObservations.size() > 1) {
                if (!retrieveendless) {
                    if (NetworkUtils.isNetworkAvailable(mContext)) {
                        SearchObservation searchObservation = new SearchObservation();
                        searchObservation.setCountryCode(ApplicationContext.COUNTRY_CODE);
                        searchObservation.setLanguage(ApplicationContext.LANGUAGE_CODE);
                        searchObservation.setCrops(null);
                        searchObservation.setPest(null);
                        searchObservation.setUserId(userId);
                        searchObservation.setLatitude(userService.getUserLatitude());
                        searchObservation.setLongitude(userService.getUserLongitude());
                        // Uses the last item's date as the upper bound for the next page; this
                        // relies on the list being in descending date order.
                        ObservationDTO lastObservation = currentObservations.get(currentObservations.size() - 1);
                        searchObservation.setMaxDate(lastObservation.getObservationDate());

                        // The same date as the previous request means the last page brought
                        // nothing older, so no new call is made. For example, a second scroll with
                        // the list still ending on the same date stops here.
                        if (lastObservation.getObservationDate().equals(lastMaxDateForEndlessScrolling)) {
                            onItemsLoadEndlessComplete(null);
                            return;
                        } else {
                            lastMaxDateForEndlessScrolling = lastObservation.getObservationDate();
                        }

                        try {
                            // Set before the call and cleared in both the callback and the catch,
                            // so the flag cannot stay stuck after a failure thrown synchronously.
                            retrieveendless = true;
                            webserviceService.retrieveObservations(searchObservation, null, new WebserviceService.ObservationCallback(){
                                @Override
                                public void onSuccess(List<ObservationDTO> observations) {
                                    retrieveendless = false;
                                    onItemsLoadEndlessComplete(observations);
                                }
                            });
                        } catch (NetworkException e) {
                            // Resets the date guard as well, so the same page can be requested
                            // again on the next scroll.
                            retrieveendless = false;
                            lastMaxDateForEndlessScrolling = null;
                            e.printStackTrace();
                            onItemsLoadEndlessComplete(null);
                        }
                    } else {
                        onItemsLoadEndlessComplete(null);
                    }
                } else {
                    onItemsLoadEndlessComplete(null);
                }
            }
        }
    }

    /**
     * Always hides the progress bar. New items are appended to the adapter's dataset list before
     * it is notified, so earlier pages stay in place.
     */
    void onItemsLoadEndlessComplete(List<ObservationDTO> observations) {
        if (mProgressBar != null && mProgressBar.getVisibility() == View.VISIBLE) {
            mProgressBar.setVisibility(View.GONE);
        }
        if (listObservations != null) {
            if (observations != null && observations.size() > 0) {
                ((ListObservationAdapter) listObservations.getAdapter()).getDataset().addAll(observations);
                listObservations.getAdapter().notifyDataSetChanged();
            }
        }
    }

    /**
     * Ignores anything but RESULT_OK with a report. Otherwise it searches the dataset linearly for
     * the first item with the same id. With ids [5, 8, 9] and deleted id 8, index 1 is removed.
     */
    void afterReportDetail(int resultCode, ObservationDTO deleteReport) {
        if (resultCode != Activity.RESULT_OK || deleteReport == null) return;

        List<ObservationDTO> dataSet = ((ListObservationAdapter) listObservations.getAdapter()).getDataset();
        int indexOfDelete = -1;
        for (int i = 0; i < dataSet.size(); i++) {
            if (dataSet.get(i).getId().equals(deleteReport.getId())) {
                indexOfDelete = i;
                break;
            }
        }
        if (indexOfDelete != -1) {
            ((ListObservationAdapter) listObservations.getAdapter()).getDataset().remove(indexOfDelete);
            // Notifies only the removed position, so the list animates the removal instead of
            // rebinding every row.
            listObservations.getAdapter().notifyItemRemoved(indexOfDelete);
        }
    }
}
