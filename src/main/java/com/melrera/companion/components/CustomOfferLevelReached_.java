/*
 * Connects the level-reached dialog to its layout. onCreate registers this fragment with its own
 * view-change notifier and injects the "level" argument. onCreateView inflates the layout, and
 * onViewCreated triggers onViewChanged, which binds the three views, hooks the close button and
 * runs init. Instances come from FragmentBuilder_, which writes the level into the argument
 * bundle.
 */
package com.melrera.companion.components;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.melrera.companion.R;
import com.melrera.companion.dto.OfferLevelHistoDTO;

import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class CustomOfferLevelReached_
    extends CustomOfferLevelReached
    implements HasViews, OnViewChangedListener
{

    /**
     * This key links FragmentBuilder_.level to injectFragmentArguments_; renaming it on one side
     * leaves level null.
     */
    public static final String LEVEL_ARG = "level";
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    private View contentView_;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The notifier swap scopes the registration in init_ to this fragment, and the previous
        // notifier is restored once super.onCreate returns.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Returns null whenever no view exists, that is before onCreateView and after
        // onDestroyView.
        return ((contentView_ == null)?null:contentView_.findViewById(id));
    }

    @Override
    public android.view.View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            // Inflated without attaching to container, leaving attachment to the fragment manager.
            contentView_ = inflater.inflate(R.layout.dialog_offer_level_reached, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        contentView_ = null;
        // Clearing the widgets lets the old view hierarchy be released while the fragment itself
        // survives.
        rewardPicto = null;
        rewardName = null;
        closeBtn = null;
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        injectFragmentArguments_();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // This call reaches onViewChanged below, so binding happens only after the view has been
        // created.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static CustomOfferLevelReached_.FragmentBuilder_ builder() {
        return new CustomOfferLevelReached_.FragmentBuilder_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        rewardPicto = ((ImageView) hasViews.internalFindViewById(R.id.rewardPicto));
        rewardName = ((TextView) hasViews.internalFindViewById(R.id.rewardName));
        closeBtn = ((Button) hasViews.internalFindViewById(R.id.closeBtn));
        // The listener is attached only when the layout actually contains closeBtn.
        if (closeBtn!= null) {
            closeBtn.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    CustomOfferLevelReached_.this.close();
                }

            }
            );
        }
        // init runs after binding because it writes to rewardPicto and rewardName.
        init();
    }

    private void injectFragmentArguments_() {
        Bundle args = getArguments();
        // With no matching argument, level stays null and init leaves the views as the layout
        // defines them.
        if (args!= null) {
            if (args.containsKey(LEVEL_ARG)) {
                level = ((OfferLevelHistoDTO) args.getSerializable(LEVEL_ARG));
            }
        }
    }

    public static class FragmentBuilder_
        extends FragmentBuilder<CustomOfferLevelReached_.FragmentBuilder_, CustomOfferLevelReached>
    {


        @Override
        public CustomOfferLevelReached build() {
            CustomOfferLevelReached_ fragment_ = new CustomOfferLevelReached_();
            // args already holds any level set through the chained builder call.
            fragment_.setArguments(args);
            return fragment_;
        }

        public CustomOfferLevelReached_.FragmentBuilder_ level(OfferLevelHistoDTO level) {
            // Saved via putSerializable so injectFragmentArguments_ can restore it with
            // getSerializable.
            args.putSerializable(LEVEL_ARG, level);
            return this;
        }

    }

}
