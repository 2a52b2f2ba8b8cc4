/*
 * Extends EditFavoriteLocationActivity with the wiring it relies on: reading the launch extras,
 * binding the button and form fragment once the layout is set, building the options menu, and
 * moving selected methods onto other threads. In onCreate() the extras are injected before
 * super.onCreate(). setContentView() then notifies onViewChanged(), which binds the views and
 * calls init(), so on this path init() sees both the extras and the views.
 * initParcelWithLocality() is posted to the UI thread, while sendUpdatedParcel() and
 * sendPreferences() run on a background executor. IntentBuilder_ starts the screen with the same
 * extras.
 */
package com.melrera.companion.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;

import com.melrera.companion.R;
import com.melrera.companion.dto.ObservationClusterDTO;
import com.melrera.companion.entity.Observation;
import com.melrera.companion.entity.UserParcel;
import com.melrera.companion.fragment.CreateFavoriteLocationDetailsFragment;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class EditFavoriteLocationActivity_ extends EditFavoriteLocationActivity implements HasViews, OnViewChangedListener {
    /**
     * These three keys are shared by injectExtras_() and IntentBuilder_. The observation travels
     * under "report", so callers must use the builder or these constants rather than the field
     * names.
     */
    public static final String OBSERVATION_EXTRA = "report";
    public static final String PARCEL_EXTRA = "parcel";
    public static final String RESULT_CLUSTER_EXTRA = "resultCluster";
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The registration in init_() attaches to whichever notifier is current, so this swap
        // makes it land on onViewChangedNotifier_. The previous notifier is restored after
        // super.onCreate().
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Setting the layout last triggers onViewChanged(), which binds the views and runs init().
        // Any later setContentView() call would bind the views and run init() again.
        setContentView(R.layout.activity_edit_favorite_location);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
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

    public static IntentBuilder_ intent(Context context) {
        return new IntentBuilder_(context);
    }

    public static IntentBuilder_ intent(Fragment supportFragment) {
        return new IntentBuilder_(supportFragment);
    }

    /**
     * Binds the save button to updateParcel() and looks up the form fragment by id before calling
     * init(), which uses both.
     */
    public void onViewChanged(HasViews hasViews) {
        updateParcelBtn = (Button) hasViews.internalFindViewById(R.id.updateParcel);
        if (updateParcelBtn!=null) {
            updateParcelBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    updateParcel();
                }
            });
        }
        parcelDetails = (CreateFavoriteLocationDetailsFragment) findSupportFragmentById(R.id.parcelDetails);
        init();
    }

    private Fragment findSupportFragmentById(int id) {
        return getSupportFragmentManager().findFragmentById(id);
    }

    /**
     * Inflates first, so the base method can find and hide the delete item this menu contains.
     */
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_handle_favorite_location, menu);
        return super.onCreateOptionsMenu(menu);
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        // The delete item opens the confirmation flow; the home arrow is treated as back.
        if (itemId == R.id.action_delete_fav_location) {
            callDeleteFavoriteLocation();
            return true;
        }
        if (itemId == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Each field is set only when its key is present. A missing key leaves the field null, or
     * keeps its earlier value when this runs again from setIntent().
     */
    private void injectExtras_() {
        Bundle extras_ = getIntent().getExtras();
        if (extras_ != null) {
            if (extras_.containsKey(RESULT_CLUSTER_EXTRA)) {
                resultCluster = (ObservationClusterDTO)extras_.getSerializable(RESULT_CLUSTER_EXTRA);
            }
            if (extras_.containsKey(OBSERVATION_EXTRA)) {
                observation = (Observation)extras_.getSerializable(OBSERVATION_EXTRA);
            }
            if (extras_.containsKey(PARCEL_EXTRA)) {
                parcel = (UserParcel)extras_.getSerializable(PARCEL_EXTRA);
            }
        }
    }

    /**
     * Re-reads the extras when a new intent is set. init() is not rerun, so the form keeps what it
     * already shows.
     */
    public void setIntent(Intent newIntent) {
        super.setIntent(newIntent);
        injectExtras_();
    }

    /**
     * Posts the base method to the UI thread with no delay, so the fragment is updated on the main
     * thread whichever thread calls this.
     */
    void initParcelWithLocality(final String locality) {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                EditFavoriteLocationActivity_.super.initParcelWithLocality(locality);
            }
        }, 0L);
    }

    /**
     * Runs the base save on a background task, which keeps the local write and the following sync
     * off the main thread. Any Throwable is handed to the default uncaught exception handler
     * rather than being dropped inside the executor.
     */
    public void sendUpdatedParcel() {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
            public void execute() {
                try {
                    EditFavoriteLocationActivity_.super.sendUpdatedParcel();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    /**
     * Also runs in the background; the base method's runOnUiThread calls are what bring its
     * outcome back to the main thread.
     */
    void sendPreferences() {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
            public void execute() {
                try {
                    EditFavoriteLocationActivity_.super.sendPreferences();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    public static class IntentBuilder_ extends ActivityIntentBuilder<IntentBuilder_> {
        private Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, EditFavoriteLocationActivity_.class);
        }

        /**
         * A fragment-based builder uses the fragment's activity as its context and keeps the
         * fragment, so the result goes back to that fragment.
         */
        public IntentBuilder_(Fragment fragment) {
            super(fragment.getActivity(), EditFavoriteLocationActivity_.class);
            fragmentSupport_ = fragment;
        }

        /**
         * With a fragment, the result goes to the fragment. With an Activity context, it goes to
         * that activity, along with any options set on the builder. Any other context starts the
         * screen without a result, so requestCode is dropped.
         */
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
         * These setters store the extras under the same keys that injectExtras_() reads.
         */
        public IntentBuilder_ resultCluster(ObservationClusterDTO resultCluster) {
            return super.extra(RESULT_CLUSTER_EXTRA, resultCluster);
        }

        public IntentBuilder_ observation(Observation observation) {
            return super.extra(OBSERVATION_EXTRA, observation);
        }

        public IntentBuilder_ parcel(UserParcel parcel) {
            return super.extra(PARCEL_EXTRA, parcel);
        }
    }
}
