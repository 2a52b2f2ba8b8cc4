/*
 * Shows the offers tied to the codes stored in the preferences and lets the user add one by code.
 * init binds the adapter to the shared offers list and starts a retrieval. The web methods report
 * through callbacks to updateOffers, onOfferRegistered or onOfferRegistrationFailed. The subclass
 * MyOffersHomeFragment_ moves the web calls to a background thread and runs those three callbacks
 * on the main thread. A registered offer's code is added to the stored set before its detail
 * screen opens, and an OK result from that screen starts a new retrieval.
 */
package com.melrera.companion.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.melrera.companion.ApplicationContext;
import com.melrera.companion.EventAnalytics;
import com.melrera.companion.FarmerPreferences_;
import com.melrera.companion.R;
import com.melrera.companion.activity.OfferDetailActivity_;
import com.melrera.companion.activity.ScanProductActivity_;
import com.melrera.companion.adapter.ListOffersAdapter;
import com.melrera.companion.components.CustomSnackbar;
import com.melrera.companion.dto.OfferDTO;
import com.melrera.companion.exception.NetworkException;
import com.melrera.companion.service.WebserviceService;
import com.google.android.material.textfield.TextInputLayout;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Offers module of the home screen: the offers whose codes the user registered on this device,
 * adding one by its code, and a plain product check through the scanner.
 */
public class MyOffersHomeFragment extends Fragment {

    /**
     * Request code of the offer detail screen, which returns the offer as it left it.
     */
    static final int REQUEST_OFFER_DETAIL = 1;

    /**
     * Injected by the subclass in onCreate; its set of offer codes decides whether retrieveOffers
     * calls the webservice at all.
     */
    FarmerPreferences_ farmerPreferences;

    /**
     * View fields are bound in the subclass's onViewChanged and set back to null in onDestroyView,
     * which is why the callbacks below test them before use.
     */
    CoordinatorLayout coordinatorLayout;
    RecyclerView offersList;
    LinearLayout emptyState;
    ProgressBar progressBar;
    TextInputLayout tilOfferCode;
    EditText offerCode;

    Context mContext;
    WebserviceService webserviceService;
    ListOffersAdapter adapter;
    /**
     * Refilled in place by updateOffers rather than replaced, because this same list object was
     * handed to the adapter in init.
     */
    List<OfferDTO> offers = new ArrayList<>();

    void init() {
        mContext = getActivity();
        webserviceService = WebserviceService.getInstance(mContext);

        Bundle bundle = new Bundle();
        ApplicationContext.mFirebaseAnalytics.logEvent(EventAnalytics.MY_OFFERS_HOME_SCREEN_INIT, bundle);

        offersList.setLayoutManager(new LinearLayoutManager(mContext));
        adapter = new ListOffersAdapter(mContext, offers);
        adapter.setListener(new ListOffersAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(OfferDTO offer) {
                openOffer(offer, false);
            }
        });
        offersList.setAdapter(adapter);

