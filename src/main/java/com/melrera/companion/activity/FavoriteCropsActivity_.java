/*
 * Extends FavoriteCropsActivity with view binding and threading through AndroidAnnotations.
 * onCreate swaps in this activity's own OnViewChangedNotifier, registers the activity as its
 * listener, runs the parent onCreate, restores the previous notifier and then sets the layout.
 * Each setContentView overload fires that notifier, so onViewChanged binds the pager and the
 * confirm button and then calls init. sendPreferences runs the parent's version on the background
 * executor. The nested builder starts the screen from a context or from a support fragment.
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

/**
 * Subclass that binds the view pager and the confirm button, calls init once it is bound and moves sendPreferences off
 * the calling thread, as FavoriteLocationActivity_ does for the step before.
 */
public final class FavoriteCropsActivity_
  extends FavoriteCropsActivity
  implements HasViews, OnViewChangedListener
{

  private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

  @Override
  public void onCreate(Bundle savedInstanceState) {
    // init_ registers with whichever notifier is current, so this swap must come before init_.
    // Restoring the previous notifier afterwards leaves the shared current notifier as it was.
    OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
    init_(savedInstanceState);
    super.onCreate(savedInstanceState);
    OnViewChangedNotifier.replaceNotifier(previousNotifier);
    // The layout is set last, once the listener is registered, so the views are bound and init
    // runs within onCreate.
    setContentView(R.layout.activity_favorite_crops);
  }

  @Override
  public <T extends View> T internalFindViewById(int id) {
    // The unchecked cast takes its type from the field receiving it. An id that points at another
    // view class fails with ClassCastException at that assignment.
    return ((T)(findViewById(id)));
  }

  private void init_(Bundle savedInstanceState) {
    OnViewChangedNotifier.registerOnViewChangedListener(this);
  }

  @Override
  public void setContentView(int layoutResID) {
    // Each overload notifies after the parent has set the content, so calling any of them again
    // binds the views again and runs init again.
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

  public static FavoriteCropsActivity_.IntentBuilder_ intent(Context context) {
    return new FavoriteCropsActivity_.IntentBuilder_(context);
  }

  public static FavoriteCropsActivity_.IntentBuilder_ intent(Fragment supportFragment) {
    return new FavoriteCropsActivity_.IntentBuilder_(supportFragment);
  }

  @Override
  public void onViewChanged(HasViews hasViews) {
    viewpager = hasViews.internalFindViewById(R.id.viewpager);
    View confirmFavorites = hasViews.internalFindViewById(R.id.confirm_favorites);
    // If the layout lacks this id, the button is simply left unwired instead of failing.
    if (confirmFavorites != null) {
      confirmFavorites.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          FavoriteCropsActivity_.this.confirmFavorites();
        }
      });
    }
    // Runs last because setupViewpager needs viewpager to be bound.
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
    // The parent's sendPreferences runs off the calling thread. Any Throwable goes to the default
    // uncaught-exception handler instead of being lost inside the task.
    BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {

      @Override
      public void execute() {
        try {
          FavoriteCropsActivity_.super.sendPreferences();
        } catch (Throwable e) {
          Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
        }
      }

    }
    );
  }

  public static class IntentBuilder_
      extends ActivityIntentBuilder<FavoriteCropsActivity_.IntentBuilder_>
  {

    private Fragment fragmentSupport_;

    public IntentBuilder_(Context context) {
      super(context, FavoriteCropsActivity_.class);
    }

    public IntentBuilder_(Fragment fragment) {
      // The fragment's activity becomes the context, so the fragment must be attached when the
      // builder is created.
      super(fragment.getActivity(), FavoriteCropsActivity_.class);
      fragmentSupport_ = fragment;
    }

    @Override
    public PostActivityStarter startForResult(int requestCode) {
      // A fragment gets the result in its own onActivityResult, and an Activity context gets it
      // through ActivityCompat with lastOptions. Any other context cannot receive a result, so the
      // screen starts plainly and requestCode is dropped.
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
