/*
 * Binds the wizard's sign-up inducement page to its layout and routes four click targets to
 * navigation methods of the superclass. onCreate registers the fragment with its own notifier, and
 * onCreateView keeps or inflates the content view. onViewCreated then fires that notifier, so
 * onViewChanged looks up the views, stores two text views in inherited fields, attaches the
 * listeners and calls init. onDestroyView clears every view reference, so lookups return null
 * until a new view is created.
 */
package com.melrera.companion.fragment.wizard;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.melrera.companion.R;

import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class Wizard2SignUpInducementFragment_ extends Wizard2SignUpInducementFragment implements HasViews, OnViewChangedListener {

    /**
     * Root of every view lookup; it is non-null only from onCreateView until onDestroyView.
     */
    private View contentView_;
    /**
     * Per-instance notifier; init_ registers this fragment as its listener during onCreate.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    /**
     * Callers get instances through this builder, so they receive this subclass with its view
     * binding rather than the bare superclass.
     */
    public static Wizard2SignUpInducementFragment_.FragmentBuilder_ builder() {
        return new Wizard2SignUpInducementFragment_.FragmentBuilder_();
    }

    @Override
    public void onCreate(Bundle bundle) {
        // This notifier is current only while init_ runs, so the static registration there lands
        // on this fragment's own notifier. The previous notifier is restored afterwards, so
        // registrations made later by other components are unaffected.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(bundle);
        super.onCreate(bundle);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @SuppressWarnings("unchecked")
    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Returns null when no view is held, so every result must be null-checked.
        return (T) (contentView_ == null ? null : contentView_.findViewById(id));
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        contentView_ = super.onCreateView(layoutInflater, viewGroup, bundle);
        // Inflates the fixed layout only when the superclass supplies no view; attachToRoot is
        // false because the fragment manager adds the view to its container itself.
        if (contentView_ == null) {
            contentView_ = layoutInflater.inflate(R.layout.fragment_wizard_2_signup_inducement, viewGroup, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Dropping these references lets the old view hierarchy be collected while the fragment
        // instance stays alive.
        contentView_ = null;
        wizardNotNow = null;
        wizardObsE2CatchPhrase = null;
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Calls onViewChanged on this fragment now that contentView_ is set, which is the first
        // point at which lookups can succeed.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        wizardNotNow = (TextView) hasViews.internalFindViewById(R.id.wizard_not_now);
        wizardObsE2CatchPhrase = (TextView) hasViews.internalFindViewById(R.id.wizard_obs_e2_catchphrase);
        // Views used only for clicks stay in locals; the two text views go into superclass fields
        // so the superclass code can reach them.
        View wizardLoginBtnView = hasViews.internalFindViewById(R.id.wizard_login_btn);
        View wizardSignupBtnView = hasViews.internalFindViewById(R.id.wizard_signup_btn);
        View wizardEnterCodeView = hasViews.internalFindViewById(R.id.wizard_enter_code);
        // Each listener is attached only if the layout has that view, so a layout without one
        // simply lacks that action.
        if (wizardLoginBtnView != null) {
            wizardLoginBtnView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Wizard2SignUpInducementFragment_.this.goToLogin();
                }
            });
        }
        if (wizardSignupBtnView != null) {
            wizardSignupBtnView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Wizard2SignUpInducementFragment_.this.goToSignUp();
                }
            });
        }
        // The wizardNotNow text also acts as the button for continuing anonymously.
        if (wizardNotNow != null) {
            wizardNotNow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Wizard2SignUpInducementFragment_.this.goAnonymous();
                }
            });
        }
        if (wizardEnterCodeView != null) {
            wizardEnterCodeView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Wizard2SignUpInducementFragment_.this.goToLoginAndEnterCode();
                }
            });
        }
        // init runs last, after every field and listener is in place.
        init();
    }

    public static class FragmentBuilder_ extends FragmentBuilder<FragmentBuilder_, Wizard2SignUpInducementFragment> {

        @Override
        public Wizard2SignUpInducementFragment build() {
            Wizard2SignUpInducementFragment_ fragment_ = new Wizard2SignUpInducementFragment_();
            // args is the bundle filled through the inherited builder methods; it becomes the
            // fragment's arguments, so it is kept when the fragment is recreated.
            fragment_.setArguments(args);
            return fragment_;
        }
    }
}
