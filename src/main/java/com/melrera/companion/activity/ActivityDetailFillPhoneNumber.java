/*
 * Offers to collect a phone number for an activity item and records that the item was seen. init
 * fetches the webservice singleton and sets the action bar, then configure asks the server to mark
 * the item read if it was not yet opened. On success the returned DTO replaces both the field and
 * the intent extra, and the unread counter drops by one on the UI thread. The fill button logs an
 * analytics event and shows a phone dialog. Back logs a decline event and returns the activity
 * with refreshList false.
 */
package com.melrera.companion.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.melrera.companion.ApplicationContext;
import com.melrera.companion.EventAnalytics;
import com.melrera.companion.R;
import com.melrera.companion.components.CustomFillPhoneDialog_;
import com.melrera.companion.dto.ActivityDTO;
import com.melrera.companion.exception.NetworkException;
import com.melrera.companion.service.WebserviceService;
import com.melrera.companion.utils.NetworkUtils;

public class ActivityDetailFillPhoneNumber extends AppCompatActivity {

    Context mContext;
    /**
     * Filled from the launching intent's "activity" extra before init runs; configure reads it
     * directly.
     */
    ActivityDTO activity;
    WebserviceService webserviceService;

    void init() {
        mContext = this;
        webserviceService = WebserviceService.getInstance(mContext);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayShowTitleEnabled(true);
            getSupportActionBar().setTitle(getString(R.string.activity_fill_phone_title));
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        configure();
    }

    void configure() {
        // The server call is made only for items not yet opened, so reopening a read item never
        // decrements the counter again.
        if (!activity.getOpened()) {
            declareAsOpened();
        }
    }

    void declareAsOpened() {
        if (NetworkUtils.isNetworkAvailable(mContext)) {
            try {
                webserviceService.markActivityAsRead(activity.getUserId(), activity.getId(), activity.getType(), new WebserviceService.CustomCallback<ActivityDTO>() {
                    @Override
                    public void onSuccess(ActivityDTO activityDTO) {
                        activity = activityDTO;
                        // Writing back under the "activity" key keeps the intent in step with the
                        // read state the server returned.
                        getIntent().putExtra("activity", activityDTO);
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // The counter is clamped at zero: 3 becomes 2, while 0 stays 0.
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

    void openFillPhoneDialog() {
        Bundle bundle = new Bundle();
        ApplicationContext.mFirebaseAnalytics.logEvent(EventAnalytics.MESSAGE_ENTER_PHONE_OK_CLICK, bundle);
        getSupportFragmentManager().beginTransaction().addToBackStack(null);
        CustomFillPhoneDialog_ customFillPhoneDialog = new CustomFillPhoneDialog_();
        customFillPhoneDialog.show(getSupportFragmentManager(), "fill_phone_number");
    }

    @Override
    public void onBackPressed() {
        Bundle bundle = new Bundle();
        ApplicationContext.mFirebaseAnalytics.logEvent(EventAnalytics.MESSAGE_ENTER_PHONE_NOTHANKS_CLICK, bundle);
        Intent returnIntent = new Intent();
        // The returned DTO is the server's updated copy if the read call has already succeeded,
        // otherwise the one the screen was launched with.
        returnIntent.putExtra("readActivity", activity);
        returnIntent.putExtra("refreshList", false);
        setResult(Activity.RESULT_OK, returnIntent);
        finish();
    }
}
