/*
 * Connects the SMS step screen to the AndroidAnnotations runtime in the same order as the result
 * screen. Extras are injected into `network`, `smsContent` and `phone` during `onCreate`, before
 * the layout is set. Setting the layout then fires `onViewChanged`, which hooks the send button
 * and calls `init`. The nested `IntentBuilder_` gives callers typed setters for the three extras,
 * plus result-aware starting from an activity, a fragment or a plain context.
 */
package com.melrera.companion.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;

import com.melrera.companion.R;
import com.melrera.companion.dto.NetworkDTO;

import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

@SuppressWarnings("all")
public final class AdvisorInviteFormSmsActivity_
  extends AdvisorInviteFormSmsActivity
  implements HasViews, OnViewChangedListener
{

  public final static String NETWORK_EXTRA = "network";
  public final static String SMS_CONTENT_EXTRA = "smsContent";
  public final static String PHONE_EXTRA = "phone";
  private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

  @Override
  public void onCreate(Bundle savedInstanceState) {
    // Swaps in this activity's notifier for the duration of `init_` and `super.onCreate`, so this
    // activity registers as a listener on it rather than on whatever notifier was current.
    OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
    init_(savedInstanceState);
    super.onCreate(savedInstanceState);
    OnViewChangedNotifier.replaceNotifier(previousNotifier);
    // Because the overridden `setContentView` notifies, this call triggers `onViewChanged` and
    // therefore `init`, after the extras are already in place.
    setContentView(R.layout.activity_advisor_invite_form_sms);
  }

  @Override
  public<T extends View>
  T internalFindViewById(int id) {
    return findViewById(id);
  }

  private void init_(Bundle savedInstanceState) {
    // Registration has to come before `setContentView`, otherwise the notification fired there
    // would reach no listener.
    OnViewChangedNotifier.registerOnViewChangedListener(this);
    injectExtras_();
  }

  /**
   * Every overload forwards the layout and then notifies, so button wiring and `init` repeat if
   * the content view is replaced.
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

  /**
   * Typical use chains `smsContent(...)` and optionally `phone(...)` before starting; leaving
   * `phone` unset makes `sendSms` open an unaddressed message.
   */
  public static AdvisorInviteFormSmsActivity_.IntentBuilder_ intent(Context context) {
    return new AdvisorInviteFormSmsActivity_.IntentBuilder_(context);
  }

  public static AdvisorInviteFormSmsActivity_.IntentBuilder_ intent(Fragment fragment) {
    return new AdvisorInviteFormSmsActivity_.IntentBuilder_(fragment);
  }

  @Override
  public void onViewChanged(HasViews hasViews) {
    // The send button is optional in the layout; if it is missing, no handler is attached and
    // `init` still runs.
    View view_send_btn = hasViews.internalFindViewById(R.id.send_btn);
    if (view_send_btn!= null) {
      view_send_btn.setOnClickListener(new View.OnClickListener() {


        @Override
        public void onClick(View view) {
          AdvisorInviteFormSmsActivity_.this.sendSms();
        }

      }
      );
    }
    // `init` uses `findViewById` itself and writes `smsContent` into the view, so it depends on
    // both the layout and the injected extras.
    init();
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    // The home id is what the action bar's up arrow reports; it is consumed here, and unknown
    // items go to the superclass.
    switch (item.getItemId()) {
      case android.R.id.home:
        goBack();
        return true;
    }
    return super.onOptionsItemSelected(item);
  }

  /**
   * Reads only keys that are present, so an omitted "phone" extra leaves `phone` null and selects
   * the sms: branch in `sendSms`.
   */
  private void injectExtras_() {
    Bundle extras_ = getIntent().getExtras();
    if (extras_!= null) {
      if (extras_.containsKey(NETWORK_EXTRA)) {
        network = ((NetworkDTO) extras_.getSerializable(NETWORK_EXTRA));
      }
      if (extras_.containsKey(SMS_CONTENT_EXTRA)) {
        smsContent = (extras_.getString(SMS_CONTENT_EXTRA));
      }
      if (extras_.containsKey(PHONE_EXTRA)) {
        phone = (extras_.getString(PHONE_EXTRA));
      }
    }
  }

  @Override
  public void setIntent(Intent newIntent) {
    // After the stored intent is replaced, the three fields are refreshed from it; the message
    // view is not rewritten until `init` runs again.
    super.setIntent(newIntent);
    injectExtras_();
  }

  public static class IntentBuilder_
      extends ActivityIntentBuilder<AdvisorInviteFormSmsActivity_.IntentBuilder_> {

    private Fragment fragment_;

    public IntentBuilder_(Context context) {
      super(context, AdvisorInviteFormSmsActivity_.class);
    }

    public IntentBuilder_(Fragment fragment) {
      // The fragment's activity serves as the context; the fragment reference is kept so
      // `startForResult` can route the result back to the fragment.
      super(fragment.getActivity(), AdvisorInviteFormSmsActivity_.class);
      fragment_ = fragment;
    }

    /**
     * Result delivery depends on the starter: the fragment if one was given, the Activity with
     * `lastOptions` otherwise, and for any other context a plain start without a result.
     */
    @Override
    public PostActivityStarter startForResult(int requestCode) {
      if (fragment_!= null) {
        fragment_.startActivityForResult(intent, requestCode);
      } else {
        if (context instanceof Activity) {
          ActivityCompat.startActivityForResult(((Activity) context), intent, requestCode, lastOptions);
        } else {
          context.startActivity(intent);
        }
      }
      return new PostActivityStarter(context);
    }

    public AdvisorInviteFormSmsActivity_.IntentBuilder_ network(NetworkDTO network) {
      return super.extra(NETWORK_EXTRA, network);
    }

    public AdvisorInviteFormSmsActivity_.IntentBuilder_ smsContent(String smsContent) {
      return super.extra(SMS_CONTENT_EXTRA, smsContent);
    }

    public AdvisorInviteFormSmsActivity_.IntentBuilder_ phone(String phone) {
      return super.extra(PHONE_EXTRA, phone);
    }

  }

}
