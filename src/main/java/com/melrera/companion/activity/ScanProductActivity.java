/*
 * Scans a DataMatrix code with the camera, sends its cleaned text with the device coordinates to a
 * verification web service, and then opens a result screen. A non-empty userCode switches the
 * screen to the offer variant: title, hint, endpoint and result screens. handleResult shows a
 * blocking progress dialog and sets a deadline. checkProductAuthenticity then runs off the main
 * thread. Its callbacks hand over to goToResult or goToResultOfferProduct, which wait until the
 * deadline before navigating. When checkProductAuthenticity sends nothing, it calls cancelScan,
 * which hides the dialog and lets the scanner take the next code.
 */
package com.melrera.companion.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.melrera.companion.R;
import com.melrera.companion.components.CustomSnackbar;
import com.melrera.companion.dto.OfferDTO;
import com.melrera.companion.dto.OfferRegularProductScanDTO;
import com.melrera.companion.dto.ProductVerifierDTO;
import com.melrera.companion.exception.NetworkException;
import com.melrera.companion.service.WebserviceService;
import com.melrera.companion.utils.GeolocationUtils;
import com.melrera.companion.utils.NetworkUtils;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import me.dm7.barcodescanner.zxing.ZXingScannerView;

@EActivity(R.layout.activity_scan_product)
public class ScanProductActivity extends AppCompatActivity implements ZXingScannerView.ResultHandler {

    private static final String TAG = ScanProductActivity.class.getSimpleName();

    /**
     * A non-null, non-empty value selects offer mode in init, checkProductAuthenticity and its
     * exception path. It is also passed on to the offer result screens and matched against offers
     * in retrieveOfferLevel.
     */
    @Extra
    String userCode;

    /**
     * Only the exact value "LEVEL" changes behaviour: a valid offer scan then reloads offers and
     * returns to the caller instead of opening the success screen. Any non-null value is forwarded
     * to the offer result screens.
     */
    @Extra
    String offerType;

    @ViewById(R.id.scanner_view)
    ZXingScannerView mScannerView;
    @ViewById(R.id.flash_toggle)
    ImageView flashToggle;
    @ViewById
    TextView hint;

    /**
     * Held in a field, so the location callback stays referenced while the lookup started in init
     * is running.
     */
    private GeolocationUtils.Listener listener;
    private ProgressDialog mProgressDialog;

    /**
     * The earliest time, in epoch milliseconds, at which a result screen may open. It is set once
     * per scan in handleResult and read by both result methods.
     */
    private long goToResultDelay;

    /**
     * These stay null until the location listener fires. checkProductAuthenticity drops a scan
     * while either one is null.
     */
    private Double latitude;
    private Double longitude;
    private GeolocationUtils geolocationUtils;

    Context mContext;
    WebserviceService webserviceService;

