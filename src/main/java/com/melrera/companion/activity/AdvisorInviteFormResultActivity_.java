/*
 * Connects the result screen to the AndroidAnnotations runtime. `onCreate` first reads the extras
 * into the base fields and then sets the layout, and setting the layout triggers `onViewChanged`,
 * which binds views, attaches click handlers and finally calls `init`. That order guarantees that
 * `init` sees both the extras and the views. The nested `IntentBuilder_` lets callers start the
 * screen with typed `network` and `resultCode` extras, from either a Context or a Fragment.
 */
package com.melrera.companion.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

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
public final class AdvisorInviteFormResultActivity_
  extends AdvisorInviteFormResultActivity
  implements HasViews, OnViewChangedListener
{

  public final static String NETWORK_EXTRA = "network";
  public final static String RESULT_CODE_EXTRA = "resultCode";
  private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

  @Override
  public void onCreate(Bundle savedInstanceState) {
    // Installs this activity's notifier as the current one, so the `registerOnViewChangedListener`
    // call inside `init_` attaches to it; the previous notifier is restored once `super.onCreate`
    // returns.
    OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
    init_(savedInstanceState);
    super.onCreate(savedInstanceState);
    OnViewChangedNotifier.replaceNotifier(previousNotifier);
    // Runs after the notifier swap is undone; the overridden `setContentView` still notifies this
    // activity's own notifier, so `onViewChanged`, and with it `init`, runs here at the end of
    // `onCreate`.
    setContentView(R.layout.activity_advisor_invite_form_result);
  }

  @Override
  public<T extends View>
  T internalFindViewById(int id) {
    // The lookup the `HasViews` contract exposes, used by `onViewChanged` to resolve each id.
    return findViewById(id);
  }

  private void init_(Bundle savedInstanceState) {
    OnViewChangedNotifier.registerOnViewChangedListener(this);
    injectExtras_();
  }

  /**
   * Each `setContentView` overload notifies after the layout is applied, so views are rebound and
   * `init` reruns whenever the content is replaced.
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
   * Entry point for callers, for example `intent(context).network(n).resultCode(409)` followed by
   * a start call, which produces an intent whose extras use the keys read by `injectExtras_`.
   */
  public static AdvisorInviteFormResultActivity_.IntentBuilder_ intent(Context context) {
    return new AdvisorInviteFormResultActivity_.IntentBuilder_(context);
  }

  public static AdvisorInviteFormResultActivity_.IntentBuilder_ intent(Fragment fragment) {
    return new AdvisorInviteFormResultActivity_.IntentBuilder_(fragment);
  }

  @Override
  public void onViewChanged(HasViews hasViews) {
    // `findViewById` yields null for ids missing from the layout; only the two clickable views are
    // null-checked here, while `init` writes to the text and image views directly.
    titleTextView = ((TextView) hasViews.internalFindViewById(R.id.result_title));
    descTextView = ((TextView) hasViews.internalFindViewById(R.id.result_desc));
    imgImageView = ((ImageView) hasViews.internalFindViewById(R.id.result_img));
    contactTextView = ((TextView) hasViews.internalFindViewById(R.id.result_contact));
    View view_close_btn = hasViews.internalFindViewById(R.id.close_btn);
    if (view_close_btn!= null) {
      view_close_btn.setOnClickListener(new View.OnClickListener() {


        @Override
        public void onClick(View view) {
          AdvisorInviteFormResultActivity_.this.closeActivity();
        }

      }
      );
    }
    if (contactTextView!= null) {
      contactTextView.setOnClickListener(new View.OnClickListener() {


        @Override
        public void onClick(View view) {
          AdvisorInviteFormResultActivity_.this.writeEmailToBASFCompanion();
        }

      }
      );
    }
    // Called last so that every view field is assigned before `init` fills them in.
    init();
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    // The up arrow arrives as android.R.id.home and is consumed by finishing the activity; all
    // other items fall through to the default handling.
    switch (item.getItemId()) {
      case android.R.id.home:
        goBack();
        return true;
    }
    return super.onOptionsItemSelected(item);
  }

  /**
   * Keys that are absent leave the corresponding field at its current value, and an intent without
   * extras changes nothing.
   */
  private void injectExtras_() {
    Bundle extras_ = getIntent().getExtras();
    if (extras_!= null) {
      if (extras_.containsKey(NETWORK_EXTRA)) {
        network = ((NetworkDTO) extras_.getSerializable(NETWORK_EXTRA));
      }
      if (extras_.containsKey(RESULT_CODE_EXTRA)) {
        resultCode = (extras_.getInt(RESULT_CODE_EXTRA));
      }
    }
  }

  @Override
  public void setIntent(Intent newIntent) {
    // Re-reading the extras makes the fields follow the replacement intent; `init` is not called
    // again here, so the displayed text changes only if views are rebound later.
    super.setIntent(newIntent);
    injectExtras_();
  }

  public static class IntentBuilder_
      extends ActivityIntentBuilder<AdvisorInviteFormResultActivity_.IntentBuilder_> {

    private Fragment fragment_;

    public IntentBuilder_(Context context) {
      super(context, AdvisorInviteFormResultActivity_.class);
    }

    public IntentBuilder_(Fragment fragment) {
      // Uses the fragment's host activity as the context, so the fragment has to be attached when
      // the builder is created.
      super(fragment.getActivity(), AdvisorInviteFormResultActivity_.class);
      fragment_ = fragment;
    }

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

    /**
     * The DTO is stored as an extra that the activity reads back with `getSerializable`.
     */
    public AdvisorInviteFormResultActivity_.IntentBuilder_ network(NetworkDTO network) {
      return super.extra(NETWORK_EXTRA, network);
    }

    public AdvisorInviteFormResultActivity_.IntentBuilder_ resultCode(int resultCode) {
      return super.extra(RESULT_CODE_EXTRA, resultCode);
    }

  }

}
