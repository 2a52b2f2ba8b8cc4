/*
 * Wizard page whose init keeps the host activity as a context, and whose goAnonymous passes that
 * action to the host. The host must be a WizardActivity, or the cast throws.
 */
package com.melrera.companion.fragment.wizard;

import android.content.Context;

import androidx.fragment.app.Fragment;

import com.melrera.companion.activity.WizardActivity;

public class Wizard4StartUsingCompanionFragment extends Fragment {

    Context mContext;

    void init() {
        mContext = getActivity();
    }

    void goAnonymous() {
        ((WizardActivity) getActivity()).goAnonymous();
    }
}
