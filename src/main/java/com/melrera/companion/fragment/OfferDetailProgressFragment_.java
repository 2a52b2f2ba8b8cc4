/*
 * Subclass of OfferDetailProgressFragment that supplies its layout, binds the offerProducts and
 * noScanEmptyState views, and then calls init(). In onCreate this instance's notifier is installed
 * as the current one, so that init_ registers this fragment on it. onViewCreated then fires that
 * notifier, which calls onViewChanged to look the views up in contentView_. onDestroyView drops
 * the view references, and builder() creates this subclass with the builder's argument bundle.
 */
package com.melrera.companion.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.melrera.companion.R;

import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class OfferDetailProgressFragment_
    extends OfferDetailProgressFragment
    implements HasViews, OnViewChangedListener
{

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    private View contentView_;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // replaceNotifier swaps the static current notifier so that registerOnViewChangedListener
        // in init_ lands on this instance's notifier; restoring the previous one afterwards keeps
        // other instances unaffected.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @SuppressWarnings("unchecked")
    public <T extends View> T internalFindViewById(int id) {
        // Returns null before onCreateView or after onDestroyView, so a lookup outside that window
        // binds nothing.
        return ((contentView_ == null)?null:((T) contentView_.findViewById(id)));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A view returned by the parent class takes priority; only when it returns null is the
        // layout inflated, with attachToRoot false because the fragment manager attaches the view
        // itself.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.fragment_offer_detail_progress, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clearing these references means that a later onCreateView/onViewChanged pass rebinds
        // everything to the new view hierarchy.
        contentView_ = null;
        offerProducts = null;
        noScanEmptyState = null;
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Calling the notifier after super means onViewChanged, and so init(), runs once
        // contentView_ exists.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static OfferDetailProgressFragment_.FragmentBuilder_ builder() {
        return new OfferDetailProgressFragment_.FragmentBuilder_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        offerProducts = ((RecyclerView) hasViews.internalFindViewById(R.id.offer_products));
        noScanEmptyState = ((RelativeLayout) hasViews.internalFindViewById(R.id.noScanEmptyState));
        // init() is called only after both view fields have been assigned.
        init();
    }

    public static class FragmentBuilder_
        extends FragmentBuilder<OfferDetailProgressFragment_.FragmentBuilder_, OfferDetailProgressFragment>
    {


        @Override
        public OfferDetailProgressFragment build() {
            // Building this subclass rather than the base class ensures the lifecycle binding
            // above takes place; args is the builder's bundle.
            OfferDetailProgressFragment_ fragment_ = new OfferDetailProgressFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }
    }

}
