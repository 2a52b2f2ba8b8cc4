/*
 * Subclass that, through the AndroidAnnotations view API, reads the offerType, userCode and
 * verifierResult extras, binds the verdict views and wires the scan button for
 * OfferProductVerifierResultActivity. onCreate injects the extras before super.onCreate and sets
 * the layout afterwards. The layout change calls onViewChanged, which assigns the fields, attaches
 * the click and then calls init, so init runs with data and views in place. The nested
 * IntentBuilder_ creates the launch intent with matching keys and starts it for a result from an
 * activity or a fragment.
 */
package com.melrera.companion.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;

import com.melrera.companion.R;
import com.melrera.companion.dto.OfferRegularProductScanDTO;

import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class OfferProductVerifierResultActivity_
    extends OfferProductVerifierResultActivity
    implements HasViews, OnViewChangedListener
{

    /**
     * Keys read by injectExtras_ and written by IntentBuilder_; the base class uses the same
     * strings when forwarding to the scanner and returning its result.
     */
    public final static String OFFER_TYPE_EXTRA = "offerType";
    public final static String USER_CODE_EXTRA = "userCode";
    public final static String VERIFIER_RESULT_EXTRA = "verifierResult";
    /**
     * Owned by this activity; all three setContentView overloads fire it so onViewChanged runs
     * after each layout change.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Registration in init_ goes to whichever notifier is current, so this one is installed
        // first and the prior one comes back after super.onCreate.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Called after the prior notifier is restored, yet it still binds views because the
        // override notifies onViewChangedNotifier_ itself.
        setContentView(R.layout.activity_offer_product_verifier_result);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Backs the lookups in onViewChanged; an id not in the layout gives null.
        return findViewById(id);
    }

    private void init_(Bundle savedInstanceState) {
        // Without this, done while onViewChangedNotifier_ is current, onViewChanged would never be
        // called.
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        injectExtras_();
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Fires after the view tree exists so lookups succeed; repeating the call rebinds the
        // fields and reruns init.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static OfferProductVerifierResultActivity_.IntentBuilder_ intent(Context context) {
        return new OfferProductVerifierResultActivity_.IntentBuilder_(context);
    }

    public static OfferProductVerifierResultActivity_.IntentBuilder_ intent(Fragment fragment) {
        return new OfferProductVerifierResultActivity_.IntentBuilder_(fragment);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Fields stay null for ids the layout lacks; only the scan button is checked before use.
        verifier_status_string = ((TextView) hasViews.internalFindViewById(R.id.verifier_status_string));
        verifier_status_picto = ((ImageView) hasViews.internalFindViewById(R.id.verifier_status_picto));
        product_infos = ((GridLayout) hasViews.internalFindViewById(R.id.product_infos));
        product_infos_rqe = ((TextView) hasViews.internalFindViewById(R.id.product_infos_rqe));
        gtin = ((TextView) hasViews.internalFindViewById(R.id.gtin));
        serialNumber = ((TextView) hasViews.internalFindViewById(R.id.serial_number));
        // The scan button is used only for its click, so it is held in a local rather than a
        // field.
        View view_btn_scan_product = hasViews.internalFindViewById(R.id.btn_scan_product);
        if (view_btn_scan_product!= null) {
            view_btn_scan_product.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    OfferProductVerifierResultActivity_.this.goToScanner();
                }

            }
            );
        }
        // Called after every field above is assigned, since init writes text, images and
        // visibility into them.
        init();
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        // The home arrow, drawn with the clear icon from init, does the same as back and returns
        // verifierResult.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Only keys present are copied, so absent extras leave earlier values in place; the
     * verifierResult extra must hold an OfferRegularProductScanDTO or the cast throws
     * ClassCastException.
     */
    private void injectExtras_() {
        Bundle extras_ = this.getIntent().getExtras();
        if (extras_!= null) {
            if (extras_.containsKey(OFFER_TYPE_EXTRA)) {
                offerType = extras_.getString(OFFER_TYPE_EXTRA);
            }
            if (extras_.containsKey(USER_CODE_EXTRA)) {
                userCode = extras_.getString(USER_CODE_EXTRA);
            }
            if (extras_.containsKey(VERIFIER_RESULT_EXTRA)) {
                verifierResult = ((OfferRegularProductScanDTO) extras_.getSerializable(VERIFIER_RESULT_EXTRA));
            }
        }
    }

    @Override
    public void setIntent(Intent newIntent) {
        // Refreshes the fields from the new intent without calling init, so what is displayed does
        // not change.
        super.setIntent(newIntent);
        injectExtras_();
    }

    public static class IntentBuilder_
        extends ActivityIntentBuilder<OfferProductVerifierResultActivity_.IntentBuilder_>
    {

        /**
         * Non-null only when built from a fragment; it then receives the result.
         */
        private Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, OfferProductVerifierResultActivity_.class);
        }

        public IntentBuilder_(Fragment fragment) {
            // Uses the fragment's activity as context for the intent but remembers the fragment
            // for the result.
            super(fragment.getActivity(), OfferProductVerifierResultActivity_.class);
            fragmentSupport_ = fragment;
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // A fragment starts it and gets the result, an Activity context uses ActivityCompat
            // with any stored options, and any other context starts it without a result.
            if (fragmentSupport_!= null) {
                fragmentSupport_.startActivityForResult(intent, requestCode);
            } else {
                if (context instanceof Activity) {
                    ActivityCompat.startActivityForResult(((Activity) context), intent, requestCode, lastOptions);
                } else {
                    context.startActivity(intent);
                }
            }
            return new PostActivityStarter(context);
        }

        /**
         * Each setter stores its value under the key injectExtras_ reads, and returns the builder
         * for chaining.
         */
        public OfferProductVerifierResultActivity_.IntentBuilder_ offerType(String offerType) {
            return super.extra(OFFER_TYPE_EXTRA, offerType);
        }

        public OfferProductVerifierResultActivity_.IntentBuilder_ userCode(String userCode) {
            return super.extra(USER_CODE_EXTRA, userCode);
        }

        public OfferProductVerifierResultActivity_.IntentBuilder_ verifierResult(OfferRegularProductScanDTO verifierResult) {
            return super.extra(VERIFIER_RESULT_EXTRA, verifierResult);
        }

    }

}
