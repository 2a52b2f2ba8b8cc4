/*
 * An AndroidAnnotations subclass that wires up CreateFavoriteLocationActivity. In onCreate it
 * registers itself as the view-changed listener. setContentView then triggers onViewChanged, which
 * binds the views, attaches the three click handlers and calls init. It also runs onClickFinalStep
 * on BackgroundExecutor, sends the home button to onBackPressed, and provides an intent builder
 * for launching the wizard.
 */
package com.melrera.companion.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;

import com.melrera.companion.R;
import com.melrera.companion.components.CustomViewPager;
import com.google.android.material.tabs.TabLayout;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class CreateFavoriteLocationActivity_ extends CreateFavoriteLocationActivity implements HasViews, OnViewChangedListener {

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Swaps in this activity's own notifier so that the registration in init_ and anything
        // during super.onCreate land on it, then restores the previous one.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Called after the notifier is restored; the override below notifies this instance, so
        // onViewChanged, and through it init, runs at the end of onCreate.
        setContentView(R.layout.activity_create_favorite_location);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Unchecked cast: the type at each assignment in onViewChanged must match the view in the
        // layout.
        return (T) findViewById(id);
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public void setContentView(int layoutResID) {
        // Each setContentView variant notifies after the content is set, so the views are re-bound
        // whenever the content is replaced.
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

    public static CreateFavoriteLocationActivity_.IntentBuilder_ intent(Context context) {
        return new CreateFavoriteLocationActivity_.IntentBuilder_(context);
    }

    public static CreateFavoriteLocationActivity_.IntentBuilder_ intent(Fragment supportFragment) {
        return new CreateFavoriteLocationActivity_.IntentBuilder_(supportFragment);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        viewPager = (CustomViewPager) hasViews.internalFindViewById(R.id.viewpager);
        pagerDots = (TabLayout) hasViews.internalFindViewById(R.id.pager_dots);
        stepsTextView = (TextView) hasViews.internalFindViewById(R.id.steps_header);
        previousStepTextView = (TextView) hasViews.internalFindViewById(R.id.prev_step);
        nextStepTextView = (TextView) hasViews.internalFindViewById(R.id.next_step);
        finalStepButton = (Button) hasViews.internalFindViewById(R.id.final_step);
        // Each listener is attached only if its view was found; these route clicks to the base
        // class's step handlers.
        if (previousStepTextView != null) {
            previousStepTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    CreateFavoriteLocationActivity_.this.onClickPreviousStep();
                }
            });
        }
        if (nextStepTextView != null) {
            nextStepTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    CreateFavoriteLocationActivity_.this.onClickNextStep();
                }
            });
        }
        if (finalStepButton != null) {
            finalStepButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    CreateFavoriteLocationActivity_.this.onClickFinalStep();
                }
            });
        }
        // Runs last, after every view field has been assigned.
        init();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            // The home arrow, shown as the clear icon set in init, goes through the same quit
            // confirmation as the back key.
            case android.R.id.home: {
                onBackPressed();
                return true;
            }
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    void onClickFinalStep() {
        // Runs the base method off the main thread, which is why that method posts its UI work.
        // Any throwable goes to the default uncaught handler instead of being lost on the
        // executor.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
            @Override
            public void execute() {
                try {
                    CreateFavoriteLocationActivity_.super.onClickFinalStep();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    public static class IntentBuilder_ extends ActivityIntentBuilder<CreateFavoriteLocationActivity_.IntentBuilder_> {

        private Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, CreateFavoriteLocationActivity_.class);
        }

        /**
         * Uses the fragment's activity as the context and keeps the fragment, so the result is
         * delivered to the fragment.
         */
        public IntentBuilder_(Fragment fragment) {
            super(fragment.getActivity(), CreateFavoriteLocationActivity_.class);
            fragmentSupport_ = fragment;
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // A fragment gets the result first; otherwise an Activity context starts for a result
            // with any options. Any other context starts without a result, and requestCode is
            // unused.
            if (fragmentSupport_ != null) {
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
