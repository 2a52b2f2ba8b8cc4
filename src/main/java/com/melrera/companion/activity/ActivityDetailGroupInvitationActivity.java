/*
 * Shows an invitation to join an observation group and lets the user accept or decline it. init
 * sets up the services and title, hands the activity's network to the presentation fragment, and
 * marks the activity read on the server if it was not opened. Accepting first checks the cached
 * ApplicationContext.USER_NETWORKS and otherwise subscribes. On success it stores the network and
 * the user's profession locally, refetches the user's info, rebuilds the cached network list and
 * table, and shows a success dialog. Declining calls the server and closes on success. Back
 * returns the activity and whether a group was joined.
 */
package com.melrera.companion.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.melrera.companion.ApplicationContext;
import com.melrera.companion.EventAnalytics;
import com.melrera.companion.R;
import com.melrera.companion.components.CustomJoinObservationGroupDialog_;
import com.melrera.companion.dto.ActivityDTO;
import com.melrera.companion.dto.NetworkDTO;
import com.melrera.companion.dto.UserDTO;
import com.melrera.companion.dto.UserNetworkDTO;
import com.melrera.companion.entity.Network;
import com.melrera.companion.entity.User;
import com.melrera.companion.exception.NetworkException;
import com.melrera.companion.fragment.NetworkPresentationFragment;
import com.melrera.companion.service.DTOtoDatabaseService;
import com.melrera.companion.service.NetworkService;
import com.melrera.companion.service.UserService;
import com.melrera.companion.service.WebserviceService;
import com.melrera.companion.utils.NetworkUtils;

public class ActivityDetailGroupInvitationActivity extends AppCompatActivity {

    ActivityDTO activity;
    NetworkDTO network;
    Context mContext;
    WebserviceService webserviceService;
    NetworkService networkService;
    /**
     * Turns true only when the success dialog is shown and is returned as "refreshUnreadCount".
     */
    Boolean joinedGroup = false;

    TextView btnDecline;
    TextView btnSubscribe;

    void onDeclineClicked() {
        decline();
    }

    void onSubscribeClicked() {
        // Ids are compared with equals against every cached network. A match shows a toast and
        // returns before any request, so an already-joined group is never subscribed twice.
        for (NetworkDTO networkDTO : ApplicationContext.USER_NETWORKS) {
            if (networkDTO.getId().equals(network.getId())) {
                Toast.makeText(this, R.string.observation_group_invitation_already_joined, Toast.LENGTH_SHORT).show();
                return;
            }
        }
        subscribe();
    }

    /**
     * init calls configure on it whenever activity is non-null, so it has to be set before init
     * runs.
     */
    NetworkPresentationFragment networkPresentationFragment;

    void init() {
        mContext = this;
        webserviceService = WebserviceService.getInstance(mContext);
        networkService = NetworkService.getInstance(mContext);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayShowTitleEnabled(true);
            if (activity != null) getSupportActionBar().setTitle(activity.getTitle());
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        if (activity != null) {
            // network is set only here, from the activity's network DTO; decline, subscribe and
            // the success dialog all read it.
            network = activity.getNetworkDTO();
            networkPresentationFragment.configure(network);
            if (!activity.getOpened()) {
                declareAsOpened();
            }
        }
    }

    public void decline() {
        Bundle bundle = new Bundle();
        ApplicationContext.mFirebaseAnalytics.logEvent(EventAnalytics.MESSAGE_INVITATION_GROUP_DECLINE_CLICK, bundle);
        try {
            // On a failed response nothing happens and the screen stays open; exceptions thrown
            // while sending are swallowed.
            WebserviceService.getInstance(this).declineNetwork(ApplicationContext.USER_CONNECTED_ID, network.getId(), new WebserviceService.CustomCallback<UserNetworkDTO>() {
                @Override
                public void onSuccess(UserNetworkDTO dto) {
                    onBackPressed();
                }

                @Override
                public void onFail(int returnCode) {
                }
            });
        } catch (Exception ignored) {
        }
    }

