/*
 * Binds WeeklyProgramWizard2HowTo to its layout and button. onCreate registers this page as a
 * listener on its own notifier, onCreateView inflates fragment_weekly_program_wizard_2_how_to
 * unless the parent class already returned a view, and onViewCreated sends the notification that
 * runs onViewChanged. onViewChanged wires validateBtn to goToConfigure and then calls init. The
 * root view is kept for id lookups between onCreateView and onDestroyView, and builder attaches an
 * argument bundle to each new instance.
 */
package com.melrera.companion.fragment.wizard;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.melrera.companion.R;

import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class WeeklyProgramWizard2HowTo_
    extends WeeklyProgramWizard2HowTo
    implements HasViews, OnViewChangedListener
{

    private View contentView_;
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Makes this instance's notifier current only for the duration of onCreate so the
        // registration in init_ reaches it; the previous notifier is restored afterwards.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // No root yet or any more means lookups return null, and onViewChanged then skips the
        // missing button.
        if (contentView_ == null) {
            return null;
        }
        return ((T) contentView_.findViewById(id));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            // The container is used only for layout parameters; the fragment manager attaches the
            // returned view.
            contentView_ = inflater.inflate(R.layout.fragment_weekly_program_wizard_2_how_to, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        contentView_ = null;
    }

    private void init_(Bundle savedInstanceState) {
        // Registering here, while this notifier is current, is what makes onViewCreated call
        // onViewChanged.
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs onViewChanged, so the button handler and init are set up again for every new view.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static WeeklyProgramWizard2HowTo_ .FragmentBuilder_ builder() {
        return new WeeklyProgramWizard2HowTo_ .FragmentBuilder_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        {
            // If the layout lacks validateBtn, no click handler is attached and goToConfigure is
            // unreachable.
            View view = hasViews.internalFindViewById(R.id.validateBtn);
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        WeeklyProgramWizard2HowTo_.this.goToConfigure();
                    }

                }
                );
            }
        }
        // Called after the listener is attached; init only records the hosting activity.
        init();
    }

    public static class FragmentBuilder_
        extends FragmentBuilder<WeeklyProgramWizard2HowTo_ .FragmentBuilder_, WeeklyProgramWizard2HowTo>
    {


        @Override
        public WeeklyProgramWizard2HowTo build() {
            WeeklyProgramWizard2HowTo_ fragment_ = new WeeklyProgramWizard2HowTo_ ();
            fragment_.setArguments(args);
            return fragment_;
        }

    }

}