        // The spinner shown here is hidden by updateOffers on every outcome: success, failure or
        // no stored code.
        progressBar.setVisibility(View.VISIBLE);
        retrieveOffers();
    }

    /**
     * Blocking web call: runs in the background. Without a stored code there is nothing to ask.
     */
    void retrieveOffers() {
        // An empty stored set skips the web call and shows the empty state directly, through the
        // same path as a success with no offers.
        if (farmerPreferences.offersCodes().get().isEmpty()) {
            updateOffers(new ArrayList<OfferDTO>());
            return;
        }
        try {
            webserviceService.retrieveOffers(new WebserviceService.OffersCallback() {
                @Override
                public void onSuccess(List<OfferDTO> result) {
                    updateOffers(result);
                }

                @Override
                public void onFail() {
                    // Failure passes null, which updateOffers treats like an empty list: the empty
                    // state shows and no error message appears.
                    updateOffers(null);
                }
            });
        } catch (NetworkException e) {
            e.printStackTrace();
            updateOffers(null);
        }
    }

    void updateOffers(List<OfferDTO> result) {
        // The background call can finish after the fragment has left its activity or lost its
        // view; without this check the views below would be null.
        if (getActivity() == null || offersList == null) {
            return;
        }
        progressBar.setVisibility(View.GONE);
        offers.clear();
        if (result != null) {
            offers.addAll(result);
        }
        adapter.notifyDataSetChanged();
        emptyState.setVisibility(offers.isEmpty() ? View.VISIBLE : View.GONE);
        offersList.setVisibility(offers.isEmpty() ? View.GONE : View.VISIBLE);
    }

    void addOffer() {
        tilOfferCode.setError(null);
        // Trimmed first, so a code of only spaces such as "  " becomes "" and is rejected with the
        // field error instead of being sent.
        String code = offerCode.getText().toString().trim();
        if (code.length() == 0) {
            tilOfferCode.setError(getString(R.string.empty_field_error));
            return;
        }
        Bundle bundle = new Bundle();
        ApplicationContext.mFirebaseAnalytics.logEvent(EventAnalytics.MY_OFFERS_ADD_AN_OFFER, bundle);
        progressBar.setVisibility(View.VISIBLE);
        registerOffer(code);
    }

    /**
     * Blocking web call: runs in the background.
     */
    void registerOffer(String code) {
        try {
            webserviceService.registerOffer(code, new WebserviceService.RegisterOfferCallback() {
                @Override
                public void onSuccess(OfferDTO offer) {
                    onOfferRegistered(offer);
                }

                @Override
                public void onFail(int resultCode) {
                    onOfferRegistrationFailed();
                }
            });
        } catch (NetworkException e) {
            e.printStackTrace();
            onOfferRegistrationFailed();
        }
    }

    /**
     * The code is kept so that the next retrieval includes the offer, then the offer opens.
     */
    void onOfferRegistered(OfferDTO offer) {
        if (getActivity() == null) {
            return;
        }
        // The view can be gone while the activity remains; the code is still stored and the offer
        // still opens, and only the spinner and field reset are skipped.
        if (progressBar != null) {
            progressBar.setVisibility(View.GONE);
            offerCode.setText("");
        }
        // Works on a new set so the one returned by the preferences is not modified; adding a code
        // already present leaves the set unchanged, and put then stores the whole set.
        Set<String> codes = new HashSet<>(farmerPreferences.offersCodes().get());
        codes.add(offer.getUserCode());
        farmerPreferences.edit().offersCodes().put(codes).apply();
        // Passes justAdded as true here, whereas a tap in the list passes false.
        openOffer(offer, true);
    }

    void onOfferRegistrationFailed() {
        if (getActivity() == null || coordinatorLayout == null) {
            return;
        }
        progressBar.setVisibility(View.GONE);
        CustomSnackbar.make(coordinatorLayout, getString(R.string.my_offers_add_error)).show();
    }

    void openOffer(OfferDTO offer, boolean justAdded) {
        Intent intent = new Intent(mContext, OfferDetailActivity_.class);
        intent.putExtra("offer", offer);
        intent.putExtra("justAdded", justAdded);
        // The request code brings the result back through onActivityResult in the subclass, which
        // hands it to onOfferDetailReturn.
        startActivityForResult(intent, REQUEST_OFFER_DETAIL);
    }

    void onOfferDetailReturn(int resultCode) {
        // Only RESULT_OK reloads the list; any other result keeps what is already shown.
        if (resultCode == Activity.RESULT_OK) {
            progressBar.setVisibility(View.VISIBLE);
            retrieveOffers();
        }
    }

    /**
     * A product check that belongs to no offer.
     */
    void scanProduct() {
        Bundle bundle = new Bundle();
        ApplicationContext.mFirebaseAnalytics.logEvent(EventAnalytics.PRODUCT_VERIFIER_BTN_SCAN_CLICK, bundle);
        // Started without a request code, so nothing comes back to this fragment from the scanner.
        startActivity(new Intent(mContext, ScanProductActivity_.class));
    }
}
