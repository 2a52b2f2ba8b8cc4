/*
 * Subclass of the end fragment that supplies its layout, binds the mentions and terms text views,
 * and routes clicks on the terms link and a second link view to redirectToBrowser. Views are
 * looked up when onViewCreated fires the notifier registered in onCreate, and the base init runs
 * after binding to fill in the mentions text. onDestroyView clears the bound fields, and the
 * builder returns this subclass with its arguments.
 */
package com.melrera.companion.fragment;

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

public final class ProfileCompleteEndFragment_ extends ProfileCompleteEndFragment implements HasViews, OnViewChangedListener
{

    /**
     * Root view, null outside the view lifecycle.
     */
    private View contentView_;
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Swaps in this fragment's notifier so init_ registers on it, then restores the previous
        // one.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T
            extends View> T internalFindViewById(int id) {
        // Returns null instead of throwing when no view exists.
        return (contentView_ == null)?null:((T)(contentView_.findViewById(id)));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflates the end layout only when the parent class returns no view.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.fragment_profile_complete_end, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Dropping the bound fields lets the destroyed hierarchy be released; they are bound again
        // on the next onViewCreated.
        contentView_ = null;
        mentionsTextView = null;
        cguLink = null;
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static ProfileCompleteEndFragment_ .FragmentBuilder_ builder() {
        return new ProfileCompleteEndFragment_ .FragmentBuilder_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        mentionsTextView = ((TextView) hasViews.internalFindViewById(R.id.invitation_end_mentions));
        cguLink = ((TextView) hasViews.internalFindViewById(R.id.cgu_link));
        // The second link view is kept local because only its listener is needed; its id differs
        // from cguLink's, so redirectToBrowser opens the privacy link for it.
        View view_cgu_link_2 = hasViews.internalFindViewById(R.id.cgu_link_2);
        if (cguLink!= null) {
            cguLink.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    // Passes the clicked view so that redirectToBrowser can choose the link by the
                    // view's id.
                    ProfileCompleteEndFragment_ .this.redirectToBrowser(view);
                }

            }
            );
        }
        if (view_cgu_link_2 != null) {
            view_cgu_link_2 .setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    ProfileCompleteEndFragment_ .this.redirectToBrowser(view);
                }

            }
            );
        }
        // init runs after binding because it writes to mentionsTextView.
        init();
    }

    public static class FragmentBuilder_
            extends FragmentBuilder<ProfileCompleteEndFragment_ .FragmentBuilder_, ProfileCompleteEndFragment>
    {


        @Override
        public ProfileCompleteEndFragment build() {
            // build returns this subclass with the builder's arguments attached.
            ProfileCompleteEndFragment_ fragment_ = new ProfileCompleteEndFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }

    }

}
