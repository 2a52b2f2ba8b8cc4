/*
 * Shows the signed-in user's activity feed in a paged RecyclerView and sends each item to the
 * screen for its type. init wires the list, pull-to-refresh and scroll listeners, then loads a
 * first page of eight. Pull-to-refresh prepends items newer than the first row, and scrolling to
 * the end appends items older than the last row, so index 0 is treated as the newest. Opening an
 * item can mark it read on the server, which lowers the shared unread counter and may replace the
 * row through setItemAsRead. Swiping left removes a row at once, and the server delete happens
 * only when its undo snackbar closes without undo.
 */
package com.melrera.companion.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.melrera.companion.ApplicationContext;
import com.melrera.companion.EventAnalytics;
import com.melrera.companion.FarmerPreferences_;
import com.melrera.companion.R;
import com.melrera.companion.adapter.ListActivitiesAdapter;
import com.melrera.companion.components.CustomSnackbar;
import com.melrera.companion.dto.ActivityDTO;
import com.melrera.companion.dto.NetworkDTO;
import com.melrera.companion.exception.NetworkException;
import com.melrera.companion.service.WebserviceService;
import com.melrera.companion.utils.NetworkUtils;
import com.melrera.companion.utils.RecyclerItemTouchHelper;
import com.melrera.companion.utils.SearchActivity;
import com.google.android.material.snackbar.Snackbar;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * Acts as the swipe listener for its own list, so RecyclerItemTouchHelper calls onSwiped here.
 */
public class ActivitiesActivity extends AppCompatActivity implements RecyclerItemTouchHelper.RecyclerItemTouchHelperListener {

    Context mContext;

    RelativeLayout listContainer;

    RecyclerView activitiesList;

    CoordinatorLayout activitiesListCoordinatorLayout;

    SwipeRefreshLayout mSwipeRefreshLayout;

    ProgressBar mProgressBar;

    LinearLayout emptyState;

    LinearLayout emptyStateNetwork;

    WebserviceService webserviceService;

    FarmerPreferences_ farmerPreferences;

    /**
     * Id of an activity to open as soon as a loaded page contains it. -1 means none, and the value
     * goes back to -1 once that activity has been opened.
     */
    int activityId = -1;

    MenuItem actionMarkAllAsRead;

    /**
     * Item last opened from the list. setItemAsRead finds its row with indexOf, so matching
     * follows ActivityDTO.equals, and then clears it.
     */
    private ActivityDTO selectedActivity;
    /**
     * Server copy returned by markAsRead, which setItemAsRead uses when it is passed no activity.
     */
    private ActivityDTO localReadActivity;
    private LinearLayoutManager llm;
    /**
     * True while an older-page request is running, so repeated scroll events do not send it twice.
     * Every path that passes the guard in retrieveActivitiesEndlessScrolling sets it back to
     * false.
     */
    private boolean retrieveendless = false;
    /**
     * Max date sent with the last older-page request; null means no request yet or the last one
     * failed.
     */
    private Date lastMaxDateForEndlessScrolling = null;
    /**
     * Set by the undo action and read by the snackbar's dismiss callback, which resets it after
     * each dismissal.
     */
    private boolean canceledDeletion = false;
    /**
     * Undo snackbar of the latest swipe; only one is kept at a time.
     */
    private Snackbar snackbar;

