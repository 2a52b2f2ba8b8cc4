package com.melrera.companion.components;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;

import com.melrera.companion.ApplicationContext;
import com.melrera.companion.EventAnalytics;
import com.melrera.companion.R;
import com.melrera.companion.activity.HomeActivity;
import com.melrera.companion.dto.ActivityDTO;
import com.melrera.companion.dto.InAppMessageDTO;
import com.melrera.companion.exception.NetworkException;
import com.melrera.companion.fragment.InAppMessageFragment_;
import com.melrera.companion.service.WebserviceService;
import com.melrera.companion.utils.NetworkUtils;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.FragmentArg;
import org.androidannotations.annotations.InstanceState;
import org.androidannotations.annotations.UiThread;

/**
 * Popup of an in-app message on the home screen. The message itself is an InAppMessageFragment_,
 * whose buttons close this popup. When the message comes from the user's news feed (activityId
 * and userId set), showing it marks that activity as read.
 */
@EFragment(R.layout.dialog_inapp_message)
public class CustomInAppMessageDialog extends DialogFragment {

    Context mContext;

    @FragmentArg
    InAppMessageDTO msg;

    @FragmentArg
    Long activityId;

    @FragmentArg
    Long userId;

    @InstanceState
    boolean readMarked;

    @AfterViews
    void init() {
        mContext = getActivity();
        // The dialog already holds its content here, so only its window background is changed.
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        Bundle logParams = new Bundle();
        ApplicationContext.mFirebaseAnalytics.logEvent(EventAnalytics.POPIN_NEEWSFEED_OPEN, logParams);

        if (getChildFragmentManager().findFragmentById(R.id.inapp_message_container) == null) {
            getChildFragmentManager().beginTransaction()
                    .replace(R.id.inapp_message_container, InAppMessageFragment_.builder().msg(msg).build())
                    .commitAllowingStateLoss();
        }

        if (!readMarked && activityId != null && userId != null && NetworkUtils.isNetworkAvailable(mContext)) {
            readMarked = true;
            markAsRead();
        }
    }

    @Background
    void markAsRead() {
        try {
            WebserviceService.getInstance(mContext).markActivityAsRead(userId, activityId, ActivityDTO.INAPPMESSAGE, new WebserviceService.CustomCallback<ActivityDTO>() {
                @Override
                public void onSuccess(ActivityDTO returnObject) {
                    onMarkedAsRead();
                }

                @Override
                public void onFail(int errorCode) {
                }
            });
        } catch (NetworkException e) {
            e.printStackTrace();
        }
    }

    @UiThread
    void onMarkedAsRead() {
        ApplicationContext.COUNT_ACTIVITIES_NOT_READ = ApplicationContext.COUNT_ACTIVITIES_NOT_READ > 0 ? ApplicationContext.COUNT_ACTIVITIES_NOT_READ - 1 : 0;
        HomeActivity.updateBadgeNotifMenu();
    }

    @Click(R.id.closeBtn)
    public void close() {
        dismissAllowingStateLoss();
    }
}
