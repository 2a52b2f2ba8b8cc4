/*
 * Subclass of AddFavoriteParcelActivity that reads the observation and parcel extras from the
 * starting intent, inflates the layout, and binds the name field and save button. It hooks their
 * events to the parent's onNameChange and saveParcel methods. In onCreate the extras are copied
 * and this object is registered for view-change callbacks before the parent's onCreate runs. The
 * later setContentView call then fires onViewChanged, which binds the views and calls init() last,
 * so init() sees both the extras and the views. sendPreferences is moved to a background thread,
 * and the nested builder makes intents that open this screen with its extras.
 */
package com.melrera.companion.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;

import com.melrera.companion.R;
import com.melrera.companion.entity.Observation;
import com.melrera.companion.entity.User;
import com.melrera.companion.entity.UserParcel;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class AddFavoriteParcelActivity_
    extends AddFavoriteParcelActivity
    implements HasViews, OnViewChangedListener
{

    public final static String OBSERVATION_EXTRA = "report";
    public final static String PARCEL_EXTRA = "parcel";
    /**
     * Notifier owned by this activity; each setContentView overload calls it, so onViewChanged
     * runs every time the content view is set.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The static current notifier is swapped for this one so the registration in init_ lands
        // on it, and the previous notifier is put back once the parent's onCreate has run.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Setting the layout last is what triggers onViewChanged, so views are bound and init()
        // runs only after the extras are injected and the parent's onCreate has finished.
        setContentView(R.layout.activity_add_favorite_parcel);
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

    public static AddFavoriteParcelActivity_.IntentBuilder_ intent(Context context) {
        return new AddFavoriteParcelActivity_.IntentBuilder_(context);
    }

    public static AddFavoriteParcelActivity_.IntentBuilder_ intent(Fragment fragment) {
        return new AddFavoriteParcelActivity_.IntentBuilder_(fragment);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Views are looked up again on every onViewChanged call; an id missing from the layout
        // leaves the field null, and the null checks below then skip wiring that view.
        name = ((EditText) hasViews.internalFindViewById(R.id.name));
        saveFavParcel = ((Button) hasViews.internalFindViewById(R.id.btn_save_fav_parcel));

        if (saveFavParcel!= null) {
            saveFavParcel.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(
                    View view) {
                    AddFavoriteParcelActivity_.this.saveParcel();
                }

            }
            );
        }
        // This is the same view as name above, looked up as a TextView; onNameChange runs once per
        // onTextChanged, so on every edit, while the before and after hooks do nothing.
        TextView view_to_check = ((TextView) hasViews.internalFindViewById(R.id.name));
        if (view_to_check != null) {
            view_to_check.addTextChangedListener(new TextWatcher() {

                @Override
                public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                    AddFavoriteParcelActivity_.this.onNameChange();
                }
                @Override
                public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {}
                @Override
                public void afterTextChanged(Editable s) {}
            }
            );
        }
        // Runs after binding so the parent's init() can use the views; each later setContentView
        // call runs it again.
        init();
    }

    @Override
    public boolean onCreateOptionsMenu(
        Menu menu) {
        getMenuInflater().inflate(R.menu.menu_handle_favorite_location, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(
        MenuItem item) {
        // The up arrow acts like the back key, the delete item from the menu inflated above calls
        // the parent's delete handler, and any other item goes to the parent.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }  else if (item.getItemId() == R.id.action_delete_fav_location) {
            callDeleteFavoriteLocation();
            return true;
        }else {
            return super.onOptionsItemSelected(item);
        }
    }

    private void injectExtras_() {
        // A field is only overwritten when its key is present, so an intent without that key keeps
        // the earlier value. Values are read as Serializable and cast, so the sender must put an
        // Observation and a UserParcel under these keys, as the builder below does.
        Bundle extras_ = getIntent().getExtras();
        if (extras_!= null) {
            if (extras_.containsKey(OBSERVATION_EXTRA)) {
                observation = ((Observation) extras_.getSerializable(OBSERVATION_EXTRA));
            }
            if (extras_.containsKey(PARCEL_EXTRA)) {
                parcel = ((UserParcel) extras_.getSerializable(PARCEL_EXTRA));
            }
        }
    }

    @Override
    public void setIntent(Intent newIntent) {
        super.setIntent(newIntent);
        // Re-reads the extras so a replaced intent updates the fields; views and init() are not
        // re-run here.
        injectExtras_();
    }


    @Override
    public void sendPreferences(final User user) {
        // The parent's work runs off the main thread with no delay; any Throwable is handed to the
        // default uncaught-exception handler instead of being lost inside the executor.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {

            @Override
            public void execute() {
                try {
                    AddFavoriteParcelActivity_.super.sendPreferences(user);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    public static class IntentBuilder_
        extends ActivityIntentBuilder<AddFavoriteParcelActivity_.IntentBuilder_>
    {

        private Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, AddFavoriteParcelActivity_.class);
        }

        public IntentBuilder_(Fragment fragment) {
            // The context is the fragment's host activity, so the fragment must be attached when
            // the builder is made.
            super(fragment.getActivity(), AddFavoriteParcelActivity_.class);
            fragmentSupport_ = fragment;
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // The result goes to the fragment when one was given, else to the activity; a plain
            // Context cannot receive a result, so it just starts the screen and requestCode is
            // dropped.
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
         * Stored under the same key that injectExtras_ reads, so the opened screen finds it.
         */
        public AddFavoriteParcelActivity_.IntentBuilder_ observation(Observation observation) {
            return super.extra(OBSERVATION_EXTRA, observation);
        }
        public AddFavoriteParcelActivity_.IntentBuilder_ parcel(UserParcel parcel) {
            return super.extra(PARCEL_EXTRA, parcel);
        }
    }
}
