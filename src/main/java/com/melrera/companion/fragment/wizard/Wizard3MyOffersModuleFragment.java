/*
 * Wizard page whose init stores the host activity as its context, and whose goAnonymous hands that
 * action to the host. The host must be a WizardActivity, because of the cast.
 */
package com.melrera.companion.fragment.wizard;

import android.content.Context;

import androidx.fragment.app.Fragment;

import com.melrera.companion.activity.WizardActivity;

public class Wizard3MyOffersModuleFragment extends Fragment {

    Context mContext;

    void init() {
        mContext = getActivity();
    }

    void goAnonymous() {
        ((WizardActivity) getActivity()).goAnonymous();
    }
}
