/*
 * Subclass that carries out the annotations declared on SearchCropActivity. During onCreate it
 * registers itself to be notified of view changes. setContentView then fires that notification,
 * which binds the four views by id and then runs init. The toolbar's up item is routed to back.
 * IntentBuilder_ starts the screen for a result, from either an activity or a fragment.
 */
package com.melrera.companion.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;

import com.melrera.companion.R;

import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class SearchCropActivity_
  extends SearchCropActivity
  implements HasViews, OnViewChangedListener
{

  private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

  @Override
  public void onCreate(Bundle savedInstanceState) {
    // While the activity's notifier is current, the registration in init_ attaches to it. The
    // previous notifier is restored once super.onCreate returns.
    OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
    init_(savedInstanceState);
    super.onCreate(savedInstanceState);
    OnViewChangedNotifier.replaceNotifier(previousNotifier);
    // Setting the layout here triggers onViewChanged, so init runs only after this call and never
    // during super.onCreate.
    setContentView(R.layout.activity_search_crop);
  }

  @Override
  public<T extends View> T internalFindViewById(int id) {
    return findViewById(id);
  }

  private void init_(Bundle savedInstanceState) {
    // Unlike ScanProductActivity_, this screen reads no intent extras.
    OnViewChangedNotifier.registerOnViewChangedListener(this);
  }

  @Override
  public void setContentView(int layoutResID) {
    super.setContentView(layoutResID);
    // Each setContentView overload re-notifies, so replacing the content view rebinds the fields
    // and runs init again.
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

  public static SearchCropActivity_ .IntentBuilder_ intent(Context context) {
    return new SearchCropActivity_ .IntentBuilder_(context);
  }

  public static SearchCropActivity_ .IntentBuilder_ intent(Fragment fragment) {
    return new SearchCropActivity_ .IntentBuilder_(fragment);
  }

  @Override
  public void onViewChanged(HasViews hasViews) {
    // Views are looked up by id in the current content view. init relies on all four being present
    // in the layout.
    searchCrop = ((EditText) hasViews.internalFindViewById(R.id.searchCrop));
    toolbar = ((Toolbar) hasViews.internalFindViewById(R.id.toolbar));
    btnCancelSearch = ((ImageButton) hasViews.internalFindViewById(R.id.btnCancelSearch));
    listViewCrops = ((ListView) hasViews.internalFindViewById(R.id.listViewCrops));
    init();
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    if (item.getItemId() == android.R.id.home) {
      // The return value of back is passed through as whether the menu item was handled.
      return back();
    } else {
      return super.onOptionsItemSelected(item);
    }
  }

  public static class IntentBuilder_
      extends ActivityIntentBuilder<SearchCropActivity_ .IntentBuilder_>
  {

    private Fragment fragmentSupport_;

    public IntentBuilder_(Context context) {
      super(context, SearchCropActivity_.class);
    }

    public IntentBuilder_(Fragment fragment) {
      super(fragment.getActivity(), SearchCropActivity_.class);
      fragmentSupport_ = fragment;
    }

    @Override
    public PostActivityStarter startForResult(int requestCode) {
      if (fragmentSupport_!= null) {
        // When built from a fragment, the selected crop code is delivered to that fragment's
        // onActivityResult.
        fragmentSupport_.startActivityForResult(intent, requestCode);
      } else {
        if (context instanceof Activity) {
          ActivityCompat.startActivityForResult(((Activity) context), intent, requestCode, lastOptions);
        } else {
          // A non-activity context cannot receive the result, so the crop code picked on this
          // screen is not delivered.
          context.startActivity(intent);
        }
      }
      return new PostActivityStarter(context);
    }

  }

}
