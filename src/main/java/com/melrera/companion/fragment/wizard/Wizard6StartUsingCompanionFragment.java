/*
 * Wizard page that replaces the host's dot indicator with its own tab strip bound to the host's
 * pager, and that can ask the host to continue anonymously. The strip is unbound from the pager in
 * onDestroyView. The host must be a WizardActivity.
 */
package com.melrera.companion.fragment.wizard;

import android.view.View;

import androidx.fragment.app.Fragment;

import com.melrera.companion.activity.WizardActivity;
import com.google.android.material.tabs.TabLayout;

public class Wizard6StartUsingCompanionFragment extends Fragment {

    TabLayout pagerRectangles;

    void init() {
        ((WizardActivity) getActivity()).pagerDots.setVisibility(View.INVISIBLE);
        // Requires pagerRectangles to be set before init runs; true keeps the tabs in step with
        // changes to the pager's adapter.
        pagerRectangles.setupWithViewPager(((WizardActivity) getActivity()).viewPager, true);
    }

    void goAnonymous() {
        ((WizardActivity) getActivity()).goAnonymous();
    }

    @Override
    public void onDestroyView() {
        // Null when no view was bound, in which case nothing needs unbinding.
        if (pagerRectangles != null) {
            pagerRectangles.setupWithViewPager(null);
        }
        super.onDestroyView();
    }
}
