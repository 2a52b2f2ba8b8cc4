/*
 * Shows the "about" tab of the offer returned by OfferDetailActivity.getOffer(): its user code, an
 * illustration chosen by type, its description, and a button that opens the offer's URL when it
 * has one.
 */
package com.melrera.companion.fragment;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.melrera.companion.R;
import com.melrera.companion.activity.OfferDetailActivity;
import com.melrera.companion.dto.OfferDTO;

public class OfferDetailAboutFragment extends Fragment {

    Context mContext;

    TextView offerCode;

    ImageView offerIllustration;

    TextView offerDescription;

    Button offerUrl;

    OfferDTO offer;

    /**
     * Expects the four views to be bound already; OfferDetailAboutFragment_.onViewChanged calls it
     * right after binding them.
     */
    void init() {
        mContext = getActivity();
        OfferDetailActivity activity = (OfferDetailActivity) getActivity();
        offer = OfferDetailActivity.getOffer();
        offerCode.setText(offer.getUserCode());
        // Type REGULAR selects offer_regular, and any other type, including null, selects
        // offer_level.
        offerIllustration.setImageDrawable(getResources().getDrawable("REGULAR".equals(offer.getType()) ? R.drawable.offer_regular : R.drawable.offer_level));
        offerDescription.setText(offer.getDescription());
        offerUrl.setVisibility(offer.getUrl() != null ? View.VISIBLE : View.GONE);
    }

    void goToOfferWebsite() {
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(offer.getUrl())));
    }
}
