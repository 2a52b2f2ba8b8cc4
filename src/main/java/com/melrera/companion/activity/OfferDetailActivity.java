/*
 * Shows one offer: a header with a completion chart, a next-level reward card and the validity
 * period, above a pager with progress and about tabs, plus a button that opens the product
 * scanner. The offer lives in a static field, so getOffer and updateOffer let other code read and
 * patch it; the subclass fills offer and justAdded from the intent and binds the views before
 * calling init(). Scanner results come back through onProductScanned, which patches or replaces
 * the offer, redraws the header and refreshes the progress tab. onBackPressed returns the current
 * offer as the "alteredOffer" extra.
 */
package com.melrera.companion.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.melrera.companion.ApplicationContext;
import com.melrera.companion.EventAnalytics;
import com.melrera.companion.R;
import com.melrera.companion.adapter.ViewPagerAdapter;
import com.melrera.companion.components.CustomOfferExpiredDialog;
import com.melrera.companion.components.CustomOfferExpiredDialog_;
import com.melrera.companion.components.CustomOfferLevelReached;
import com.melrera.companion.components.CustomOfferLevelReached_;
import com.melrera.companion.components.CustomOfferSubscribeMessage;
import com.melrera.companion.components.CustomOfferSubscribeMessage_;
import com.melrera.companion.components.CustomViewPager;
import com.melrera.companion.dto.OfferDTO;
import com.melrera.companion.dto.OfferLevelHistoDTO;
import com.melrera.companion.dto.OfferRegularProductScanDTO;
import com.melrera.companion.dto.ProductDTO;
import com.melrera.companion.fragment.OfferDetailAboutFragment_;
import com.melrera.companion.fragment.OfferDetailProgressFragment;
import com.melrera.companion.fragment.OfferDetailProgressFragment_;
import com.melrera.companion.utils.DateUtils;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.tabs.TabLayout;
import com.squareup.picasso.Picasso;
import com.txusballesteros.widgets.FitChart;
import com.txusballesteros.widgets.FitChartValue;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;

/*
 * This activity is the container of all the fragments
 * This is where you show "Subscribe" confirmation, "Level reached" and "offer expired" popups
 */
public class OfferDetailActivity extends AppCompatActivity {
    /**
     * Request code for the camera permission prompt, matched in onRequestPermissionsResult.
     */
    private static final int REQUEST_CAMERA_PERMISSION = 1;
    /**
     * Request code for the scanner; the subclass's onActivityResult matches the literal 2, so the
     * two values must stay equal.
     */
    private static final int SCAN_PRODUCT_RESULT = 2;

    // Views
    Toolbar toolbar;
    CustomViewPager viewpager;
    TabLayout tabs;
    FitChart completionPercentageChart;
    TextView completionPercentageText;
    LinearLayout offerLevelNextReward;

    // Next reward
    TextView offerName;
    ImageView separator;
    TextView nextLevelScanQuantity;
    CircleImageView nextRewardPicto;
    TextView nextRewardName;
    ImageView nextRewardLink;
    TextView offerValidityPeriod;
    FloatingActionButton scanBtn;

    /**
     * Static, so every instance and every caller of getOffer/updateOffer shares one offer, and
     * each new launch that carries the extra overwrites it.
     */
    public static OfferDTO offer;
    /**
     * Cleared after its popup is shown, so a later call to init() does not show the subscribe
     * popup again.
     */
    public boolean justAdded = false;

    // Tabs indexes
    public static int PROGRESS_TAB_INDEX = 0;
    public static int ABOUT_TAB_INDEX = 1;

    /**
     * Set in init(); goToScanner reads it, so it needs init() to have run first.
     */
    Context mContext;

