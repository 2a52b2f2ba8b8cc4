/*
 * Subclass that, through the AndroidAnnotations view API, reads the launch extras, binds the
 * layout's views and wires the click handlers for OfferProductScanSuccessActivity. onCreate first
 * injects the userCode and verifierResult extras, then calls super.onCreate, and only then sets
 * the content view. Setting the content view triggers onViewChanged, which looks up each view,
 * attaches the back, scan and website clicks, and finally calls init. That order lets init see the
 * extras and views already assigned. IntentBuilder_ builds the launch intent with the same extra
 * keys and starts it for a result from an activity or a fragment.
 */
package com.melrera.companion.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.melrera.companion.R;
import com.melrera.companion.dto.OfferRegularProductScanDTO;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class OfferProductScanSuccessActivity_
    extends OfferProductScanSuccessActivity
    implements HasViews, OnViewChangedListener
{

    /**
     * Keys shared by injectExtras_ and IntentBuilder_; the base class writes the same literal
     * strings, so renaming one side breaks the round trip.
     */
    public final static String USER_CODE_EXTRA = "userCode";
    public final static String VERIFIER_RESULT_EXTRA = "verifierResult";
    /**
     * Per-instance notifier; the setContentView overloads notify only this one, which then calls
     * onViewChanged here.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Makes this instance's notifier current so the registration in init_ lands on it, then
        // restores the previous one right after super.onCreate.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // This still reaches onViewChanged after the restore, because setContentView notifies
        // onViewChangedNotifier_ directly rather than the current notifier.
        setContentView(R.layout.activity_offer_product_scan_success);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Lookup used by onViewChanged; it yields null for an id absent from the current layout.
        return findViewById(id);
    }

    private void init_(Bundle savedInstanceState) {
        // Must run while onViewChangedNotifier_ is current, otherwise this activity is never told
        // that the views changed.
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        injectExtras_();
    }

    @Override
    public void setContentView(int layoutResID) {
        // Notifies only after the view tree is in place, so lookups succeed; a second
        // setContentView call rebinds the views and runs init again.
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

    public static OfferProductScanSuccessActivity_.IntentBuilder_ intent(Context context) {
        return new OfferProductScanSuccessActivity_.IntentBuilder_(context);
    }

    public static OfferProductScanSuccessActivity_.IntentBuilder_ intent(Fragment fragment) {
        return new OfferProductScanSuccessActivity_.IntentBuilder_(fragment);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Each lookup gives null when the id is missing from the layout; the click wiring below
        // skips absent views.
        products_list = ((RecyclerView) hasViews.internalFindViewById(R.id.products_list));
        completed_offer_layout = ((RelativeLayout) hasViews.internalFindViewById(R.id.completed_offer_layout));
        completed_offer_text = ((TextView) hasViews.internalFindViewById(R.id.completed_offer_text));
        btn_scan_product = ((FloatingActionButton) hasViews.internalFindViewById(R.id.btn_scan_product));
        btn_go_to_website = ((Button) hasViews.internalFindViewById(R.id.btn_go_to_website));
        // back_to_details is needed only for its click, so it stays a local instead of a field.
        View view_back_to_details = hasViews.internalFindViewById(R.id.back_to_details);
        if (view_back_to_details != null) {
            view_back_to_details.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    OfferProductScanSuccessActivity_.this.onBackPressed();
                }

            }
            );
        }
        if (btn_scan_product!= null) {
            btn_scan_product.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    OfferProductScanSuccessActivity_.this.goToScanner();
                }

            }
            );
        }
        if (btn_go_to_website!= null) {
            btn_go_to_website.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    OfferProductScanSuccessActivity_.this.goToWebsite();
                }

            }
            );
        }
        // Runs last because init reads and toggles the views bound above.
        init();
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        // The home arrow, shown with the clear icon set in init, acts exactly like back and so
        // returns verifierResult.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * A missing key leaves the field unchanged, so a later intent without that extra keeps the
     * earlier value; verifierResult must be stored as an OfferRegularProductScanDTO or the cast
     * throws ClassCastException.
     */
    private void injectExtras_() {
        Bundle extras_ = this.getIntent().getExtras();
        if (extras_!= null) {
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
        // Re-reads the extras from the new intent but does not call init, so the screen keeps
        // showing the earlier state until the views are bound again.
        super.setIntent(newIntent);
        injectExtras_();
    }

    public static class IntentBuilder_
        extends ActivityIntentBuilder<OfferProductScanSuccessActivity_.IntentBuilder_>
    {

        /**
         * Set only by the fragment constructor; startForResult uses it to send the result to the
         * fragment instead of its activity.
         */
        private Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, OfferProductScanSuccessActivity_.class);
        }

        public IntentBuilder_(Fragment fragment) {
            // The host activity serves as the context for building the intent, while the fragment
            // is kept for delivering the result.
            super(fragment.getActivity(), OfferProductScanSuccessActivity_.class);
            fragmentSupport_ = fragment;
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // A fragment gets the result itself; an Activity context starts through ActivityCompat
            // with any options set earlier; any other context, such as an application context,
            // starts plainly and receives no result.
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
         * Stores the value under the key that injectExtras_ reads back.
         */
        public OfferProductScanSuccessActivity_.IntentBuilder_ userCode(String userCode) {
            return super.extra(USER_CODE_EXTRA, userCode);
        }

        public OfferProductScanSuccessActivity_.IntentBuilder_ verifierResult(OfferRegularProductScanDTO verifierResult) {
            return super.extra(VERIFIER_RESULT_EXTRA, verifierResult);
        }

    }

}
