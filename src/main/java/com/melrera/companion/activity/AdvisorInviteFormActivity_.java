/*
 * Subclass of AdvisorInviteFormActivity that reads the network extra and inflates the invite form
 * layout. It binds every form view to the parent's fields and wires the submit button to submit
 * and the gender icons to setGender. onCreate reads the extras and registers for view callbacks
 * before the parent's onCreate. Its later setContentView call then fires onViewChanged, which
 * binds the views and calls init() last. sendInvitationRequest is moved onto a background thread,
 * and the nested builder makes intents that open this screen with a network.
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
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;

import com.melrera.companion.R;
import com.melrera.companion.dto.NetworkDTO;
import com.google.android.material.textfield.TextInputLayout;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class AdvisorInviteFormActivity_
    extends AdvisorInviteFormActivity
    implements HasViews, OnViewChangedListener
{

    public final static String NETWORK_EXTRA = "network";
    /**
     * Notifier owned by this activity; every setContentView overload calls it, so onViewChanged
     * runs each time the content view is set.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Registration in init_ must happen while this notifier is the current one; the previous
        // notifier is restored after the parent's onCreate.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Setting the layout last runs onViewChanged, so init() sees both the bound views and the
        // injected network.
        setContentView(R.layout.activity_advisor_invite_form);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        return findViewById(id);
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        injectExtras_();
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

    public static AdvisorInviteFormActivity_.IntentBuilder_ intent(Context context) {
        return new AdvisorInviteFormActivity_.IntentBuilder_(context);
    }

    public static AdvisorInviteFormActivity_.IntentBuilder_ intent(Fragment fragment) {
        return new AdvisorInviteFormActivity_.IntentBuilder_(fragment);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // An id missing from the layout leaves its field null; the parent's init() and submit use
        // these fields without null checks, so the layout must contain them all.
        inviteLayout = ((RelativeLayout) hasViews.internalFindViewById(R.id.invite_layout));
        genderMale = ((ImageView) hasViews.internalFindViewById(R.id.gender_male));
        genderFemale = ((ImageView) hasViews.internalFindViewById(R.id.gender_female));
        tilName = ((TextInputLayout) hasViews.internalFindViewById(R.id.chp_name));
        nameEditText = ((EditText) hasViews.internalFindViewById(R.id.name));
        tilFirstname = ((TextInputLayout) hasViews.internalFindViewById(R.id.chp_firstname));
        firstnameEditText = ((EditText) hasViews.internalFindViewById(R.id.firstname));
        tilEmail = ((TextInputLayout) hasViews.internalFindViewById(R.id.chp_email));
        emailEditText = ((EditText) hasViews.internalFindViewById(R.id.email));
        phoneEditText = ((EditText) hasViews.internalFindViewById(R.id.phone));
        View view_to_check;

        // The submit listener is attached only when validate_signup exists in the layout.
        if ((view_to_check = hasViews.internalFindViewById(R.id.validate_signup)) != null) {
            view_to_check.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(
                    View view) {
                    AdvisorInviteFormActivity_.this.submit();
                }

            }
            );
        }
        // Both icons call setGender with the tapped view, which setGender tells apart by its id.
        if (genderMale!= null) {
            genderMale.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(
                    View view) {
                    AdvisorInviteFormActivity_.this.setGender(view);
                }

            }
            );
        }
        if (genderFemale!= null) {
            genderFemale.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(
                    View view) {
                    AdvisorInviteFormActivity_.this.setGender(view);
                }

            }
            );
        }
        // Runs after every view is bound, because the parent's init() grays the gender icons and
        // sets listeners on the text fields.
        init();
    }

    @Override
    public boolean onOptionsItemSelected(
        MenuItem item) {
        // The up arrow closes the form through goBack; any other item goes to the parent.
        if (item.getItemId() == android.R.id.home) {
            goBack();
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    private void injectExtras_() {
        // The network is only replaced when the key is present, and the value must be a
        // Serializable NetworkDTO for the cast.
        Bundle extras_ = getIntent().getExtras();
        if (extras_!= null) {
            if (extras_.containsKey(NETWORK_EXTRA)) {
                network = ((NetworkDTO) extras_.getSerializable(NETWORK_EXTRA));
            }
        }
    }

    @Override
    public void setIntent(Intent newIntent) {
        super.setIntent(newIntent);
        injectExtras_();
    }

    @Override
    void sendInvitationRequest() {
        // The parent method's code runs on a background thread with no delay, so its webservice
        // call starts off the main thread; this is why the parent posts its UI work with
        // runOnUiThread. Any Throwable goes to the default uncaught-exception handler.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {

            @Override
            public void execute() {
                try {
                    AdvisorInviteFormActivity_.super.sendInvitationRequest();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    public static class IntentBuilder_
        extends ActivityIntentBuilder<AdvisorInviteFormActivity_.IntentBuilder_>
    {

        private Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, AdvisorInviteFormActivity_.class);
        }

        public IntentBuilder_(Fragment fragment) {
            // The context is the fragment's host activity, so the fragment must be attached when
            // the builder is made.
            super(fragment.getActivity(), AdvisorInviteFormActivity_.class);
            fragmentSupport_ = fragment;
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // The result goes to the fragment if given, else to the activity; a plain Context only
            // starts the screen and requestCode is dropped.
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

        public AdvisorInviteFormActivity_.IntentBuilder_ network(NetworkDTO network) {
            // Stored under the same key that injectExtras_ reads on the opened screen.
            return super.extra(NETWORK_EXTRA, network);
        }
    }
}
