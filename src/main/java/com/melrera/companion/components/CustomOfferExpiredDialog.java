/*
 * Shows a frameless, full-window dialog telling the user an offer has expired. The offer arrives
 * as a fragment argument, and init builds the message from the offer's level history and URL once
 * the views are bound. The same URL test decides whether the "more details" button shows. That
 * button opens the URL in an outside viewer and closes the dialog, while the scan and close
 * buttons only close it.
 */
package com.melrera.companion.components;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.melrera.companion.R;
import com.melrera.companion.dto.OfferDTO;
import com.melrera.companion.dto.OfferLevelHistoDTO;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.FragmentArg;
import org.androidannotations.annotations.ViewById;

@EFragment(R.layout.dialog_offer_expired)
public class CustomOfferExpiredDialog extends DialogFragment {

    //region VIEWS

    @FragmentArg
    OfferDTO offer;

    @ViewById
    TextView expiredDescription;

    @ViewById
    Button moreDetails;

    //endregion
    //region ATTRIBUTES

    Context mContext;

    //endregion
    //region FUNCTIONS

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // STYLE_NO_FRAME with the plain platform Theme drops the dialog frame; together with the
        // transparent window background set in init, only the layout itself is drawn.
        this.setStyle(DialogFragment.STYLE_NO_FRAME,android.R.style.Theme);
    }

    @AfterViews
    void init() {
        // Kept in a field because goToOfferDetails starts its activity through it, so clicks
        // depend on init having run first.
        mContext = getActivity();
        getDialog().requestWindowFeature(STYLE_NO_TITLE);
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));

        if (offer != null) {
            // This is the fallback text, and the loop below replaces it when the history holds a
            // LEVEL entry.
            expiredDescription.setText(getString(R.string.offer_level_expired_no_reward));

            if (offer.getLevelAndScanHisto()!= null && offer.getLevelAndScanHisto().size() > 0) {

                // The first entry typed "LEVEL" wins because of the break; for history [SCAN,
                // LEVEL(reward A), LEVEL(reward B)] the text names reward A.
                for (OfferLevelHistoDTO offerHisto : offer.getLevelAndScanHisto()) {
                    if ("LEVEL".equals(offerHisto.getType())) {
                        expiredDescription.setText(String.format(mContext.getString(R.string.offer_level_expired_reward), offerHisto.getLevel().getReward()));
                        break;
                    }
                }
            }

            if (offer.getUrl() != null) {
                // Appends to whichever sentence was chosen above, so the "more details" hint
                // follows either the reward or the no-reward message.
                expiredDescription.setText(expiredDescription.getText().toString()  + " " + getString(R.string.offer_level_expired_more_details));
            }

            // This uses the same null test as the suffix above, so the hint text and the button
            // always appear together.
            moreDetails.setVisibility(offer.getUrl() != null ? View.VISIBLE : View.GONE);
        } else {
            moreDetails.setVisibility(View.GONE);
        }
    }

    @Click(R.id.moreDetails)
    public void goToOfferDetails() {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(offer.getUrl()));
        mContext.startActivity(intent);
        // Closes the dialog after the viewer is launched, so returning to the app does not show it
        // again.
        dismiss();
    }

    @Click({R.id.startScanning, R.id.close_btn})
    public void close() {
        dismiss();
    }

    //endregion

}
