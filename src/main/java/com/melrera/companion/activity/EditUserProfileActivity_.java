/*
 * Extends EditUserProfileActivity with the screen's wiring. Once the layout is set,
 * onViewChanged() binds the form fields and picture views, attaches two click handlers and calls
 * init(). Saved user, currentPhotoPath, mPictureUri and hasBeenUpdated are restored in init_()
 * before super.onCreate(), so after a recreation init() sees the restored values. The validate
 * menu item maps to valideProfile() and the home arrow to goBack(). goBack() is posted to the UI
 * thread and updateUserProfile() runs on a background executor; IntentBuilder_ starts the screen
 * without extras.
 */
package com.melrera.companion.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;

import com.melrera.companion.R;
import com.melrera.companion.entity.User;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.textfield.TextInputLayout;

import de.hdodenhof.circleimageview.CircleImageView;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class EditUserProfileActivity_ extends EditUserProfileActivity implements HasViews, OnViewChangedListener {
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The swap makes the listener registration in init_() land on this activity's notifier;
        // the previous one is restored once super.onCreate() returns.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Setting the layout here is what triggers onViewChanged() and, through it, init().
        setContentView(R.layout.activity_edit_user_profile);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        return findViewById(id);
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        // The restore runs before the layout is set, so the fields are ready when init() runs.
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

    public static IntentBuilder_ intent(Fragment supportFragment) {
        return new IntentBuilder_(supportFragment);
    }

    public void onViewChanged(HasViews hasViews) {
        // Every view is looked up by id; a view missing from the layout leaves its field null.
        editorContainer = (RelativeLayout) hasViews.internalFindViewById(R.id.editor_container);
        deleteProfilePicture = (FloatingActionButton) hasViews.internalFindViewById(R.id.delete_profile_picture);
        profilePicture = (CircleImageView) hasViews.internalFindViewById(R.id.profile_picture);
        profilePicturePlaceholder = (CircleImageView) hasViews.internalFindViewById(R.id.profile_picture_placeholder);
        tilUsername = (TextInputLayout) hasViews.internalFindViewById(R.id.chp_username);
        username = (EditText) hasViews.internalFindViewById(R.id.username);
        tilFirstname = (TextInputLayout) hasViews.internalFindViewById(R.id.chp_firstname);
        firstname = (EditText) hasViews.internalFindViewById(R.id.firstname);
        tilLastname = (TextInputLayout) hasViews.internalFindViewById(R.id.chp_lastname);
        lastname = (EditText) hasViews.internalFindViewById(R.id.lastname);
        tilPhone = (TextInputLayout) hasViews.internalFindViewById(R.id.chp_phone);
        phone = (EditText) hasViews.internalFindViewById(R.id.phone);
        tilTwitter = (TextInputLayout) hasViews.internalFindViewById(R.id.chp_twitter);
        twitter = (EditText) hasViews.internalFindViewById(R.id.twitter);
        introduction = (EditText) hasViews.internalFindViewById(R.id.introduction);
        textViewCharCounter = (TextView) hasViews.internalFindViewById(R.id.char_counter_textview);
        // Deleting the photo and choosing a new one are wired here; profilePicture itself gets no
        // click handler.
        if (deleteProfilePicture!=null) {
            deleteProfilePicture.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    deletePicture();
                }
            });
        }
        if (profilePicturePlaceholder!=null) {
            profilePicturePlaceholder.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    chooseProfilePicture();
                }
            });
        }
        // init() runs last, so every field above is bound by then.
        init();
    }

    public boolean onCreateOptionsMenu(Menu menu) {
        // Supplies the validate item that onOptionsItemSelected() maps to valideProfile().
        getMenuInflater().inflate(R.menu.menu_validate, menu);
        return super.onCreateOptionsMenu(menu);
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        if (itemId == android.R.id.home) {
            goBack();
            return true;
        }
        else if (itemId == R.id.menu_validate) {
            valideProfile();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * The keys must match restoreSavedInstanceState_(): a value written under one key and read
     * under another is lost, and on recreation comes back as null or false.
     */
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable("user", user);
        outState.putString("currentPhotoPath", currentPhotoPath);
        outState.putParcelable("mPictureUri", mPictureUri);
        outState.putBoolean("hasBeenUpdated", hasBeenUpdated);
    }

    private void restoreSavedInstanceState_(Bundle savedInstanceState) {
        // On a first launch there is no bundle, so the fields keep their initial values.
        if (savedInstanceState == null) {
            return;
        }
        user = ((User) savedInstanceState.getSerializable("user"));
        currentPhotoPath = savedInstanceState.getString("currentPhotoPath");
        mPictureUri = ((Uri) savedInstanceState.getParcelable("mPictureUri"));
        hasBeenUpdated = savedInstanceState.getBoolean("hasBeenUpdated");
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 3 is routed to onPictureTaken(); any other result goes only to the
        // superclass.
        switch (requestCode) {
            // picture capture request
            case 3:
                onPictureTaken(resultCode, data);
                break;
        }
    }

    /**
     * Posts the base method to the UI thread with no delay, so it can be called safely from a
     * background task.
     */
    void goBack() {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                EditUserProfileActivity_.super.goBack();
            }
        }, 0L);
    }

    /**
     * Runs the base update on a background task. Any Throwable goes to the default uncaught
     * exception handler rather than being dropped inside the executor.
     */
    void updateUserProfile() {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
            public void execute() {
                try {
                    EditUserProfileActivity_.super.updateUserProfile();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    /**
     * Unlike the favorite-location builder, this one adds no extras.
     */
    public static class IntentBuilder_ extends ActivityIntentBuilder<IntentBuilder_> {
        private Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, EditUserProfileActivity_.class);
        }

        public IntentBuilder_(Fragment fragment) {
            super(fragment.getActivity(), EditUserProfileActivity_.class);
            fragmentSupport_ = fragment;
        }

        /**
         * With a fragment, the result returns to the fragment; with an Activity context, to that
         * activity. Any other context starts the screen without a result and ignores requestCode.
         */
        public PostActivityStarter startForResult(int requestCode) {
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
