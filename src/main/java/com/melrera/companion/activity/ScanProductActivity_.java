/*
 * Subclass that carries out the annotations declared on ScanProductActivity. onCreate reads the
 * intent extras into userCode and offerType before the superclass runs. setContentView then
 * triggers onViewChanged, which binds the views, wires the flash click and only then calls init.
 * The overridden result and lookup methods move each call to the main thread or a background
 * executor before running the parent code, which the parent's threading relies on. IntentBuilder_
 * is how callers start this screen with its two extras, for a result.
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
import com.melrera.companion.dto.OfferDTO;
import com.melrera.companion.dto.OfferRegularProductScanDTO;
import com.melrera.companion.dto.ProductVerifierDTO;

import me.dm7.barcodescanner.zxing.ZXingScannerView;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class ScanProductActivity_
  extends ScanProductActivity
  implements HasViews, OnViewChangedListener
{

  /**
   * These keys must match the extra names read in injectExtras_. The offer result screens receive
   * the same strings from the parent class.
   */
  public final static String USER_CODE_EXTRA = "userCode";
  public final static String OFFER_TYPE_EXTRA = "offerType";
  private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

  @Override
  public void onCreate(Bundle savedInstanceState) {
    // The activity's own notifier is made current while init_ runs, so
    // registerOnViewChangedListener attaches this activity to it. The previous notifier is
    // restored afterwards.
    OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
    init_(savedInstanceState);
    super.onCreate(savedInstanceState);
    OnViewChangedNotifier.replaceNotifier(previousNotifier);
    // The layout is set after super.onCreate. The notification it fires binds the views and calls
    // init, so init never sees unbound views.
    setContentView(R.layout.activity_scan_product);
  }

  @Override
  public<T extends View> T internalFindViewById(int id) {
    return findViewById(id);
  }

  private void init_(Bundle savedInstanceState) {
    OnViewChangedNotifier.registerOnViewChangedListener(this);
    // Extras are injected before super.onCreate and before init, so the mode checks in init
    // already see userCode and offerType.
    injectExtras_();
  }

  @Override
  public void setContentView(int layoutResID) {
    super.setContentView(layoutResID);
    // Each setContentView overload re-notifies, so onViewChanged and init run again whenever the
    // content view is replaced.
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

  public static ScanProductActivity_ .IntentBuilder_ intent(Context context) {
    return new ScanProductActivity_ .IntentBuilder_(context);
  }

  public static ScanProductActivity_ .IntentBuilder_ intent(Fragment fragment) {
    return new ScanProductActivity_ .IntentBuilder_(fragment);
  }

  @Override
  public void onViewChanged(HasViews hasViews) {
    // A missing view yields null here. Only the flash click listener is guarded against that
    // before init runs.
    mScannerView = ((ZXingScannerView) hasViews.internalFindViewById(R.id.scanner_view));
    flashToggle = ((ImageView) hasViews.internalFindViewById(R.id.flash_toggle));
    hint = ((TextView) hasViews.internalFindViewById(R.id.hint));
    View view_flash_toggle = hasViews.internalFindViewById(R.id.flash_toggle);
    if (view_flash_toggle!= null) {
      view_flash_toggle.setOnClickListener(new View.OnClickListener() {


        @Override
        public void onClick(View view) {
          ScanProductActivity_.this.toggleFlash();
        }

      }
      );
    }
    init();
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    if (item.getItemId() == android.R.id.home) {
      // The toolbar's up arrow is routed through onBackPressed, so it also stops the camera and
      // returns RESULT_OK.
      onBackPressed();
      return true;
    } else {
      return super.onOptionsItemSelected(item);
    }
  }

  private void injectExtras_() {
    Bundle extras_ = getIntent().getExtras();
    if (extras_!= null) {
      // Keys that are absent leave the fields unchanged. On the first call that means null, which
      // init treats as product mode.
      if (extras_.containsKey(USER_CODE_EXTRA)) {
        userCode = extras_.getString(USER_CODE_EXTRA);
      }
      if (extras_.containsKey(OFFER_TYPE_EXTRA)) {
        offerType = extras_.getString(OFFER_TYPE_EXTRA);
      }
    }
  }

  @Override
  public void setIntent(Intent newIntent) {
    super.setIntent(newIntent);
    // Replacing the intent re-reads both extras. Views and title already set up by init are not
    // refreshed.
    injectExtras_();
  }

  public static class IntentBuilder_
      extends ActivityIntentBuilder<ScanProductActivity_ .IntentBuilder_>
  {

    private Fragment fragmentSupport_;

    public IntentBuilder_(Context context) {
      super(context, ScanProductActivity_.class);
    }

    public IntentBuilder_(Fragment fragment) {
      super(fragment.getActivity(), ScanProductActivity_.class);
      fragmentSupport_ = fragment;
    }

    @Override
    public PostActivityStarter startForResult(int requestCode) {
      if (fragmentSupport_!= null) {
        // When built from a fragment, the result is delivered to that fragment's onActivityResult
        // instead of the hosting activity's.
        fragmentSupport_.startActivityForResult(intent, requestCode);
      } else {
        if (context instanceof Activity) {
          ActivityCompat.startActivityForResult(((Activity) context), intent, requestCode, lastOptions);
        } else {
          // A non-activity context cannot receive a result, so the request code is dropped and the
          // screen is simply started.
          context.startActivity(intent);
        }
      }
      return new PostActivityStarter(context);
    }

    public ScanProductActivity_ .IntentBuilder_ userCode(String userCode) {
      return super.extra(USER_CODE_EXTRA, userCode);
    }

    public ScanProductActivity_ .IntentBuilder_ offerType(String offerType) {
      return super.extra(OFFER_TYPE_EXTRA, offerType);
    }

  }

  @Override
  public void goToResult(final ProductVerifierDTO verifierResult) {
    // The parent method is posted to the main thread with no delay. Callers on the network or
    // background thread can therefore call it directly.
    UiThreadExecutor.runTask("", new Runnable() {


      @Override
      public void run() {
        ScanProductActivity_.super.goToResult(verifierResult);
      }

    }
    , 0);
  }

  @Override
  public void goToResultOfferProduct(final OfferRegularProductScanDTO verifierResult) {
    UiThreadExecutor.runTask("", new Runnable() {


      @Override
      public void run() {
        ScanProductActivity_.super.goToResultOfferProduct(verifierResult);
      }

    }
    , 0);
  }

  @Override
  public void goBackToDetails(final OfferDTO offerDTO) {
    UiThreadExecutor.runTask("", new Runnable() {


      @Override
      public void run() {
        ScanProductActivity_.super.goBackToDetails(offerDTO);
      }

    }
    , 0);
  }

  @Override
  public void checkProductAuthenticity(final String matrixContent) {
    // The parent runs on the background executor. Any Throwable is passed to the default uncaught
    // exception handler, not silently lost in the worker.
    BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {
      @Override
      public void execute() {
        try {
          ScanProductActivity_.super.checkProductAuthenticity(matrixContent);
        } catch (final Throwable e) {
          Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
        }
      }
    });
  }

  @Override
  public void retrieveOfferLevel() {
    BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {
      @Override
      public void execute() {
        try {
          ScanProductActivity_.super.retrieveOfferLevel();
        } catch (final Throwable e) {
          Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
        }
      }
    });
  }

}
