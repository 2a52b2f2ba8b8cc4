/*
 * Connects the subscribed-offer dialog to its layout and to the AndroidAnnotations runtime.
 * onCreate registers this fragment with a private notifier and reads the offer argument.
 * onCreateView inflates dialog_offer_subscribe_message, and onViewCreated fires onViewChanged.
 * That method binds five view fields, wires three buttons and finally calls init. FragmentBuilder_
 * is how callers create an instance with its offer, and onDestroyView drops every widget reference
 * when the view goes away.
 */
package com.melrera.companion.components;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.melrera.companion.R;
import com.melrera.companion.dto.OfferDTO;

import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class CustomOfferSubscribeMessage_
    extends CustomOfferSubscribeMessage
    implements HasViews, OnViewChangedListener
{

    /**
     * The key is shared by the builder's offer method and injectFragmentArguments_, so both must
     * use the same string.
     */
    public static final String OFFER_ARG = "offer";
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    private View contentView_;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The private notifier is current only while init_ registers on it, and the previous
        // notifier comes back afterwards.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Returns null when there is no content view, so lookups made outside the view lifecycle
        // find nothing.
        return ((contentView_ == null)?null:contentView_.findViewById(id));
    }

    @Override
    public android.view.View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            // Inflated with attachToRoot false; the fragment manager adds the returned view
            // itself.
            contentView_ = inflater.inflate(R.layout.dialog_offer_subscribe_message, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        contentView_ = null;
        // All five widgets are cleared so none stay reachable after the view is destroyed;
        // onViewChanged binds fresh ones next time.
        offerName = null;
        offerIllustration = null;
        offerDescription = null;
        moreDetails = null;
        startScanning = null;
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        injectFragmentArguments_();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs after super.onViewCreated so the lookups in onViewChanged see the created view.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static CustomOfferSubscribeMessage_.FragmentBuilder_ builder() {
        return new CustomOfferSubscribeMessage_.FragmentBuilder_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        offerName = ((TextView) hasViews.internalFindViewById(R.id.offerName));
        offerIllustration = ((ImageView) hasViews.internalFindViewById(R.id.offerIllustration));
        offerDescription = ((TextView) hasViews.internalFindViewById(R.id.offerDescription));
        moreDetails = ((Button) hasViews.internalFindViewById(R.id.moreDetails));
        startScanning = ((Button) hasViews.internalFindViewById(R.id.startScanning));
        // close_btn is held only in a local because it needs a listener but has no matching field.
        View view_close_btn = hasViews.internalFindViewById(R.id.close_btn);
        if (moreDetails!= null) {
            moreDetails.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    CustomOfferSubscribeMessage_.this.goToOfferDetails();
                }

            }
            );
        }
        // startScanning and close_btn share close(), so both only dismiss the dialog.
        if (startScanning!= null) {
            startScanning.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    CustomOfferSubscribeMessage_.this.close();
                }

            }
            );
        }
        if (view_close_btn!= null) {
            view_close_btn.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    CustomOfferSubscribeMessage_.this.close();
                }

            }
            );
        }
        // init comes last because it reads offerName, moreDetails, offerIllustration and
        // offerDescription, all bound just above.
        init();
    }

    private void injectFragmentArguments_() {
        Bundle args = getArguments();
        // If the arguments or the key are absent, offer stays null and init takes its no-offer
        // branch.
        if (args!= null) {
            if (args.containsKey(OFFER_ARG)) {
                offer = ((OfferDTO) args.getSerializable(OFFER_ARG));
            }
        }
    }

    public static class FragmentBuilder_
        extends FragmentBuilder<CustomOfferSubscribeMessage_.FragmentBuilder_, CustomOfferSubscribeMessage>
    {


        @Override
        public CustomOfferSubscribeMessage build() {
            CustomOfferSubscribeMessage_ fragment_ = new CustomOfferSubscribeMessage_();
            // Attaches the bundle filled by earlier offer(...) calls to the new instance.
            fragment_.setArguments(args);
            return fragment_;
        }

        public CustomOfferSubscribeMessage_.FragmentBuilder_ offer(OfferDTO offer) {
            // Stored with putSerializable and read back with getSerializable under the same key in
            // injectFragmentArguments_.
            args.putSerializable(OFFER_ARG, offer);
            return this;
        }

    }

}
