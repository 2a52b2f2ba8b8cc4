/*
 * Concrete dialog that binds the invite dialog's views and click handler and supplies a builder;
 * instances are meant to come from builder() so the arguments bundle is attached. onCreate
 * registers this fragment with its own notifier, onCreateView inflates the layout when the parent
 * returns none, and onViewCreated fires the notifier. The notifier then calls onViewChanged, which
 * looks up the views, attaches the click listener and finally runs init. onDestroyView clears the
 * view references, so later lookups return null.
 */
package com.melrera.companion.components;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.melrera.companion.R;

import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class CustomAdvisorInviteDialog_
    extends CustomAdvisorInviteDialog
    implements HasViews, OnViewChangedListener
{

    private View contentView_;
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The static current notifier is swapped only for the length of onCreate, so the
        // registration in init_ lands on this instance's notifier; the previous one is then
        // restored.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @SuppressWarnings("unchecked")
    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Before onCreateView or after onDestroyView there is no content view, so every lookup
        // returns null.
        if (contentView_ == null) {
            return null;
        }
        return ((T) contentView_.findViewById(id));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.empty_state_invitations_layout, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        contentView_ = null;
        suggestInviteFarmerTextView = null;
        contactGroupAdminTextView = null;
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static CustomAdvisorInviteDialog_ .FragmentBuilder_ builder() {
        return new CustomAdvisorInviteDialog_ .FragmentBuilder_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Lookups happen here because the notifier fires only from onViewCreated, after
        // contentView_ has been set.
        suggestInviteFarmerTextView = hasViews.internalFindViewById(R.id.suggest_invite_farmer);
        contactGroupAdminTextView = hasViews.internalFindViewById(R.id.contact_group_admin);
        {
            View view = hasViews.internalFindViewById(R.id.contact_group_admin);
            // The listener is attached only if the layout contains the view; init runs afterwards,
            // so it sees the bound text views.
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        CustomAdvisorInviteDialog_.this.writeEmailToGroupAdmin();
                    }
                });
            }
        }
        init();
    }

    public static class FragmentBuilder_
        extends FragmentBuilder<CustomAdvisorInviteDialog_ .FragmentBuilder_, CustomAdvisorInviteDialog>
    {


        /**
         * build hands over the args bundle; CustomAdvisorInviteDialog.onCreate reads networkName
         * and networkMail from it, so those keys must be in args before build.
         */
        @Override
        public CustomAdvisorInviteDialog build() {
            CustomAdvisorInviteDialog_ fragment_ = new CustomAdvisorInviteDialog_();
            fragment_.setArguments(args);
            return fragment_;
        }

    }

}
