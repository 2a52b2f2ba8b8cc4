package com.melrera.companion.components;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.melrera.companion.ApplicationContext;
import com.melrera.companion.EventAnalytics;
import com.melrera.companion.FarmerPreferences_;
import com.melrera.companion.R;
import com.melrera.companion.utils.DateUtils;

import java.util.Calendar;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.FragmentArg;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.sharedpreferences.Pref;

/**
 * Invites the user's friends to install the app by sharing its store link. Shown from the menu,
 * or by itself from time to time (then it also offers never to ask again).
 */
@EFragment(R.layout.dialog_invite_friends)
public class CustomInviteFriendsDialog extends DialogFragment {

    Context mContext;

    /**
     * False when the user opened it; left unset for the automatic popup.
     */
    @FragmentArg
    Boolean isAutoDisplay;

    @ViewById(R.id.invite_friends_never)
    TextView neverRemind;

    @Pref
    FarmerPreferences_ farmerPreferences;

    @AfterViews
    void init() {
        mContext = getActivity();
        // The dialog already holds its content here, so only its window background is changed.
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        neverRemind.setVisibility(Boolean.FALSE.equals(isAutoDisplay) ? View.GONE : View.VISIBLE);
        Bundle logParams = new Bundle();
        ApplicationContext.mFirebaseAnalytics.logEvent(EventAnalytics.INVITE_FARMERS_SCREEN_INIT, logParams);
    }

    @Click(R.id.invite_friends_btn)
    void inviteFriends() {
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        shareIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.invite_friends_subject));
        shareIntent.putExtra(Intent.EXTRA_TEXT, String.format(getString(R.string.invite_friends_message),
                "https://play.google.com/store/apps/details?id=" + mContext.getPackageName()));
        startActivity(Intent.createChooser(shareIntent, getString(R.string.invite_friends_chooser_title)));
        dismiss();
    }

    /**
     * Pour ne plus afficher l'invitation automatique : la dernière date d'affichage est repoussée
     * de dix ans, comme pour la demande de notation.
     */
    @Click(R.id.invite_friends_never)
    void neverRemindInvite() {
        Calendar cal = Calendar.getInstance();
        cal.add(Calendar.YEAR, 10);
        farmerPreferences.edit().lastDisplayInviteFriends().put(DateUtils.dateToStringSqlite(cal.getTime())).apply();
        Bundle logParams = new Bundle();
        ApplicationContext.mFirebaseAnalytics.logEvent(EventAnalytics.IGNORE_INVITE_FRIENDS, logParams);
        dismiss();
    }

    @Click(R.id.invite_friends_not_now)
    void dismissDialog() {
        dismiss();
    }
}
