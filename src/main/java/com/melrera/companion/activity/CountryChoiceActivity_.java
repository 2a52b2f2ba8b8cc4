/*
 * Attaches the country choice screen to its layout and preferences through AndroidAnnotations.
 * onCreate creates the preferences, registers this object on its own view notifier and sets
 * fullscreen, all before super.onCreate; then setContentView triggers onViewChanged. That callback
 * binds the welcome text, picker and flag fields, hooks the next button to onBtnNextStepClicked
 * and calls init(), which needs those fields bound. IntentBuilder_ starts the screen from a
 * Context or a Fragment, with or without a result.
 */
package com.melrera.companion.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;

import com.melrera.companion.FarmerPreferences_;
import com.melrera.companion.R;
import com.melrera.companion.components.CustomNumberPicker;

import de.hdodenhof.circleimageview.CircleImageView;

import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class CountryChoiceActivity_
        extends CountryChoiceActivity
        implements HasViews, OnViewChangedListener {

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // This instance's notifier is global only during init_ and super.onCreate, so the
        // registration in init_ lands here and the earlier notifier is then restored.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Set after the listener is registered so inflating the layout reaches onViewChanged.
        setContentView(R.layout.activity_country_choice);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        return (T) findViewById(id);
    }

    private void init_(Bundle savedInstanceState) {
        // Created before super.onCreate and before init() so onBtnNextStepClicked can always write
        // through it.
        farmerPreferences = new FarmerPreferences_(this);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        // Fullscreen window
        getWindow().setFlags(1024, 1024);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Any later content change rebinds the fields and calls init() again, which rebuilds the
        // picker and its listener.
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

    public static CountryChoiceActivity_.IntentBuilder_ intent(Context context) {
        return new CountryChoiceActivity_.IntentBuilder_(context);
    }

    public static CountryChoiceActivity_.IntentBuilder_ intent(Fragment fragment) {
        return new CountryChoiceActivity_.IntentBuilder_(fragment);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        welcomeMessage = (TextView) hasViews.internalFindViewById(R.id.welcome_message);
        listViewCountries = (CustomNumberPicker) hasViews.internalFindViewById(R.id.listCountries);
        countryFlag = (CircleImageView) hasViews.internalFindViewById(R.id.countryFlag);
        // The button is only looked up for its click handler; if the layout lacks it, no handler
        // is set and the next step cannot be triggered.
        View view_btnNextStep = hasViews.internalFindViewById(R.id.btnNextStep);

        if (view_btnNextStep != null) {
            view_btnNextStep.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    CountryChoiceActivity_.this.onBtnNextStepClicked();
                }
            });
        }

        // init() reads the picker and flag, so it must run after they are assigned above.
        init();
    }

    public static class IntentBuilder_ extends ActivityIntentBuilder<CountryChoiceActivity_.IntentBuilder_> {

        private Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, CountryChoiceActivity_.class);
        }

        public IntentBuilder_(Fragment fragment) {
            // The host activity of the fragment is the context; keeping the fragment lets a result
            // go back to it rather than the activity.
            super(fragment.getActivity(), CountryChoiceActivity_.class);
            fragmentSupport_ = fragment;
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // A non-Activity context cannot receive a result, so it falls back to startActivity
            // and requestCode is dropped.
            if (fragmentSupport_ != null) {
                fragmentSupport_.startActivityForResult(intent, requestCode);
            } else {
                if (context instanceof Activity) {
                    Activity activity = (Activity) context;
                    ActivityCompat.startActivityForResult(activity, intent, requestCode, lastOptions);
                } else {
                    context.startActivity(intent);
                }
            }
            return new PostActivityStarter(context);
        }

    }

}