    /**
     * Requires views to be bound and offer to be set. The title falls back to a string resource
     * when offer is null, but the lines after it read offer directly.
     */
    void init() {
        mContext = this;
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayShowTitleEnabled(true);
            getSupportActionBar().setTitle(offer != null ? offer.getName() : getString(R.string.offer_details_title));
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_clear_white_24dp);
        }
        setupViewpager();
        fillHeader();

        // An end date before now counts as expired. The expired popup takes precedence, and in
        // that case justAdded stays true.
        Date today = new Date();
        if (offer.getEndDate().compareTo(today) < 0) {
            showExpiredPopup();
        } else if (justAdded) {
            justAdded = false;
            showSubscribedPopup();
        }

        // A REGULAR offer at 100% or any expired offer loses the scan button; a leveled offer
        // stays scannable until its end date. onProductScanned applies the same rule, so the two
        // must stay in sync.
        if (("REGULAR".equals(offer.getType()) && offer.getCompletionPercentage() == 100)
                || offer.getEndDate().compareTo(today) < 0)
            scanBtn.setVisibility(View.GONE);
        else
            scanBtn.setVisibility(View.VISIBLE);
    }

    private void setupViewpager() {
        // The order of these two calls fixes the tab positions used by PROGRESS_TAB_INDEX and
        // ABOUT_TAB_INDEX.
        ViewPagerAdapter viewPagerAdapter = new ViewPagerAdapter(getSupportFragmentManager());
        viewPagerAdapter.addFragmentWithTitle(new OfferDetailProgressFragment_(), getResources().getString(R.string.offer_details_tab_progress));
        viewPagerAdapter.addFragmentWithTitle(new OfferDetailAboutFragment_(), getResources().getString(R.string.offer_details_tab_about));

        viewpager.setAdapter(viewPagerAdapter);
        setupTabLayout();
    }

    private void setupTabLayout() {
        // setupWithViewPager links tabs and pages; the listener below also moves the pager when
        // the already selected tab is tapped again.
        tabs.setupWithViewPager(viewpager);

        tabs.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                viewpager.setCurrentItem(tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
                viewpager.setCurrentItem(tab.getPosition());
            }
        });
    }

    private void fillHeader() {
        // Setup fit chart
        completionPercentageChart.setMinValue(0);
        completionPercentageChart.setMaxValue(100);
        Collection<FitChartValue> values = new ArrayList<>();
        // Any type other than "REGULAR", including null, takes the leveled branch.
        if ("REGULAR".equals(offer.getType())) {
            // If it's a REGULAR offer, we show the completion percentage
            completionPercentageText.setText(offer.getCompletionPercentage() + "%");
            completionPercentageText.setTextColor(getResources().getColor(R.color.lv0));
            values.add(new FitChartValue(offer.getCompletionPercentage(), getResources().getColor(R.color.lv0)));
            offerName.setText(offer.getName());
            // We don't use the following views for REGULAR offers
            separator.setVisibility(View.GONE);
            nextLevelScanQuantity.setVisibility(View.GONE);
            offerLevelNextReward.setVisibility(View.GONE);
        } else {
            // If it's a LEVELED offer, we show the total quantity scanned
            String unit = offer.getProducts() != null && offer.getProducts().size() > 0 ? offer.getProducts().get(0).getUnit() : "";
            completionPercentageText.setText(
                    offer.getLevelTotalQuantityScanned() + unit);
            completionPercentageText.setTextColor(getResources().getColor(R.color.colorOfferLevel));
            // In leveled offers the ring shows progress toward the current level while the text
            // shows the raw scanned quantity.
            values.add(new FitChartValue(offer.getLevelCurrentCompletionPercentage(), getResources().getColor(R.color.colorOfferLevel)));

            if (offer.getNextLevel() != null) {
                offerLevelNextReward.setVisibility(View.VISIBLE);
                // Without an image URL, nextRewardPicto shows the default star.
                if (offer.getNextLevel().getImgURL() != null) {
                    // Both the placeholder and the error image are the star, so the star shows
                    // while loading and if the load fails.
                    Picasso.get()
                            .load(offer.getNextLevel().getImgURL())
                            .fit().centerCrop()
                            .noFade()
                            .placeholder(R.drawable.ic_star)
                            .error(R.drawable.ic_star)
                            .into(nextRewardPicto);
                } else {
                    // fillHeader runs again after each scan, so a load started on an earlier call
                    // could still finish and replace the star; cancelling it first prevents that.
                    Picasso.get().cancelRequest(nextRewardPicto);
                    nextRewardPicto.setImageResource(R.drawable.ic_star);
                }
                nextRewardName.setText(offer.getNextLevel().getReward());
                // The link icon appears only when the level has a URL, which matches
                // redirectToLevelUrl doing nothing without one.
                nextRewardLink.setVisibility(offer.getNextLevel().getUrl() != null ? View.VISIBLE : View.GONE);

                completionPercentageText.setText(offer.getLevelTotalQuantityScanned() + unit);
                offerName.setVisibility(View.VISIBLE);
                separator.setVisibility(View.VISIBLE);
                nextLevelScanQuantity.setVisibility(View.VISIBLE);
                String nextOfferText = getString(R.string.offer_level_next);
                // Uppercases only the first character of the string and keeps the rest, so "abc"
                // becomes "Abc".
                offerName.setText(nextOfferText.substring(0, 1).toUpperCase() + nextOfferText.substring(1));
                nextLevelScanQuantity.setText(offer.getNextLevel().getQuantity() + unit);
            } else {
                // If we have no next level, we hide the next level card
                offerName.setVisibility(View.GONE);
                separator.setVisibility(View.GONE);
                nextLevelScanQuantity.setVisibility(View.GONE);
                offerLevelNextReward.setVisibility(View.GONE);
            }

            // A negative difference means the end date has passed. The label then overrides
            // whatever offerName shows, for leveled offers only.
            long differenceEndDate = offer.getEndDate().getTime() - new Date().getTime();
            if (differenceEndDate < 0) {
                offerName.setVisibility(View.VISIBLE);
                offerName.setText(getString(R.string.offer_level_expired_label));
            }
        }
        completionPercentageChart.setValues(values);

        // Fills both dates into the validity-period format string through DateUtils.
        offerValidityPeriod.setText(
                String.format(getString(R.string.offer_details_validity_period),
                        DateUtils.dateToStringDDMMYYYY_FR(offer.getStartDate()),
                        DateUtils.dateToStringDDMMYYYY_FR(offer.getEndDate())));
    }

    public void showExpiredPopup() {
        CustomOfferExpiredDialog customOfferExpiredDialog = CustomOfferExpiredDialog_.builder().offer(offer).build();
        // Each popup is added as a tagged fragment on the back stack, so back closes the popup
        // before the activity. commitAllowingStateLoss lets the commit go through even after the
        // state has been saved.
        getSupportFragmentManager().beginTransaction().add(customOfferExpiredDialog, "offer_expired_dialog").addToBackStack(null).commitAllowingStateLoss();
    }

    public void showSubscribedPopup() {
        CustomOfferSubscribeMessage customOfferSubscribeMessage = CustomOfferSubscribeMessage_.builder().offer(offer).build();
        getSupportFragmentManager().beginTransaction().add(customOfferSubscribeMessage, "offer_subscribed_dialog").addToBackStack(null).commitAllowingStateLoss();
    }

    public void showLevelReachedPopup() {
        // Uses the first entry of the level-and-scan history as the reached level, cast to
        // OfferLevelHistoDTO, so the list must not be empty.
        CustomOfferLevelReached customOfferLevelReached = CustomOfferLevelReached_.builder().level((OfferLevelHistoDTO) offer.getLevelAndScanHisto().get(0)).build();
        getSupportFragmentManager().beginTransaction().add(customOfferLevelReached, "offer_level_reached").addToBackStack(null).commitAllowingStateLoss();
    }

    public void goToScanner() {
        /*
         * First, we ensure user has a camera and has granted permission to this App to use it
         * Then, we launch the scanner layout
         */
        // Check if this device has a camera
        PackageManager pm = mContext.getPackageManager();
        // Without a camera, nothing happens and the user gets no feedback.
        if (pm.hasSystemFeature(PackageManager.FEATURE_CAMERA)) {
            // Check that user has authorized this app to use device's camera
            int permissionState = ContextCompat.checkSelfPermission(mContext, Manifest.permission.CAMERA);
            // When permission is denied, the request below brings control back here through
            // onRequestPermissionsResult.
            if (permissionState == PackageManager.PERMISSION_GRANTED) {
                Bundle params = new Bundle();
                // The event is logged only when the scanner is actually opened.
                ApplicationContext.mFirebaseAnalytics.logEvent(EventAnalytics.MY_OFFERS_BTN_SCAN_CLICK, params);

                // Open ScanProductActivity
                Intent intent = new Intent(mContext, ScanProductActivity_.class);
                intent.putExtra("userCode", offer.getUserCode());
                intent.putExtra("offerType", offer.getType());
                // The result comes back under SCAN_PRODUCT_RESULT and reaches onProductScanned
                // through the subclass.
                startActivityForResult(intent, SCAN_PRODUCT_RESULT);
                ((Activity) mContext).overridePendingTransition(R.anim.slide_in_up, android.R.anim.fade_out);
            } else {
                // If we don't have permission yet, we ask it to the user
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, REQUEST_CAMERA_PERMISSION);
            }
        }
    }

    public static OfferDTO getOffer() {
        return offer;
    }

    /**
     * Copies the completion percentage, then caps the scanned quantity of the first product whose
     * code matches. For example, a required quantity of 5 and a scanned quantity of 7 stores 5. If
     * no code matches, only the percentage changes.
     */
    public static void updateOffer(OfferRegularProductScanDTO productVerified) {
        offer.setCompletionPercentage(productVerified.getCompletionPercentage());
        for (ProductDTO product : offer.getProducts()) {
            if (product.getCode().equals(productVerified.getProductCode())) {
                Integer quantityScanned = productVerified.getScannedQuantity();
                // If qty scanned > qty required, then we set qty scanned = qty required
                if (productVerified.getScannedQuantity() > offer.getProducts().get(offer.getProducts().indexOf(product)).getRequiredQuantity()) {
                    quantityScanned = offer.getProducts().get(offer.getProducts().indexOf(product)).getRequiredQuantity();
                }

                offer.getProducts().get(offer.getProducts().indexOf(product)).setScannedQuantity(quantityScanned);
                break;
            }
        }
    }

    public void redirectToLevelUrl() {
        // Requires a next level; the card that calls this is hidden when there is none.
        if (offer.getNextLevel().getUrl() != null) {
            Intent browseIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(offer.getNextLevel().getUrl()));
            startActivity(browseIntent);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull final int[] grantResults) {
        // Only the camera is requested, so only the first result is checked. A denial does
        // nothing.
        if (requestCode == REQUEST_CAMERA_PERMISSION) {
            // Check if user has granted permission
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // Permission granted: Start the Scan Activity
                goToScanner();
            }
        }
    }

    /**
     * Results other than RESULT_OK are ignored. The scan patch is applied first and then a whole
     * altered offer replaces it, so alteredOffer wins when both are present.
     */
    void onProductScanned(int resultCode, OfferRegularProductScanDTO productVerified, OfferDTO alteredOffer) {
        if (resultCode == RESULT_OK) {
            if (productVerified != null) {
                updateOffer(productVerified);
            }
            if (alteredOffer != null) {
                offer = alteredOffer;
            }
            // If REGULAR and completion = 100%, or expired, we hide the scan button
            scanBtn.setVisibility((("REGULAR".equals(offer.getType()) && offer.getCompletionPercentage() == 100)
                    || offer.getEndDate().compareTo(new Date()) < 0) ? View.GONE : View.VISIBLE);
            fillHeader();
            // Asks the pager's adapter for the page at PROGRESS_TAB_INDEX and casts it, so the
            // progress fragment must stay at that index.
            OfferDetailProgressFragment odpf = (OfferDetailProgressFragment) viewpager.getAdapter().instantiateItem(viewpager, PROGRESS_TAB_INDEX);
            odpf.refreshProductProgress();
        }
    }

    @Override
    public void onBackPressed() {
        // Always returns RESULT_OK with the current offer, so the caller can pick up scan changes;
        // the up arrow comes here through the subclass.
        Intent data = new Intent();
        data.putExtra("alteredOffer", offer);
        setResult(RESULT_OK, data);
        finish();
    }
}
