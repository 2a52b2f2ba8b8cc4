/*
 * Lets the user choose who can see a report: everyone or only their networks. It also lists the
 * names of those networks. Each choice writes a code into ApplicationContext.farmerPreferences and
 * tells the hosting activity to refresh its share component. isExpert decides which activity type
 * is expected, and the dialog then dismisses. init also stores a FirebaseAnalytics instance in a
 * static field of ApplicationContext, and show catches IllegalStateException instead of letting it
 * propagate.
 */
package com.melrera.companion.components;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import com.melrera.companion.ApplicationContext;
import com.melrera.companion.R;
import com.melrera.companion.activity.OfficialReportConfigurationActivity;
import com.melrera.companion.activity.ReportingCreationActivity;
import com.melrera.companion.entity.Network;
import com.melrera.companion.service.NetworkService;
import com.google.firebase.analytics.FirebaseAnalytics;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.FragmentArg;
import org.androidannotations.annotations.ViewById;

import java.util.List;

@EFragment(R.layout.dialog_visibility_report)
public class CustomReportVisibilityDialog extends DialogFragment {

    //region VIEWS

    @FragmentArg
    Boolean isExpert;

    /**
     * An explicit id is given because the field name differs from the layout id networks_names.
     */
    @ViewById(R.id.networks_names)
    TextView networksNames;
    // endregion
    //region ATTRIBUTES

    Context mContext;
    //endregion

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setStyle(DialogFragment.STYLE_NO_FRAME,android.R.style.Theme);
    }

    @AfterViews
    void init() {
        // Kept in a field because the click handlers test and cast it to the host activity.
        mContext = getActivity();
        // This replaces an app-wide static, so every reader of
        // ApplicationContext.mFirebaseAnalytics sees the instance created here.
        ApplicationContext.mFirebaseAnalytics = FirebaseAnalytics.getInstance(mContext);

        // With the frameless style from onCreate, the transparent background leaves only the
        // layout visible.
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));

        // Names are joined with ", " and the trailing separator is cut. Networks "A" and "B" give
        // "A, B, " and then "A, B". A null or empty list leaves the text empty.
        final List<Network> networks = NetworkService.getInstance(mContext).findAll();
        StringBuilder names = new StringBuilder();
        if(networks != null) {
            for (final Network curr : networks) {
                names.append(curr.getName()).append(", ");
            }
            // drop the trailing separator
            if (names.length() >= 2) {
                // The length check keeps substring from failing when nothing was appended.
                names = new StringBuilder(names.substring(0, names.length() - 2));
            }
        }
        this.networksNames.setText(names);
    }

    /**
     * Adds to the given list one copy of the intent for each activity able to handle it, pinned to
     * that activity's package, and returns the same list.
     */
    private List<Intent> addIntentsToList(List<Intent> list, Intent intent) {
        List<ResolveInfo> resInfo = mContext.getPackageManager().queryIntentActivities(intent, 0);
        for (ResolveInfo resolveInfo : resInfo) {
            String packageName = resolveInfo.activityInfo.packageName;
            Intent targetedIntent = new Intent(intent);
            targetedIntent.setPackage(packageName);
            list.add(targetedIntent);
        }
        return list;
    }

    @Click(R.id.layoutVisibilityAll)
    void visibilityForAll() {
        // 0: report visible to everyone
        ApplicationContext.farmerPreferences.edit().reportVisibility().put(0L).apply();

        // isExpert picks which host type is notified. If the host is not of that type, only the
        // preference is saved and the dialog still closes.
        if(isExpert) {
            if(mContext instanceof OfficialReportConfigurationActivity)
                ((OfficialReportConfigurationActivity)mContext).manageVisibilityShareComponent();
        } else {
            if(mContext instanceof ReportingCreationActivity)
                ((ReportingCreationActivity)mContext).manageVisibilityShareComponent();
        }
        dismiss();
    }

    /**
     * With no id given, the click target is the view whose id matches the method name,
     * layoutVisibilityNetworksOnly.
     */
    @Click
    void layoutVisibilityNetworksOnly() {
        // -1: report visible to the user's networks only
        ApplicationContext.farmerPreferences.edit().reportVisibility().put(-1L).apply();

        // The same host check as in visibilityForAll; only the stored code differs.
        if(isExpert) {
            if(mContext instanceof OfficialReportConfigurationActivity)
                ((OfficialReportConfigurationActivity)mContext).manageVisibilityShareComponent();
        } else {
            if(mContext instanceof ReportingCreationActivity)
                ((ReportingCreationActivity)mContext).manageVisibilityShareComponent();
        }
        dismiss();
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        try {
            // If the fragment manager refuses the transaction with IllegalStateException, for
            // example after the host's state is saved, the dialog is simply not shown and the
            // error is logged.
            super.show(manager, tag);
        } catch (IllegalStateException e) {
            Log.e("DIALFRAG", "Exception : " + e);
        }
    }
}
