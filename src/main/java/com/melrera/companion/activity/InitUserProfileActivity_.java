/*
 * Extends InitUserProfileActivity with the binding of the profile form and picture views and the
 * wiring of their clicks. onCreate registers this activity on its own notifier while the parent
 * onCreate runs, then sets the layout. The resulting notification calls onViewChanged, which binds
 * nine views, attaches the listeners and calls init. The options menu adds a validate item routed
 * to validateProfile. Camera results with request code 3 go to onPictureTaken. updateUserProfile
 * is pushed onto the AndroidAnnotations background executor, and the nested builder starts the
 * screen from a context or from a fragment.
 */
package com.melrera.companion.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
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
 * Subclass of InitUserProfileActivity that binds its views, wires the picture clicks and the
 * validate menu item, hands the picture result to onPictureTaken and runs updateUserProfile in the
 * background, as EditUserProfileActivity_ does for the same fields.
 */
public final class InitUserProfileActivity_ extends InitUserProfileActivity implements HasViews, OnViewChangedListener {
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Registration inside init_ targets the current notifier, so the swap has to happen first.
        // It is undone right after the parent onCreate.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // This call triggers onViewChanged, so every field below is bound, and init has run,
        // before onCreate returns.
        setContentView(R.layout.activity_init_user_profile);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // findViewById's generic return supplies T here. A field declared with the wrong view type
        // fails at its assignment.
        return findViewById(id);
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Every overload notifies after the content is set, so setting content again binds again
        // and calls init again.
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

    public static IntentBuilder_ intent(Fragment supportFragment) {
        return new IntentBuilder_(supportFragment);
    }

    public void onViewChanged(HasViews hasViews) {
        // All fields are looked up before any listener is attached, so the listeners and init see
        // them bound. An id missing from the layout leaves its field null.
        profilePicturePlaceholder = hasViews.internalFindViewById(R.id.profile_picture_placeholder);
        deleteProfilePicture = hasViews.internalFindViewById(R.id.delete_profile_picture);
        profilePicture = hasViews.internalFindViewById(R.id.profile_picture);
        tilUsername = hasViews.internalFindViewById(R.id.chp_username);
        username = hasViews.internalFindViewById(R.id.username);
        tilTwitter = hasViews.internalFindViewById(R.id.chp_twitter);
        twitter = hasViews.internalFindViewById(R.id.twitter);
        introduction = hasViews.internalFindViewById(R.id.introduction);
        textViewCharCounter = hasViews.internalFindViewById(R.id.char_counter_textview);
        // One listener is shared, so tapping either the picture or its placeholder opens the same
        // chooser.
        View.OnClickListener chooseListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                InitUserProfileActivity_.this.chooseProfilePicture();
            }
        };
        if (profilePicture != null) {
            profilePicture.setOnClickListener(chooseListener);
        }
        if (profilePicturePlaceholder != null) {
            profilePicturePlaceholder.setOnClickListener(chooseListener);
        }
        if (deleteProfilePicture != null) {
            deleteProfilePicture.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    InitUserProfileActivity_.this.deletePicture();
                }
            });
        }
        // init comes last, after the bindings and listeners it may rely on.
        init();
    }

    public boolean onCreateOptionsMenu(Menu menu) {
        // The validate item is inflated first, and the parent's return value then decides whether
        // the menu is shown.
        getMenuInflater().inflate(R.menu.menu_validate, menu);
        return super.onCreateOptionsMenu(menu);
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the validate item is consumed here. Any other item, the home arrow included, falls
        // through to the parent.
        if (item.getItemId() == R.id.menu_validate) {
            validateProfile();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The parent sees every result first. resultCode is passed on unfiltered, so
        // onPictureTaken also receives cancelled captures and must handle them itself.
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // 3 is REQUEST_IMAGE_CAPTURE
            case 3:
                onPictureTaken(resultCode, data);
                break;
        }
    }

    void updateUserProfile() {
        // The parent's updateUserProfile runs off the calling thread. A Throwable it raises is
        // handed to the default uncaught-exception handler rather than swallowed by the executor.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
            public void execute() {
                try {
                    InitUserProfileActivity_.super.updateUserProfile();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    public static class IntentBuilder_ extends ActivityIntentBuilder<IntentBuilder_> {
        private Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, InitUserProfileActivity_.class);
        }

        public IntentBuilder_(Fragment fragment) {
            // The fragment's activity serves as context, so the fragment must already be attached.
            super(fragment.getActivity(), InitUserProfileActivity_.class);
            fragmentSupport_ = fragment;
        }

        public PostActivityStarter startForResult(int requestCode) {
            // Results go to the fragment when there is one, otherwise to an Activity context
            // through ActivityCompat. A plain context cannot get results, so requestCode is
            // ignored there.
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
