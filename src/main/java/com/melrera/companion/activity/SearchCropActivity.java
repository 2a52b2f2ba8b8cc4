/*
 * Lets the user pick a crop from the list for the configured country. Each keystroke in the search
 * field re-queries CropService and rebuilds the list through updateList. Tapping a row returns
 * that crop's code to the caller with RESULT_OK and closes the screen. The cancel button is shown
 * only while the field has focus; it clears the text and hides the keyboard.
 */
package com.melrera.companion.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.melrera.companion.ApplicationContext;
import com.melrera.companion.R;
import com.melrera.companion.adapter.ListSearchAdapter;
import com.melrera.companion.entity.Crop;
import com.melrera.companion.service.CropService;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.OptionsItem;
import org.androidannotations.annotations.ViewById;

import java.util.List;

@EActivity(R.layout.activity_search_crop)
public class SearchCropActivity extends AppCompatActivity {
    /**
     * A fixed string, unlike ScanProductActivity, which derives its tag from the class name.
     */
    private static final String TAG = "SearchCropActivity";

    @ViewById
    EditText searchCrop;
    @ViewById
    Toolbar toolbar;
    @ViewById
    public ImageButton btnCancelSearch;
    @ViewById
    ListView listViewCrops;

    private Context mContext;
    private CropService cropService;

    @AfterViews
    void init() {
        mContext = SearchCropActivity.this;
        cropService = CropService.getInstance(mContext);

        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // load list crop
        updateList(cropService.findAllByCountry(ApplicationContext.COUNTRY_CODE));

        searchCrop.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The search runs on every text change, on the calling thread. Clearing the field
                // from the cancel button also goes through here.
                List<Crop> crops = cropService.findAllByCountryAndSearch(ApplicationContext.COUNTRY_CODE, s.toString());
                updateList(crops);
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        searchCrop.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // The cancel button's visibility tracks focus only. Text typed earlier stays in
                // the field after focus is lost.
                if (hasFocus) {
                    btnCancelSearch.setVisibility(View.VISIBLE);
                } else {
                    btnCancelSearch.setVisibility(View.GONE);
                }
            }
        });
        btnCancelSearch.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                searchCrop.setText("");
                // Focus is cleared after the text, which hides the cancel button through the focus
                // listener.
                searchCrop.clearFocus();
                if (v != null) {
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                }
            }
        });

    }

    public void updateList(List<Crop> crops) {
        // A null result keeps the list currently shown instead of emptying it.
        if (crops == null) {
            return;
        }
        // Each call builds a new adapter and sets the click listener again. The listener reads the
        // row from the adapter, so it always matches the list on screen.
        ListSearchAdapter adapter = new ListSearchAdapter(mContext, crops, ListSearchAdapter.Type.CROP);
        listViewCrops.setAdapter(adapter);

        listViewCrops.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Crop crop = (Crop) parent.getItemAtPosition(position);
                Intent result = new Intent();
                // Only the crop code is returned under "cropCode"; the caller must look the crop
                // up again.
                result.putExtra("cropCode", crop.getCode());
                ((Activity) mContext).setResult(Activity.RESULT_OK, result);
                ((Activity) mContext).finish();
            }
        });
    }

    @OptionsItem(android.R.id.home)
    boolean back() {
        // Calls the superclass back handling, which closes the screen without setting a result;
        // only a row tap sets RESULT_OK.
        super.onBackPressed();
        return true;
    }
}
