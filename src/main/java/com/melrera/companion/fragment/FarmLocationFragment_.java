/*
 * Extends FarmLocationFragment to inflate its layout, bind its views and start it once those views
 * exist. In onCreate this instance registers as a view listener on its own notifier, and
 * onViewCreated fires that notifier so onViewChanged looks up the map, farm icon, button and
 * placeholder, wires the button and then runs init. onDestroyView drops the view references after
 * the parent has shut the map down. onActivityResult sends settings returns back into the location
 * lookup, and the builder creates configured instances.
 */
package com.melrera.companion.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.melrera.companion.R;
import com.google.android.gms.maps.MapView;

import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class FarmLocationFragment_
    extends FarmLocationFragment
    implements HasViews, OnViewChangedListener
{

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    private View contentView_;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // init_ registers with whichever notifier is current, so this instance's notifier is
        // installed first and the previous one restored afterwards, keeping listeners from other
        // creations out of it.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Gives null before onCreateView and after onDestroyView, so lookups made then bind
        // nothing.
        return ((contentView_ == null)?null:((T) contentView_.findViewById(id)));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        // Falls back to the fixed layout only when the parent supplied no view; attachToRoot is
        // false because the fragment manager adds the view to the container itself.
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.fragment_farm_location, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        // The parent runs first so it can still call mapView.onDestroy before mapView is cleared
        // here.
        super.onDestroyView();
        contentView_ = null;
        mapView = null;
        myFarm = null;
        btnMyLocation = null;
        placeholder = null;
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Binding waits until the view exists, because init needs mapView and the child
        // autocomplete fragment inside it.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static FragmentBuilder_ builder() {
        return new FragmentBuilder_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        mapView = (MapView) hasViews.internalFindViewById(R.id.map);
        myFarm = (ImageView) hasViews.internalFindViewById(R.id.my_farm);
        btnMyLocation = (Button) hasViews.internalFindViewById(R.id.btn_my_location);
        placeholder = (TextView) hasViews.internalFindViewById(R.id.select_loc_placeholder);
        // A layout without this button leaves it null, so the click wiring is skipped.
        if (btnMyLocation!= null) {
            btnMyLocation.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    goToMyCurrentLocation();
                }
            }

            );
        }
        // Runs last because init relies on mapView and myFarm already being assigned.
        init();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Code 0 checks the permission again before fetching, code 2 fetches directly, and any
        // other code is ignored.
        switch (requestCode) {
            // Return from the application settings
            case 0:
                onApplicationSettingsReturn();
                break;
            // Return from the system location settings
            case 2:
                onSettingsReturn();
                break;
        }
    }

    public static class FragmentBuilder_
        extends FragmentBuilder<FragmentBuilder_, FarmLocationFragment>
    {


        @Override
        public FarmLocationFragment build() {
            // Builds this subclass rather than the parent so that view binding and init still
            // happen.
            FarmLocationFragment_ fragment_ = new FarmLocationFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }
    }

}
