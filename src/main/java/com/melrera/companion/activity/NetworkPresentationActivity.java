package com.melrera.companion.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.melrera.companion.ApplicationContext;
import com.melrera.companion.R;
import com.melrera.companion.dto.NetworkDTO;
import com.melrera.companion.dto.UserNetworkDTO;
import com.melrera.companion.exception.NetworkException;
import com.melrera.companion.fragment.NetworkPresentationFragment;
import com.melrera.companion.service.NetworkService;
import com.melrera.companion.service.WebserviceService;
import com.melrera.companion.utils.NetworkUtils;

import java.util.Objects;

/**
 * Shows a network's presentation and lets the user leave it. The cockpit starts it for a result
 * and finishes itself when this returns RESULT_OK.
 */
public class NetworkPresentationActivity extends AppCompatActivity {

    NetworkDTO network;

    NetworkPresentationFragment networkPresentationFragment;

    Context mContext;

    void init() {
        mContext = this;
        // we configure the next screen
        networkPresentationFragment.configure(network);
        // if we have a network
        if (network != null) {
            // if we have an action bar
            if (getSupportActionBar() != null) {
                // we show a title
                getSupportActionBar().setDisplayShowTitleEnabled(true);
                // we define the title
                getSupportActionBar().setTitle(network.getName());
                // we define a home button
                getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            }
        }
    }

    /**
     * Without connectivity the dialog is not shown and the action does nothing.
     */
    void leaveNetwork() {
        // we check if the network is available
        if (NetworkUtils.isNetworkAvailable(mContext)) {
            // we show the alert dialog
            showLeaveDialog();
        }
    }

    void showLeaveDialog() {
        // we use a builder
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(mContext);
        // we define the message
        dialogBuilder.setMessage(mContext.getString(R.string.observation_group_leave_dialog_description));
        // we define the positive button
        dialogBuilder.setPositiveButton(mContext.getString(R.string.observation_group_leave_dialog_positive), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                // we call the leaving background method
                callLeaveNetwork();
            }
        });
        // we define the negative button
        dialogBuilder.setNegativeButton(mContext.getString(R.string.observation_group_leave_dialog_negative), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                // we cancel the dialog
                dialog.cancel();
            }
        });
        // we display the dialog
        dialogBuilder.show();
    }

    /**
     * onFail does nothing, so a failed leave keeps the user on this screen with no message.
     */
    void callLeaveNetwork() {
        // we check if the network is available
        if (NetworkUtils.isNetworkAvailable(mContext)) {
            try {
                // we remove the user from the given network
                WebserviceService.getInstance(mContext).leaveNetwork(ApplicationContext.USER_CONNECTED_ID, network.getId(), new WebserviceService.CustomCallback<UserNetworkDTO>() {
                    @Override
                    public void onSuccess(UserNetworkDTO data) {
                        // we have a success
                        // let's delete the instance from the local DB & go back to the synthesis
                        deleteNetworkAndGoBackToSynthesis(data.getNetworkId());
                    }

                    @Override
                    public void onFail(int error) {

                    }
                });
            } catch (NetworkException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Only reached after a successful leave. Back navigation returns the default result, so the
     * cockpit then stays open. The break stops iteration right after the removal, so the iterator
     * is not advanced over the changed list.
     */
    void deleteNetworkAndGoBackToSynthesis(Long networkId) {
        // we delete the instance.
        NetworkService.getInstance(mContext).deleteById(networkId);
        // we check in all user networks
        for (NetworkDTO user_network : ApplicationContext.USER_NETWORKS){
            if(Objects.equals(user_network.getId(), networkId)){
                // we remove the network from user networks.
                ApplicationContext.USER_NETWORKS.remove(user_network);
                // observation fragment has to be refreshed
                ApplicationContext.OBSERVATION_MODULE_NEEDS_REFRESH = true;
                break;
            }
        }
        // so that the cockpit closes as well
        setResult(RESULT_OK, new Intent());
        // we finish the activity
        finish();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }
}
