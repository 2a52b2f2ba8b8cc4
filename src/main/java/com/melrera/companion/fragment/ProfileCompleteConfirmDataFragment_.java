/*
 * Subclass of the confirm-data fragment that supplies its layout, binds its nine view fields by id
 * and then calls the base init so the form is filled. It registers with a notifier in onCreate,
 * runs the lookup when onViewCreated fires that notifier, and clears the fields again in
 * onDestroyView, so the fields are usable only between onViewCreated and onDestroyView. The nested
 * builder returns this subclass carrying the builder's arguments.
 */
package com.melrera.companion.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import com.melrera.companion.R;
import com.google.android.material.textfield.TextInputLayout;

import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class ProfileCompleteConfirmDataFragment_ extends ProfileCompleteConfirmDataFragment implements HasViews, OnViewChangedListener
{

    /**
     * Root view; it is null outside the view lifecycle, so lookups return null then.
     */
    private View contentView_;
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Temporarily swaps the static notifier so the registration in init_ targets this
        // fragment's own notifier; the previous one is restored after super.onCreate.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T
            extends View> T internalFindViewById(int id) {
        // Returns null when no view has been created yet or it was already destroyed.
        return (contentView_ == null)?null:((T)(contentView_.findViewById(id)));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A view returned by the parent class wins; otherwise the layout is inflated with
        // attachToRoot false, leaving attachment to the fragment manager.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.fragment_profile_complete_confirm_data, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clears the root and all bound fields so no references to the destroyed views remain;
        // isDataValid and updateUserWithFilledValues read these fields, so they need a live view.
        contentView_ = null;
        firstnameEditText = null;
        lastnameEditText = null;
        phoneNumberEditText = null;
        phoneVisibilityToggle = null;
        welcomeMessageTextView = null;
        tilName = null;
        tilFirstname = null;
        tilPhone = null;
        scrollViewConfirmData = null;
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Fires after super so the lookups see the complete hierarchy.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static ProfileCompleteConfirmDataFragment_ .FragmentBuilder_ builder() {
        return new ProfileCompleteConfirmDataFragment_ .FragmentBuilder_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        firstnameEditText = ((EditText) hasViews.internalFindViewById(R.id.firstname));
        lastnameEditText = ((EditText) hasViews.internalFindViewById(R.id.lastname));
        phoneNumberEditText = ((EditText) hasViews.internalFindViewById(R.id.phone));
        phoneVisibilityToggle = ((SwitchCompat) hasViews.internalFindViewById(R.id.phone_visibility_toggle));
        welcomeMessageTextView = ((TextView) hasViews.internalFindViewById(R.id.welcome_message));
        // The last-name layout id maps to tilName and the first-name id to tilFirstname, matching
        // the fields that isDataValid marks.
        tilName = ((TextInputLayout) hasViews.internalFindViewById(R.id.chp_lastname));
        tilFirstname = ((TextInputLayout) hasViews.internalFindViewById(R.id.chp_firstname));
        tilPhone = ((TextInputLayout) hasViews.internalFindViewById(R.id.chp_phone));
        scrollViewConfirmData = ((ScrollView) hasViews.internalFindViewById(R.id.scroll_confirm_data));
        // init comes last, after all nine fields are assigned, because it writes into the edit
        // texts, the switch and the welcome text without null checks.
        init();
    }

    public static class FragmentBuilder_
            extends FragmentBuilder<ProfileCompleteConfirmDataFragment_ .FragmentBuilder_, ProfileCompleteConfirmDataFragment>
    {


        @Override
        public ProfileCompleteConfirmDataFragment build() {
            // The arguments bundle gathered by the builder is attached before the fragment is
            // returned.
            ProfileCompleteConfirmDataFragment_ fragment_ = new ProfileCompleteConfirmDataFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }

    }

}
