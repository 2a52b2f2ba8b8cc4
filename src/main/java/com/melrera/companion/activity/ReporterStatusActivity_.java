/*
 * Runs the reporter status screen. At creation it copies the optional "metaData" string from the
 * launching intent into a field, inflates activity_reporter_status, binds the badge list, points
 * and badge views, and routes clicks to superclass handlers before calling init(). View binding
 * goes through OnViewChangedNotifier: the activity registers itself as a listener during onCreate,
 * and each setContentView overload fires onViewChanged. Badge loading runs on a BackgroundExecutor
 * thread, while list setup and back navigation are queued on the main thread through
 * UiThreadExecutor. IntentBuilder_ builds the launching intent from a context or a support
 * fragment and starts it.
 */
package com.melrera.companion.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.melrera.companion.R;
import com.melrera.companion.dto.BadgeDTO;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class ReporterStatusActivity_
    extends ReporterStatusActivity
    implements HasViews, OnViewChangedListener
{

    /**
     * Key for the metadata string. injectExtras_ and IntentBuilder_.metaData repeat the same
     * literal, so all three must stay equal or the value is silently lost.
     */
    public final static String META_DATA_EXTRA = "metaData";
    /**
     * Per-instance notifier. Listeners registered while it is the current static notifier are
     * called when content is set on this activity.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Makes this instance's notifier the current static one, so the registration in init_ and
        // any made during the superclass onCreate go to it. The previous notifier is restored
        // right after.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // Extras are injected before super.onCreate, so the superclass already sees metaData.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Setting content fires onViewChanged, which binds the view fields and calls init(). As a
        // result, init() never runs before the views exist.
        setContentView(R.layout.activity_reporter_status);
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
        // Every call to any setContentView overload fires onViewChanged again, which rebinds the
        // fields, reattaches the listeners and runs init() once more.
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

    public static ReporterStatusActivity_.IntentBuilder_ intent(Context context) {
        return new ReporterStatusActivity_.IntentBuilder_(context);
    }

    public static ReporterStatusActivity_.IntentBuilder_ intent(androidx.fragment.app.Fragment supportFragment) {
        return new ReporterStatusActivity_.IntentBuilder_(supportFragment);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // A lookup returns null when the inflated layout lacks the id. The field is then null, and
        // the checks below attach listeners only to views that were found.
        badgesList = ((RecyclerView) hasViews.internalFindViewById(R.id.badgesList));
        pointsTextView = ((TextView) hasViews.internalFindViewById(R.id.pointsTextView));
        badgeName = ((TextView) hasViews.internalFindViewById(R.id.badgeName));
        badgePicto = ((CircleImageView) hasViews.internalFindViewById(R.id.badgePicto));
        howToLayout = ((RelativeLayout) hasViews.internalFindViewById(R.id.howToLayout));
        View view_bonusPoints = hasViews.internalFindViewById(R.id.bonusPointsTextView);
        View view_badgeHowToButton = hasViews.internalFindViewById(R.id.badge_how_to_button);
        if (view_bonusPoints!= null) {
            view_bonusPoints.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    ReporterStatusActivity_.this.onBonusPointsTextViewClick();
                }

            });
        }
        if (howToLayout!= null) {
            howToLayout.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    ReporterStatusActivity_.this.quitHowTo();
                }

            });
        }
        if (view_badgeHowToButton!= null) {
            view_badgeHowToButton.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    ReporterStatusActivity_.this.quitHowTo();
                }

            });
        }
        // Runs last, so init() sees every view field and click listener already in place.
        init();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The toolbar home button acts as back. The overridden onBackPressed only queues the
            // real back action on the main thread, so true is returned before that action happens.
            case android.R.id.home:
                onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    private void injectExtras_() {
        Bundle extras_ = getIntent().getExtras();
        // A field changes only when the intent has extras and contains the key; otherwise metaData
        // keeps its current value. setIntent calls this again so a new intent can update it.
        if (extras_!= null) {
            if (extras_.containsKey("metaData")) {
                metaData = extras_.getString("metaData");
            }
        }
    }

    @Override
    public void setIntent(Intent newIntent) {
        super.setIntent(newIntent);
        injectExtras_();
    }

    @Override
    void setupRecyclerView(final List<BadgeDTO> badges) {
        // Hands the superclass list setup to UiThreadExecutor with no delay, so callers on a
        // background thread do not touch views off the main thread.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                ReporterStatusActivity_.super.setupRecyclerView(badges);
            }

        }, 0);
    }

    @Override
    public void onBackPressed() {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                ReporterStatusActivity_.super.onBackPressed();
            }

        }, 0);
    }

    @Override
    void retrieveBadges() {
        // Returns at once; the superclass call runs on a BackgroundExecutor thread with an empty
        // id, no delay and no serial group. Any Throwable goes to the process default
        // uncaught-exception handler and never reaches the caller.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


            @Override
            public void execute() {
                try {
                    ReporterStatusActivity_.super.retrieveBadges();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        });
    }

    public static class IntentBuilder_
        extends ActivityIntentBuilder<ReporterStatusActivity_.IntentBuilder_>
    {

        private androidx.fragment.app.Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, ReporterStatusActivity_.class);
        }

        public IntentBuilder_(androidx.fragment.app.Fragment fragment) {
            // Uses the fragment's host activity as the context and keeps the fragment, so
            // startForResult can route the result back to the fragment.
            super(fragment.getActivity(), ReporterStatusActivity_.class);
            fragmentSupport_ = fragment;
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // Three paths are possible. A fragment starts the activity for a result itself. An
            // Activity context uses ActivityCompat with any stored options. Any other context can
            // only start the activity plainly, so requestCode is dropped and no result is
            // delivered.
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

        public ReporterStatusActivity_.IntentBuilder_ metaData(String metaData) {
            // Stores the value under the same key that injectExtras_ reads.
            return super.extra("metaData", metaData);
        }

    }

}
