/*
 * Wires the start-using page: it binds the tab strip field and connects the start button to
 * goAnonymous, then calls init to hand the pager indicator to the strip. Registration with its own
 * notifier happens in onCreate, the notification comes from onViewCreated, and teardown lets the
 * superclass unbind the strip before the references are dropped.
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

public final class Wizard6StartUsingCompanionFragment_ extends Wizard6StartUsingCompanionFragment implements HasViews, OnViewChangedListener {

    private View contentView_;
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public static Wizard6StartUsingCompanionFragment_.FragmentBuilder_ builder() {
        return new Wizard6StartUsingCompanionFragment_.FragmentBuilder_();
    }

    @Override
    public void onCreate(Bundle bundle) {
        // The fragment's notifier is current only during init_, so the listener is registered with
        // it; the previous notifier is restored after super.onCreate.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(bundle);
        super.onCreate(bundle);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @SuppressWarnings("unchecked")
    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Null whenever contentView_ is not set, which is why the start button is checked before
        // use.
        return (T) (contentView_ == null ? null : contentView_.findViewById(id));
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        contentView_ = super.onCreateView(layoutInflater, viewGroup, bundle);
        if (contentView_ == null) {
            // Used when the superclass gives no view; the fragment manager attaches it, hence
            // false.
            contentView_ = layoutInflater.inflate(R.layout.fragment_wizard_6_start_using_companion, viewGroup, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        // Runs before the fields are cleared, because the superclass still reads pagerRectangles
        // to detach it from the pager.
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
        // Bound before init, which uses this field without a null check.
        pagerRectangles = (TabLayout) hasViews.internalFindViewById(R.id.pager_rectangles);
        View wizardOffersStartBtnView = hasViews.internalFindViewById(R.id.wizard_offers_start_btn);
        if (wizardOffersStartBtnView != null) {
            wizardOffersStartBtnView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Wizard6StartUsingCompanionFragment_.this.goAnonymous();
                }
            });
        }
        // Called after both the strip and the button are wired, so init sees a bound
        // pagerRectangles.
        init();
    }

    public static class FragmentBuilder_ extends FragmentBuilder<FragmentBuilder_, Wizard6StartUsingCompanionFragment> {

        @Override
        public Wizard6StartUsingCompanionFragment build() {
            Wizard6StartUsingCompanionFragment_ fragment_ = new Wizard6StartUsingCompanionFragment_();
            // The arguments gathered by the builder become those of the new instance.
            fragment_.setArguments(args);
            return fragment_;
        }
    }
}
