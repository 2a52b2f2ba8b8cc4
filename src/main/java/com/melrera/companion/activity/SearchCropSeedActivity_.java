/*
 * Subclass that wires the annotated seed search activity into the Android lifecycle. In onCreate
 * it makes its own view-change notifier current, registers itself on it and copies the "cropCode"
 * extra into the field, then calls super.onCreate and sets the layout. Setting the layout fires
 * the notifier, whose callback looks up the five views and then runs init, so init always sees
 * bound views and the injected crop code. It also routes the toolbar home item to back() and
 * provides IntentBuilder_ to build the launch intent with a crop code and start it for a result.
 */
package com.melrera.companion.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;

import com.melrera.companion.R;

import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class SearchCropSeedActivity_
    extends SearchCropSeedActivity
    implements HasViews, OnViewChangedListener
{

    public final static String CROP_CODE_EXTRA = "cropCode";
    /**
     * One notifier per instance; setContentView fires it so view binding follows each layout
     * change.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // replaceNotifier makes this instance's notifier the current one, so the registration
        // inside init_ attaches to it; the previous notifier is put back right after
        // super.onCreate so other components are unaffected.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // Runs before super.onCreate so cropCode is already set from the intent when anything else
        // reads it.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Goes through the override below, which fires onViewChanged and thereby binds the views
        // and runs init.
        setContentView(R.layout.activity_search_crop_seed);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        return findViewById(id);
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        injectExtras_();
    }

    /**
     * Each setContentView variant fires the notifier, so any layout change rebinds the views and
     * runs init again.
     */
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

    public static SearchCropSeedActivity_.IntentBuilder_ intent(Context context) {
        return new SearchCropSeedActivity_.IntentBuilder_(context);
    }

    public static SearchCropSeedActivity_.IntentBuilder_ intent(Fragment fragment) {
        return new SearchCropSeedActivity_.IntentBuilder_(fragment);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Fields must be filled before init, which dereferences all of them.
        searchSeed = hasViews.internalFindViewById(R.id.searchSeed);
        toolbar = hasViews.internalFindViewById(R.id.toolbar);
        btnCancelSearch = hasViews.internalFindViewById(R.id.btnCancelSearch);
        listViewSeeds = hasViews.internalFindViewById(R.id.listViewSeeds);
        emptyStateString = hasViews.internalFindViewById(R.id.emptyStateString);
        init();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home item returns back()'s result; any other item falls through to the normal
        // handling.
        if (item.getItemId() == android.R.id.home) {
            return back();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * cropCode is only overwritten when the key is present; without it the field keeps its current
     * value.
     */
    private void injectExtras_() {
        Bundle extras_ = getIntent().getExtras();
        if (extras_!= null) {
            if (extras_.containsKey(CROP_CODE_EXTRA)) {
                cropCode = extras_.getString(CROP_CODE_EXTRA);
            }
        }
    }

    /**
     * Re-reads cropCode from a replacement intent; init is not re-run here, so the list on screen
     * is not refreshed by this alone.
     */
    @Override
    public void setIntent(Intent newIntent) {
        super.setIntent(newIntent);
        injectExtras_();
    }

    /**
     * Builds the launch intent for this activity and picks how to start it for a result.
     */
    public static class IntentBuilder_
        extends ActivityIntentBuilder<SearchCropSeedActivity_.IntentBuilder_>
    {

        private Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, SearchCropSeedActivity_.class);
        }

        /**
         * Uses the fragment's activity as context but keeps the fragment so the result is
         * delivered to the fragment.
         */
        public IntentBuilder_(Fragment fragment) {
            super(fragment.getActivity(), SearchCropSeedActivity_.class);
            fragmentSupport_ = fragment;
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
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
         * Stores the value under the same key that injectExtras_ reads.
         */
        public SearchCropSeedActivity_.IntentBuilder_ cropCode(String cropCode) {
            return super.extra("cropCode", cropCode);
        }

    }

}
