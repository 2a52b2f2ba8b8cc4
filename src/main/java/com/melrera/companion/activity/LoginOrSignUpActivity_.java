/*
 * Extends LoginOrSignUpActivity with AndroidAnnotations wiring. Before the parent onCreate, init_
 * creates the preferences, registers for view changes and reads the optional showPopUpCode extra.
 * Setting the layout then binds the form, wires its four buttons and calls init. The two web calls
 * are moved onto the background executor. The four outcome methods they reach are queued on the UI
 * thread, so views and activity starts are touched only there. The nested builder also carries the
 * popup flag.
 */
package com.melrera.companion.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;

import com.melrera.companion.FarmerPreferences_;
import com.melrera.companion.R;
import com.melrera.companion.dto.InvitationDTO;
import com.melrera.companion.entity.User;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Subclass that injects the preferences and the "showPopUpCode" extra, binds the fields and the
 * four buttons, runs the web calls on the background executor and their outcome on the UI thread.
 */
public final class LoginOrSignUpActivity_
    extends LoginOrSignUpActivity
    implements HasViews, OnViewChangedListener
{

    /**
     * injectExtras_ and the builder's showPopUpCode both use this key, so they stay in step.
     */
    public final static String SHOW_POP_UP_CODE_EXTRA = "showPopUpCode";
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // init_ registers on whichever notifier is current, so the swap comes first. It is
        // reverted once the parent onCreate has run.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        setContentView(R.layout.activity_login_or_signup);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        return findViewById(id);
    }

    private void init_(Bundle savedInstanceState) {
        // Created before the parent onCreate and before the layout, so init finds
        // farmerPreferences set when it copies it into ApplicationContext.
        farmerPreferences = new FarmerPreferences_(this);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        // Extras are read before init runs, so showPopUpCode is already known when init decides
        // whether to open the popup.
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

    public static IntentBuilder_ intent(Fragment fragment) {
        return new IntentBuilder_(fragment);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // The fields used by login and the outcome methods are bound before init. An id absent
        // from the layout leaves its field null.
        rootLayout = hasViews.internalFindViewById(R.id.login_root);
        tilEmail = hasViews.internalFindViewById(R.id.chp_email);
        emailEditText = hasViews.internalFindViewById(R.id.email);
        tilPassword = hasViews.internalFindViewById(R.id.chp_password);
        passwordEditText = hasViews.internalFindViewById(R.id.password);
        View view_login_btn = hasViews.internalFindViewById(R.id.login_btn);
        View view_signup_btn = hasViews.internalFindViewById(R.id.signup_btn);
        View view_forgotten_password = hasViews.internalFindViewById(R.id.forgotten_password);
        View view_personal_code_btn = hasViews.internalFindViewById(R.id.personal_code_btn);
        if (view_login_btn != null) {
            view_login_btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    LoginOrSignUpActivity_.this.login();
                }
            });
        }
        if (view_signup_btn != null) {
            view_signup_btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    LoginOrSignUpActivity_.this.goToSignUp();
                }
            });
        }
        if (view_forgotten_password != null) {
            view_forgotten_password.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    LoginOrSignUpActivity_.this.goToForgottenPassword();
                }
            });
        }
        if (view_personal_code_btn != null) {
            view_personal_code_btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    LoginOrSignUpActivity_.this.showPersonalCodePopup();
                }
            });
        }
        // init runs after all bindings because it may open the code popup at once.
        init();
    }

    private void injectExtras_() {
        Bundle extras_ = getIntent().getExtras();
        // With no extras, or without this key, showPopUpCode keeps its current value, which starts
        // as null.
        if (extras_ != null) {
            if (extras_.containsKey(SHOW_POP_UP_CODE_EXTRA)) {
                // The stored value is cast to Boolean, so a value of any other type would throw
                // ClassCastException here.
                showPopUpCode = ((Boolean) extras_.getSerializable(SHOW_POP_UP_CODE_EXTRA));
            }
        }
    }

    @Override
    public void setIntent(Intent newIntent) {
        // A new intent refreshes showPopUpCode, but the popup opens only from init, so the new
        // value alone does not show it.
        super.setIntent(newIntent);
        injectExtras_();
    }

    @Override
    void sendLoginRequest(final String email, final String password) {
        // The parent's blocking login call runs off the calling thread. A Throwable escaping it
        // goes to the default uncaught-exception handler.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
            @Override
            public void execute() {
                try {
                    LoginOrSignUpActivity_.super.sendLoginRequest(email, password);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    @Override
    void sendPersonalCode(final String code) {
        // The same pattern applies to the personal code request.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
            @Override
            public void execute() {
                try {
                    LoginOrSignUpActivity_.super.sendPersonalCode(code);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    @Override
    void onLoginFailed(final String message) {
        // The web callbacks and catch blocks run on the background thread. This outcome, like the
        // three below, is therefore queued on the main thread, where the parent method runs
        // unchanged.
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                LoginOrSignUpActivity_.super.onLoginFailed(message);
            }
        }, 0L);
    }

    @Override
    void goToSignUpSuccess(final User user, final String password) {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                LoginOrSignUpActivity_.super.goToSignUpSuccess(user, password);
            }
        }, 0L);
    }

    @Override
    void setConnectedUserAndGoOn(final User user) {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                LoginOrSignUpActivity_.super.setConnectedUserAndGoOn(user);
            }
        }, 0L);
    }

    @Override
    void goToProfileFinalComplete(final InvitationDTO invitation) {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                LoginOrSignUpActivity_.super.goToProfileFinalComplete(invitation);
            }
        }, 0L);
    }

    public static class IntentBuilder_
        extends ActivityIntentBuilder<LoginOrSignUpActivity_.IntentBuilder_>
    {

        private Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, LoginOrSignUpActivity_.class);
        }

        public IntentBuilder_(Fragment fragment) {
            super(fragment.getActivity(), LoginOrSignUpActivity_.class);
            fragmentSupport_ = fragment;
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // Results reach the fragment if there is one, otherwise an Activity context through
            // ActivityCompat. A plain context just starts the screen and ignores requestCode.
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

        public LoginOrSignUpActivity_.IntentBuilder_ showPopUpCode(Boolean showPopUpCode) {
            // The flag is stored under the key that injectExtras_ reads on arrival.
            return super.extra(SHOW_POP_UP_CODE_EXTRA, showPopUpCode);
        }

    }

}
