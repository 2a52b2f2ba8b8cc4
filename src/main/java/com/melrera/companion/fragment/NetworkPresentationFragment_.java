/*
 * Subclass that supplies the lifecycle wiring for NetworkPresentationFragment. During onCreate it
 * registers itself on its own notifier and copies the fragment argument into
 * isFromProfileCompleteActivity. onCreateView inflates the layout, and onViewCreated fires the
 * notifier so that onViewChanged looks up every view, attaches the two click handlers and only
 * then calls init. onDestroyView clears the view fields, and FragmentBuilder_ creates instances
 * that carry the argument bundle.
 */
package com.melrera.companion.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.melrera.companion.R;

import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class NetworkPresentationFragment_ extends NetworkPresentationFragment
    implements HasViews, OnViewChangedListener
{

    /**
     * Bundle key shared by the builder, which writes it, and injectFragmentArguments_, which reads
     * it back.
     */
    public final static String IS_FROM_PROFILE_COMPLETE_ACTIVITY_ARG = "isFromProfileCompleteActivity";
    private View contentView_;
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Makes this fragment's notifier the current one so that the registration inside init_
        // attaches to it. The previous notifier is put back after super.onCreate.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @SuppressWarnings("unchecked")
    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Returns null before onCreateView has run and after onDestroyView, so view lookups at
        // those times find nothing.
        if (contentView_ == null) {
            return null;
        }
        return ((T) contentView_.findViewById(id));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Uses the superclass view if it returns one; otherwise the fragment's layout is inflated
        // without attaching it to the container.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.fragment_network_presentation, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Drops references to the destroyed view tree. Calling configure after this would hit
        // these null fields, and the next onViewChanged binds them again.
        contentView_ = null;
        scrollview = null;
        inviteBtn = null;
        shortDescription = null;
        picture = null;
        actionsContainer = null;
        descriptionWebview = null;
        groupCGULink = null;
        contact = null;
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        injectFragmentArguments_();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Triggers onViewChanged on this instance only once the view exists, so the lookups below
        // can find it.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static NetworkPresentationFragment_.FragmentBuilder_ builder() {
        return new NetworkPresentationFragment_.FragmentBuilder_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        scrollview = ((ScrollView) hasViews.internalFindViewById(R.id.scrollview));
        inviteBtn = ((TextView) hasViews.internalFindViewById(R.id.inviteBtn));
        shortDescription = ((TextView) hasViews.internalFindViewById(R.id.shortDescription));
        picture = ((ImageView) hasViews.internalFindViewById(R.id.picture));
        actionsContainer = ((LinearLayout) hasViews.internalFindViewById(R.id.actionsContainer));
        descriptionWebview = ((WebView) hasViews.internalFindViewById(R.id.descriptionWebview));
        groupCGULink = ((TextView) hasViews.internalFindViewById(R.id.groupCGULink));
        contact = ((TextView) hasViews.internalFindViewById(R.id.contact));
        // Listeners are attached only to views that were found; a missing id leaves the field null
        // and no handler.
        if (groupCGULink!= null) {
            groupCGULink.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    redirectToGroupCGU();
                }
            });
        }
        if (contact!= null) {
            contact.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    writeEmailToContact();
                }
            });
        }
        // Runs last, so every view field is bound before init uses the scroll view and the
        // WebView.
        init();
    }

    private void injectFragmentArguments_() {
        Bundle args = getArguments();
        if (args!= null) {
            if (args.containsKey(IS_FROM_PROFILE_COMPLETE_ACTIVITY_ARG)) {
                // The value is stored as a Serializable and cast back to Boolean. An absent key
                // leaves the field null, which init treats as not-from-profile.
                isFromProfileCompleteActivity = ((Boolean) args.getSerializable(IS_FROM_PROFILE_COMPLETE_ACTIVITY_ARG));
            }
        }
    }

    public static class FragmentBuilder_
        extends FragmentBuilder<NetworkPresentationFragment_.FragmentBuilder_, NetworkPresentationFragment>
    {


        @Override
        public NetworkPresentationFragment build() {
            // The bundle collected by the builder becomes the new fragment's arguments and is read
            // back in onCreate.
            NetworkPresentationFragment_ fragment_ = new NetworkPresentationFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }

        public NetworkPresentationFragment_.FragmentBuilder_ isFromProfileCompleteActivity(Boolean isFromProfileCompleteActivity) {
            // A null value is allowed. It is still stored under the key, and injection reads it
            // back as null.
            args.putSerializable(IS_FROM_PROFILE_COMPLETE_ACTIVITY_ARG, isFromProfileCompleteActivity);
            return this;
        }

    }

}
