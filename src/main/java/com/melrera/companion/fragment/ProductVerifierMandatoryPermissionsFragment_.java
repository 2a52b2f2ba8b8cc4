/*
 * Subclass of the mandatory-permissions fragment that inflates its layout, binds eleven view
 * fields and two click handlers, and listens for connectivity broadcasts while the fragment is
 * resumed. During onCreate a private notifier is swapped in so init_ can register this fragment as
 * its view listener and prepare the intent filter. onViewCreated then fires that notifier, which
 * runs onViewChanged to look up the views and finally call the base class init. onResume and
 * onPause pair the receiver registration, and onActivityResult routes two request codes to the
 * base class return handlers; the nested builder creates this subclass with the collected
 * arguments.
 */
package com.melrera.companion.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.melrera.companion.R;

import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class ProductVerifierMandatoryPermissionsFragment_ extends ProductVerifierMandatoryPermissionsFragment implements HasViews, OnViewChangedListener
{

    /**
     * The filter gets its single action in init_, during onCreate, so it is ready before onResume
     * registers the receiver with it.
     */
    private final IntentFilter intentFilter1_ = new IntentFilter();
    /**
     * Forwards every matching broadcast to onConnectivityChange without reading the intent's
     * extras.
     */
    private final BroadcastReceiver onConnectivityChangeReceiver_ = new BroadcastReceiver() {


        @Override
        public void onReceive(Context context, Intent arg1) {
            onConnectivityChange();
        }

    }
    ;
    /**
     * Root of the current view hierarchy; it is null before onCreateView and after onDestroyView,
     * and internalFindViewById relies on that.
     */
    private View contentView_;
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Swaps the static notifier so the registration in init_ targets this fragment's own
        // notifier; the previous notifier is put back once super.onCreate returns.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T
            extends View> T internalFindViewById(int id) {
        // Returns null instead of throwing when no view exists, which is why onViewChanged checks
        // for null before attaching listeners.
        return (contentView_ == null)?null:((T)(contentView_.findViewById(id)));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A view returned by the parent class takes precedence, and the layout is inflated only
        // when the parent returns null; attachToRoot is false because the fragment manager adds
        // the view to the container itself.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.fragment_product_verifier_mandatory_permissions, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clearing the root and every bound field drops references to the destroyed hierarchy;
        // onViewChanged binds fresh ones when a new view is created.
        contentView_ = null;
        productVerifierIntro = null;
        productVerifierRqe = null;
        networkStatePicto = null;
        networkStateTitle = null;
        locationPermissionStatePicto = null;
        locationPermissionStateTitle = null;
        locationPermissionSettingsAccess = null;
        locationStatePicto = null;
        locationStateTitle = null;
        locationStateExplanation = null;
        locationSettingsAccess = null;
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        intentFilter1_.addAction("android.net.conn.CONNECTIVITY_CHANGE");
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs after super.onViewCreated, so the lookups in onViewChanged see the finished
        // hierarchy.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static ProductVerifierMandatoryPermissionsFragment_ .FragmentBuilder_ builder() {
        return new ProductVerifierMandatoryPermissionsFragment_ .FragmentBuilder_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Each lookup is cast to the field's type, so a widget of a different class under the same
        // id throws ClassCastException here.
        productVerifierIntro = ((TextView) hasViews.internalFindViewById(R.id.mandatory_intro));
        productVerifierRqe = ((TextView) hasViews.internalFindViewById(R.id.product_verifier_rqe));
        networkStatePicto = ((ImageView) hasViews.internalFindViewById(R.id.mandatory_network_state_picto));
        networkStateTitle = ((TextView) hasViews.internalFindViewById(R.id.mandatory_network_state_title));
        locationPermissionStatePicto = ((ImageView) hasViews.internalFindViewById(R.id.mandatory_location_permission_state_picto));
        locationPermissionStateTitle = ((TextView) hasViews.internalFindViewById(R.id.mandatory_location_permission_state_title));
        locationPermissionSettingsAccess = ((TextView) hasViews.internalFindViewById(R.id.mandatory_location_permission_settings));
        locationStatePicto = ((ImageView) hasViews.internalFindViewById(R.id.mandatory_location_state_picto));
        locationStateTitle = ((TextView) hasViews.internalFindViewById(R.id.mandatory_location_state_title));
        locationStateExplanation = ((TextView) hasViews.internalFindViewById(R.id.mandatory_location_state_explanation));
        locationSettingsAccess = ((TextView) hasViews.internalFindViewById(R.id.mandatory_location_settings));
        {
            // Listeners are attached only to views that were found; a missing settings link simply
            // gets no click handling.
            if (locationPermissionSettingsAccess!= null) {
                locationPermissionSettingsAccess.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        goToApplicationSettings();
                    }

                }
                );
            }
            if (locationSettingsAccess!= null) {
                locationSettingsAccess.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        goToLocationSettings();
                    }

                }
                );
            }
        }
        // The base init runs last so it can use every bound field and listener.
        init();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The receiver is registered on the host activity only while resumed; onPause must
        // unregister this same instance, because unregistering a receiver that is not registered
        // throws IllegalArgumentException.
        getActivity().registerReceiver(onConnectivityChangeReceiver_, intentFilter1_);
    }

    @Override
    public void onPause() {
        // Unregisters before super.onPause, the mirror of registering after super.onResume.
        getActivity().unregisterReceiver(onConnectivityChangeReceiver_);
        super.onPause();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 0 goes to the application settings handler and 2 to the location settings
        // handler; any other code is ignored once super has seen it.
        switch (requestCode) {
            case  0 :
                onApplicationSettingsReturn();
                break;
            case  2 :
                onLocationSettingsReturn();
                break;
        }
    }

    public static class FragmentBuilder_
            extends FragmentBuilder<ProductVerifierMandatoryPermissionsFragment_ .FragmentBuilder_, ProductVerifierMandatoryPermissionsFragment>
    {


        @Override
        public ProductVerifierMandatoryPermissionsFragment build() {
            // build always yields this subclass, so the view binding and receiver wiring above
            // apply; args is the bundle collected by the builder.
            ProductVerifierMandatoryPermissionsFragment_ fragment_ = new ProductVerifierMandatoryPermissionsFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }

    }

}
