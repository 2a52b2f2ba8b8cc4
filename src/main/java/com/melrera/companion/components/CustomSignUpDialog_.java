/*
 * Binds the sign-up dialog's layout to its fields through the AndroidAnnotations view-change API.
 * onCreate registers this fragment with its own notifier, and onCreateView inflates
 * dialog_incitation. onViewCreated then fires the notifier, which calls onViewChanged to look up
 * the views, attach the click handlers and finally run init. onDestroyView drops every view
 * reference, and FragmentBuilder_ creates instances carrying the builder's arguments.
 */
package com.melrera.companion.components;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.melrera.companion.R;

import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class CustomSignUpDialog_ extends CustomSignUpDialog
    implements HasViews, OnViewChangedListener
{

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    private View contentView_;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // replaceNotifier installs this fragment's notifier as the current one and returns the
        // previous one. init_ registers with whichever notifier is current, so the swap must come
        // first. Restoring the previous notifier afterwards keeps other objects that register
        // later from landing on this fragment's notifier.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        View contentView_ = this.contentView_;
        // Returns null before onCreateView and after onDestroyView. For that reason onViewChanged
        // null-checks the views it attaches click listeners to.
        return contentView_ == null ? null : (T) contentView_.findViewById(id);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            // The layout is inflated only when the superclass supplies no view. It is not attached
            // to the container; the dialog hosts it.
            contentView_ = inflater.inflate(R.layout.dialog_incitation, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The fields point into the view hierarchy, so they are cleared here, letting a destroyed
        // view be released while the fragment lives on.
        contentView_ = null;
        imageHeader = null;
        title = null;
        content = null;
        notNow = null;
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static CustomSignUpDialog_.FragmentBuilder_ builder() {
        return new CustomSignUpDialog_.FragmentBuilder_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // A lookup returns null when the id is absent from the layout. The click targets are
        // guarded against that, but init uses imageHeader and notNow directly, so both ids must
        // exist.
        imageHeader = ((ImageView) hasViews.internalFindViewById(R.id.incitation_header));
        title = ((TextView) hasViews.internalFindViewById(R.id.title));
        content = ((TextView) hasViews.internalFindViewById(R.id.content));
        notNow = ((TextView) hasViews.internalFindViewById(R.id.not_now));
        View view_signupBtn = hasViews.internalFindViewById(R.id.signup_btn);
        View view_loginbtn = hasViews.internalFindViewById(R.id.login_btn);
        if (view_signupBtn != null) {
            view_signupBtn.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    CustomSignUpDialog_.this.goToSignUp();
                }

            });
        }
        if (view_loginbtn != null) {
            view_loginbtn.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    CustomSignUpDialog_.this.goToLoginOrSignUp();
                }

            });
        }
        if (notNow != null) {
            notNow.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    CustomSignUpDialog_.this.dismissDialog();
                }

            });
        }
        // init runs last so that every field and listener is already in place when it reads them.
        init();
    }

    public static class FragmentBuilder_
        extends FragmentBuilder<CustomSignUpDialog_.FragmentBuilder_, CustomSignUpDialog>
    {


        @Override
        public CustomSignUpDialog build() {
            CustomSignUpDialog_ fragment_ = new CustomSignUpDialog_();
            // Each build() returns a new dialog whose arguments are the bundle gathered by the
            // builder.
            fragment_.setArguments(args);
            return fragment_;
        }

    }

}
