/*
 * Binds the empty-subscription-list dialog's layout through the AndroidAnnotations view-change
 * API. onCreate registers this fragment with its own notifier, and onCreateView inflates
 * empty_state_subscr_list_layout. onViewCreated fires the notifier, whose onViewChanged finds the
 * two text views, wires the contact button and then runs init. onDestroyView clears the view
 * references.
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

public final class CustomSubscribeListDialog_ extends CustomSubscribeListDialog
    implements HasViews, OnViewChangedListener
{

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    private View contentView_;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Makes this fragment's notifier current only while init_ registers with it, then restores
        // the previous one so that later registrations are unaffected.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        View contentView_ = this.contentView_;
        // Returns null outside the time between onCreateView and onDestroyView.
        return contentView_ == null ? null : (T) contentView_.findViewById(id);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.empty_state_subscr_list_layout, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        contentView_ = null;
        // These point into the destroyed hierarchy, so clearing them lets it be released while the
        // fragment lives on.
        suggestSubscribeListTextView = null;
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

    public static CustomSubscribeListDialog_.FragmentBuilder_ builder() {
        return new CustomSubscribeListDialog_.FragmentBuilder_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // init writes to both text views without checking them, so both ids must be present in the
        // layout.
        suggestSubscribeListTextView = ((TextView) hasViews.internalFindViewById(R.id.suggest_subscr_list));
        contactGroupAdminTextView = ((TextView) hasViews.internalFindViewById(R.id.subscr_list_contact_group_admin));
        View view_contactGroupAdmin = hasViews.internalFindViewById(R.id.contact_group_admin);
        // Only the contact button is null-checked; without it the dialog simply offers no email
        // action.
        if (view_contactGroupAdmin != null) {
            view_contactGroupAdmin.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    CustomSubscribeListDialog_.this.writeEmailToGroupAdmin();
                }

            });
        }
        // init runs after the fields are set, because it fills the two text views it needs.
        init();
    }

    public static class FragmentBuilder_
        extends FragmentBuilder<CustomSubscribeListDialog_.FragmentBuilder_, CustomSubscribeListDialog>
    {


        @Override
        public CustomSubscribeListDialog build() {
            CustomSubscribeListDialog_ fragment_ = new CustomSubscribeListDialog_();
            // onCreate reads "networkMail" from these arguments, so the value must be put into the
            // builder's bundle before build().
            fragment_.setArguments(args);
            return fragment_;
        }

    }

}
