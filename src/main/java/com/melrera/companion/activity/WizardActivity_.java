/*
 * Prepares WizardActivity through the AndroidAnnotations API. Before the base onCreate it creates
 * farmerPreferences, registers for view-change notices and makes the window fullscreen, then it
 * sets activity_wizard. Setting the layout triggers onViewChanged, which binds viewPager and
 * pagerDots and only then calls init, the order init needs. IntentBuilder_ starts the activity
 * from a Context or a Fragment.
 */
package com.melrera.companion.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.melrera.companion.FarmerPreferences_;
import com.melrera.companion.R;
import com.google.android.material.tabs.TabLayout;

import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class WizardActivity_ extends WizardActivity
    implements HasViews, OnViewChangedListener
{

    /**
     * Installed as the current notifier during onCreate, so the registration in init_ reaches it.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Setting the layout notifies onViewChanged and so builds the pager; this must come after
        // super.onCreate.
        setContentView(R.layout.activity_wizard);
    }

    @Override
    public<T extends View> T internalFindViewById(int id) {
        return findViewById(id);
    }

    private void init_(Bundle savedInstanceState) {
        // The preferences must exist before the layout is set, because setupViewpager reads the
        // country code from them.
        farmerPreferences = new FarmerPreferences_(this);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        // Fullscreen flags are set before any content view is added.
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Every variant notifies after the base call, so each setContentView rebinds the views and
        // reruns init.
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

    public static WizardActivity_.IntentBuilder_ intent(Context context) {
        return new WizardActivity_.IntentBuilder_(context);
    }

    public static WizardActivity_.IntentBuilder_ intent(Fragment supportFragment) {
        return new WizardActivity_.IntentBuilder_(supportFragment);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        viewPager = ((ViewPager) hasViews.internalFindViewById(R.id.viewpager));
        pagerDots = ((TabLayout) hasViews.internalFindViewById(R.id.pager_dots));
        // Called after both lookups, so setupViewpager can set the adapter and attach the dots.
        init();
    }

    public static class IntentBuilder_
        extends ActivityIntentBuilder<WizardActivity_.IntentBuilder_>
    {

        private Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, WizardActivity_.class);
        }

        public IntentBuilder_(Fragment fragment) {
            super(fragment.getActivity(), WizardActivity_.class);
            fragmentSupport_ = fragment;
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // Tries the fragment first, then an Activity context with ActivityCompat and
            // lastOptions; a non-Activity context starts without a result and ignores requestCode.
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

    }

}
