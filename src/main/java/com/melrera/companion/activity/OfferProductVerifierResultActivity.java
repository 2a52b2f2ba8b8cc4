/*
 * Shows the verdict of one product scan: status text and picture, the product's GTIN and serial
 * number, and an explanatory message chosen by verifierResult's result code. init fills all of it
 * once the views are bound. With no verifierResult it shows an unknown-status message and hides
 * the product details. From here the user either scans again, forwarding offerType and userCode to
 * the scanner, or goes back, which returns verifierResult to the caller.
 */
package com.melrera.companion.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.Html;
import android.view.View;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.melrera.companion.R;
import com.melrera.companion.dto.OfferRegularProductScanDTO;
import com.melrera.companion.utils.DateUtils;
import com.squareup.picasso.Picasso;

public class OfferProductVerifierResultActivity
extends AppCompatActivity {

    Context mContext;

    /**
     * Optional launch extra; goToScanner forwards it only when it is not null.
     */
    String offerType;

    String userCode;

    /**
     * Decoded scan outcome from the launch extras; null selects the unknown-status display in
     * init.
     */
    OfferRegularProductScanDTO verifierResult;

    /**
     * Public, unlike the codes below, and not a case in init, so a "V" result fills GTIN and
     * serial but leaves the status views as the layout defines them.
     */
    public final static String VALID_RESULT_CODE = "V";
    /**
     * Matched in init's string switch, which compares with equals, so a code must match exactly,
     * including case.
     */
    final String INVALID_RESULT_CODE = "I";
    final String INVALID_NOT_IN_OFFER = "I_OFFER";
    final String INVALID_COMPLETED = "I_FULL";
    final String INVALID_ALREADY_SCANNED = "I_SCANNED";

    TextView verifier_status_string;

    ImageView verifier_status_picto;

    GridLayout product_infos;

    TextView product_infos_rqe;

    TextView gtin;

    TextView serialNumber;

    void init(){

        mContext = this;

        if (this.getSupportActionBar() != null) {
            getSupportActionBar().setDisplayShowTitleEnabled(true);
            getSupportActionBar().setTitle(R.string.scan_product_title);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_clear_white_24dp);
        }

        // Only a present result shows the product grid; the else branch hides it.
        if (verifierResult != null){

            product_infos.setVisibility(View.VISIBLE);

            // A null, empty or whitespace-only value shows as empty text; any other value shows
            // untrimmed, so " 123 " stays " 123 ".
            gtin.setText(verifierResult.getGtin() != null && verifierResult.getGtin().trim().length() > 0 ? verifierResult.getGtin() : "");
            serialNumber.setText(verifierResult.getSerialNumber() != null && verifierResult.getSerialNumber().trim().length() > 0 ? verifierResult.getSerialNumber() : "");

            // A null code is turned into "" first, because a switch on a null String throws
            // NullPointerException; "" and any unlisted code then match no case.
            switch (verifierResult.getResultCode() != null ? verifierResult.getResultCode() : ""){
                // This case alone does not force verifier_status_string visible, so it keeps the
                // visibility the layout gives it.
                case INVALID_RESULT_CODE:
                    verifier_status_string.setText(Html.fromHtml(getString(R.string.verifier_status_nok)));
                    Picasso.get().load(R.drawable.scan_invalid_not_basf).into(verifier_status_picto);
                    product_infos_rqe.setVisibility(View.VISIBLE);
                    product_infos_rqe.setTextColor(getResources().getColor(R.color.lv3));
                    product_infos_rqe.setText(Html.fromHtml(getString(R.string.verifier_rqe_nok)));
                    break;
                case INVALID_COMPLETED:
                    verifier_status_string.setVisibility(View.VISIBLE);
                    verifier_status_string.setText(Html.fromHtml(getString(R.string.offer_scanned_product_completed_title)));
                    Picasso.get().load(R.drawable.scan_result_full).into(verifier_status_picto);
                    product_infos_rqe.setVisibility(View.VISIBLE);
                    product_infos_rqe.setTextColor(getResources().getColor(R.color.colorAccent));
                    product_infos_rqe.setText(Html.fromHtml(getString(R.string.offer_scanned_product_completed)));
                    break;
                case INVALID_ALREADY_SCANNED:
                    verifier_status_string.setVisibility(View.VISIBLE);
                    verifier_status_string.setText(Html.fromHtml(getString(R.string.offer_product_already_scanned_title)));
                    Picasso.get().load(R.drawable.scan_result_double).into(verifier_status_picto);
                    product_infos_rqe.setVisibility(View.VISIBLE);
                    product_infos_rqe.setTextColor(getResources().getColor(R.color.colorAccent));
                    // The scan date is formatted day-month-year by DateUtils and placed into the
                    // resource's format placeholder before the HTML is parsed.
                    product_infos_rqe.setText(Html.fromHtml(String.format(getString(R.string.offer_product_already_scanned), DateUtils.dateToStringDDMMYYYY_FR(verifierResult.getScanDate()))));
                    break;
                case INVALID_NOT_IN_OFFER:
                    verifier_status_string.setVisibility(View.VISIBLE);
                    verifier_status_string.setText(Html.fromHtml(getString(R.string.offer_scanned_product_not_in_offer_title)));
                    Picasso.get().load(R.drawable.scan_result_not_offer).into(verifier_status_picto);
                    product_infos_rqe.setVisibility(View.VISIBLE);
                    product_infos_rqe.setTextColor(getResources().getColor(R.color.colorAccent));
                    product_infos_rqe.setText(Html.fromHtml(getString(R.string.offer_scanned_product_not_in_offer)));
                    break;
            }
        } else {
            // Without a result there is nothing to show, so the gray message stands in and the
            // GTIN and serial grid is hidden below.
            verifier_status_string.setText(Html.fromHtml(getString(R.string.verifier_status_unknown)));
            Picasso.get().load(R.drawable.scan_result_no_data).into(verifier_status_picto);
            product_infos_rqe.setVisibility(View.VISIBLE);
            product_infos_rqe.setTextColor(getResources().getColor(R.color.colorMediumGray));
            product_infos_rqe.setText(Html.fromHtml(getString(R.string.verifier_rqe_unknown)));
            product_infos.setVisibility(View.GONE);
        }
    }

    /**
     * Unlike the scan success screen, nothing is pushed to OfferDetailActivity here. CLEAR_TOP
     * reuses a scanner already in the task, and FORWARD_RESULT passes the result the caller waits
     * for on to it.
     */
    public void goToScanner(){
        Intent intent = new Intent(mContext, ScanProductActivity_.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_FORWARD_RESULT);
        if (this.offerType != null){
            intent.putExtra("offerType", this.offerType);
        }
        intent.putExtra("userCode", userCode);
        startActivity(intent);
        overridePendingTransition(R.anim.slide_in_up, android.R.anim.fade_out);
        // Finishing removes this screen, so backing out of the scanner skips it.
        finish();
    }

    @Override
    public void onBackPressed() {
        Intent returnIntent = new Intent();
        // Sent back under the launch key with RESULT_OK, including when verifierResult is null.
        returnIntent.putExtra("verifierResult", verifierResult);
        setResult(Activity.RESULT_OK,returnIntent);
        overridePendingTransition(android.R.anim.fade_in, R.anim.slide_out_down);
        finish();
    }
}
