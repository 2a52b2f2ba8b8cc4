/*
 * Final profile-completion step. It shows a mentions text containing the network name from the
 * host activity, and opens the terms or privacy page for the current country in a browser.
 */
package com.melrera.companion.fragment;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.melrera.companion.ApplicationContext;
import com.melrera.companion.R;
import com.melrera.companion.activity.ProfileFinalCompleteActivity;
import com.melrera.companion.vo.CountryChoiceMapper;

public class ProfileCompleteEndFragment extends Fragment {

    private static final String TAG = ProfileCompleteEndFragment.class.getSimpleName();

    Context mContext;

    TextView mentionsTextView, cguLink;

    void init() {
        // The host must be a ProfileFinalCompleteActivity, because it is cast on the next line.
        mContext = getActivity();

        ProfileFinalCompleteActivity parent = (ProfileFinalCompleteActivity) getActivity();

        mentionsTextView.setText(String.format(getString(R.string.invitation_end_mentions), parent.getNetwork().getName()));
    }

    // Opens the terms link for the CGU view, the privacy link otherwise
    void redirectToBrowser(View view) {
        // Every country entry whose backend code equals the current code starts one view intent;
        // when none matches, the click does nothing.
        for (CountryChoiceMapper mapper : ApplicationContext.COUNTRIES_AVAILABLE) {
            if (mapper.getCountryCodeBackend().equals(ApplicationContext.COUNTRY_CODE)) {
                // Only the view with cguLink's id gets the terms link; any other caller, such as
                // the second link view, gets the privacy link.
                Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(view.getId() == cguLink.getId() ? mapper.getCguLink() : mapper.getPrivacyLink()));
                startActivity(i);
            }
        }
    }

}
