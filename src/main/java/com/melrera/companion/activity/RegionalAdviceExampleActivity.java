/*
 * Shows a zoomable example picture for the regional advice module, chosen by the current country
 * code, under a titled action bar with an up arrow.
 */
package com.melrera.companion.activity;

import android.content.Context;

import androidx.appcompat.app.AppCompatActivity;

import com.melrera.companion.ApplicationContext;
import com.melrera.companion.R;
import com.melrera.companion.entity.Country;
import com.melrera.companion.service.CountryService;
import com.davemorrissey.labs.subscaleview.ImageSource;
import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;

public class RegionalAdviceExampleActivity extends AppCompatActivity {

    Context context;

    SubsamplingScaleImageView regionalAdviceExamplePicture;

    CountryService countryService;

    void init() {
        context = this;
        countryService = CountryService.getInstance(context);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayShowTitleEnabled(true);
            getSupportActionBar().setTitle(getString(R.string.module_regional_advice_name));
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        // The result is used without a null check, so the country code must match a stored
        // Country.
        Country c = countryService.findByCode(ApplicationContext.COUNTRY_CODE);
        // The asset path is "modules/" plus the trimmed picture name, loaded with tiling for large
        // images.
        regionalAdviceExamplePicture.setImage(ImageSource.asset("modules/" + c.getRegionalPicture().trim()).tilingEnabled());
    }

    void goBack() {
        // Calls the platform back behaviour directly, skipping any override in this class.
        super.onBackPressed();
    }
}
