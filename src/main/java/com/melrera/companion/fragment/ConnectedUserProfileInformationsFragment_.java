/*
 * Extends the profile fragment to bind its layout views to the parent's fields, attach click
 * handlers, read the isExpertModeActivation argument, route activity results and run
 * updateUserProfile off the main thread. onCreate registers this instance as the view-change
 * listener and reads the arguments. onCreateView inflates the profile layout when the parent
 * supplies no view. onViewCreated triggers onViewChanged, which binds the views, wires the taps
 * and then calls init. onDestroyView drops every view reference.
 */
package com.melrera.companion.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.melrera.companion.R;
import com.google.android.gms.maps.MapView;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class ConnectedUserProfileInformationsFragment_
        extends ConnectedUserProfileInformationsFragment
        implements HasViews, OnViewChangedListener {

    /**
     * Argument key written by FragmentBuilder_ and read back in injectFragmentArguments_.
     */
    public static final String IS_EXPERT_MODE_ACTIVATION_ARG = "isExpertModeActivation";
    /**
     * Root view, held between onCreateView and onDestroyView; outside that span
     * internalFindViewById returns null.
     */
    private View contentView_;

    /**
     * A notifier for each instance, so listeners registered by this fragment are notified only by
     * its own views.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ =
            new OnViewChangedNotifier();

    /**
     * Installs this fragment's notifier while init_ registers the listener, then restores the
     * previous one so registrations don't leak into other objects.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        OnViewChangedNotifier previousNotifier =
                OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        return (contentView_ == null ? null : (T) contentView_.findViewById(id));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // The parent fragment supplies no layout, so the layout is normally inflated here.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.fragment_connected_user_profile_informations, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        // The parent runs first so mapView is still set when it calls onDestroy on it.
        super.onDestroyView();
        contentView_ = null;
        networksContainer = null;
        networksList = null;
        userInfosLayout = null;
        description = null;
        phoneTitle = null;
        phoneNumber = null;
        phoneLine = null;
        twitterTitle = null;
        twitterAccount = null;
        twitterLine = null;
        email = null;
        favoritesCropsTitle = null;
        favoritesCropsList = null;
        myFarmTitle = null;
        mapView = null;
        expertModeToggle = null;
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        injectFragmentArguments_();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Starts onViewChanged, which binds the fields and then calls init.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static FragmentBuilder_ builder() {
        return new FragmentBuilder_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        networksContainer = ((RelativeLayout) hasViews.internalFindViewById(R.id.networksContainer));
        networksList = ((LinearLayout) hasViews.internalFindViewById(R.id.networksList));
        userInfosLayout = ((GridLayout) hasViews.internalFindViewById(R.id.user_infos));
        description = ((TextView) hasViews.internalFindViewById(R.id.introduction));
        phoneTitle = ((TextView) hasViews.internalFindViewById(R.id.phone_title));
        phoneNumber = ((TextView) hasViews.internalFindViewById(R.id.phone_number));
        phoneLine = ((TextView) hasViews.internalFindViewById(R.id.phone_line));
        twitterTitle = ((TextView) hasViews.internalFindViewById(R.id.twitter_title));
        twitterAccount = ((TextView) hasViews.internalFindViewById(R.id.twitter_account));
        twitterLine = ((TextView) hasViews.internalFindViewById(R.id.twitter_line));
        email = ((TextView) hasViews.internalFindViewById(R.id.email));
        favoritesCropsTitle = ((TextView) hasViews.internalFindViewById(R.id.favorites_list_title));
        favoritesCropsList = ((RecyclerView) hasViews.internalFindViewById(R.id.favorites_list));
        myFarmTitle = ((TextView) hasViews.internalFindViewById(R.id.my_farm));
        mapView = ((MapView) hasViews.internalFindViewById(R.id.map));
        expertModeToggle = ((SwitchCompat) hasViews.internalFindViewById(R.id.expertModeToggle));
        View view_introductionTitle = hasViews.internalFindViewById(R.id.introduction_title);
        View view_favorites_overlay = hasViews.internalFindViewById(R.id.favorites_overlay);
        View view_map_overlay = hasViews.internalFindViewById(R.id.map_overlay);
        // Each listener is attached only if that view exists in the layout.
        if (view_introductionTitle != null) {
            view_introductionTitle.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The introduction title, description, phone line and Twitter line all open
                    // profile editing.
                    ConnectedUserProfileInformationsFragment_.this.goToProfileEdition();
                }
            });
        }
        if (description != null) {
            description.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ConnectedUserProfileInformationsFragment_.this.goToProfileEdition();
                }
            });
        }
        if (phoneLine != null) {
            phoneLine.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ConnectedUserProfileInformationsFragment_.this.goToProfileEdition();
                }
            });
        }
        if (twitterLine != null) {
            twitterLine.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ConnectedUserProfileInformationsFragment_.this.goToProfileEdition();
                }
            });
        }
        if (view_favorites_overlay != null) {
            view_favorites_overlay.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The favourites overlay opens favourite crops; the farm title and map overlay
                    // open favourite location.
                    ConnectedUserProfileInformationsFragment_.this.goToFavoritesCrops();
                }
            });
        }
        if (myFarmTitle != null) {
            myFarmTitle.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ConnectedUserProfileInformationsFragment_.this.goToFavoriteLocation();
                }
            });
        }
        if (view_map_overlay != null) {
            view_map_overlay.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ConnectedUserProfileInformationsFragment_.this.goToFavoriteLocation();
                }
            });
        }
        if (expertModeToggle != null) {
            expertModeToggle.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // A click (not a checked-change listener) is used, so the programmatic
                    // setChecked in refreshInformations does not open the dialog.
                    ConnectedUserProfileInformationsFragment_.this.toggleExpertMode();
                }
            });
        }
        // Called last because init needs favoritesCropsList and mapView to be bound already.
        init();
    }

    /**
     * If the key is missing or there are no arguments, isExpertModeActivation stays null.
     */
    private void injectFragmentArguments_() {
        Bundle args = getArguments();
        if (args != null) {
            if (args.containsKey(IS_EXPERT_MODE_ACTIVATION_ARG)) {
                isExpertModeActivation = ((Boolean) args.getSerializable(IS_EXPERT_MODE_ACTIVATION_ARG));
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Codes 3 and 4 match goToFavoriteLocation and goToFavoritesCrops; all other codes are
        // ignored here.
        switch (requestCode) {
            case 3:
                onFavoriteLocationReturn(resultCode);
                break;
            case 4:
                onFavoritesCropReturn(resultCode);
                break;
        }
    }

    @Override
    void updateUserProfile() {
        // Runs the parent's save and network call on a background executor with no delay, keeping
        // the main thread free during onPause.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
            @Override
            public void execute() {
                try {
                    ConnectedUserProfileInformationsFragment_.super.updateUserProfile();
                } catch (Throwable e) {
                    // Errors are passed to the default uncaught-exception handler rather than
                    // being swallowed.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    /**
     * Collects arguments in a Bundle; build hands them to a new instance of this subclass.
     */
    public static class FragmentBuilder_ extends FragmentBuilder<FragmentBuilder_, ConnectedUserProfileInformationsFragment> {


        @Override
        public ConnectedUserProfileInformationsFragment build() {
            ConnectedUserProfileInformationsFragment_ fragment_ = new ConnectedUserProfileInformationsFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }

        /**
         * Stores the flag as a Serializable, which injectFragmentArguments_ casts back to Boolean.
         */
        public ConnectedUserProfileInformationsFragment_.FragmentBuilder_ isExpertModeActivation(Boolean isExpertModeActivation) {
            args.putSerializable(IS_EXPERT_MODE_ACTIVATION_ARG, isExpertModeActivation);
            return this;
        }
    }

}
