/*
 * Regional advice screen that shows an asset image, plus the title and description of the country
 * matching the current country code, and logs a screen event. It also opens an example screen or
 * the country's online and subscription URLs. init sets mContext and country, which all three
 * actions read.
 */
package com.melrera.companion.fragment;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.melrera.companion.ApplicationContext;
import com.melrera.companion.EventAnalytics;
import com.melrera.companion.activity.RegionalAdviceExampleActivity_;
import com.melrera.companion.entity.Country;
import com.melrera.companion.service.CountryService;
import com.squareup.picasso.Picasso;

public class RegionalAdviceFragment extends Fragment {

    // Views
    Context mContext;

    ImageView regionalAdvicePicture;

    TextView regionalAdviceTitle, regionalAdviceDesc;

    // Services
    CountryService countryService;

    // Model
    Country country;

    void init() {
        mContext = getActivity();
        countryService = CountryService.getInstance(mContext);

        // fit() scales the image to the ImageView's measured size, so Picasso defers the load
        // until the view has been laid out.
        Picasso.get().load("file:///android_asset/modules/img_conseil_regional.jpg").fit().into(regionalAdvicePicture);

        // The country is looked up once here; both redirect methods reuse it.
        country = countryService.findByCode(ApplicationContext.COUNTRY_CODE);

        regionalAdviceTitle.setText(country.getRegionalTitle());
        regionalAdviceDesc.setText(country.getRegionalDesc());

        Bundle bundle = new Bundle();
        // The bundle is empty, so the event is logged with no parameters.
        ApplicationContext.mFirebaseAnalytics.logEvent(EventAnalytics.REGIONAL_ADVICE_SCREEN_INIT, bundle);
    }

    void displayExample() {
        Intent i = new Intent(mContext, RegionalAdviceExampleActivity_.class);
        startActivity(i);
    }

    void redirectToRegionalAdviceOnline() {
        // trim removes surrounding whitespace from the stored URL before it is parsed into a Uri.
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(country.getRegionalUrl().trim())));
    }

    void redirectToRegionalAdviceSubscribe() {
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(country.getRegionalSubs().trim())));
    }

}
