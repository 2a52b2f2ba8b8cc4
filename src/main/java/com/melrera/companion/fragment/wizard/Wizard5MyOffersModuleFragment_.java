/*
 * Binds the page's tab strip to a superclass field and then runs init, which attaches the strip to
 * the host's pager. Registration with the fragment's own notifier happens in onCreate, and the
 * notification is sent from onViewCreated. onDestroyView runs the superclass teardown first, which
 * unbinds the strip, and only then clears the field.
 */
package com.melrera.companion.fragment.wizard;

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

public final class Wizard5MyOffersModuleFragment_ extends Wizard5MyOffersModuleFragment implements HasViews, OnViewChangedListener {

    private View contentView_;
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public static Wizard5MyOffersModuleFragment_.FragmentBuilder_ builder() {
        return new Wizard5MyOffersModuleFragment_.FragmentBuilder_();
    }

    @Override
    public void onCreate(Bundle bundle) {
        // Registration in init_ goes to this instance's notifier only because that notifier is
        // current here; the earlier one is restored afterwards.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(bundle);
        super.onCreate(bundle);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @SuppressWarnings("unchecked")
    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Gives null once contentView_ is cleared, for example after onDestroyView.
        return (T) (contentView_ == null ? null : contentView_.findViewById(id));
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        contentView_ = super.onCreateView(layoutInflater, viewGroup, bundle);
        if (contentView_ == null) {
            // The superclass provides no view, so this layout is inflated without being attached
            // to viewGroup.
            contentView_ = layoutInflater.inflate(R.layout.fragment_wizard_5_myoffers_module, viewGroup, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        // Super runs before the field is cleared, because the superclass's onDestroyView needs
        // pagerRectangles to unbind it from the pager; clearing it first would skip that step.
        super.onDestroyView();
        contentView_ = null;
        pagerRectangles = null;
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // init dereferences pagerRectangles without a check, so the layout must contain
        // pager_rectangles.
        pagerRectangles = (TabLayout) hasViews.internalFindViewById(R.id.pager_rectangles);
        init();
    }

    public static class FragmentBuilder_ extends FragmentBuilder<FragmentBuilder_, Wizard5MyOffersModuleFragment> {

        @Override
        public Wizard5MyOffersModuleFragment build() {
            Wizard5MyOffersModuleFragment_ fragment_ = new Wizard5MyOffersModuleFragment_();
            // The builder's bundle is set as the fragment's arguments.
            fragment_.setArguments(args);
            return fragment_;
        }
    }
}
