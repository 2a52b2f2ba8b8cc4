/*
 * Drives the base fragment through its lifecycle. onCreate registers this instance as the listener
 * of its own view notifier and builds the preferences, and onCreateView inflates the layout.
 * onViewCreated then fires the notifier, so onViewChanged binds every view, wires the two buttons
 * and only then calls init. retrieveOffers and registerOffer are wrapped in background tasks,
 * while the three result methods are posted to the main thread. A web callback fired on the worker
 * thread therefore touches views only on the main thread.
 */
package com.melrera.companion.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.melrera.companion.FarmerPreferences_;
import com.melrera.companion.R;
import com.melrera.companion.dto.OfferDTO;

import java.util.List;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Subclass that injects the preferences, binds the views and the two buttons, runs the web calls
 * on the background executor and their outcome on the UI thread, and hands the offer detail's
 * return to onOfferDetailReturn.
 */
public final class MyOffersHomeFragment_
    extends MyOffersHomeFragment
    implements HasViews, OnViewChangedListener
{

    private View contentView_;
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Swaps in this fragment's notifier for the duration of init_, so the registration made
        // there lands on onViewChangedNotifier_, then restores the previous notifier.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Before onCreateView or after onDestroyView there is no view to search, so lookups return
        // null and the null checks in onViewChanged skip the buttons.
        if (contentView_ == null) {
            return null;
        }
        return ((T) contentView_.findViewById(id));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The base class does not override onCreateView, so this is Fragment's default, which
        // gives null when no layout was supplied; the fixed layout is then inflated without
        // attaching it, since the fragment manager adds the returned view.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.fragment_my_offers_home, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clearing the bound views lets the base class's null checks on offersList and
        // coordinatorLayout detect a destroyed view when a late web result arrives.
        contentView_ = null;
        coordinatorLayout = null;
        offersList = null;
        emptyState = null;
        progressBar = null;
        tilOfferCode = null;
        offerCode = null;
    }

    private void init_(Bundle savedInstanceState) {
        // Built from the activity, so the fragment must already be attached when onCreate runs.
        farmerPreferences = new FarmerPreferences_(getActivity());
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Calls onViewChanged on this instance, the listener registered in init_.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static MyOffersHomeFragment_.FragmentBuilder_ builder() {
        return new MyOffersHomeFragment_.FragmentBuilder_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        coordinatorLayout = hasViews.internalFindViewById(R.id.myOffersCoordinatorLayout);
        offersList = hasViews.internalFindViewById(R.id.offers_list);
        emptyState = hasViews.internalFindViewById(R.id.offers_empty_state);
        progressBar = hasViews.internalFindViewById(R.id.offers_progressbar);
        tilOfferCode = hasViews.internalFindViewById(R.id.chp_offer_code);
        offerCode = hasViews.internalFindViewById(R.id.offer_code);
        View view_btn_add_offer = hasViews.internalFindViewById(R.id.btn_add_offer);
        View view_btn_scan_product = hasViews.internalFindViewById(R.id.btn_scan_product);
        // Each button is optional: a layout without it simply gets no click listener.
        if (view_btn_add_offer != null) {
            view_btn_add_offer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    MyOffersHomeFragment_.this.addOffer();
                }
            });
        }
        if (view_btn_scan_product != null) {
            view_btn_scan_product.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    MyOffersHomeFragment_.this.scanProduct();
                }
            });
        }
        // Runs last because init uses offersList and progressBar, which are set only above.
        init();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the offer detail request is handled; other request codes reach super alone.
        switch (requestCode) {
            case REQUEST_OFFER_DETAIL:
                onOfferDetailReturn(resultCode);
                break;
        }
    }

    @Override
    void retrieveOffers() {
        // Moves the blocking web call off the main thread with no delay; the base method's
        // callbacks then run on this worker thread, which is why the result methods below post
        // back to the main thread.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
            @Override
            public void execute() {
                try {
                    MyOffersHomeFragment_.super.retrieveOffers();
                } catch (Throwable e) {
                    // Any Throwable from the call is handed to the default uncaught-exception
                    // handler, so it surfaces as an uncaught exception rather than stopping only
                    // inside the task.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    @Override
    void registerOffer(final String code) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
            @Override
            public void execute() {
                try {
                    MyOffersHomeFragment_.super.registerOffer(code);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    @Override
    void updateOffers(final List<OfferDTO> result) {
        // Posts to the main thread because updateOffers changes views and is called from the
        // background callbacks.
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                MyOffersHomeFragment_.super.updateOffers(result);
            }
        }, 0L);
    }

    @Override
    void onOfferRegistered(final OfferDTO offer) {
        // On the main thread as well, since the base method edits the field, shows a snackbar
        // path's views and starts an activity.
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                MyOffersHomeFragment_.super.onOfferRegistered(offer);
            }
        }, 0L);
    }

    @Override
    void onOfferRegistrationFailed() {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                MyOffersHomeFragment_.super.onOfferRegistrationFailed();
            }
        }, 0L);
    }

    public static class FragmentBuilder_
        extends FragmentBuilder<MyOffersHomeFragment_.FragmentBuilder_, MyOffersHomeFragment>
    {

        @Override
        public MyOffersHomeFragment build() {
            // Creates the subclass, not the base class, so the injection, binding and thread
            // switching above apply; args holds whatever the builder collected.
            MyOffersHomeFragment_ fragment_ = new MyOffersHomeFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }

    }

}
