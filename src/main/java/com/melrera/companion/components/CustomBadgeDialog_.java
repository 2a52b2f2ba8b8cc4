/*
 * Concrete badge dialog that reads the badge arguments, binds the views and close button and
 * offers a builder with badgeCode and positionY setters. onCreate registers this fragment with its
 * own notifier and copies the arguments into the parent's fields before the parent's onCreate
 * runs. After onViewCreated the notifier calls onViewChanged, which binds the views, wires the
 * close button and runs init. onDestroyView clears the content view and the bound views.
 */
package com.melrera.companion.components;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.melrera.companion.R;

import de.hdodenhof.circleimageview.CircleImageView;

import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class CustomBadgeDialog_
    extends CustomBadgeDialog
    implements HasViews, OnViewChangedListener
{

    /**
     * Argument keys; injectFragmentArguments_ and the builder setters use the same literal
     * strings.
     */
    public static final String BADGE_CODE_ARG = "badgeCode";
    public static final String POSITION_Y_ARG = "positionY";
    private View contentView_;
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The notifier swap makes init_ register this fragment on its own notifier during
        // onCreate; the previous notifier is restored afterwards.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @SuppressWarnings("unchecked")
    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Returns null whenever no content view exists, before creation or after destruction.
        if (contentView_ == null) {
            return null;
        }
        return ((T) contentView_.findViewById(id));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.dialog_badge, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        contentView_ = null;
        badgePicto = null;
        badgeName = null;
        badgeDescription = null;
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        // Arguments are copied during onCreate, so positionY is set before the parent's
        // onCreateView uses it.
        injectFragmentArguments_();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static CustomBadgeDialog_ .FragmentBuilder_ builder() {
        return new CustomBadgeDialog_ .FragmentBuilder_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        badgePicto = hasViews.internalFindViewById(R.id.badgePicto);
        badgeName = hasViews.internalFindViewById(R.id.badgeName);
        badgeDescription = hasViews.internalFindViewById(R.id.badgeDescription);
        View view_closeBtn = hasViews.internalFindViewById(R.id.closeBtn);
        if (view_closeBtn!= null) {
            view_closeBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    CustomBadgeDialog_.this.close();
                }
            });
        }
        // init runs after the views are bound, so loadBadge can write into them.
        init();
    }

    private void injectFragmentArguments_() {
        Bundle args_ = getArguments();
        // Missing keys keep the defaults: badgeCode stays null so init skips loading, and
        // positionY stays 0 so the dialog sits at the top edge.
        if (args_!= null) {
            if (args_.containsKey("badgeCode")) {
                badgeCode = args_.getString("badgeCode");
            }
            if (args_.containsKey("positionY")) {
                positionY = args_.getInt("positionY");
            }
        }
    }

    public static class FragmentBuilder_
        extends FragmentBuilder<CustomBadgeDialog_ .FragmentBuilder_, CustomBadgeDialog>
    {


        @Override
        public CustomBadgeDialog build() {
            CustomBadgeDialog_ fragment_ = new CustomBadgeDialog_();
            fragment_.setArguments(args);
            return fragment_;
        }

        /**
         * Setters return the builder for chaining, e.g.
         * builder().badgeCode(code).positionY(120).build().
         */
        public CustomBadgeDialog_ .FragmentBuilder_ badgeCode(String badgeCode) {
            args.putString("badgeCode", badgeCode);
            return this;
        }

        public CustomBadgeDialog_ .FragmentBuilder_ positionY(int positionY) {
            args.putInt("positionY", positionY);
            return this;
        }

    }

}