    public void subscribe() {
        Bundle bundle = new Bundle();
        ApplicationContext.mFirebaseAnalytics.logEvent(EventAnalytics.MESSAGE_INVITATION_GROUP_ACCEPT_CLICK, bundle);
        try {
            WebserviceService.getInstance(this).subscribeNetwork(ApplicationContext.USER_CONNECTED_ID, network.getId(), new WebserviceService.CustomCallback<UserNetworkDTO>() {
                @Override
                public void onSuccess(UserNetworkDTO dto) {
                    // This local Network entity shadows the network field, which stays the
                    // invitation's NetworkDTO used by the dialog.
                    Network network = new Network();
                    network.setId(dto.getNetworkId());
                    network.setName(dto.getNetworkName());
                    network.setPremium(dto.getPremium());
                    NetworkService.getInstance(mContext).saveOrUpdate(network);
                    User user = UserService.getInstance(mContext).getById(ApplicationContext.USER_CONNECTED_ID);
                    // The profession from the subscription response overwrites the stored user's
                    // profession before the full refetch.
                    user.setProfession(dto.getProfession());
                    UserService.getInstance(mContext).saveOrUpdate(user);
                    try {
                        webserviceService.retrieveUserInfos(ApplicationContext.USER_CONNECTED_ID, new WebserviceService.CustomCallback<UserDTO>() {
                            @Override
                            public void onSuccess(UserDTO userDTO) {
                                // The in-memory list is replaced first, so a later subscribe check
                                // already sees the new group.
                                ApplicationContext.USER_NETWORKS = userDTO.getNetworks();
                                // The table is emptied and refilled from the server's list. Three
                                // returned networks leave exactly those three stored, dropping any
                                // local leftovers.
                                networkService.emptyTable();
                                for (NetworkDTO networkDTO : userDTO.getNetworks()) {
                                    networkService.saveOrUpdate(DTOtoDatabaseService.getInstance(mContext).prepareToSaveNetwork(networkDTO));
                                }
                                // The dialog appears only after both the subscribe and the refetch
                                // calls succeed; a failure in either leaves joinedGroup false.
                                showPopupJoinGroupSuccess();
                            }

                            @Override
                            public void onFail(int returnCode) {
                            }
                        });
                    } catch (NetworkException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFail(int returnCode) {
                }
            });

        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    void declareAsOpened() {
        if (NetworkUtils.isNetworkAvailable(mContext)) {
            try {
                // Runs only for unopened activities, so the unread counter is decremented at most
                // once per opening.
                webserviceService.markActivityAsRead(activity.getUserId(), activity.getId(), activity.getType(), new WebserviceService.CustomCallback<ActivityDTO>() {
                    @Override
                    public void onSuccess(ActivityDTO activityDTO) {
                        activity = activityDTO;
                        // Writing back under "activity" keeps the intent's copy matching the
                        // server's read state.
                        getIntent().putExtra("activity", activityDTO);
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // The counter is clamped at zero: 1 becomes 0, and 0 stays 0.
                                ApplicationContext.COUNT_ACTIVITIES_NOT_READ = ApplicationContext.COUNT_ACTIVITIES_NOT_READ > 0 ? ApplicationContext.COUNT_ACTIVITIES_NOT_READ - 1 : 0;
                                HomeActivity.updateBadgeNotifMenu();
                            }
                        });
                    }

                    @Override
                    public void onFail(int returnCode) {
                    }
                });
            } catch (NetworkException e) {
                e.printStackTrace();
            }
        }

    }

    public void showPopupJoinGroupSuccess() {
        // Set before the dialog is shown, so a back press after joining reports true.
        joinedGroup = true;
        getSupportFragmentManager().beginTransaction().addToBackStack(null);
        new CustomJoinObservationGroupDialog_()
                .builder()
                .network(network)
                .build()
                .show(getSupportFragmentManager(), "join_group_success");
    }

    @Override
    public void onBackPressed() {
        Intent returnIntent = new Intent();
        returnIntent.putExtra("readActivity", activity);
        // false unless the full join flow completed, including the refetch.
        returnIntent.putExtra("refreshUnreadCount", joinedGroup);
        setResult(Activity.RESULT_OK, returnIntent);
        finish();
    }
}
