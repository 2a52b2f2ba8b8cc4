/*
 * Second wizard page whose button closes the parent wizard dialog and, on the first-ever access
 * only, clears the persisted first-access flag and starts course configuration.
 */
package com.melrera.companion.fragment.wizard;

import android.content.Context;

import androidx.fragment.app.Fragment;

import com.melrera.companion.ApplicationContext;
import com.melrera.companion.activity.WeeklyProgramActivity;
import com.melrera.companion.components.CustomWeeklyProgramWizardDialog;

public class WeeklyProgramWizard2HowTo extends Fragment {

    Context mContext;

    void init(){
        mContext = getActivity();
    }

    /**
     * The dialog is always dismissed first; because the preference is then saved false, later
     * presses only dismiss. The parent must be a CustomWeeklyProgramWizardDialog and the host a
     * WeeklyProgramActivity.
     */
    void goToConfigure(){
        ((CustomWeeklyProgramWizardDialog)getParentFragment()).dismiss();
        if(ApplicationContext.farmerPreferences.isFirstWeeklyProgramAccess().get()) {
            ApplicationContext.isFirstWeeklyProgramAccess = true;
            ApplicationContext.farmerPreferences.edit().isFirstWeeklyProgramAccess().put(false).apply();

            ((WeeklyProgramActivity)getActivity()).configureMonitoringCourses();
        }
    }
}
