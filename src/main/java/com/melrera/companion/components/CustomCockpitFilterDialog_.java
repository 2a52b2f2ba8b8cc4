/*
 * Subclass of CustomCockpitFilterDialog that supplies its views, click handlers and starting state
 * through the AndroidAnnotations api. FragmentBuilder_ stores the filter lists and current choices
 * in the fragment arguments as Serializable values, and onCreate reads them back into the
 * inherited fields while registering this fragment for view notification. onCreateView inflates
 * dialog_cockpit_filter. onViewCreated then triggers onViewChanged, which looks up the views,
 * wires the close, reset and apply handlers and finally calls init. onDestroyView drops the view
 * references once the view is gone.
 */
package com.melrera.companion.components;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.melrera.companion.R;
import com.melrera.companion.dto.CockpitFilterDTO;

import java.util.ArrayList;

import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class CustomCockpitFilterDialog_
    extends CustomCockpitFilterDialog
    implements HasViews, OnViewChangedListener
{

    /**
     * Shared argument keys; a builder setter and injectFragmentArguments_ must use the same key
     * for a value to make the round trip.
     */
    public final static String CURRENT_RADIUS_CHOICE_ARG = "currentRadiusChoice";
    public final static String CURRENT_SUBSCRIPTION_CHOICE_ARG = "currentSubscriptionChoice";
    public final static String RADIUS_FILTERS_ARG = "radiusFilters";
    public final static String SUBSCRIPTIONS_ARG = "subscriptions";
    /**
     * Collects listeners registered during onCreate and notifies them once the view exists.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    private View contentView_;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Installs this fragment's notifier while init_ registers with it, then restores the
        // previous notifier so other components keep theirs.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // Arguments are injected here, so the fields already hold their values when the view is
        // later built and init runs.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        if (contentView_ == null) {
            return null;
        }
        return ((T) contentView_.findViewById(id));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Fragment's default returns null here, so the dialog layout is inflated; a view from a
        // superclass would take precedence.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.dialog_cockpit_filter, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The fields are set again by the next onViewChanged if the view is recreated.
        contentView_ = null;
        cockpitFilterRadiusList = null;
        cockpitFilterSubscriptionList = null;
        layout_subscription_filter = null;
        cockpit_no_filter = null;
    }

    private void init_(Bundle savedInstanceState) {
        // Registers with the current notifier, which onCreate has just set to
        // onViewChangedNotifier_.
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        injectFragmentArguments_();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs onViewChanged only after the view hierarchy exists, so the lookups there can find
        // the views.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    /**
     * Creates the dialog with its arguments, e.g.
     * builder().radiusFilters(list).currentRadiusChoice(5L).build().
     */
    public static CustomCockpitFilterDialog_.FragmentBuilder_ builder() {
        return new CustomCockpitFilterDialog_.FragmentBuilder_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // A view missing from the layout leaves its field null; the buttons are checked below,
        // while init expects both lists and the label to be present.
        cockpitFilterRadiusList = ((RecyclerView) hasViews.internalFindViewById(R.id.cockpitFilterRadiusList));
        cockpitFilterSubscriptionList = ((RecyclerView) hasViews.internalFindViewById(R.id.cockpitFilterSubscriptionList));
        layout_subscription_filter = ((RelativeLayout) hasViews.internalFindViewById(R.id.layout_subscription_filter));
        cockpit_no_filter = ((TextView) hasViews.internalFindViewById(R.id.cockpit_no_filter));
        // The close and apply views are only needed for their click handlers, so they are not kept
        // in fields.
        View view_btn_close = hasViews.internalFindViewById(R.id.btn_close);
        View view_cockpit_filter_apply = hasViews.internalFindViewById(R.id.cockpit_filter_apply);
        if (view_btn_close != null) {
            view_btn_close.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    CustomCockpitFilterDialog_.this.close();
                }

            }
            );
        }
        if (cockpit_no_filter != null) {
            cockpit_no_filter.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    CustomCockpitFilterDialog_.this.resetFilters();
                }

            }
            );
        }
        if (view_cockpit_filter_apply != null) {
            view_cockpit_filter_apply.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    CustomCockpitFilterDialog_.this.applyFilters();
                }

            }
            );
        }
        // init runs last, so every view field and click handler is in place before the adapters
        // are built.
        init();
    }

    private void injectFragmentArguments_() {
        // Only keys present in the arguments overwrite fields; an absent key leaves the field at
        // its default of null.
        Bundle args_ = getArguments();
        if (args_!= null) {
            if (args_.containsKey(RADIUS_FILTERS_ARG)) {
                radiusFilters = ((ArrayList<CockpitFilterDTO>) args_.getSerializable(RADIUS_FILTERS_ARG));
            }
            if (args_.containsKey(SUBSCRIPTIONS_ARG)) {
                subscriptions = ((ArrayList<CockpitFilterDTO>) args_.getSerializable(SUBSCRIPTIONS_ARG));
            }
            if (args_.containsKey(CURRENT_RADIUS_CHOICE_ARG)) {
                currentRadiusChoice = ((Long) args_.getSerializable(CURRENT_RADIUS_CHOICE_ARG));
            }
            if (args_.containsKey(CURRENT_SUBSCRIPTION_CHOICE_ARG)) {
                currentSubscriptionChoice = ((Long) args_.getSerializable(CURRENT_SUBSCRIPTION_CHOICE_ARG));
            }
        }
    }

    /**
     * Stores each value in the inherited args bundle and builds this subclass, so the view wiring
     * and argument injection above take effect.
     */
    public static class FragmentBuilder_
        extends FragmentBuilder<CustomCockpitFilterDialog_.FragmentBuilder_, CustomCockpitFilterDialog>
    {


        @Override
        public CustomCockpitFilterDialog build() {
            CustomCockpitFilterDialog_ fragment_ = new CustomCockpitFilterDialog_();
            // Arguments are attached before the fragment is returned so that onCreate can read
            // them.
            fragment_.setArguments(args);
            return fragment_;
        }

        public CustomCockpitFilterDialog_.FragmentBuilder_ radiusFilters(ArrayList<CockpitFilterDTO> radiusFilters) {
            args.putSerializable(RADIUS_FILTERS_ARG, radiusFilters);
            return this;
        }

        public CustomCockpitFilterDialog_.FragmentBuilder_ subscriptions(ArrayList<CockpitFilterDTO> subscriptions) {
            args.putSerializable(SUBSCRIPTIONS_ARG, subscriptions);
            return this;
        }

        public CustomCockpitFilterDialog_.FragmentBuilder_ currentRadiusChoice(Long currentRadiusChoice) {
            args.putSerializable(CURRENT_RADIUS_CHOICE_ARG, currentRadiusChoice);
            return this;
        }

        public CustomCockpitFilterDialog_.FragmentBuilder_ currentSubscriptionChoice(Long currentSubscriptionChoice) {
            args.putSerializable(CURRENT_SUBSCRIPTION_CHOICE_ARG, currentSubscriptionChoice);
            return this;
        }

    }

}
