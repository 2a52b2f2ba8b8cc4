package com.melrera.companion.activity;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.melrera.companion.R;
import com.melrera.companion.fragment.UserFavoriteParcelsFragment_;

/**
 * Pick-mode host of the favourite parcels list: a tap on a parcel starts the report on it, with
 * the result forwarded to whoever started this screen, and finishes this screen. From the weekly
 * program, only parcels of the program's crop are accepted.
 */
public class UserFavoriteParcelsActivity extends AppCompatActivity {

    String weeklyProgramCropCode;

    String weeklyProgramPestCode;

    void init() {
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(R.string.choose_fav_parcel);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        // Recreated activities keep the fragment the manager restored.
        if (getSupportFragmentManager().findFragmentById(R.id.fav_parcels_container) == null) {
            Fragment fragment = UserFavoriteParcelsFragment_.builder()
                    .isEditMode(false)
                    .weeklyProgramCropCode(weeklyProgramCropCode)
                    .weeklyProgramPestCode(weeklyProgramPestCode)
                    .build();
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.fav_parcels_container, fragment)
                    .commit();
        }
    }

    void goBack() {
        finish();
    }
}
