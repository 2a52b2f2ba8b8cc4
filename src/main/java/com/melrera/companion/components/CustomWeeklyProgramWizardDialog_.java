/*
 * Binds the weekly-program wizard's layout through the AndroidAnnotations view-change API.
 * onCreate registers this fragment with its own notifier, and onCreateView inflates
 * dialog_weekly_program_wizard. onViewCreated fires the notifier, whose onViewChanged looks up the
 * pager and dots and then runs init to build the pages. onDestroyView clears those references, and
 * FragmentBuilder_ creates instances with the builder's arguments.
 */
package com.melrera.companion.components;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.melrera.companion.R;
import com.google.android.material.tabs.TabLayout;

import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class CustomWeeklyProgramWizardDialog_ extends CustomWeeklyProgramWizardDialog
    implements HasViews, OnViewChangedListener
{

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    private View contentView_;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The fragment's notifier is current only while init_ registers with it, and the previous
        // notifier is restored afterwards.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        View contentView_ = this.contentView_;
        // Returns null before onCreateView and after onDestroyView.
        return contentView_ == null ? null : (T) contentView_.findViewById(id);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.dialog_weekly_program_wizard, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        contentView_ = null;
        // Both fields point into the destroyed view, so they are cleared to release it.
        viewpager = null;
        pagerDots = null;
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static CustomWeeklyProgramWizardDialog_.FragmentBuilder_ builder() {
        return new CustomWeeklyProgramWizardDialog_.FragmentBuilder_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // There are no null checks here, and init uses both fields, so the layout must contain
        // both ids.
        viewpager = ((ContentHuggingViewPager) hasViews.internalFindViewById(R.id.viewpager));
        pagerDots = ((TabLayout) hasViews.internalFindViewById(R.id.pagerDots));
        // init runs after both fields are set, because setupViewPager needs them.
        init();
    }

    public static class FragmentBuilder_
        extends FragmentBuilder<CustomWeeklyProgramWizardDialog_.FragmentBuilder_, CustomWeeklyProgramWizardDialog>
    {


        @Override
        public CustomWeeklyProgramWizardDialog build() {
            CustomWeeklyProgramWizardDialog_ fragment_ = new CustomWeeklyProgramWizardDialog_();
            fragment_.setArguments(args);
            return fragment_;
        }

    }

}
