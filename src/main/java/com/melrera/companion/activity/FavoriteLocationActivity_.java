/*
 * Concrete farm-location screen. It binds the layout's views, wires the confirm button, runs init
 * once views exist and moves sendPreferences onto a background task. onCreate registers this
 * object with its own view-change notifier. setContentView then fires that notifier, which calls
 * onViewChanged. IntentBuilder_ starts the screen from a context or a fragment, optionally for a
 * result.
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
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class FavoriteLocationActivity_
  extends FavoriteLocationActivity
  implements HasViews, OnViewChangedListener
{

  private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

  @Override
  public void onCreate(Bundle savedInstanceState) {
    // The notifier is swapped in only around super.onCreate, so this object attaches to its own
    // notifier through init_. The previous notifier is restored afterwards.
    OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
    init_(savedInstanceState);
    super.onCreate(savedInstanceState);
    OnViewChangedNotifier.replaceNotifier(previousNotifier);
    // Setting the layout triggers onViewChanged, so views are bound and init runs only after
    // super.onCreate.
    setContentView(R.layout.activity_favorite_location);
  }

  @Override
  public <T extends View> T internalFindViewById(int id) {
    // The cast is unchecked, so a wrong view type shows up as a ClassCastException where the
    // result is assigned.
    return ((T)(findViewById(id)));
  }

  private void init_(Bundle savedInstanceState) {
    OnViewChangedNotifier.registerOnViewChangedListener(this);
  }

  @Override
  public void setContentView(int layoutResID) {
    super.setContentView(layoutResID);
    // Every setContentView variant notifies, so setting the content again rebinds the views and
    // reruns init.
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

  public static FavoriteLocationActivity_.IntentBuilder_ intent(Context context) {
    return new FavoriteLocationActivity_.IntentBuilder_(context);
  }

  public static FavoriteLocationActivity_.IntentBuilder_ intent(androidx.fragment.app.Fragment supportFragment) {
    return new FavoriteLocationActivity_.IntentBuilder_(supportFragment);
  }

  @Override
  public void onViewChanged(HasViews hasViews) {
    // A missing confirm_location view is tolerated. A missing viewpager is not, because init goes
    // on to call setAdapter on it.
    confirmLocation = hasViews.internalFindViewById(R.id.confirm_location);
    viewpager = hasViews.internalFindViewById(R.id.viewpager);
    if (confirmLocation!= null) {
      confirmLocation.setOnClickListener(new View.OnClickListener() {


        @Override
        public void onClick(View view) {
          FavoriteLocationActivity_.this.confirmLocation();
        }

      }
      );
    }
    // init comes last so that the views it uses are already bound.
    init();
  }


  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    switch (item.getItemId()) {
      case android.R.id.home:
        goBack();
        return true;
    }
    return super.onOptionsItemSelected(item);
  }

  @Override
  public void sendPreferences() {
    // Runs the web update off the main thread with no delay. Any Throwable goes to the default
    // uncaught handler instead of vanishing on the executor thread.
    BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {


      @Override
      public void execute() {
        try {
          FavoriteLocationActivity_.super.sendPreferences();
        } catch (Throwable e) {
          Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
        }
      }

    }
    );
  }

  public static class IntentBuilder_
      extends ActivityIntentBuilder<FavoriteLocationActivity_.IntentBuilder_>
  {

    private Fragment fragmentSupport_;

    public IntentBuilder_(Context context) {
      super(context, FavoriteLocationActivity_.class);
    }

    public IntentBuilder_(Fragment fragment) {
      // The context is the fragment's host activity, so the fragment must be attached when the
      // builder is made.
      super(fragment.getActivity(), FavoriteLocationActivity_.class);
      fragmentSupport_ = fragment;
    }

    @Override
    public PostActivityStarter startForResult(int requestCode) {
      // A fragment start returns the result to that fragment. An Activity context uses
      // ActivityCompat with lastOptions. Any other context can only start the screen plainly, so
      // no result comes back.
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
