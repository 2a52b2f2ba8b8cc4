/*
 * Adds view binding, intent-extra injection and a typed launcher on top of SearchPestActivity. In
 * onCreate the activity registers itself with its own notifier, then copies intent extras into the
 * inherited fields before the superclass runs. Setting the layout fires the notifier, and
 * onViewChanged then binds the inherited view fields and calls init(). The nested IntentBuilder_
 * writes the same extra keys that injectExtras_ reads back, and setIntent re-reads them.
 */
package com.melrera.companion.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;

import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;

import com.melrera.companion.R;
import com.melrera.companion.components.CustomViewPager;
import com.melrera.companion.components.PestDetailBottomSheetBehavior;
import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;

import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class SearchPestActivity_
  extends SearchPestActivity
  implements HasViews, OnViewChangedListener
{

  /**
   * Extra keys shared by the builder and injectExtras_; a value is only picked up when both sides
   * use the same string.
   */
  public final static String CROP_CODE_EXTRA = "cropCode";
  public final static String IS_MODULE_MODE_EXTRA = "isModuleMode";
  public final static String IS_OFFICIAL_REPORT_EXTRA = "isOfficialReport";
  public final static String IGNORE_PEST_LIST_EXTRA = "ignorePestList";
  /**
   * One notifier per activity instance; listeners registered in init_ attach to it.
   */
  private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

  @Override
  public void onCreate(Bundle savedInstanceState) {
    // Makes this instance's notifier the current one so that registerOnViewChangedListener in
    // init_ attaches here; restoring the previous one afterwards leaves other instances' notifiers
    // as they were.
    OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
    // Extras are injected before super.onCreate, so the superclass onCreate already sees cropCode
    // and the flags.
    init_(savedInstanceState);
    super.onCreate(savedInstanceState);
    OnViewChangedNotifier.replaceNotifier(previousNotifier);
    // Inflating the layout triggers notifyViewChanged, so view fields are bound and init() runs
    // only after the layout exists.
    setContentView(R.layout.activity_search_pest);
  }

  @Override
  public <T extends View> T internalFindViewById(int id) {
    // Unchecked cast, so a view of the wrong type fails with ClassCastException where the caller
    // assigns it.
    return ((T)findViewById(id));
  }

  private void init_(Bundle savedInstanceState) {
    OnViewChangedNotifier.registerOnViewChangedListener(this);
    injectExtras_();
  }

  @Override
  public void setContentView(int layoutResID) {
    super.setContentView(layoutResID);
    // Each setContentView overload notifies, so views are rebound whichever form is used.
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

  public static SearchPestActivity_.IntentBuilder_ intent(Context context) {
    return new SearchPestActivity_.IntentBuilder_(context);
  }

  public static SearchPestActivity_.IntentBuilder_ intent(Fragment supportFragment) {
    return new SearchPestActivity_.IntentBuilder_(supportFragment);
  }

  @Override
  public void onViewChanged(HasViews hasViews) {
    // Lookups by id; an id missing from the current layout leaves that field null.
    searchPest = ((EditText) hasViews.internalFindViewById(R.id.searchPest));
    toolbar = ((Toolbar) hasViews.internalFindViewById(R.id.toolbar));
    tabLayout = ((TabLayout) hasViews.internalFindViewById(R.id.tabs));
    viewPager = ((CustomViewPager) hasViews.internalFindViewById(R.id.viewpager));
    btnCancelSearch = ((ImageButton) hasViews.internalFindViewById(R.id.btnCancelSearch));
    pestDetailBottomSheetBehavior = ((PestDetailBottomSheetBehavior) hasViews.internalFindViewById(R.id.pest_detail));
    // Runs after every view field has been assigned, so init() can use them all.
    init();
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
      // The home/up item acts like back; any other item goes to the superclass.
      switch (item.getItemId()) {
          case android.R.id.home:
              this.onBackPressed();
              break;
          default:
              return super.onOptionsItemSelected(item);
      }

      return true;
  }

  private void injectExtras_() {
    Bundle extras_ = getIntent().getExtras();
    // With no extras bundle, or with a key absent, the matching field keeps its current value.
    if (extras_!= null) {
      if (extras_.containsKey(CROP_CODE_EXTRA)) {
        cropCode = extras_.getString(CROP_CODE_EXTRA);
      }
      if (extras_.containsKey(IS_MODULE_MODE_EXTRA)) {
        // Read with getSerializable and cast, so a value of another type under this key throws
        // ClassCastException.
        isModuleMode = ((Boolean) extras_.getSerializable(IS_MODULE_MODE_EXTRA));
      }
      if (extras_.containsKey(IS_OFFICIAL_REPORT_EXTRA)) {
        isOfficialReport = ((Boolean) extras_.getSerializable(IS_OFFICIAL_REPORT_EXTRA));
      }
      if (extras_.containsKey(IGNORE_PEST_LIST_EXTRA)) {
        ignorePestList = extras_.getStringArrayList(IGNORE_PEST_LIST_EXTRA);
      }
    }
  }

  @Override
  public void setIntent(Intent newIntent) {
    super.setIntent(newIntent);
    // Keeps the fields in step with a replacement intent; views are not rebound here.
    injectExtras_();
  }

  public static class IntentBuilder_
      extends ActivityIntentBuilder<SearchPestActivity_.IntentBuilder_>
  {

    /**
     * Set only by the fragment constructor; when present, the result is delivered to the fragment.
     */
    private Fragment fragment_;

    public IntentBuilder_(Context context) {
      super(context, SearchPestActivity_.class);
    }

    public IntentBuilder_(Fragment fragment) {
      // Uses the fragment's host activity as the context, so the fragment must be attached.
      super(fragment.getActivity(), SearchPestActivity_.class);
      fragment_ = fragment;
    }

    @Override
    public PostActivityStarter startForResult(int requestCode) {
        if (fragment_!= null) {
            fragment_.startActivityForResult(intent, requestCode);
        } else {
            // With a non-Activity context the activity starts without a result and requestCode is
            // ignored.
            if (context instanceof Activity) {
                ActivityCompat.startActivityForResult(((Activity) context), intent, requestCode, lastOptions);
            } else {
                context.startActivity(intent);
            }
        }
        return new PostActivityStarter(context);
    }

    public SearchPestActivity_.IntentBuilder_ cropCode(String cropCode) {
      return super.extra(CROP_CODE_EXTRA, cropCode);
    }

    public SearchPestActivity_.IntentBuilder_ isModuleMode(Boolean isModuleMode) {
        return super.extra("isModuleMode", isModuleMode);
    }

    public SearchPestActivity_.IntentBuilder_ isOfficialReport(Boolean isOfficialReport) {
      return super.extra("isOfficialReport", isOfficialReport);
    }

    public SearchPestActivity_.IntentBuilder_ ignorePestList(ArrayList<String> ignorePestList) {
        return super.extra(IGNORE_PEST_LIST_EXTRA, ignorePestList);
    }
  }
}
