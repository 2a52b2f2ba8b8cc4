/*
 * Extends the verification result activity to read the verifierResult extra before the base
 * onCreate, inflate the result layout, then bind the view fields, hook the scan button to
 * goToScanner and call init(). onCreate installs this instance's OnViewChangedNotifier around
 * super.onCreate, so init_ registers the activity as its listener. Each setContentView overload
 * then notifies it. IntentBuilder_ writes the result under the same key that injectExtras_ reads.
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
import com.melrera.companion.dto.ProductVerifierDTO;

import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class ProductVerifierResultActivity_
    extends ProductVerifierResultActivity
    implements HasViews, OnViewChangedListener
{

    /**
     * This key is shared by IntentBuilder_.verifierResult, which writes it, and injectExtras_,
     * which reads it.
     */
    public final static String VERIFIER_RESULT_EXTRA = "verifierResult";
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // Injection happens before super.onCreate, so verifierResult is set before any base-class
        // code runs.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // This inflation triggers onViewChanged, which ends in init(), so init() sees both the
        // extra and the bound views.
        setContentView(R.layout.activity_product_verifier_result);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        return findViewById(id);
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        injectExtras_();
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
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

    public static ProductVerifierResultActivity_.IntentBuilder_ intent(Context context) {
        return new ProductVerifierResultActivity_.IntentBuilder_(context);
    }

    public static ProductVerifierResultActivity_.IntentBuilder_ intent(Fragment supportFragment) {
        return new ProductVerifierResultActivity_.IntentBuilder_(supportFragment);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // The casts are unchecked: an id bound to another widget type throws ClassCastException,
        // and a missing id leaves its field null, while init() expects all of these fields to be
        // non-null.
        verifierStatusText = ((TextView) hasViews.internalFindViewById(R.id.verifier_status_string));
        verifierStatusPicto = ((ImageView) hasViews.internalFindViewById(R.id.verifier_status_picto));
        productInfosLayout = ((GridLayout) hasViews.internalFindViewById(R.id.product_infos));
        productInfosRqe = ((TextView) hasViews.internalFindViewById(R.id.product_infos_rqe));
        gtin = ((TextView) hasViews.internalFindViewById(R.id.gtin));
        batch = ((TextView) hasViews.internalFindViewById(R.id.batch));
        manufactureDate = ((TextView) hasViews.internalFindViewById(R.id.manufacture_date));
        serialNumber = ((TextView) hasViews.internalFindViewById(R.id.serial_number));
        // The scan button is not kept as a field because it only needs its click handler, which is
        // attached when the view exists.
        View view_btn_scan_product = hasViews.internalFindViewById(R.id.btn_scan_product);
        if (view_btn_scan_product!= null) {
            view_btn_scan_product.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    ProductVerifierResultActivity_.this.goToScanner();
                }

            });
        }
        init();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home/up item goes through onBackPressed, so it gets the same slide-down exit as
        // system back.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();

            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void injectExtras_() {
        // With no extras, or without this key, verifierResult keeps its current value, which is
        // null on a fresh launch, and init() then shows the unknown state.
        Bundle extras_ = this.getIntent().getExtras();
        if (extras_!= null) {
            if (extras_.containsKey(VERIFIER_RESULT_EXTRA)) {
                verifierResult = ((ProductVerifierDTO)(extras_.getSerializable(VERIFIER_RESULT_EXTRA)));
            }
        }
    }

    @Override
    public void setIntent(Intent newIntent) {
        // setIntent re-reads verifierResult from the new intent, but init() is not called here, so
        // the screen only changes the next time init() runs.
        super.setIntent(newIntent);
        injectExtras_();
    }

    public static class IntentBuilder_
        extends ActivityIntentBuilder<ProductVerifierResultActivity_.IntentBuilder_>
    {

        private Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, ProductVerifierResultActivity_.class);
        }

        public IntentBuilder_(Fragment fragment) {
            super(fragment.getActivity(), ProductVerifierResultActivity_.class);
            fragmentSupport_ = fragment;
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // The fragment comes first so that it receives the result; an Activity context starts
            // for result with any stored options; any other Context starts the activity normally,
            // and requestCode has no effect.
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

        public ProductVerifierResultActivity_.IntentBuilder_ verifierResult(ProductVerifierDTO verifierResult) {
            // The DTO is stored as a Serializable extra and read back with getSerializable in
            // injectExtras_.
            return super.extra(VERIFIER_RESULT_EXTRA, verifierResult);
        }

    }

}
