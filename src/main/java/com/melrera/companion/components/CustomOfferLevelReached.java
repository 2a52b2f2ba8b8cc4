/*
 * Shows a frameless dialog with a transparent background announcing that an offer level was
 * reached. It displays the reward's picture and a sentence naming the reward. The level history
 * entry comes in as a fragment argument, init fills the views once they are bound, and the close
 * button dismisses the dialog.
 */
package com.melrera.companion.components;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.melrera.companion.R;
import com.melrera.companion.dto.OfferLevelHistoDTO;
import com.squareup.picasso.Picasso;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.FragmentArg;
import org.androidannotations.annotations.ViewById;

@EFragment(R.layout.dialog_offer_level_reached)
public class CustomOfferLevelReached extends DialogFragment {

    //region VIEWS

    @FragmentArg
    OfferLevelHistoDTO level;

    @ViewById
    ImageView rewardPicto;

    @ViewById
    TextView rewardName;

    @ViewById
    Button closeBtn;

    //endregion
    //region ATTRIBUTES

    Context mContext;

    //endregion
    //region FUNCTIONS

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // STYLE_NO_FRAME plus the platform Theme removes the dialog frame, so the layout fills the
        // window.
        this.setStyle(DialogFragment.STYLE_NO_FRAME, android.R.style.Theme);
    }

    @AfterViews
    void init() {
        mContext = getActivity();
        getDialog().requestWindowFeature(STYLE_NO_TITLE);
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));


        if (level != null) {
            // The star is set first so the view is never empty. When no image URL exists, the star
            // stays as the final picture.
            rewardPicto.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ic_star));
            if (level.getLevel().getImgURL() != null) {
                // fit() waits for the view's measured size, centerCrop fills it and crops the
                // overflow, and the star doubles as the placeholder and the error image.
                Picasso.get().load(level.getLevel().getImgURL()).fit().centerCrop().noFade().placeholder(R.drawable.ic_star).error(R.drawable.ic_star).into(rewardPicto);
            }
            // The reward value is substituted into the offer_level_reached format string.
            rewardName.setText(String.format(getString(R.string.offer_level_reached), level.getLevel().getReward()));
        }
    }

    @Click(R.id.closeBtn)
    public void close() {
        dismiss();
    }

    //endregion

}
