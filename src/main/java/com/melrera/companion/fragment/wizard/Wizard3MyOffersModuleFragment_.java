/*
 * Connects the offers-module wizard page to its layout. The fragment registers with its own
 * notifier in onCreate and inflates its layout in onCreateView. Once the view exists,
 * onViewChanged binds the start button to the superclass's goAnonymous and then calls init. The
 * content view is held only between onCreateView and onDestroyView, and lookups outside that span
 * return null.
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

public final class Wizard3MyOffersModuleFragment_ extends Wizard3MyOffersModuleFragment implements HasViews, OnViewChangedListener {

    private View contentView_;
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public static Wizard3MyOffersModuleFragment_.FragmentBuilder_ builder() {
        return new Wizard3MyOffersModuleFragment_.FragmentBuilder_();
    }

    @Override
    public void onCreate(Bundle bundle) {
        // This fragment's notifier is made current only while init_ registers with it. The
        // previous one is then put back, so later registrations elsewhere go to their own
        // notifiers.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(bundle);
        super.onCreate(bundle);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @SuppressWarnings("unchecked")
    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Null when no view is held, which is why onViewChanged checks the button before using it.
        return (T) (contentView_ == null ? null : contentView_.findViewById(id));
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        contentView_ = super.onCreateView(layoutInflater, viewGroup, bundle);
        // The superclass does not override onCreateView, so Fragment's default gives null and this
        // layout is inflated; false leaves attaching to the fragment manager.
        if (contentView_ == null) {
            contentView_ = layoutInflater.inflate(R.layout.fragment_wizard_3_myoffers_module, viewGroup, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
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
        // If the layout lacks the start button, the page simply has no click action instead of
        // failing.
        if (wizardOffersStartBtnView != null) {
            wizardOffersStartBtnView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Wizard3MyOffersModuleFragment_.this.goAnonymous();
                }
            });
        }
        // Called after the listener is set; it stores the host activity as mContext.
        init();
    }

    public static class FragmentBuilder_ extends FragmentBuilder<FragmentBuilder_, Wizard3MyOffersModuleFragment> {

        @Override
        public Wizard3MyOffersModuleFragment build() {
            Wizard3MyOffersModuleFragment_ fragment_ = new Wizard3MyOffersModuleFragment_();
            // The bundle collected by the builder becomes this fragment's arguments.
            fragment_.setArguments(args);
            return fragment_;
        }
    }
}
