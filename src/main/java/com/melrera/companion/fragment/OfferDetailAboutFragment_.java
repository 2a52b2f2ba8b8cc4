/*
 * Subclass of OfferDetailAboutFragment that inflates fragment_offer_detail_about, binds its four
 * views into the parent's fields and then calls the parent's init(). It registers with its own
 * OnViewChangedNotifier during onCreate, and onViewCreated later fires that notifier, which runs
 * onViewChanged. onDestroyView clears the bound fields, and FragmentBuilder_ creates instances
 * with an arguments Bundle.
 */
package com.melrera.companion.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.melrera.companion.R;

import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class OfferDetailAboutFragment_
    extends OfferDetailAboutFragment
    implements HasViews, OnViewChangedListener
{

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    private View contentView_;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The previous notifier is restored after super.onCreate, so init_ registers this fragment
        // only with onViewChangedNotifier_.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Returns null before onCreateView and after onDestroyView, because no layout is held
        // then.
        if (contentView_ == null) {
            return null;
        }
        return ((T) contentView_.findViewById(id));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The parent's view wins when it is non-null, and the layout is inflated only as a
        // fallback.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.fragment_offer_detail_about, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        // The fragment can outlive its view. Clearing the views drops the old hierarchy, and
        // onViewChanged rebinds them for the next view.
        super.onDestroyView();
        contentView_ = null;
        offerCode = null;
        offerIllustration = null;
        offerDescription = null;
        offerUrl = null;
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static FragmentBuilder_ builder() {
        return new FragmentBuilder_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        offerCode = hasViews.internalFindViewById(R.id.offer_code);
        offerIllustration = hasViews.internalFindViewById(R.id.offerIllustration);
        offerDescription = hasViews.internalFindViewById(R.id.offerDescription);
        offerUrl = hasViews.internalFindViewById(R.id.offer_url);
        // The click handler is attached only if the button exists, and init() later hides the
        // button when the offer has no URL.
        if (offerUrl!= null) {
            offerUrl.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    OfferDetailAboutFragment_.this.goToOfferWebsite();
                }

            }
            );
        }
        // init() runs after binding, so it can use the views; it runs again whenever a new view is
        // created.
        init();
    }

    public static class FragmentBuilder_
        extends FragmentBuilder <FragmentBuilder_, OfferDetailAboutFragment>
    {


        @Override
        public OfferDetailAboutFragment build() {
            OfferDetailAboutFragment_ fragment_ = new OfferDetailAboutFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }

    }

}
