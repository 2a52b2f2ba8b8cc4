/*
 * Adds view binding, click wiring, extras injection, up navigation and background dispatch to
 * ActivityDetailActivity. onCreate makes this instance's notifier current while it registers
 * itself and reads the activity extra. setContentView then fires onViewChanged, which looks up the
 * nine views, attaches the two button listeners and calls init(). declareAsOpened is moved onto a
 * background executor, so the webservice call started from configure() leaves the main thread.
 * IntentBuilder_ builds the launching Intent with the ActivityDTO under the activity key.
 */
package com.melrera.companion.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;

import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;

import com.melrera.companion.R;
import com.melrera.companion.dto.ActivityDTO;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class ActivityDetailActivity_
    extends ActivityDetailActivity
    implements HasViews, OnViewChangedListener
{

    /**
     * Key that injectExtras_ reads and IntentBuilder_.activity writes; the parent's success
     * callback also rewrites it on the current Intent.
     */
    public final static String ACTIVITY_EXTRA = "activity";
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public <T extends android.view.View> T internalFindViewById(int id) {
        return findViewById(id);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The swap must wrap init_ so the listener registration lands on this instance's notifier;
        // the previous notifier is restored right after super.onCreate.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Views are bound here, after init_, so init() sees the activity extra that was already
        // injected.
        setContentView(R.layout.activity_activity_detail);
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        injectExtras_();
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Each overload re-fires onViewChanged, which repeats the view lookups, the listener setup
        // and init().
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void setContentView(android.view.View view, android.view.ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void setContentView(android.view.View view) {
        super.setContentView(view);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static ActivityDetailActivity_ .IntentBuilder_ intent(Context context) {
        return new ActivityDetailActivity_ .IntentBuilder_(context);
    }

    public static ActivityDetailActivity_ .IntentBuilder_ intent(Fragment fragment) {
        return new ActivityDetailActivity_ .IntentBuilder_(fragment);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        background = hasViews.internalFindViewById(R.id.background);
        sender = hasViews.internalFindViewById(R.id.sender);
        picture = hasViews.internalFindViewById(R.id.picture);
        typePicto = hasViews.internalFindViewById(R.id.typePicto);
        title = hasViews.internalFindViewById(R.id.title);
        description = hasViews.internalFindViewById(R.id.description);
        actionsContainer = hasViews.internalFindViewById(R.id.actionsContainer);
        action1 = hasViews.internalFindViewById(R.id.action1);
        action2 = hasViews.internalFindViewById(R.id.action2);
        {
            // A listener is attached only when the view was found; a layout without action1 leaves
            // that button unwired instead of throwing here.
            View view = action1;
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        ActivityDetailActivity_.this.goToAction1Url();
                    }

                }
                );
            }
        }
        {
            View view = action2;
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        ActivityDetailActivity_.this.goToAction2Url();
                    }

                }
                );
            }
        }
        // init() runs only after every field is bound, and configure() needs this because it
        // writes to those views directly.
        init();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The up arrow reuses onBackPressed, so it returns the same RESULT_OK result as the
            // back key.
            case android.R.id.home:
                onBackPressed();
                return (true);
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * A static helper to build the intent in context.
     */
    public static class IntentBuilder_ extends ActivityIntentBuilder<ActivityDetailActivity_ .IntentBuilder_> {

        private Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, ActivityDetailActivity_ .class);
        }

        public IntentBuilder_(Fragment fragment) {
            super(fragment.getActivity(), ActivityDetailActivity_ .class);
            fragmentSupport_ = fragment;
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // A fragment launch delivers the result to that fragment; a Context that is not an
            // Activity starts the screen without a result and drops requestCode.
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

        public ActivityDetailActivity_ .IntentBuilder_ activity(ActivityDTO activity) {
            // The ActivityDTO is stored as a Serializable extra, matching the getSerializable cast
            // in injectExtras_.
            return super.extra("activity", activity);
        }

    }

    private void injectExtras_() {
        // A missing extras Bundle or key keeps the current activity value; a value of another type
        // under the key fails the cast.
        Bundle extras_ = getIntent().getExtras();
        if (extras_!= null) {
            if (extras_.containsKey("activity")) {
                activity = ((ActivityDTO) extras_.getSerializable("activity"));
            }
        }
    }

    @Override
    public void setIntent(Intent newIntent) {
        // Replacing the Intent re-reads the activity extra, so the field follows the new Intent.
        super.setIntent(newIntent);
        injectExtras_();
    }

    @Override
    void declareAsOpened() {
        // The parent's body runs on a BackgroundExecutor thread, so its network check and request
        // stay off the UI thread; its success path switches back with runOnUiThread for the
        // counter update. Any Throwable goes to the default uncaught exception handler.
        BackgroundExecutor.Task task_ = new BackgroundExecutor.Task("", 0L, "") {


            @Override
            public void execute() {
                try {
                    ActivityDetailActivity_
                        .super.declareAsOpened();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        }
        ;
        BackgroundExecutor.execute(task_);
    }

}
