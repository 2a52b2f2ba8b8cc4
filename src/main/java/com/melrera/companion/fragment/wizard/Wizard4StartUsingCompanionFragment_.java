/*
 * Ties the start-using wizard page to its layout and sends its start button to the superclass's
 * goAnonymous. During onCreate the fragment registers with a private notifier, and onViewCreated
 * fires that notifier. This runs onViewChanged, which finds the button, sets its listener and
 * calls init. contentView_ backs all lookups and is cleared in onDestroyView.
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

public final class Wizard4StartUsingCompanionFragment_ extends Wizard4StartUsingCompanionFragment implements HasViews, OnViewChangedListener {

    private View contentView_;
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public static Wizard4StartUsingCompanionFragment_.FragmentBuilder_ builder() {
        return new Wizard4StartUsingCompanionFragment_.FragmentBuilder_();
    }

    @Override
    public void onCreate(Bundle bundle) {
        // The swap is limited to init_, so the registration reaches this instance's notifier and
        // not whichever notifier was current before; that notifier is restored right after
        // super.onCreate.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(bundle);
        super.onCreate(bundle);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @SuppressWarnings("unchecked")
    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Before onCreateView or after onDestroyView this yields null for any id.
        return (T) (contentView_ == null ? null : contentView_.findViewById(id));
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        contentView_ = super.onCreateView(layoutInflater, viewGroup, bundle);
        if (contentView_ == null) {
            // The superclass keeps Fragment's onCreateView, which returns null here, so this
            // layout is always the one inflated; it is not attached to viewGroup, because the
            // fragment manager does that.
            contentView_ = layoutInflater.inflate(R.layout.fragment_wizard_4_start_using_companion, viewGroup, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Later lookups return null, so no destroyed view is reached through this fragment.
        contentView_ = null;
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
        View wizardOffersStartBtnView = hasViews.internalFindViewById(R.id.wizard_offers_start_btn);
        // The button id is shared with the offers-module page; the listener is attached only if
        // the layout has that view.
        if (wizardOffersStartBtnView != null) {
            wizardOffersStartBtnView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Wizard4StartUsingCompanionFragment_.this.goAnonymous();
                }
            });
        }
        // init runs after binding, so the page's context is set only once a view exists.
        init();
    }

    public static class FragmentBuilder_ extends FragmentBuilder<FragmentBuilder_, Wizard4StartUsingCompanionFragment> {

        @Override
        public Wizard4StartUsingCompanionFragment build() {
            Wizard4StartUsingCompanionFragment_ fragment_ = new Wizard4StartUsingCompanionFragment_();
            // Copies the builder's argument bundle onto the new instance before returning it as
            // the base type.
            fragment_.setArguments(args);
            return fragment_;
        }
    }
}
