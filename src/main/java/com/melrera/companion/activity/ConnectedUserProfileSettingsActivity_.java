/*
 * Subclass of ConnectedUserProfileSettingsActivity that binds the settings screen's views and
 * click handlers, and moves two of the parent's methods onto a background thread. onCreate
 * installs this instance's notifier while init_ registers the activity as its listener, then
 * restores the previous notifier before the layout is set. Each setContentView override fires
 * onViewChanged, which looks up the toggles and buttons, attaches click listeners and finally
 * calls the parent's init(). IntentBuilder_ starts this screen from either a Context or a
 * Fragment.
 */
package com.melrera.companion.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;

import com.melrera.companion.R;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class ConnectedUserProfileSettingsActivity_ extends ConnectedUserProfileSettingsActivity
    implements HasViews, OnViewChangedListener
{

    /**
     * Owned by this activity: it collects the listener registered in init_ and is notified after
     * every setContentView call.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The static register call in init_ goes to whichever notifier is current, so this
        // instance's notifier is swapped in first. The previous notifier is put back after
        // super.onCreate, so registrations made by other screens are not redirected here.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // The layout is set only after the notifier is restored; the setContentView override then
        // triggers onViewChanged, which binds the views and runs init().
        setContentView(R.layout.activity_connected_user_profile_settings);
    }

    @Override
    public<T extends View> T internalFindViewById(int id) {
        // Used by onViewChanged through HasViews; it yields null when the id is not in the
        // inflated layout.
        return findViewById(id);
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Notification comes after super so the views exist when onViewChanged looks them up.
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

    /**
     * Launch helpers; the Fragment variant sends a result back to that fragment when started for a
     * result.
     */
    public static IntentBuilder_ intent(Context context) {
        return new IntentBuilder_(context);
    }

    public static IntentBuilder_ intent(Fragment fragmentSupport) {
        return new IntentBuilder_(fragmentSupport);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Any of these fields stays null if the layout lacks the id; only the steps that attach
        // listeners check for null.
        notificationToggle = ((SwitchCompat) hasViews.internalFindViewById(R.id.notification_toggle));
        monitoringNotificationToggle = ((SwitchCompat) hasViews.internalFindViewById(R.id.monitoring_notification_toggle));
        phoneVisibilityToggle = ((SwitchCompat) hasViews.internalFindViewById(R.id.phone_visibility_toggle));
        exportBtn = ((TextView) hasViews.internalFindViewById(R.id.export_data_btn));
        logoutBtn = ((TextView) hasViews.internalFindViewById(R.id.logout_btn));
        deleteAccountBtn = ((TextView) hasViews.internalFindViewById(R.id.delete_account_btn));
        // The change-password view is not kept in a field; it only receives a click listener.
        View viewById = hasViews.internalFindViewById(R.id.btnChangePassword);
        if (exportBtn!= null) {
            exportBtn.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    ConnectedUserProfileSettingsActivity_.this.openExportDataDialog();
                }

            }
            );
        }
        if (viewById!= null) {
            viewById.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    ConnectedUserProfileSettingsActivity_ .this.onChangePassword();
                }

            }
            );
        }
        if (logoutBtn!= null) {
            logoutBtn.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    ConnectedUserProfileSettingsActivity_ .this.onLogoutBtnClicked();
                }

            }
            );
        }
        if (deleteAccountBtn!= null) {
            deleteAccountBtn.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    ConnectedUserProfileSettingsActivity_ .this.onDeleteAccountClicked();
                }

            }
            );
        }
        // Called last so the parent's init sees every field bound and every listener attached.
        init();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow acts like the back button.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void savePreferences() {
        // The parent's work is queued on BackgroundExecutor, so this call returns at once and the
        // preferences are saved later, off the main thread.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
            @Override
            public void execute() {
                try {
                    ConnectedUserProfileSettingsActivity_.super.savePreferences();
                } catch (Throwable e) {
                    // A throwable from the parent's work goes to the default uncaught exception
                    // handler instead of being swallowed by the executor.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    @Override
    public void retrieveObsvRecap(final int nLastMonths) {
        // nLastMonths is final so the background task can capture it; the parent's retrieval runs
        // off the main thread.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
            @Override
            public void execute() {
                try {
                    ConnectedUserProfileSettingsActivity_.super.retrieveObsvRecap(nLastMonths);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    public static class IntentBuilder_
        extends ActivityIntentBuilder<ConnectedUserProfileSettingsActivity_.IntentBuilder_>
    {

        /**
         * Non-null only when built from a Fragment; it decides which start path startForResult
         * takes.
         */
        private Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, ConnectedUserProfileSettingsActivity_.class);
        }

        public IntentBuilder_(Fragment fragment) {
            // The fragment's host activity serves as the context, so the fragment has to be
            // attached when the builder is created.
            super(fragment.getActivity(), ConnectedUserProfileSettingsActivity_.class);
            fragmentSupport_ = fragment;
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // A fragment start routes the result to that fragment. Otherwise an Activity context
            // starts for a result with any stored options, while a plain Context cannot receive
            // results and just starts the intent without the request code.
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
