/*
 * Supplies the presentation wizard page's view: onCreateView inflates
 * fragment_weekly_program_wizard_1_presentation unless the parent class already returned a view,
 * and the root is kept for id lookups until onDestroyView. init_ registers nothing, so the
 * notification sent from onViewCreated reaches no listener belonging to this page. builder returns
 * a FragmentBuilder_ whose build attaches the collected argument bundle to a new instance.
 */
package com.melrera.companion.fragment.wizard;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.melrera.companion.R;

import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class WeeklyProgramWizard1Presentation_
    extends WeeklyProgramWizard1Presentation
    implements HasViews
{

    private View contentView_;
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Swaps in this instance's notifier around onCreate and restores the previous one
        // afterwards, so a page created inside another does not disturb the outer notifier.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Lookups before inflation or after onDestroyView return null.
        if (contentView_ == null) {
            return null;
        }
        return ((T) contentView_.findViewById(id));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflation without attaching to the container, because the fragment manager adds the
        // returned view itself.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.fragment_weekly_program_wizard_1_presentation, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Dropped so the fragment does not hold a destroyed hierarchy; the next onCreateView sets
        // it again.
        contentView_ = null;
    }

    private void init_(Bundle savedInstanceState) {
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Nothing is registered on this notifier, so no view binding follows this call.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static WeeklyProgramWizard1Presentation_ .FragmentBuilder_ builder() {
        return new WeeklyProgramWizard1Presentation_ .FragmentBuilder_();
    }

    public static class FragmentBuilder_
        extends FragmentBuilder<WeeklyProgramWizard1Presentation_ .FragmentBuilder_, WeeklyProgramWizard1Presentation>
    {


        @Override
        public WeeklyProgramWizard1Presentation build() {
            WeeklyProgramWizard1Presentation_ fragment_ = new WeeklyProgramWizard1Presentation_ ();
            fragment_.setArguments(args);
            return fragment_;
        }

    }

}
