/*
 * Wires SignUpSuccessActivity's preferences, extras, views, click handlers and threading. In
 * onCreate it creates the preferences wrapper, registers for view notifications, reads the user
 * and password extras and then any saved state, before inflating activity_signup_success.
 * onViewChanged binds three text views, attaches the send-again, not-now and helpdesk handlers,
 * and calls init(). Two methods are posted to the main thread and two run on a background
 * executor. IntentBuilder_ stores the user and password under the same keys that saved state uses.
 */
package com.melrera.companion.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;

import com.melrera.companion.FarmerPreferences_;
import com.melrera.companion.R;
import com.melrera.companion.entity.User;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class SignUpSuccessActivity_
    extends SignUpSuccessActivity
    implements HasViews, OnViewChangedListener
{

  /**
   * These keys are shared by the intent extras and the saved instance state.
   */
  public static final String PASSWORD_EXTRA = "password";
  public static final String USER_EXTRA = "user";
  private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

  @Override
  public void onCreate(Bundle savedInstanceState) {
    OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
    init_(savedInstanceState);
    super.onCreate(savedInstanceState);
    OnViewChangedNotifier.replaceNotifier(previousNotifier);
    setContentView(R.layout.activity_signup_success);
  }

  @SuppressWarnings("unchecked")
  @Override
  public <T extends View> T internalFindViewById(int id) {
    return (T) findViewById(id);
  }

  private void init_(Bundle savedInstanceState) {
    farmerPreferences = new FarmerPreferences_(this);
    OnViewChangedNotifier.registerOnViewChangedListener(this);
    // Extras are read before saved state, so on recreation the saved values replace the ones from
    // the intent.
    injectExtras_();
    restoreSavedInstanceState_(savedInstanceState);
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

  public static IntentBuilder_ intent(Fragment fragmentSupport) {
    return new IntentBuilder_(fragmentSupport);
  }

  @Override
  public void onViewChanged(HasViews hasViews) {
    // callHelpdesk is both a bound text field and the view whose click calls the method of the
    // same name.
    firstname = hasViews.internalFindViewById(R.id.firstname);
    userEmail = hasViews.internalFindViewById(R.id.user_email);
    callHelpdesk = hasViews.internalFindViewById(R.id.call_helpdesk);
    View view_send_again = hasViews.internalFindViewById(R.id.send_again);
    View view_not_now = hasViews.internalFindViewById(R.id.not_now);
    if (view_send_again != null) {
      view_send_again.setOnClickListener(
        new View.OnClickListener() {
          @Override
          public void onClick(View view) {
            SignUpSuccessActivity_.this.sendAgain();
          }
        }
      );
    }
    if (view_not_now != null) {
      view_not_now.setOnClickListener(
        new View.OnClickListener() {
          @Override
          public void onClick(View view) {
            SignUpSuccessActivity_.this.goBackToLoginOrSignup();
          }
        }
      );
    }
    if (callHelpdesk != null) {
      callHelpdesk.setOnClickListener(
        new View.OnClickListener() {
          @Override
          public void onClick(View view) {
            SignUpSuccessActivity_.this.callHelpdesk();
          }
        }
      );
    }
    // init reads user and password, which init_ has already filled from the extras during
    // onCreate.
    init();
  }

  private void injectExtras_() {
    Bundle extras_ = getIntent().getExtras();
    // A missing bundle or key leaves the field unchanged rather than clearing it.
    if (extras_!= null) {
      if (extras_.containsKey(USER_EXTRA)) {
        user = ((User) extras_.getSerializable(USER_EXTRA));
      }
      if (extras_.containsKey(PASSWORD_EXTRA)) {
        password = extras_.getString(PASSWORD_EXTRA);
      }
    }
  }

  @Override
  public void setIntent(Intent newIntent) {
    // A replacement intent reads the extras again, and keys absent from the new intent keep their
    // previous values.
    super.setIntent(newIntent);
    injectExtras_();
  }

  @Override
  public void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
    // Saving both fields lets restoreSavedInstanceState_ rebuild them when the activity is
    // recreated.
    outState.putSerializable(USER_EXTRA, user);
    outState.putString(PASSWORD_EXTRA, password);
  }

  private void restoreSavedInstanceState_(Bundle savedInstanceState) {
    // On first creation there is no bundle, so the values from the extras are kept.
    if (savedInstanceState == null) {
      return ;
    }
    user = ((User) savedInstanceState.getSerializable(USER_EXTRA));
    password = savedInstanceState.getString(PASSWORD_EXTRA);
  }

  @Override
  void displayActivationSuccessPopup(final User user) {
    // The parent method is posted to the main thread with zero delay, so it may run after the
    // caller returns.
    UiThreadExecutor.runTask("", new Runnable() {
      @Override
      public void run() {
        SignUpSuccessActivity_.super.displayActivationSuccessPopup(user);
      }
    }, 0L);
  }

  @Override
  void setConnectedUserAndGoToReport(final User user) {
    UiThreadExecutor.runTask("", new Runnable() {
      @Override
      public void run() {
        SignUpSuccessActivity_.super.setConnectedUserAndGoToReport(user);
      }
    }, 0L);
  }

  @Override
  void checkIfUserIsActive() {
    // The parent check runs on an executor thread, and any Throwable is handed to the default
    // uncaught exception handler.
    BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
      @Override
      public void execute() {
        try {
          SignUpSuccessActivity_.super.checkIfUserIsActive();
        } catch (Throwable e) {
          Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
        }
      }
    });
  }

  @Override
  void sendAgain() {
    // Resending follows the same pattern, so its network call runs off the main thread.
    BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
      @Override
      public void execute() {
        try {
          SignUpSuccessActivity_.super.sendAgain();
        } catch (Throwable e) {
          Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
        }
      }
    });
  }

  public static class IntentBuilder_
      extends ActivityIntentBuilder<SignUpSuccessActivity_.IntentBuilder_>
  {

    private Fragment fragmentSupport_;

    public IntentBuilder_(Context context) {
      super(context, SignUpSuccessActivity_.class);
    }

    public IntentBuilder_(Fragment fragment) {
      super(fragment.getActivity(), SignUpSuccessActivity_.class);
      fragmentSupport_ = fragment;
    }

    @Override
    public PostActivityStarter startForResult(int requestCode) {
      // The launch order matches the sign-up builder: the fragment first, then an Activity with
      // the request code, and otherwise a plain start.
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

    public SignUpSuccessActivity_.IntentBuilder_ user(User user) {
      // The user is stored as a Serializable extra, which matches the getSerializable call in
      // injectExtras_.
      return super.extra(USER_EXTRA, user);
    }

    public SignUpSuccessActivity_.IntentBuilder_ password(String password) {
      return super.extra(PASSWORD_EXTRA, password);
    }

  }

}
