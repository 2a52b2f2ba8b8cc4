/*
 * Subclass of ChangePasswordActivity that binds its views, wires the change button and moves
 * selected parent methods onto the right thread. In onCreate, this instance's notifier is made
 * current while init_ registers the activity as a view-change listener. setContentView then fires
 * onViewChanged, which looks up the view fields, attaches the button click and finally calls
 * init(). notifyViewOk, notifyViewKo and goBack are re-posted to the UI thread, and resetPassword
 * runs on a background executor. IntentBuilder_ starts the activity from a Context or a Fragment.
 */
package com.melrera.companion.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;

import com.melrera.companion.R;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class ChangePasswordActivity_
    extends ChangePasswordActivity
    implements HasViews, OnViewChangedListener
{

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // This activity's notifier must be current while init_ registers listeners, so the
        // registration lands on it; the previous notifier is restored after super.onCreate so
        // other components keep their own.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Called after super.onCreate; the override below triggers onViewChanged, so the view
        // fields stay null until this line.
        setContentView(R.layout.activity_change_password);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Lets listeners of the notifier resolve ids against this activity's current content view.
        return findViewById(id);
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Every setContentView variant notifies after the layout is set, so onViewChanged re-binds
        // fields and calls init() each time content is replaced.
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

    public static ChangePasswordActivity_.IntentBuilder_ intent(Context context) {
        return new ChangePasswordActivity_.IntentBuilder_(context);
    }

    public static ChangePasswordActivity_.IntentBuilder_ intent(Fragment fragment) {
        return new ChangePasswordActivity_.IntentBuilder_(fragment);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // An id absent from the layout yields a null field; only the button lookup is null-checked
        // before use.
        chpOldPassword = hasViews.internalFindViewById(R.id.chp_old_password);
        oldPassword = hasViews.internalFindViewById(R.id.old_password);
        chpNewPassword = hasViews.internalFindViewById(R.id.chp_new_password);
        newPassword = hasViews.internalFindViewById(R.id.new_password);
        chpNewPasswordBis = hasViews.internalFindViewById(R.id.chp_new_password_bis);
        newPasswordBis = hasViews.internalFindViewById(R.id.new_password_bis);
        txtAdviceChangePassword = hasViews.internalFindViewById(R.id.txtAdviceChangePassword);
        View view_btnChange = hasViews.internalFindViewById(R.id.btnChange);
        if (view_btnChange!= null) {
            view_btnChange.setOnClickListener(new View.OnClickListener() {


                            @Override
                            public void onClick(View view) {
                                ChangePasswordActivity_.this.onClickResetPassword();
                            }

                        }
                    );
        }
        // Runs last so init() sees every field bound and the click listener attached.
        init();
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        // The home/up arrow is consumed here and routed to goBack; any other item returns whatever
        // the parent's handler returns.
        boolean result_ = true;
        switch (item.getItemId()) {
            case android.R.id.home:
                goBack();
                break;
            default:
                result_ = super.onOptionsItemSelected(item);
        }
        return result_;
    }

    @Override
    void notifyViewOk(final String mess) {
        // Wraps the parent call in a task run on the UI thread with zero delay, so callers on
        // background threads, such as resetPassword, can still touch views.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                ChangePasswordActivity_.super.notifyViewOk(mess);
            }
        }
        , 0);
    }

    @Override
    void notifyViewKo(final String mess) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                ChangePasswordActivity_.super.notifyViewKo(mess);
            }
        }
        , 0);
    }

    @Override
    void goBack() {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                ChangePasswordActivity_.super.goBack();
            }
        }
        , 0);
    }

    @Override
    void resetPassword() {
        // The parent's resetPassword runs off the UI thread; any Throwable is handed to the
        // default uncaught-exception handler instead of being kept inside the executor.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {


            @Override
            public void execute() {
                try {
                    ChangePasswordActivity_.super.resetPassword();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    public static class IntentBuilder_
        extends ActivityIntentBuilder<ChangePasswordActivity_.IntentBuilder_>
    {

        /**
         * Set only by the Fragment constructor; when present, the result is delivered to that
         * fragment instead of to the context.
         */
        private Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, ChangePasswordActivity_.class);
        }

        public IntentBuilder_(Fragment fragment) {
            super(fragment.getActivity(), ChangePasswordActivity_.class);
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

    }

}
