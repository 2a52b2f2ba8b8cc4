/*
 * Sign-up prompt wizard page: each action forwards to the hosting WizardActivity, whose type the
 * casts require. init uppercases the "not now" label's current text and renders the catchphrase
 * string as HTML.
 */
package com.melrera.companion.fragment.wizard;

import android.content.Context;
import android.text.Html;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.melrera.companion.R;
import com.melrera.companion.activity.WizardActivity;

public class Wizard2SignUpInducementFragment extends Fragment {

    Context mContext;

    TextView wizardNotNow;

    TextView wizardObsE2CatchPhrase;

    void init(){
        mContext = getActivity();

        // Converts whatever text the label already holds, so it relies on the view being bound and
        // filled before init.
        wizardNotNow.setText(wizardNotNow.getText().toString().toUpperCase());

        wizardObsE2CatchPhrase.setText(Html.fromHtml(getString(R.string.wizard_obs_e2_catchphrase)));
    }

    void goToLogin(){
        ((WizardActivity)getActivity()).goToLoginOrSignUp();
    }

    void goToSignUp(){
        ((WizardActivity)getActivity()).goToSignup();
    }

    void goAnonymous(){
        ((WizardActivity)getActivity()).goAnonymous();
    }

    void goToLoginAndEnterCode(){
        ((WizardActivity)getActivity()).goToLoginAndEnterCode();
    }
}
