/*
 * Dialog asking the user to rate the app, with choices to open the store listing, to write a
 * comment instead, to never be asked again, or to close. Each choice logs a Firebase Analytics
 * event before acting, and init logs one each time the views are bound. rateApp tries the store
 * app's market URI and falls back to the web listing. commentApp hands off to a HomeActivity host,
 * and neverRemindRating writes a far-future date into the farmer preferences. Views, preferences
 * and click wiring are supplied by CustomAppRatingDialog_.
 */
package com.melrera.companion.components;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.Window;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import com.melrera.companion.ApplicationContext;
import com.melrera.companion.EventAnalytics;
import com.melrera.companion.FarmerPreferences_;
import com.melrera.companion.R;
import com.melrera.companion.activity.HomeActivity;
import com.melrera.companion.service.WebserviceService;
import com.melrera.companion.utils.DateUtils;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.sharedpreferences.Pref;

import java.util.Calendar;

@EFragment(R.layout.dialog_app_rating)
public class CustomAppRatingDialog extends DialogFragment {

    /**
     * Host activity, set in init; rateApp and showToast use it, so they depend on the views having
     * been bound.
     */
    Context mContext;

    @ViewById(R.id.rate_app_not_now)
    TextView notNow;

    @ViewById(R.id.popup_rate_app)
    RelativeLayout popupRateAppView;

    @ViewById
    CoordinatorLayout sendCommentCoordinatorLayout;

    WebserviceService webserviceService;

    /**
     * Filled during onCreate by the subclass, before any click can reach neverRemindRating.
     */
    @Pref
    FarmerPreferences_ farmerPreferences;

    @AfterViews
    void init() {
        mContext = getActivity();
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        // A transparent window background leaves only what the layout itself draws visible.
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        webserviceService = WebserviceService.getInstance(mContext);
        Bundle logParams = new Bundle();
        ApplicationContext.mFirebaseAnalytics.logEvent(EventAnalytics.RATE_APP_SCREEN_INIT, logParams);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_FRAME, android.R.style.Theme);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Click({R.id.rate_app_btn, R.id.rating_picto})
    void rateApp() {
        Bundle logParams = new Bundle();
        logParams.putString("feedback", "happy");
        ApplicationContext.mFirebaseAnalytics.logEvent(EventAnalytics.RATE_APP_MARKET, logParams);
        // The package name selects this app's own listing; the market scheme is handled by the
        // store app when one is installed.
        Uri uri = Uri.parse("market://details?id=" + mContext.getPackageName());
        Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
        // To count with Play market backstack, After pressing back button,
        // to taken back to our application, we need to add following flags to intent.
        goToMarket.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY |
                Intent.FLAG_ACTIVITY_NEW_DOCUMENT |
                Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
        // Without a store app, ActivityNotFoundException is thrown and the same listing is opened
        // over http instead; the dialog is dismissed in both cases.
        try {
            startActivity(goToMarket);
        } catch (ActivityNotFoundException e) {
            startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("http://play.google.com/store/apps/details?id=" + mContext.getPackageName())));
        }
        dismiss();
    }

    /**
     * Open Contact screen
     */
    @Click({R.id.comment_app_btn, R.id.comment_picto})
    void commentApp() {
        Bundle logParams = new Bundle();
        logParams.putString("feedback", "unhappy");
        ApplicationContext.mFirebaseAnalytics.logEvent(EventAnalytics.RATE_APP_COMMENT, logParams);
        // Only a HomeActivity host navigates to the contact screen and closes the dialog; in any
        // other host the click logs the event and leaves the dialog open.
        if (getActivity() instanceof HomeActivity) {
            ((HomeActivity) getActivity()).goToContact();
            dismiss();
        }

    }

    /**
     * The annotation makes the subclass post this body to the UI thread, so the toast and dismiss
     * can be requested from any thread.
     */
    @UiThread
    void showToast(String message, boolean isSuccess) {
        Toast.makeText(mContext, message, Toast.LENGTH_LONG).show();
        dismiss();
    }

    /**
     * Pour ignorer l'affichage de la demande de notation à l'avenir
     */
    @Click(R.id.rate_app_never)
    void neverRemindRating() {
        // Stores the current date plus ten years, formatted by DateUtils.dateToStringSqlite, as
        // the last rating display date.
        Calendar cal = Calendar.getInstance();
        cal.add(Calendar.YEAR, 10);
        String lastRatingDisplay = DateUtils.dateToStringSqlite(cal.getTime());
        farmerPreferences.edit().lastDisplayRating().put(lastRatingDisplay).apply();
        Bundle logParams = new Bundle();
        ApplicationContext.mFirebaseAnalytics.logEvent(EventAnalytics.IGNORE_RATING_APP_FOREVER, logParams);
        // Closes through the same method as the not-now button.
        dismissDialog();
    }

    @Click(R.id.rate_app_not_now)
    void dismissDialog() {
        dismiss();
    }

    /**
     * Showing after the host saved its state throws IllegalStateException; here it is logged under
     * the DIALFRAG tag and the dialog is simply not shown.
     */
    @Override
    public void show(FragmentManager supportFragmentManager, String s) {
        try {
            super.show(supportFragmentManager, s);
        } catch (IllegalStateException e) {
            Log.e("DIALFRAG","Exception : "+ e);
            // There's no way to avoid getting this if saveInstanceState has already been called.
        }
    }
}
