/*
 * Shows a non-cancelable, full-screen wizard of two pages, a presentation and a how-to. init, run
 * after the views are bound, clears the window background, fills viewpager with the pages and
 * links them to a row of TabLayout dots.
 */
package com.melrera.companion.components;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;

import com.melrera.companion.adapter.ViewPagerAdapter;
import com.melrera.companion.fragment.wizard.WeeklyProgramWizard1Presentation_;
import com.melrera.companion.fragment.wizard.WeeklyProgramWizard2HowTo_;
import com.google.android.material.tabs.TabLayout;

public class CustomWeeklyProgramWizardDialog extends DialogFragment{
    ContentHuggingViewPager viewpager;

     public TabLayout pagerDots;

    private Context mContext;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NO_FRAME, android.R.style.Theme);
    }

    void init () {
        mContext = getActivity();

        getDialog().requestWindowFeature(STYLE_NO_TITLE);

        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        // Back presses and touches outside do not close this dialog.
        setCancelable(false);

        this.setupViewPager();
    }

    public void setupViewPager(){
        // A limit of 3 exceeds the two pages, so both stay created while the user swipes.
        viewpager.setOffscreenPageLimit(3);

        // The child fragment manager makes the pages belong to this dialog, so they are destroyed
        // with it.
        ViewPagerAdapter adapter = new ViewPagerAdapter(getChildFragmentManager());

        // Fragments here are the pages of the viewpager
        adapter.addFragment(new WeeklyProgramWizard1Presentation_());
        adapter.addFragment(new WeeklyProgramWizard2HowTo_());

        int count = adapter.getCount();
        
        viewpager.setAdapter(adapter);

        // This link the tab control with the viewpager (onclick to one, change others)
        pagerDots.setupWithViewPager(viewpager, true);

    }

}
