/*
 * Subclass of OfferDetailActivity that reads offer and justAdded from the launching intent, binds
 * every header view and two click handlers once the layout is set, and then calls init(). In
 * onCreate it swaps in its own OnViewChangedNotifier so that init_ registers this instance with
 * it, then restores the previous notifier. Setting the content view then fires onViewChanged.
 * onActivityResult unpacks the scanner's result and passes it to onProductScanned. IntentBuilder_
 * builds the launching intent with the offer and justAdded extras.
 */
package com.melrera.companion.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;

import com.melrera.companion.R;
import com.melrera.companion.components.CustomViewPager;
import com.melrera.companion.dto.OfferDTO;
import com.melrera.companion.dto.OfferRegularProductScanDTO;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.tabs.TabLayout;
import com.txusballesteros.widgets.FitChart;

import de.hdodenhof.circleimageview.CircleImageView;

import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

// @formatter:off
public final class OfferDetailActivity_
    extends OfferDetailActivity
    implements HasViews, OnViewChangedListener
{

    /**
     * Read at launch by injectExtras_ and written by IntentBuilder_.offer.
     */
    public final static String OFFER_EXTRA = "offer";
    public final static String JUST_ADDED_EXTRA = "justAdded";
    /**
     * Read from the scanner's result in onActivityResult.
     */
    public final static String VERIFIER_RESULT_EXTRA = "verifierResult";
    /**
     * Read from the scanner's result; the parent's onBackPressed writes the same string into the
     * result it returns.
     */
    public final static String ALTERED_OFFER_EXTRA = "alteredOffer";
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The listener registration in init_ goes to whichever notifier is current, so the swap
        // must happen first.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // Extras are injected before super.onCreate, so the static offer is already set when the
        // layout is built.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // This triggers onViewChanged and then init(), which reads offer, so by this point the
        // intent or an earlier launch must have supplied one.
        setContentView(R.layout.activity_offer_detail);
    }

    @Override
    public<T extends View> T internalFindViewById(int id) {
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

    public static OfferDetailActivity_.IntentBuilder_ intent(Context context) {
        return new OfferDetailActivity_.IntentBuilder_(context);
    }

    public static OfferDetailActivity_.IntentBuilder_ intent(Fragment supportFragment) {
        return new OfferDetailActivity_.IntentBuilder_(supportFragment);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Each lookup returns null if the id is missing from the layout. Only the two click
        // targets are null-checked; init() uses the other views directly.
        toolbar = ((Toolbar) hasViews.internalFindViewById(R.id.toolbar));
        viewpager = ((CustomViewPager) hasViews.internalFindViewById(R.id.viewpager));
        tabs = ((TabLayout) hasViews.internalFindViewById(R.id.tabs));
        completionPercentageChart = ((FitChart) hasViews.internalFindViewById(R.id.completion_percentage_chart));
        completionPercentageText = ((TextView) hasViews.internalFindViewById(R.id.completion_percentage_text));
        offerName = ((TextView) hasViews.internalFindViewById(R.id.offer_name));
        separator = ((ImageView) hasViews.internalFindViewById(R.id.separator));
        nextLevelScanQuantity = ((TextView) hasViews.internalFindViewById(R.id.nextLevelScanQuantity));
        offerLevelNextReward = ((LinearLayout) hasViews.internalFindViewById(R.id.offerLevelNextReward));
        nextRewardPicto = ((CircleImageView) hasViews.internalFindViewById(R.id.nextRewardPicto));
        nextRewardName = ((TextView) hasViews.internalFindViewById(R.id.nextRewardName));
        nextRewardLink = ((ImageView) hasViews.internalFindViewById(R.id.nextRewardLink));
        offerValidityPeriod = ((TextView) hasViews.internalFindViewById(R.id.offer_validity_period));
        scanBtn = ((FloatingActionButton) hasViews.internalFindViewById(R.id.btn_scan_product));
        // Tapping the scan button goes through the camera and permission checks in goToScanner.
        if (scanBtn!= null) {
            scanBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    OfferDetailActivity_.this.goToScanner();
                }
            });
        }
        // The whole next-reward card is clickable and opens the level URL when there is one.
        if (offerLevelNextReward!= null) {
            offerLevelNextReward.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    OfferDetailActivity_.this.redirectToLevelUrl();
                }
            });
        }
        // Runs only after every view field above has been assigned.
        init();
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow goes to onBackPressed, so it returns the current offer as a result just as
        // back does.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Absent keys keep the old values; since offer is static, a launch without the extra keeps the
     * previously shown offer.
     */
    private void injectExtras_() {
        Bundle extras_ = getIntent().getExtras();
        if (extras_!= null) {
            if (extras_.containsKey(OFFER_EXTRA)) {
                offer = ((OfferDTO) extras_.getSerializable(OFFER_EXTRA));
            }
            if (extras_.containsKey(JUST_ADDED_EXTRA)) {
                justAdded = extras_.getBoolean(JUST_ADDED_EXTRA);
            }
        }
    }

    @Override
    public void setIntent(Intent newIntent) {
        super.setIntent(newIntent);
        // Re-reads the extras, so offer and justAdded follow any intent passed to setIntent.
        injectExtras_();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Result of the product scanner
        if (requestCode == 2) {
            Bundle bundle;
            // An empty bundle stands in when there is no data, so both lookups yield null. With
            // RESULT_OK, onProductScanned then only redraws the header and refreshes the progress
            // tab.
            if ((data!= null)&&(data.getExtras()!= null)) {
                bundle = data.getExtras();
            } else {
                bundle = new Bundle();
            }
            onProductScanned(resultCode,((OfferRegularProductScanDTO) bundle.getSerializable(VERIFIER_RESULT_EXTRA)),((OfferDTO) bundle.getSerializable(ALTERED_OFFER_EXTRA)));
        }
    }

    public static class IntentBuilder_
        extends ActivityIntentBuilder<OfferDetailActivity_.IntentBuilder_>
    {

        private Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, OfferDetailActivity_.class);
        }

        public IntentBuilder_(Fragment fragment) {
            // Launches with the fragment's activity as the context but keeps the fragment, so
            // startForResult delivers the result to the fragment.
            super(fragment.getActivity(), OfferDetailActivity_.class);
            fragmentSupport_ = fragment;
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // A fragment takes priority, then an Activity context. A non-Activity context gets a
            // plain startActivity, with no request code and no result.
            if (fragmentSupport_!= null) {
                fragmentSupport_.startActivityForResult(intent, requestCode);
            } else {
                if (context instanceof Activity) {
                    Activity activity = ((Activity) context);
                    ActivityCompat.startActivityForResult(activity, intent, requestCode, lastOptions);
                } else {
                    context.startActivity(intent);
                }
            }
            return new PostActivityStarter(context);
        }

        /**
         * Stores the offer under OFFER_EXTRA, the key that injectExtras_ reads.
         */
        public OfferDetailActivity_.IntentBuilder_ offer(OfferDTO offer) {
            return super.extra(OFFER_EXTRA, offer);
        }

        /**
         * When true, the subscribe popup is shown once on opening, unless the offer has already
         * expired.
         */
        public OfferDetailActivity_.IntentBuilder_ justAdded(boolean justAdded) {
            return super.extra(JUST_ADDED_EXTRA, justAdded);
        }

    }

}
