/*
 * Subclass that supplies the runtime behaviour of ForgottenPasswordActivity's annotations.
 * onCreate creates the preferences, registers itself for view changes and sets fullscreen, then
 * sets the layout. Each setContentView triggers onViewChanged, which binds the email views, hooks
 * up the reset button and finally calls init. resetPassword is re-routed to BackgroundExecutor,
 * and both notify methods to UiThreadExecutor; each task calls the parent implementation.
 * IntentBuilder_ starts the activity from a Context or a support Fragment.
 */
package com.melrera.companion.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;

import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;

import com.melrera.companion.FarmerPreferences_;
import com.melrera.companion.R;
import com.google.android.material.textfield.TextInputLayout;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class ForgottenPasswordActivity_
    extends ForgottenPasswordActivity
    implements HasViews, OnViewChangedListener
{

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // This instance's notifier is installed only while init_ and super.onCreate run, so
        // registrations made in that window reach it. The previous notifier is then restored.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Called after the notifier is restored. Through the override below, it triggers
        // onViewChanged, so init runs only once the views are found.
        setContentView(R.layout.activity_forgottenpassword);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        return super.findViewById(id);
    }

    private void init_(Bundle savedInstanceState) {
        // Assigned before super.onCreate, so the preferences already exist for any code reached
        // from there.
        farmerPreferences = new FarmerPreferences_(this);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        // FLAG_FULLSCREEN is passed as both the value and the mask. Only that flag changes.
        getWindow().setFlags((WindowManager.LayoutParams.FLAG_FULLSCREEN), (WindowManager.LayoutParams.FLAG_FULLSCREEN));
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Every setContentView overload notifies the listener, so the view fields and init follow
        // whichever layout is set.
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

    public static ForgottenPasswordActivity_.IntentBuilder_ intent(Context context) {
        return new ForgottenPasswordActivity_.IntentBuilder_(context);
    }

    public static ForgottenPasswordActivity_.IntentBuilder_ intent(Fragment supportFragment) {
        return new ForgottenPasswordActivity_.IntentBuilder_(supportFragment);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Fields stay null if an id is absent from the layout. The click handler is attached only
        // when the button exists.
        tilEmail = ((TextInputLayout) hasViews.internalFindViewById(R.id.chp_email));
        emailEditText = ((EditText) hasViews.internalFindViewById(R.id.email));
        View view_btn_forgot_password = hasViews.internalFindViewById(R.id.btn_forgot_password);
        if (view_btn_forgot_password!= null) {
            view_btn_forgot_password.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    onResetPasswordClk();
                }

            });
        }
        // Called last, so the views and the click handler are in place before init runs.
        init();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home item is consumed (true) after goAnonymous. Other items go to the parent.
        if (item.getItemId() == android.R.id.home) {
            goAnonymous();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    void notifyViewOk(final String okMess) {
        // Queues the parent method as a UI-thread task with no delay, so callers on the background
        // thread can use it.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                ForgottenPasswordActivity_.super.notifyViewOk(okMess);
            }
        }, 0);
    }

    @Override
    void notifyViewKo(final String errorMsg) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                ForgottenPasswordActivity_.super.notifyViewKo(errorMsg);
            }
        }, 0);
    }

    @Override
    void resetPassword() {
        // The parent resetPassword runs on BackgroundExecutor. Any Throwable is passed to the
        // default uncaught-exception handler instead of vanishing inside the executor.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {


            @Override
            public void execute() {
                try {
                    ForgottenPasswordActivity_.super.resetPassword();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        });
    }

    public static class IntentBuilder_
        extends ActivityIntentBuilder<ForgottenPasswordActivity_.IntentBuilder_>
    {

        private Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, ForgottenPasswordActivity_.class);
        }

        public IntentBuilder_(Fragment fragment) {
            super(fragment.getActivity(), ForgottenPasswordActivity_.class);
            // The Fragment is kept so that startForResult can deliver the result to it rather than
            // to its activity.
            fragmentSupport_ = fragment;
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // A fragment takes priority, then an Activity context, which is started with
            // lastOptions. A plain Context cannot receive results, so it is started normally and
            // requestCode is dropped.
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
