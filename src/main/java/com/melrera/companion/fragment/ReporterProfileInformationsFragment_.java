/*
 * A subclass that binds the views of ReporterProfileInformationsFragment and starts it up.
 * onCreate registers it as the listener of its own notifier. onCreateView inflates the layout.
 * onViewCreated fires the notifier, and onViewChanged then looks up each view, attaches the phone
 * and Twitter click handlers, and calls init. onDestroyView clears the view references, and
 * FragmentBuilder_ creates instances of this subclass so that this binding takes place.
 */
package com.melrera.companion.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.melrera.companion.R;

import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class ReporterProfileInformationsFragment_
        extends ReporterProfileInformationsFragment
        implements HasViews, OnViewChangedListener {

    /**
     * The notifier for this instance; onViewCreated fires it, and that calls back onViewChanged.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ =
            new OnViewChangedNotifier();
    private View contentView_;

    public static FragmentBuilder_ builder() {
        return new FragmentBuilder_();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Swaps this instance's notifier in just long enough for init_ to register the listener on
        // it, then puts back whatever notifier was there before.
        OnViewChangedNotifier previousNotifier =
                OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Returns null before onCreateView and after onDestroyView, so any view lookup outside
        // that window gives null fields.
        return (contentView_ == null ? null : (T) contentView_.findViewById(id));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Uses a view from the superclass if it makes one; otherwise it inflates
        // fragment_reporter_profile_informations without attaching it to the container.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.fragment_reporter_profile_informations, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clears the root and every bound view so the fragment holds no views once they are
        // destroyed. A later onCreateView and onViewCreated binds them again.
        contentView_ = null;
        networksContainer = null;
        networksTitle = null;
        networksList = null;
        description = null;
        phoneCallTextview = null;
        twitterIdTextview = null;
        favorites = null;
        favoritesTextview = null;
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Triggers onViewChanged only after the view exists, so internalFindViewById can find the
        // children.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        networksContainer = (RelativeLayout) hasViews.internalFindViewById(R.id.networksContainer);
        networksTitle = (TextView) hasViews.internalFindViewById(R.id.networksTitle);
        networksList = (LinearLayout) hasViews.internalFindViewById(R.id.networksList);
        description = (TextView) hasViews.internalFindViewById(R.id.description);
        phoneCallTextview = (TextView) hasViews.internalFindViewById(R.id.phone_call);
        twitterIdTextview = (TextView) hasViews.internalFindViewById(R.id.twitter_id);
        favorites = (RecyclerView) hasViews.internalFindViewById(R.id.favorites_list);
        favoritesTextview = (TextView) hasViews.internalFindViewById(R.id.favorites_id);
        // The click handlers are attached only when the matching view is in the layout.
        if (phoneCallTextview != null) {
            phoneCallTextview.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ReporterProfileInformationsFragment_.this.callReporter();
                }
            });
        }
        if (twitterIdTextview != null) {
            twitterIdTextview.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ReporterProfileInformationsFragment_.this.goToTwitterProfile();
                }
            });
        }
        // Called last, once every field is bound, because init reads the favorites view.
        init();
    }

    public static class FragmentBuilder_ extends FragmentBuilder<FragmentBuilder_, ReporterProfileInformationsFragment> {

        @Override
        public ReporterProfileInformationsFragment build() {
            // Builds this subclass rather than the base class and passes on the arguments
            // collected by the builder.
            ReporterProfileInformationsFragment_ fragment_ = new ReporterProfileInformationsFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }
    }
}
