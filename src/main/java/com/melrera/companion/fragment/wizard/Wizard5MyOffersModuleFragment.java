/*
 * Wizard page that hides the host's dot indicator and binds its own tab strip to the host's pager
 * instead. It unbinds the strip when its view is torn down.
 */
package com.melrera.companion.fragment.wizard;

import android.view.View;

import androidx.fragment.app.Fragment;

import com.melrera.companion.activity.WizardActivity;
import com.google.android.material.tabs.TabLayout;

public class Wizard5MyOffersModuleFragment extends Fragment {

    TabLayout pagerRectangles;

    void init() {
        ((WizardActivity) getActivity()).pagerDots.setVisibility(View.INVISIBLE);
        // The call requires pagerRectangles to be bound already; true makes the strip refresh when
        // the pager's adapter changes.
        pagerRectangles.setupWithViewPager(((WizardActivity) getActivity()).viewPager, true);
    }

    @Override
    public void onDestroyView() {
        if (pagerRectangles != null) {
            // Passing null detaches the strip from the host's pager before the view is discarded.
            pagerRectangles.setupWithViewPager(null);
        }
        super.onDestroyView();
    }

}
