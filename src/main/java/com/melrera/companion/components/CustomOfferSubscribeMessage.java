/*
 * Shows a frameless dialog presenting an offer the user has subscribed to: its name, an
 * illustration chosen by offer type, and its description. The offer is a fragment argument, and
 * init fills the views once they are bound. The details button opens the offer URL and leaves the
 * dialog open. The scan and close buttons dismiss it.
 */
package com.melrera.companion.components;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.melrera.companion.R;
import com.melrera.companion.dto.OfferDTO;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.FragmentArg;
import org.androidannotations.annotations.ViewById;

@EFragment(R.layout.dialog_offer_subscribe_message)
public class CustomOfferSubscribeMessage extends DialogFragment {

    //region VIEWS

    @ViewById
    TextView offerName;

    @ViewById
    ImageView offerIllustration;

    @ViewById
    TextView offerDescription;

    @ViewById
    Button moreDetails;

    @ViewById
    Button startScanning;

    @FragmentArg
    OfferDTO offer;

    //endregion
    //region ATTRIBUTES

    Context mContext;

    //endregion
    //region FUNCTIONS

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Frameless style with the platform Theme, so the transparent background set in init
        // leaves only the layout visible.
        this.setStyle(DialogFragment.STYLE_NO_FRAME,android.R.style.Theme);
    }

    @AfterViews
    void init() {
        // Cached for goToOfferDetails, which starts its activity through this context.
        mContext = getActivity();
        getDialog().requestWindowFeature(STYLE_NO_TITLE);
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));

        if (offer != null) {
            offerName.setVisibility(View.VISIBLE);
            offerName.setText(offer.getName());
            // The details button shows only when the offer has a URL.
            moreDetails.setVisibility(offer.getUrl() != null ? View.VISIBLE : View.GONE);
            // "REGULAR".equals also accepts a null type; any type other than "REGULAR", null
            // included, gets the offer_level picture.
            offerIllustration.setImageDrawable(getResources().getDrawable("REGULAR".equals(offer.getType()) ? R.drawable.offer_regular : R.drawable.offer_level));
            offerDescription.setText(offer.getDescription());
        } else {
            // Without an offer, the illustration and description keep their layout defaults.
            offerName.setVisibility(View.GONE);
            moreDetails.setVisibility(View.GONE);
        }
    }

    @Click(R.id.moreDetails)
    public void goToOfferDetails() {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(offer.getUrl()));
        // No dismiss here, so the dialog is still showing when the user comes back from the
        // viewer.
        mContext.startActivity(intent);
    }

    @Click({R.id.startScanning, R.id.close_btn})
    public void close() {
        // Bound to both startScanning and close_btn, so either button just dismisses.
        dismiss();
    }

    //endregion

}
