/*
 * Shows the outcome of a product verification. init() picks a status text, icon, remark text and
 * colour from the result code in verifierResult, and fills the product detail grid only when it
 * leaves that grid visible. No field is assigned in this class, so init() must run after
 * verifierResult and every view field are set. goToScanner replaces this screen with the scanner,
 * and back navigation plays a slide-down exit.
 */
package com.melrera.companion.activity;

import android.content.Context;
import android.content.Intent;
import android.text.Html;
import android.view.View;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.melrera.companion.R;
import com.melrera.companion.dto.ProductVerifierDTO;
import com.melrera.companion.utils.DateUtils;
import com.squareup.picasso.Picasso;

public class ProductVerifierResultActivity extends AppCompatActivity {

    /**
     * When this is null, init() shows the unknown state.
     */
    ProductVerifierDTO verifierResult;

    TextView verifierStatusText;

    ImageView verifierStatusPicto;

    GridLayout productInfosLayout;

    TextView productInfosRqe;

    TextView gtin;

    TextView batch;

    TextView manufactureDate;

    TextView serialNumber;


    Context mContext;


    /**
     * Single-letter codes compared in init()'s switch; any other value, including null, reaches
     * the default branch.
     */
    private static final String VALID_RESULT_CODE = "V";
    private static final String SUSPICIOUS_RESULT_CODE = "S";
    private static final String INVALID_RESULT_CODE = "I";



    void init() {
        mContext = this;


        if(getSupportActionBar()!=null) {
            getSupportActionBar().setDisplayShowTitleEnabled(true);
            getSupportActionBar().setTitle(getString(R.string.module_product_verifier_name));
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_clear_white_24dp);

        }

        if(verifierResult!=null){
            //S = suspicious, V = valid, I = invalid
            switch (verifierResult.getResultCode()!=null ? verifierResult.getResultCode() : ""){
                case VALID_RESULT_CODE:
                    verifierStatusText.setText(Html.fromHtml(getString(R.string.verifier_status_ok)));
                    Picasso.get()
                            .load(R.drawable.good_icon)
                            .into(verifierStatusPicto);

                    // For a valid result the remark is hidden and emptied, so no remark text
                    // shows.
                    productInfosRqe.setVisibility(View.GONE);
                    productInfosRqe.setText("");
                    productInfosLayout.setVisibility(View.VISIBLE);
                    break;
                case SUSPICIOUS_RESULT_CODE:
                    verifierStatusText.setText(Html.fromHtml(getString(R.string.verifier_status_suspicious)));
                    Picasso.get()
                            .load(R.drawable.no_indentification_icon)
                            .into(verifierStatusPicto);
                    productInfosRqe.setVisibility(View.VISIBLE);
                    productInfosRqe.setTextColor(getResources().getColor(R.color.colorAccent));
                    productInfosRqe.setText(Html.fromHtml(getString(R.string.verifier_rqe_suspicious)));
                    productInfosLayout.setVisibility(View.VISIBLE);
                    break;
                case INVALID_RESULT_CODE:
                    verifierStatusText.setText(Html.fromHtml(getString(R.string.verifier_status_nok)));
                    Picasso.get()
                            .load(R.drawable.bad_icon)
                            .into(verifierStatusPicto);
                    productInfosRqe.setVisibility(View.VISIBLE);
                    productInfosRqe.setTextColor(getResources().getColor(R.color.lv3));
                    productInfosRqe.setText(Html.fromHtml(getString(R.string.verifier_rqe_nok)));
                    productInfosLayout.setVisibility(View.VISIBLE);
                    break;
                default:
                    verifierStatusText.setText(Html.fromHtml(getString(R.string.verifier_status_unknown)));
                    Picasso.get()
                            .load(R.drawable.no_indentity_icon)
                            .into(verifierStatusPicto);
                    productInfosRqe.setVisibility(View.VISIBLE);
                    productInfosRqe.setTextColor(getResources().getColor(R.color.colorMediumGray));
                    productInfosRqe.setText(Html.fromHtml(getString(R.string.verifier_rqe_unknown)));
                    // Unknown codes hide the detail grid, which also skips the field filling
                    // below, because that step checks this visibility.
                    productInfosLayout.setVisibility(View.GONE);
                    break;
            }

            if(productInfosLayout.getVisibility()==View.VISIBLE){
                gtin.setText((verifierResult.getGtin()!=null && verifierResult.getGtin().trim().length()>0)?verifierResult.getGtin():"");
                batch.setText((verifierResult.getBatch()!=null && verifierResult.getBatch().trim().length()>0)?verifierResult.getBatch():"");
                // The date is formatted with the DateUtils day-month-year helper and, unlike the
                // strings, is only checked for null.
                manufactureDate.setText((verifierResult.getManufactureDate()!=null)? DateUtils.dateToStringDDMMYYYY_FR(verifierResult.getManufactureDate()):"");
                serialNumber.setText((verifierResult.getSerialNumber()!=null && verifierResult.getSerialNumber().trim().length()>0)?verifierResult.getSerialNumber():"");
            }

        }
        else{
            // This is the same display as the default branch, used when no result object was
            // supplied at all.
            verifierStatusText.setText(Html.fromHtml(getString(R.string.verifier_status_unknown)));
            Picasso.get()
                    .load(R.drawable.no_indentity_icon)
                    .into(verifierStatusPicto);
            productInfosRqe.setVisibility(View.VISIBLE);
            productInfosRqe.setTextColor(getResources().getColor(R.color.colorMediumGray));
            productInfosRqe.setText(Html.fromHtml(getString(R.string.verifier_rqe_unknown)));
            productInfosLayout.setVisibility(View.GONE);
        }



    }


    public void goToScanner(){
        // Starts the scanner with a slide-up enter animation, then finishes this screen so that
        // going back from the scanner skips the old result.
        startActivity(new Intent(mContext, ScanProductActivity_.class));
        this.overridePendingTransition(R.anim.slide_in_up, android.R.anim.fade_out);
        finish();
    }


    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // The transition is set after super.onBackPressed finishes the activity, so the exit uses
        // a fade-in and a slide down.
        this.overridePendingTransition(android.R.anim.fade_in, R.anim.slide_out_down);
    }

}
