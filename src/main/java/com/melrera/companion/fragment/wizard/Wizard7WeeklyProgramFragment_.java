/*
 * Provides the weekly program page's view, inflating its layout when the superclass gives none,
 * and offers a builder that creates this subclass with its arguments. init_ registers no listener,
 * and the class does not implement OnViewChangedListener, so the notification sent from
 * onViewCreated reaches no one and no views are bound.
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

public final class Wizard7WeeklyProgramFragment_ extends Wizard7WeeklyProgramFragment implements HasViews {

    private View contentView_;
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public static Wizard7WeeklyProgramFragment_.FragmentBuilder_ builder() {
        return new Wizard7WeeklyProgramFragment_.FragmentBuilder_();
    }

    @Override
    public void onCreate(Bundle bundle) {
        // The notifier is swapped around init_ as on the other pages; since init_ registers
        // nothing, the swap leaves no registration behind.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(bundle);
        super.onCreate(bundle);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @SuppressWarnings("unchecked")
    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Null outside the span in which the view exists.
        return (T) (contentView_ == null ? null : contentView_.findViewById(id));
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        contentView_ = super.onCreateView(layoutInflater, viewGroup, bundle);
        if (contentView_ == null) {
            // Fragment's default onCreateView gives null here, so this layout is inflated and left
            // for the fragment manager to attach.
            contentView_ = layoutInflater.inflate(R.layout.fragment_wizard_7_weekly_program, viewGroup, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Later lookups return null after the view is destroyed.
        contentView_ = null;
    }

    private void init_(Bundle savedInstanceState) {
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The notifier has no listeners, so this call does nothing visible.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static class FragmentBuilder_ extends FragmentBuilder<FragmentBuilder_, Wizard7WeeklyProgramFragment> {

        @Override
        public Wizard7WeeklyProgramFragment build() {
            Wizard7WeeklyProgramFragment_ fragment_ = new Wizard7WeeklyProgramFragment_();
            // The builder's argument bundle becomes this fragment's arguments.
            fragment_.setArguments(args);
            return fragment_;
        }
    }
}
