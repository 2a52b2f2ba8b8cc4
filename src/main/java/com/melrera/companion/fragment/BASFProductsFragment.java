/*
 * Shows a catalog card with a bundled image and, when tapped, opens the current country's online
 * products page through an ACTION_VIEW intent. init runs once the layout views are bound: it loads
 * the image, looks up the country for ApplicationContext.COUNTRY_CODE and logs a screen event.
 * goToOnlineCatalog depends on the country that init stores.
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
import com.melrera.companion.R;
import com.melrera.companion.entity.Country;
import com.melrera.companion.service.CountryService;
import com.squareup.picasso.Picasso;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;

@EFragment(R.layout.fragment_basf_product)
public class BASFProductsFragment extends Fragment {
    @ViewById(R.id.basf_product_picture)
    ImageView picture;
    @ViewById(R.id.basf_product_title)
    TextView title;

    Country country;

    Context mContext;

    CountryService countryService;

    @AfterViews
    void init() {
        mContext = getActivity();
        countryService = CountryService.getInstance(mContext);

        // fit() waits until the ImageView has been measured, then, together with centerCrop,
        // scales the asset to fill the view and crops the overflow.
        Picasso.get()
                .load("file:///android_asset/modules/img_product_catalog.jpg")
                .fit()
                .centerCrop()
                .into(picture);
        country = countryService.findByCode(ApplicationContext.COUNTRY_CODE);

        // Logevent
        Bundle bundle = new Bundle();
        ApplicationContext.mFirebaseAnalytics.logEvent(EventAnalytics.PRODUCT_CATALOG_SCREEN_INIT, bundle);

    }

    @Click(R.id.basf_product_card)
    void goToOnlineCatalog() {
        // Nothing happens when the country has no products URL. Otherwise the click is logged
        // first, and the trimmed URL is passed to ACTION_VIEW so that leading or trailing spaces
        // do not break parsing.
        if (country.getProductsUrl() != null) {
            Bundle bundle = new Bundle();
            ApplicationContext.mFirebaseAnalytics.logEvent(EventAnalytics.GO_TO_ONLINE_CATALOG, bundle);
            startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse(country.getProductsUrl().trim())));
        }

    }
}
