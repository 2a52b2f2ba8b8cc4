/*
 * Binds the expired-offer dialog to its layout and the AndroidAnnotations runtime. onCreate
 * registers this fragment as a view-change listener and reads the offer from the arguments.
 * onCreateView inflates the layout, and onViewCreated fires onViewChanged, which looks up views by
 * id, attaches click listeners and finally calls init. FragmentBuilder_ creates instances with the
 * offer stored in the argument bundle. onDestroyView drops every view reference so none outlive
 * the view.
 */
package com.melrera.companion.components;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.melrera.companion.R;
import com.melrera.companion.dto.OfferDTO;

import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class CustomOfferExpiredDialog_
    extends CustomOfferExpiredDialog
    implements HasViews, OnViewChangedListener
{

    /**
     * This is the bundle key written by FragmentBuilder_.offer and read by
     * injectFragmentArguments_; both sides must use the same string.
     */
    public static final String OFFER_ARG = "offer";
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    private View contentView_;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Returns null before onCreateView or after onDestroyView, which is why onViewChanged
        // checks each looked-up view before use.
        return ((contentView_ == null)?null:contentView_.findViewById(id));
    }

    @Override
    public android.view.View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            // Used when the superclass supplies no view; attachToRoot is false because the
            // fragment manager attaches the returned view itself.
            contentView_ = inflater.inflate(R.layout.dialog_offer_expired, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        contentView_ = null;
        // Cleared with contentView_ so the fragment keeps no widgets between view lifecycles;
        // onViewChanged rebinds them on the next view.
        expiredDescription = null;
        moreDetails = null;
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        injectFragmentArguments_();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Notifies only after super.onViewCreated, so view lookup and init run on a fully created
        // view.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static CustomOfferExpiredDialog_.FragmentBuilder_ builder() {
        return new CustomOfferExpiredDialog_.FragmentBuilder_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        expiredDescription = ((TextView) hasViews.internalFindViewById(R.id.expiredDescription));
        moreDetails = ((Button) hasViews.internalFindViewById(R.id.moreDetails));
        View view_startScanning = hasViews.internalFindViewById(R.id.startScanning);
        View view_close_btn = hasViews.internalFindViewById(R.id.close_btn);
        // Each listener is attached only if the layout contains that id; a missing view is skipped
        // silently.
        if (moreDetails!= null) {
            moreDetails.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    CustomOfferExpiredDialog_.this.goToOfferDetails();
                }

            }
            );
        }
        if (view_startScanning!= null) {
            view_startScanning.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    CustomOfferExpiredDialog_.this.close();
                }

            }
            );
        }
        if (view_close_btn!= null) {
            view_close_btn.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    CustomOfferExpiredDialog_.this.close();
                }

            }
            );
        }
        // Called last because init dereferences expiredDescription and moreDetails, which must
        // already be bound.
        init();
    }

    private void injectFragmentArguments_() {
        Bundle args = getArguments();
        // With no arguments or no "offer" key, offer stays null and init hides the details button.
        if (args!= null) {
            if (args.containsKey(OFFER_ARG)) {
                offer = ((OfferDTO) args.getSerializable(OFFER_ARG));
            }
        }
    }

    public static class FragmentBuilder_
        extends FragmentBuilder<CustomOfferExpiredDialog_.FragmentBuilder_, CustomOfferExpiredDialog>
    {


        @Override
        public CustomOfferExpiredDialog build() {
            CustomOfferExpiredDialog_ fragment_ = new CustomOfferExpiredDialog_();
            // args holds whatever the chained offer(...) calls stored before build.
            fragment_.setArguments(args);
            return fragment_;
        }

        public CustomOfferExpiredDialog_.FragmentBuilder_ offer(OfferDTO offer) {
            // Stored with putSerializable and read back with getSerializable under the same key in
            // injectFragmentArguments_.
            args.putSerializable(OFFER_ARG, offer);
            return this;
        }

    }

}