    /**
     * Runs after the view fields are set, because it attaches listeners to them. It ends by
     * loading the first page through refreshList.
     */
    void init() {

        mContext = this;

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayShowTitleEnabled(true);
            getSupportActionBar().setTitle(getString(R.string.module_activities_name));
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        webserviceService = WebserviceService.getInstance(mContext);

        setupRecyclerView();

        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refreshItems();
            }
        });
        activitiesList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Fires only when the last visible row is the last dataset item; with 8 items,
                // that means position 7 is visible.
                if (llm.findLastVisibleItemPosition() == ((ListActivitiesAdapter) activitiesList.getAdapter()).getDataset().size() - 1){
                    if (dy > 0) { //check for scroll down
                        // The bar is hidden again when the request ends, fails or finds no
                        // network.
                        mProgressBar.setVisibility(View.VISIBLE);
                        retrieveActivitiesEndlessScrolling();
                    }
                }
            }
        });

        // Empty bundle: the event carries no parameters.
        Bundle bundle = new Bundle();
        ApplicationContext.mFirebaseAnalytics.logEvent(EventAnalytics.SEE_MESSAGES_SCREEN, bundle);


        refreshList();
    }

    void setupRecyclerView() {

        activitiesList.setHasFixedSize(true);
        activitiesList.setItemViewCacheSize(20);
        activitiesList.setDrawingCacheEnabled(true);
        activitiesList.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_LOW);

        // Kept in llm because the scroll listener asks it for the last visible position.
        llm = new LinearLayoutManager(mContext);
        llm.setOrientation(LinearLayoutManager.VERTICAL);

        activitiesList.setLayoutManager(llm);
        ListActivitiesAdapter adapter = new ListActivitiesAdapter(mContext);
        adapter.setListener(new ListActivitiesAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(ActivityDTO activityDTO) {
                goToActivityDetail(activityDTO);
            }
        });
        activitiesList.setAdapter(adapter);

        // Swipe left only, with no drag directions; swipe callbacks go to onSwiped of this
        // activity.
        ItemTouchHelper itemTouchHelper = new ItemTouchHelper(new RecyclerItemTouchHelper(0, ItemTouchHelper.LEFT, this, mSwipeRefreshLayout));
        itemTouchHelper.attachToRecyclerView(activitiesList);

    }

    /**
     * Chooses a screen by the type string. Offline, nothing opens and a toast explains why. A type
     * not listed below opens nothing, though selectedActivity is still set.
     */
    void goToActivityDetail(ActivityDTO activityDTO) {
        if (NetworkUtils.isNetworkAvailable(mContext)) {
            selectedActivity = activityDTO;
            // These four types open a detail screen with request code 100 and are not marked read
            // here.
            if(selectedActivity.getType().equals("INAPPMESSAGE")){
                Intent intent = new Intent(mContext, ActivityDetailActivity_.class);
                intent.putExtra("activity", selectedActivity);
                startActivityForResult(intent, 100);
            }else if(selectedActivity.getType().equals("GROUPINVITATION")){
                Intent intent = new Intent(mContext, ActivityDetailGroupInvitationActivity_.class);
                intent.putExtra("activity", selectedActivity);
                startActivityForResult(intent, 100);
            }
            else if(selectedActivity.getType().equals("AFTERGROUPINVITATION")){
                Intent intent = new Intent(mContext, ActivityDetailGroupRoleActivity_.class);
                intent.putExtra("activity", selectedActivity);
                startActivityForResult(intent, 100);
            }
            else if(selectedActivity.getType().equals("PARAMPHONEREQUEST")){
                Intent intent = new Intent(mContext, ActivityDetailFillPhoneNumber_.class);
                intent.putExtra("activity", selectedActivity);
                startActivityForResult(intent, 100);
            }
            else if (selectedActivity.getType().equals("GROUP_INFO_MAJ_NOTIFY")){
                // Opens the cockpit only for the user network whose id matches the activity's.
                // With no match nothing happens, and the item is not marked read.
                for (NetworkDTO network: ApplicationContext.USER_NETWORKS){
                    if (selectedActivity.getNetworkDTO().getId().equals(network.getId())){
                        markAsRead(selectedActivity);
                        Intent intent = new Intent(mContext, NetworkCockpitActivity_.class);
                        intent.putExtra("network", network);
                        startActivity(intent);
                        break;
                    }
                }
            }
            else if(selectedActivity.getType().equals("NEW_WEEKLY_PROGRAM")){

                //Check if not expired
                Calendar calendar = Calendar.getInstance();
                // The program stays valid until midnight seven days after the creation day.
                // Created at 15:30 on day D, the time is cut to 00:00 of D and 7 days are added,
                // so it expires at 00:00 of D+7.
                calendar.setTime(activityDTO.getCreationDate());

                calendar.set(Calendar.HOUR_OF_DAY, 0);
                calendar.set(Calendar.MINUTE, 0);
                calendar.set(Calendar.SECOND, 0);
                calendar.set(Calendar.MILLISECOND, 0);

                calendar.add(Calendar.DAY_OF_YEAR,7);
                Date endDate  = calendar.getTime();
                Date now = new Date();
                // Strictly before the end date, the program opens; at or after it, only a toast
                // shows.
                if(endDate.compareTo(now) >0){
                    markAsRead(selectedActivity);
                    Intent intent = new Intent(mContext, WeeklyProgramActivity_.class);
                    startActivityForResult(intent, 100);
                }
                else{
                    // Passing true makes markAsRead replace this row through setItemAsRead once
                    // the server answers.
                    markAsRead(selectedActivity, true);
                    Toast.makeText(mContext, R.string.expired_new_weekly_program_activity, Toast.LENGTH_SHORT).show();
                }
            }
            else if (selectedActivity.getType().equals("NEW_BADGE")){
                markAsRead(selectedActivity);
                Intent intent = new Intent(mContext, ReporterStatusActivity_.class);
                // Only the metadata goes to the badge screen, not the whole activity.
                intent.putExtra("metaData", selectedActivity.getMetaData());
                startActivityForResult(intent, 100);
            }
            else if(selectedActivity.getType().equals("PREMIUM_MODE_ACTIVATION")){
                boolean isOpen = selectedActivity.getOpened();
                markAsRead(selectedActivity);
                Intent intent = new Intent(mContext, ActivityDetailExpertModeActivation_.class);
                // The extra key here is activityDTO, unlike the activity key used by the other
                // detail screens.
                intent.putExtra("activityDTO", selectedActivity);
                startActivityForResult(intent, 100);
            }
        } else {
            Toast.makeText(mContext, R.string.consult_activity_detail_network_error, Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * Loads the newest page of eight with no date bounds and replaces the list. A failed call
     * shows the empty state, and no network shows the offline state.
     */
    void retrieveActivities() {
        if (NetworkUtils.isNetworkAvailable(mContext)) {
            try {
                SearchActivity searchActivity = new SearchActivity();
                searchActivity.setUserId(ApplicationContext.USER_CONNECTED_ID);
                searchActivity.setPageSize(8);

                webserviceService.retrieveActivities(searchActivity, new WebserviceService.CustomCallback<List<ActivityDTO>>() {
                    @Override
                    public void onSuccess(List<ActivityDTO> activities) {
                        updateActivitiesListContent(activities);
                    }

                    @Override
                    public void onFail(int code) {
                        updateActivitiesListContent(new ArrayList<ActivityDTO>());
                    }
                });
            } catch (NetworkException e) {
                // The exception is only logged, so the list keeps what it already showed.
                e.printStackTrace();
            }
        } else {
            noNetwork();
        }
    }

    /**
     * Appends the page of items older than the last loaded one. It runs only when an adapter and
     * dataset exist, the dataset holds more than one item, and no such request is already running.
     */
    public void retrieveActivitiesEndlessScrolling() {
        if (activitiesList.getAdapter() != null && ((ListActivitiesAdapter) activitiesList.getAdapter()).getDataset() != null && ((ListActivitiesAdapter) activitiesList.getAdapter()).getDataset().size() > 1 && !retrieveendless) {

            if (NetworkUtils.isNetworkAvailable(mContext)) {
                try {
                    retrieveendless = true;

                    SearchActivity searchActivity = new SearchActivity();
                    searchActivity.setUserId(ApplicationContext.USER_CONNECTED_ID);
                    searchActivity.setPageSize(8);

                    // Index of the last, oldest item; its creation date becomes the upper bound of
                    // the next page.
                    int listSize = ((ListActivitiesAdapter) activitiesList.getAdapter()).getDataset().size() - 1;
                    ActivityDTO notification = ((ListActivitiesAdapter) activitiesList.getAdapter()).getDataset().get(listSize);
                    searchActivity.setMaxDate(notification.getCreationDate());

                    //Same max date as the previous request: no more items to retrieve
                    if (notification.getCreationDate().equals(lastMaxDateForEndlessScrolling)) {
                        onItemsLoadEndlessComplete(null);
                        retrieveendless = false;
                        return;
                    }

                    // Recorded before the request, so a repeat with an unchanged last item stops
                    // at the check above. A failed request clears it, so the page can be retried.
                    lastMaxDateForEndlessScrolling = notification.getCreationDate();

                    webserviceService.retrieveActivities(searchActivity, new WebserviceService.CustomCallback<List<ActivityDTO>>() {
                        @Override
                        public void onSuccess(List<ActivityDTO> activities) {
                            onItemsLoadEndlessComplete(activities);
                            retrieveendless = false;
                        }

                        @Override
                        public void onFail(int code) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    mProgressBar.setVisibility(View.GONE);
                                    lastMaxDateForEndlessScrolling = null;
                                    retrieveendless = false;
                                }
                            });
                        }
                    });
                } catch (NetworkException e) {
                    retrieveendless = false;
                    lastMaxDateForEndlessScrolling = null;
                    e.printStackTrace();
                }
            } else {
                // Offline, no request is sent and only the spinner is hidden;
                // lastMaxDateForEndlessScrolling keeps its value.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mProgressBar.setVisibility(View.GONE);
                        retrieveendless = false;
                    }
                });
            }
        }
    }

    /**
     * A null or empty result only hides the spinner. Otherwise the page is appended at the end and
     * the whole list is redrawn.
     */
    void onItemsLoadEndlessComplete(final List<ActivityDTO> activities) {
        mProgressBar.setVisibility(View.GONE);
        if (activities != null && activities.size() > 0) {
            ((ListActivitiesAdapter) activitiesList.getAdapter()).getDataset().addAll(activities);
            activitiesList.getAdapter().notifyDataSetChanged();
        }
    }

    /**
     * Replaces the whole dataset with the first page, or shows the empty state when there are no
     * items. The mark-all action is shown only when there are items.
     */
    void updateActivitiesListContent(List<ActivityDTO> activities) {
        if (activities == null || activities.size() == 0) {
            activitiesList.setVisibility(View.GONE);
            emptyState.setVisibility(View.VISIBLE);
            emptyStateNetwork.setVisibility(View.GONE);
            // The menu may not exist yet when the first page arrives.
            if (actionMarkAllAsRead != null) actionMarkAllAsRead.setVisible(false);
        } else {
            ((ListActivitiesAdapter) activitiesList.getAdapter()).setDataset(activities);
            activitiesList.getAdapter().notifyDataSetChanged();

            activitiesList.setVisibility(View.VISIBLE);
            emptyState.setVisibility(View.GONE);
            emptyStateNetwork.setVisibility(View.GONE);
            if (actionMarkAllAsRead != null) actionMarkAllAsRead.setVisible(true);
        }
        // A pending activityId is opened if this page contains it, then reset so it opens only
        // once. If the page lacks it, it stays pending for the next load. Ids are compared as long
        // values.
        if (activityId != -1) {
            for (ActivityDTO activity : activities) {
                if (activity.getId().longValue() == activityId) {
                    goToActivityDetail(activity);
                    activityId = -1;
                }
            }
        }
    }

    /**
     * Clears both empty states before loading, so the list shows rather than an old message.
     */
    void refreshList() {
        emptyState.setVisibility(View.GONE);
        emptyStateNetwork.setVisibility(View.GONE);
        if (null != activitiesList) {
            activitiesList.setVisibility(View.VISIBLE);
            retrieveActivities();
        }
    }

    void refreshItems() {
        retrieveActivitiesPullRefresh();
    }

    /**
     * Merges a pull-to-refresh result. New items go in front of the current ones and the list
     * scrolls to the top; if no dataset exists yet, the page replaces it. An empty result with no
     * dataset shows the empty state. Otherwise (a null result, or an empty one while items are
     * shown) the list is kept, and a snackbar reports no network unless the empty state is
     * showing.
     */
    void onItemsLoadComplete(final List<ActivityDTO> activities) {

        mSwipeRefreshLayout.setRefreshing(false);
        if (activities != null && activities.size() > 0) {
            activitiesList.setVisibility(View.VISIBLE);
            emptyState.setVisibility(View.GONE);
            emptyStateNetwork.setVisibility(View.GONE);
            if (((ListActivitiesAdapter) activitiesList.getAdapter()).getDataset() != null) {
                ((ListActivitiesAdapter) activitiesList.getAdapter()).getDataset().addAll(0, activities);
                activitiesList.getAdapter().notifyDataSetChanged();
                activitiesList.smoothScrollToPosition(0);
            } else {
                updateActivitiesListContent(activities);
            }
        } else if (activities != null && activities.size() == 0 && ((ListActivitiesAdapter) activitiesList.getAdapter()).getDataset() == null) {
            updateActivitiesListContent(activities);
        } else {
            if (emptyState.getVisibility() != View.VISIBLE && !NetworkUtils.isNetworkAvailable(mContext)) {
                CustomSnackbar.make((CoordinatorLayout) findViewById(R.id.activitiesListCoordinatorLayout)).show();
            }
            activitiesList.getAdapter().notifyDataSetChanged();
        }

    }

    /**
     * Asks only for items newer than the first, newest row by sending that row's creation date as
     * the min date. With an empty list, the min date is null.
     */
    public void retrieveActivitiesPullRefresh() {
        if (NetworkUtils.isNetworkAvailable(mContext)) {
            SearchActivity searchActivity = new SearchActivity();
            searchActivity.setUserId(ApplicationContext.USER_CONNECTED_ID);
            searchActivity.setPageSize(8);

            if (((ListActivitiesAdapter) activitiesList.getAdapter()).getDataset() != null && ((ListActivitiesAdapter) activitiesList.getAdapter()).getDataset().size() > 0)
                searchActivity.setMinDate(((ListActivitiesAdapter) activitiesList.getAdapter()).getDataset().get(0).getCreationDate());
            else
                searchActivity.setMinDate(null);

            try {
                webserviceService.retrieveActivities(searchActivity, new WebserviceService.CustomCallback<List<ActivityDTO>>() {
                    @Override
                    public void onSuccess(List<ActivityDTO> activities) {
                        onItemsLoadComplete(activities);
                    }

                    @Override
                    public void onFail(int code) {
                        // Only the spinner stops; the list stays as it was.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                mSwipeRefreshLayout.setRefreshing(false);
                            }
                        });
                    }
                });
            } catch (NetworkException e) {
                e.printStackTrace();
                // No request was sent, so onItemsLoadComplete(null) stops the spinner and may show
                // the offline snackbar.
                onItemsLoadComplete(null);
            }
        } else {
            onItemsLoadComplete(null);
        }
    }

    /**
     * Applies a finished read to the list. statusCode -1 equals Activity.RESULT_OK; with it, the
     * row holding selectedActivity is replaced by activityDTO, or by localReadActivity when that
     * is null, and redrawn. When either flag is true, the screen closes with RESULT_OK and a
     * refreshUnreadCount extra, plus isOnPointCreation when set. Both held activities are cleared
     * on every call, whatever the status.
     */
    void setItemAsRead(int statusCode, ActivityDTO activityDTO, Boolean refreshUnreadCount, Boolean isOnPointCreation) {
        if (statusCode == -1) {
            ActivityDTO refreshedActivity = activityDTO;
            if (refreshedActivity == null)
                refreshedActivity = localReadActivity;

            int index = ((ListActivitiesAdapter) activitiesList.getAdapter()).getDataset().indexOf(selectedActivity);
            // No row changes when the selected item is no longer in the dataset or when no
            // refreshed copy exists.
            if (index != -1 && refreshedActivity != null) {
                ((ListActivitiesAdapter) activitiesList.getAdapter()).getDataset().set(index, refreshedActivity);
                activitiesList.getAdapter().notifyItemChanged(index);
                selectedActivity = null;
            }

            if ((refreshUnreadCount != null && refreshUnreadCount) || (isOnPointCreation != null && isOnPointCreation)) {
                Intent intent = new Intent();
                intent.putExtra("refreshUnreadCount", true);

                if (isOnPointCreation != null && isOnPointCreation) {
                    intent.putExtra("isOnPointCreation", isOnPointCreation);
                }

                setResult(RESULT_OK, intent);
                finish();
            }
        }
        selectedActivity = null;
        localReadActivity = null;
    }

    /**
     * Offline state: hides the list and the plain empty state, and shows the network one.
     */
    public void noNetwork() {
        activitiesList.setVisibility(View.GONE);
        emptyState.setVisibility(View.GONE);
        emptyStateNetwork.setVisibility(View.VISIBLE);
    }

    /**
     * Marks the item read without touching its list row.
     */
    void markAsRead(final ActivityDTO activity) {
        markAsRead(activity, false);
    }

    /**
     * Sends the read to the server only when online. Offline, or when the call fails, nothing
     * changes here.
     */
    void markAsRead(final ActivityDTO activity, final boolean refreshIfFromNotification) {


        if (NetworkUtils.isNetworkAvailable(mContext)) {
            try {
                webserviceService.markActivityAsRead(activity.getUserId(),
                        activity.getId(),
                        activity.getType(),
                        new WebserviceService.CustomCallback<ActivityDTO>() {
                            @Override
                            public void onSuccess(ActivityDTO readActivity) {
                                // Stored before the switch to the UI thread, so setItemAsRead can
                                // fall back to it.
                                localReadActivity = readActivity;
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // Lowers the shared unread count by one but not below 0: 3
                                        // becomes 2, and 0 stays 0. The home screen badge is then
                                        // redrawn.
                                        ApplicationContext.COUNT_ACTIVITIES_NOT_READ = ApplicationContext.COUNT_ACTIVITIES_NOT_READ > 0 ? ApplicationContext.COUNT_ACTIVITIES_NOT_READ - 1 : 0;

                                        HomeActivity.updateBadgeNotifMenu();

                                        if (refreshIfFromNotification) {
                                            setItemAsRead(-1, localReadActivity, false, false);
                                        }
                                    }
                                });
                            }

                            @Override
                            public void onFail(int code) {

                            }
                        });
            } catch (NetworkException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Marks every activity read on the server, then reloads the first page and sets the shared
     * unread count to 0. Offline or on failure, everything stays as it is.
     */
    void markAllAsRead() {
        if (NetworkUtils.isNetworkAvailable(mContext)) {
            try {
                webserviceService.markAllActivitiesAsRead(ApplicationContext.USER_CONNECTED_ID, new WebserviceService.CustomCallback<List<ActivityDTO>>() {
                    @Override
                    public void onSuccess(List<ActivityDTO> t) {
                        retrieveActivities();
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                ApplicationContext.COUNT_ACTIVITIES_NOT_READ = 0;
                                HomeActivity.updateBadgeNotifMenu();
                            }
                        });
                    }

                    @Override
                    public void onFail(int code) {

                    }
                });
            } catch (NetworkException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Removes the row at once and leaves the server delete to the snackbar's dismissal, so undo
     * needs no server call.
     */
    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int status, final int position) {
        if (viewHolder instanceof ListActivitiesAdapter.ViewHolder) {
            final ListActivitiesAdapter adapter = (ListActivitiesAdapter) activitiesList.getAdapter();
            // Dismissing the previous snackbar fires its dismiss callback, which commits that
            // earlier pending delete before this swipe starts its own.
            if (snackbar != null && snackbar.isShown()) {
                snackbar.dismiss();
            }

            // Item and index are captured before removeItem shifts the rows, so undo can put the
            // item back in the same place.
            final ActivityDTO activityToDelete = adapter.getDataset().get(viewHolder.getAdapterPosition());
            final int deletedIndex = viewHolder.getAdapterPosition();

            adapter.removeItem(viewHolder.getAdapterPosition());

            snackbar = Snackbar.make(activitiesListCoordinatorLayout, R.string.activity_swipe_delete_cancel_snackbar_msg, Snackbar.LENGTH_LONG);
            snackbar.addCallback(new Snackbar.Callback() {
                @Override
                public void onDismissed(Snackbar snackbar, int event) {
                    super.onDismissed(snackbar, event);
                    // The callback runs on every dismissal, including the one after tapping undo,
                    // hence the flag. It is reset so the next snackbar starts uncanceled.
                    if (!canceledDeletion) {
                        deleteActivity(activityToDelete);
                    }
                    canceledDeletion = false;
                }
            });
            snackbar.setAction(R.string.activity_swipe_delete_cancel_snackbar_action, new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    adapter.restoreItem(activityToDelete, deletedIndex);
                    canceledDeletion = true;
                }
            });
            snackbar.setActionTextColor(Color.YELLOW);
            snackbar.show();
        }
    }

    /**
     * Deletes on the server only when online. Offline, the row is already gone from the list, but
     * the server delete is not sent and not retried.
     */
    void deleteActivity(ActivityDTO activity) {
        if (NetworkUtils.isNetworkAvailable(mContext)) {
            try {
                webserviceService.deleteActivity(activity.getUserId(),
                        activity.getId(),
                        new WebserviceService.CustomCallback<ActivityDTO>() {
                            @Override
                            public void onSuccess(ActivityDTO activityDTO) {
                                Log.d("delete", activityDTO.toString());
                                // Requests the page older than the current last item, which can
                                // fill the place of the deleted row.
                                retrieveActivitiesEndlessScrolling();
                            }

                            @Override
                            public void onFail(int i) {

                            }
                        });

            } catch (NetworkException e) {
                e.printStackTrace();
            }

        }
    }
}