    @AfterViews
    void init() {
        mContext = ScanProductActivity.this;

        geolocationUtils = new GeolocationUtils(mContext);
        listener = new GeolocationUtils.Listener() {

            @Override
            public void onLocationFound(Location location) {
                latitude = location.getLatitude();
                longitude = location.getLongitude();
            }

            @Override
            public void onLocationNotFound() {
            }
        };

        // The lookup is asynchronous, so a code scanned before it reports finds the coordinates
        // still null. onLocationNotFound leaves them null, so every scan is then dropped.
        geolocationUtils.getLocation(GeolocationUtils.Method.NETWORK_THEN_GPS, listener);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayShowTitleEnabled(true);
            // The same userCode test as in checkProductAuthenticity. Title, hint and endpoint
            // therefore always agree on which mode is active.
            getSupportActionBar().setTitle(getString(userCode != null && userCode.length() > 0 ? R.string.scan_product_title : R.string.module_product_verifier_name));
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_clear_white_24dp);
        }

        // Limiting decoding to one format keeps other barcodes in view from triggering
        // handleResult.
        List<BarcodeFormat> formats = new ArrayList<>();
        formats.add(BarcodeFormat.DATA_MATRIX);

        //set parameters scan to only datamatrix
        mScannerView.setFormats(formats);

        hint.setVisibility(userCode != null && userCode.length() > 0 ? View.VISIBLE : View.GONE);

        // The toggle is hidden on devices without a flash, so toggleFlash is only reachable where
        // the hardware exists.
        flashToggle.setVisibility(mContext.getPackageManager().hasSystemFeature(
                PackageManager.FEATURE_CAMERA_FLASH) ? View.VISIBLE : View.GONE);

        webserviceService = WebserviceService.getInstance(mContext);

        mProgressDialog = new ProgressDialog(mContext);
        // The user cannot dismiss this dialog; only the result runnables or cancelScan dismiss it.
        mProgressDialog.setCancelable(false);
        mProgressDialog.setTitle(getString(R.string.waiting_verifier_check));
        mProgressDialog.setMessage(getString(R.string.waiting_sync));
    }

    @Override
    public void onResume() {
        // The handler is set again on every resume, before the camera starts, so results after
        // returning to the screen still reach handleResult.
        super.onResume();
        // Register ourselves as a handler for scan results.
        mScannerView.setResultHandler(this);
        // Start camera preview
        mScannerView.startCamera();

    }

    @Override
    public void onPause() {
        super.onPause();
        // Pairs with startCamera in onResume, so the camera is released whenever the screen leaves
        // the foreground.
        mScannerView.stopCamera();           // Stop camera preview
    }

    @Click(R.id.flash_toggle)
    void toggleFlash() {
        // The icon is chosen from the state read back after toggling, not from the previous state,
        // so it matches what the scanner reports.
        mScannerView.toggleFlash();

        if (mScannerView.getFlash()) {
            flashToggle.setImageDrawable(getResources().getDrawable(R.drawable.ic_flash_on_white_24dp));
        } else {
            flashToggle.setImageDrawable(getResources().getDrawable(R.drawable.ic_flash_off_white_24dp));
        }

    }

    @Override
    public void onBackPressed() {
        mScannerView.stopCamera();  // Stop camera preview

        // Back reports RESULT_OK with an empty intent, not RESULT_CANCELED. A caller can tell this
        // apart from goBackToDetails only by the missing "alteredOffer" extra. The method finishes
        // directly without calling the superclass.
        setResult(Activity.RESULT_OK, new Intent());

        overridePendingTransition(android.R.anim.fade_in, R.anim.slide_out_down);
        finish();
    }

    @Override
    public void handleResult(Result rawResult) {
        // Called once per decoded code. Further codes are only delivered after cancelScan resumes
        // the preview or the screen is recreated.
        Log.v(TAG, "data matrix content : " + rawResult.getText());

        // remove invisible character from data matrix
        String matrixContent = rawResult.getText().trim().replace(Character.toString((char) 29), "_");
        // Trimming removes surrounding whitespace, and each character with code 29 becomes an
        // underscore. For example, " AB<29>CD " with the character inside is sent as "AB_CD".
        Log.v(TAG, "data matrix cleaned : " + matrixContent);

        mProgressDialog.show();

        // This gives a minimum display time of 2000 ms. If the reply arrives 500 ms after the
        // scan, the result waits 1500 ms more. If it arrives after 3000 ms, the computed delay is
        // negative and the result opens at once.
        goToResultDelay = new Date().getTime() + 2000;
        checkProductAuthenticity(matrixContent);
    }

    /**
     * Runs on a background thread through the subclass, so both the network availability check and
     * the web service call stay off the main thread. Every outcome either reaches a result method
     * or calls cancelScan.
     */
    @Background
    public void checkProductAuthenticity(String matrixContent) {
        // Without a known location the scan is dropped: nothing is sent, no result step runs and
        // scanning resumes.
        if (latitude != null && longitude != null) {
            // When offline, nothing is sent. The snackbar is shown on the main thread and the scan
            // is cancelled, so the user can try again.
            if (NetworkUtils.isNetworkAvailable(mContext)) {
                try {

                    if (userCode != null && userCode.length() > 0) {
                        // Both callbacks end in goToResultOfferProduct. A failure passes null,
                        // which opens the offer verifier result screen because the "V" check
                        // fails.
                        webserviceService.scanOfferProduct(userCode, matrixContent, latitude, longitude, new WebserviceService.OfferVerifierCallback() {

                            @Override
                            public void onSuccess(OfferRegularProductScanDTO matrixCheckResult) {
                                goToResultOfferProduct(matrixCheckResult);
                            }

                            @Override
                            public void onFail() {
                                goToResultOfferProduct(null);
                            }
                        });
                    } else {
                        webserviceService.scanProduct(matrixContent, latitude, longitude, new WebserviceService.VerifierCallback() {
                            @Override
                            public void onSuccess(ProductVerifierDTO matrixCheckResult) {
                                goToResult(matrixCheckResult);
                            }

                            @Override
                            public void onFail() {
                                goToResult(null);
                            }
                        });
                    }
                } catch (NetworkException e) {
                    // A thrown NetworkException is routed like a failed call: null goes to the
                    // result method that matches the mode, so the user still sees a result screen.
                    e.printStackTrace();
                    if (userCode != null && userCode.length() > 0) {
                        goToResultOfferProduct(null);
                    } else {
                        goToResult(null);
                    }
                }
            } else {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        CoordinatorLayout coordinatorLayout = (CoordinatorLayout) findViewById(R.id.scanProductCoordinatorLayout);
                        CustomSnackbar.make(coordinatorLayout, getString(R.string.verifier_no_network)).show();
                    }
                });
                cancelScan();
            }
        } else {
            cancelScan();
        }
    }

    /**
     * Posts to the main thread because it is called from background code. Dismissing the dialog
     * and resuming the preview with this activity as handler re-arms scanning for the next code.
     */
    private void cancelScan() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mProgressDialog.dismiss();
                mScannerView.resumeCameraPreview(ScanProductActivity.this);
            }
        });
    }

    /**
     * Runs on the main thread through the subclass. The new Handler() therefore binds to the main
     * looper, and the delayed runnable may touch the dialog and start activities.
     */
    @UiThread
    public void goToResult(final ProductVerifierDTO verifierResult) {
        // This is the remaining wait until the deadline set in handleResult, with negative values
        // clamped to zero so postDelayed fires immediately.
        long delay = goToResultDelay - (new Date().getTime());
        if (delay <= 0) {
            delay = 0l;
        }
        new Handler().postDelayed(new Runnable() {
            public void run() {
                mProgressDialog.dismiss();

                Intent intent = new Intent(mContext, ProductVerifierResultActivity_.class);
                intent.putExtra("verifierResult", verifierResult);
                startActivity(intent);
                overridePendingTransition(R.anim.slide_in_up, android.R.anim.fade_out);
                // This activity finishes after starting the result screen, so going back from the
                // result does not return to the scanner.
                finish();
            }
        }, delay);
    }

    /**
     * The branches are: result code "V" with offerType "LEVEL" reloads offers and stays open; "V"
     * otherwise opens the success screen; null or any other code opens the offer verifier result
     * screen.
     */
    @UiThread
    public void goToResultOfferProduct(final OfferRegularProductScanDTO verifierResult) {
        long delay = goToResultDelay - (new Date().getTime());
        if (delay <= 0) {
            delay = 0l;
        }
        new Handler().postDelayed(new Runnable() {
            public void run() {
                mProgressDialog.dismiss();

                Intent intent;

                if (verifierResult != null && "V".equals(verifierResult.getResultCode())) {
                    if (offerType != null && offerType.equals("LEVEL")) {
                        retrieveOfferLevel();
                        // The return skips the intent and finish. The screen stays open with the
                        // dialog dismissed until retrieveOfferLevel calls goBackToDetails or shows
                        // an error.
                        return;
                    } else {
                        intent = new Intent(mContext, OfferProductScanSuccessActivity_.class);
                    }
                } else {
                    intent = new Intent(mContext, OfferProductVerifierResultActivity_.class);
                }
                // Because this activity finishes right after starting the next one,
                // FLAG_ACTIVITY_FORWARD_RESULT sends the next screen's result to whoever started
                // this scanner.
                intent.addFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);

                if (offerType != null) {
                    intent.putExtra("offerType", offerType);
                }
                intent.putExtra("userCode", userCode);
                intent.putExtra("verifierResult", verifierResult);
                startActivity(intent);
                overridePendingTransition(R.anim.slide_in_up, android.R.anim.fade_out);
                finish();
            }
        }, delay);

    }

    /**
     * Background reload of all offers. It hands back the first offer whose user code equals
     * userCode; later matches are ignored by the break.
     */
    @Background
    public void retrieveOfferLevel() {
        try {
            webserviceService.retrieveOffers(new WebserviceService.OffersCallback() {
                @Override
                public void onSuccess(List<OfferDTO> offers) {
                    for (OfferDTO offer : offers) {
                        if (offer.getUserCode().equals(userCode)) {
                            goBackToDetails(offer);
                            break;
                        }
                    }
                }

                @Override
                public void onFail() {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(mContext, getString(R.string.offer_error_message), Toast.LENGTH_LONG).show();
                        }
                    });
                }
            });
        } catch (NetworkException e) {
            // Only the thrown NetworkException also calls cancelScan. The onFail callback shows
            // the same toast without resuming the scanner.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(mContext, getString(R.string.offer_error_message), Toast.LENGTH_LONG).show();
                }
            });
            cancelScan();
        }
    }

    /**
     * Ends the scan by returning the refreshed offer to the caller under "alteredOffer" with
     * RESULT_OK. The camera is stopped first, as in onBackPressed.
     */
    @UiThread
    public void goBackToDetails(OfferDTO offerDTO) {
        mScannerView.stopCamera();

        Intent intent = new Intent();
        intent.putExtra("alteredOffer", offerDTO);
        setResult(Activity.RESULT_OK, intent);

        overridePendingTransition(android.R.anim.fade_in, R.anim.slide_out_down);
        finish();
    }
}
