/*
 * Shows an offer's per-product scan progress after a successful scan, and either lets the user
 * scan again or, at exactly 100 percent completion, shows a completion panel with an optional
 * website link. init runs once the views and verifierResult are in place. It builds the two-column
 * product grid from the offer held by OfferDetailActivity plus verifierResult, then shows either
 * the completion panel or the scan button. Going back returns verifierResult to the caller as an
 * OK result. Going to the scanner first pushes verifierResult into OfferDetailActivity, so the
 * detail screen holds the latest progress.
 */
package com.melrera.companion.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.melrera.companion.R;
import com.melrera.companion.adapter.ListOfferProductProgressAdapter;
import com.melrera.companion.dto.OfferDTO;
import com.melrera.companion.dto.OfferRegularProductScanDTO;
import com.melrera.companion.dto.ProductDTO;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.util.List;

public class OfferProductScanSuccessActivity extends AppCompatActivity {

    /**
     * Set to this activity in init; setupRecyclerView and goToScanner both use it, so init must
     * run before either of them.
     */
    Context mContext;

    String userCode;

    /**
     * Scan outcome read from the launch extras; its completion percentage picks the panel, and the
     * grid adapter shows its progress.
     */
    OfferRegularProductScanDTO verifierResult;


    RecyclerView products_list;

    RelativeLayout completed_offer_layout;

    TextView completed_offer_text;

    FloatingActionButton btn_scan_product;

    Button btn_go_to_website;

    /**
     * Expects the view fields and verifierResult to be assigned already. The test is exact
     * equality, so 99 still shows the scan button and only 100 shows the completion panel.
     */
    void init(){

        mContext = this;
        if (this.getSupportActionBar() != null) {
            getSupportActionBar().setDisplayShowTitleEnabled(true);
            getSupportActionBar().setTitle(R.string.scan_product_title);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_clear_white_24dp);
        }

        setupRecyclerView();

        if (verifierResult.getCompletionPercentage() == 100){

            // The offer is taken from OfferDetailActivity rather than from the intent, so that
            // screen must still hold the current offer.
            OfferDTO currentOffer = OfferDetailActivity.getOffer();

            // A null or empty URL hides the website button, so in the completed state goToWebsite
            // is reached only with a non-empty address.
            if (currentOffer.getUrl() == null || currentOffer.getUrl().isEmpty()){
                btn_go_to_website.setVisibility(View.GONE);
            }

            // Without a non-empty completion message, the text view keeps the text its layout
            // gives it.
            if (currentOffer.getCompletionMessage() != null && !currentOffer.getCompletionMessage().isEmpty()){
                completed_offer_text.setText(currentOffer.getCompletionMessage());
            }

            completed_offer_layout.setVisibility(View.VISIBLE);
            btn_scan_product.setVisibility(View.GONE);
        } else {
            completed_offer_layout.setVisibility(View.GONE);
            btn_scan_product.setVisibility(View.VISIBLE);
        }

    }


    /**
     * The grid pairs the offer's product list with verifierResult in one adapter, and a click on
     * any item leads to goToScanner.
     */
    protected void setupRecyclerView(){

        products_list.setHasFixedSize(true);
        products_list.setItemViewCacheSize(20);
        products_list.setDrawingCacheEnabled(true);
        products_list.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_LOW);

        GridLayoutManager layoutManager = new GridLayoutManager(this.mContext, 2);
        // The first item spans the whole row, the others take one column each
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // With a span count of 2, position 0 fills row one, positions 1 and 2 share row
                // two, 3 and 4 row three.
                return position == 0 ? 2 : 1;
            }
        });

        products_list.setLayoutManager(layoutManager);

        List<ProductDTO> products = OfferDetailActivity.getOffer().getProducts();
        ListOfferProductProgressAdapter.OnItemClickListener listener = new ListOfferProductProgressAdapter.OnItemClickListener() {
            @Override
            public void onItemClick() {
                goToScanner();
            }
        };
        ListOfferProductProgressAdapter adapter = new ListOfferProductProgressAdapter(mContext, verifierResult, products, listener);
        products_list.setAdapter(adapter);

    }

    /**
     * CLEAR_TOP reuses a ScanProductActivity_ already in the task and finishes the activities
     * above it, instead of stacking a new scanner; this screen finishes either way. FORWARD_RESULT
     * hands the result that the offer detail waits for on to the new scanner.
     */
    public void goToScanner(){

        // Update parent activity currentOffer
        OfferDetailActivity.updateOffer(verifierResult);

        Intent intent = new Intent(mContext, ScanProductActivity_.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_FORWARD_RESULT);
        // userCode is passed on exactly as it came in through the launch extras.
        intent.putExtra("userCode", userCode);
        startActivity(intent);
        overridePendingTransition(R.anim.slide_in_up, android.R.anim.fade_out);
        // Finishing removes this screen, so backing out of the scanner does not come back here.
        finish();
    }

    @Override
    public void onBackPressed() {
        // The key matches the launch extra, so the caller reads the result the same way it sent
        // it; RESULT_OK is set even when verifierResult is null.
        Intent returnIntent = new Intent();
        returnIntent.putExtra("verifierResult", verifierResult);
        setResult(Activity.RESULT_OK,returnIntent);
        // The exit slides this screen down, the reverse of the slide-up used when entering the
        // scanner.
        overridePendingTransition(android.R.anim.fade_in, R.anim.slide_out_down);
        finish();
    }

    public void goToWebsite(){
        Intent i = new Intent(Intent.ACTION_VIEW);
        // Opens the offer URL in whichever app handles ACTION_VIEW for it.
        i.setData(Uri.parse(OfferDetailActivity.getOffer().getUrl()));
        startActivity(i);
    }

}
