/*
 * Subclass that supplies the activation dialog's layout, argument injection and view wiring.
 * onCreate registers the fragment with its own notifier and reads the user argument. onCreateView
 * inflates the dialog layout when the parent class provides no view. onViewCreated fires the
 * notifier, whose callback hooks up the close button and then runs init. FragmentBuilder_ creates
 * instances with the user stored as a serializable argument.
 */
package com.melrera.companion.components;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.melrera.companion.R;
import com.melrera.companion.entity.User;

import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class CustomActivationSuccessDialog_
        extends CustomActivationSuccessDialog
        implements HasViews, OnViewChangedListener
{

    /**
     * Argument key shared by the builder and injectFragmentArguments_.
     */
    public final static String USER_ARG = "user";

    private View contentView_;

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // This fragment's notifier is made current during init_ so the listener registration lands
        // on it, and the previous notifier is restored afterwards.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Returns null between onDestroyView and the next onCreateView.
        return (contentView_ == null)?null:((T) contentView_ .findViewById(id));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ =inflater.inflate(R.layout.dialog_activation_success, container, false);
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
        injectFragmentArguments_();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Fires only after the view exists, so onViewChanged can find the close button and init
        // can reach the dialog.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static CustomActivationSuccessDialog_.FragmentBuilder_ builder() {
        return new CustomActivationSuccessDialog_.FragmentBuilder_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        View view_closeBtn = hasViews.internalFindViewById(R.id.closeBtn);
        if (view_closeBtn != null) {
            view_closeBtn.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    CustomActivationSuccessDialog_.this.close();
                }
            });
        }
        // Runs after the close handler is attached, on every view creation.
        init();
    }

    /**
     * Leaves user unchanged when there are no arguments or no user entry.
     */
    private void injectFragmentArguments_() {
        Bundle args = getArguments();
        if (args != null) {
            if (args.containsKey(USER_ARG)) {
                user = ((User) args.getSerializable(USER_ARG));
            }
        }
    }

    public static class FragmentBuilder_
            extends FragmentBuilder<CustomActivationSuccessDialog_.FragmentBuilder_, CustomActivationSuccessDialog>
    {


        @Override
        public CustomActivationSuccessDialog build() {
            // The builder's arguments are attached before the fragment is returned, so they can be
            // read in onCreate.
            CustomActivationSuccessDialog_ fragment_ = new CustomActivationSuccessDialog_();
            fragment_.setArguments(args);
            return fragment_;
        }

        public CustomActivationSuccessDialog_.FragmentBuilder_ user(User user) {
            args.putSerializable(USER_ARG, user);
            return this;
        }

    }

}
