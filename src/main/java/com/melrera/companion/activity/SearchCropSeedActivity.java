/*
 * Lets the user pick a crop seed from a searchable list and hands the chosen seed's id back to the
 * launching screen through setResult with RESULT_OK and a "seedId" extra, then finishes. At start
 * it lists the seeds last used for the crop code from the intent. Typing three or more
 * non-blank-edge characters replaces that with matching last-used seeds followed by all matching
 * seeds, and shorter text goes back to the last-used list. init calls setupList once to install
 * the adapter; every later edit goes through updateList, which reuses that adapter, so setupList
 * must run first. Both pass the adapter how many leading entries are history.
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
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.melrera.companion.R;
import com.melrera.companion.adapter.ListSearchSeedAdapter;
import com.melrera.companion.entity.CropSeed;
import com.melrera.companion.service.CropService;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.OptionsItem;
import org.androidannotations.annotations.ViewById;

import java.util.ArrayList;
import java.util.List;

@EActivity(R.layout.activity_search_crop_seed)
public class SearchCropSeedActivity extends AppCompatActivity {

    private static final String TAG = "SearchCropSeedActivity";
    /**
     * Set to this in init and used for the service, the adapter, and, cast back to Activity, for
     * returning the result.
     */
    private Context mContext;

    @ViewById(R.id.searchSeed)
    EditText searchSeed;
    @ViewById(R.id.toolbar)
    Toolbar toolbar;
    @ViewById(R.id.btnCancelSearch)
    public ImageButton btnCancelSearch;
    @ViewById(R.id.listViewSeeds)
    ListView listViewSeeds;
    @ViewById(R.id.emptyStateString)
    TextView emptyStateString;

    /**
     * Injected from the "cropCode" extra; when null, init skips the history lookup and starts with
     * an empty list.
     */
    @Extra("cropCode")
    String cropCode;

    private CropService cropService;

    @AfterViews
    void init() {

        mContext = this;
        // The service must exist before the history lookup below and before any text change fires
        // the watcher.
        cropService = CropService.getInstance(mContext);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        List<CropSeed> initialSeedsList = new ArrayList<>();

        // Counts the history entries at the head of the list; with 4 last-used seeds, positions 0
        // to 3 are history and the adapter is told 4.
        int totalLastSeeds = 0;
        if (cropCode != null) {
            List<CropSeed> lastSeeds = cropService.findLastSeedsUsedByCropCode(cropCode);
            if (lastSeeds != null) {
                totalLastSeeds = lastSeeds.size();
                initialSeedsList.addAll(lastSeeds);
            }
        }

        setupList(initialSeedsList, totalLastSeeds);

        searchSeed.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Trimmed so surrounding spaces do not count toward the threshold: "  ab " has
                // length 2 and keeps the history view.
                final String pattern = s.toString().trim();
                List<CropSeed> listSeeds = new ArrayList<>();
                Integer resultSize = 0;

                if (pattern.length() >= 3) {
                    // Last-used matches go first, so resultSize is the history count at the head;
                    // 2 history matches and 5 catalogue matches give 7 rows with a history count
                    // of 2.
                    List<CropSeed> searchLastSeeds = cropService.findLastSeedsUsedByCropCodeAndName(cropCode, pattern);
                    if (searchLastSeeds != null) {
                        resultSize = searchLastSeeds.size();
                        listSeeds.addAll(searchLastSeeds);
                    }
                    List<CropSeed> searchSeeds = cropService.findSeedsByCropCodeAndName(cropCode, pattern);
                    if (searchSeeds != null) {
                        listSeeds.addAll(searchSeeds);
                    }
                    updateList(listSeeds, resultSize);
                } else {
                    // Fewer than three characters, including empty text, shows only the last-used
                    // seeds with their count as the history size.
                    List<CropSeed> lastSeeds = cropService.findLastSeedsUsedByCropCode(cropCode);
                    if (lastSeeds != null) {
                        resultSize = lastSeeds.size();
                        listSeeds.addAll(lastSeeds);
                    }
                }
                updateList(listSeeds, resultSize);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // The cancel button is visible only while the search field has focus.
        searchSeed.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    btnCancelSearch.setVisibility(View.VISIBLE);
                } else {
                    btnCancelSearch.setVisibility(View.GONE);
                }
            }
        });

        btnCancelSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clearing the text fires onTextChanged with an empty pattern, which restores the
                // last-used list; clearing focus then hides the cancel button.
                searchSeed.setText("");
                searchSeed.clearFocus();
                // view is the clicked button; its window token is what the input method manager
                // needs to hide the keyboard.
                if (view != null) {
                    InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                }
            }
        });

    }

    /**
     * Creates a new adapter over seeds with totalLastSeeds marked as history, attaches the click
     * handler, and toggles the empty-state text; a null or empty list hides the list and shows the
     * text.
     */
    public void setupList(List<CropSeed> seeds, int totalLastSeeds) {

        ListSearchSeedAdapter listSearchSeedAdapter = new ListSearchSeedAdapter(mContext, seeds, totalLastSeeds);
        listViewSeeds.setAdapter(listSearchSeedAdapter);

        listViewSeeds.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> adapterView, View itemView, int itemPosition, long itemId) {

                Object itemObject = adapterView.getItemAtPosition(itemPosition);
                // Adapter items are CropSeed objects, so the cast holds for any row in this list.
                CropSeed listedSeed = (CropSeed) itemObject;

                Intent seedIntent = new Intent();
                // The caller reads "seedId" in its result handler; finishing right after makes
                // this the only result returned.
                seedIntent.putExtra("seedId", listedSeed.getId());
                ((Activity) SearchCropSeedActivity.this.mContext).setResult(RESULT_OK, seedIntent);

                ((Activity) SearchCropSeedActivity.this.mContext).finish();
            }
        });

        if (seeds == null || seeds.size() == 0) {
            emptyStateString.setVisibility(View.VISIBLE);
            listViewSeeds.setVisibility(View.GONE);
        } else {
            emptyStateString.setVisibility(View.GONE);
            listViewSeeds.setVisibility(View.VISIBLE);
        }

    }

    /**
     * Pushes a new dataset and history count into the adapter made by setupList; only a null list
     * shows the empty-state text, while an empty non-null list keeps the list view visible with no
     * rows.
     */
    public void updateList(List<CropSeed> seeds, int totalLastSeeds) {
        if (seeds == null) {
            emptyStateString.setVisibility(View.VISIBLE);
            listViewSeeds.setVisibility(View.GONE);
        } else {
            emptyStateString.setVisibility(View.GONE);
            listViewSeeds.setVisibility(View.VISIBLE);
            ((ListSearchSeedAdapter) listViewSeeds.getAdapter()).setDataset(seeds);
            ((ListSearchSeedAdapter) listViewSeeds.getAdapter()).setHistoryCount(totalLastSeeds);
            ((ListSearchSeedAdapter) listViewSeeds.getAdapter()).notifyDataSetChanged();
        }
    }

    /**
     * The toolbar up arrow acts as back, so the activity ends without setResult and the caller
     * gets RESULT_CANCELED.
     */
    @OptionsItem(android.R.id.home)
    boolean back() {
        super.onBackPressed();
        return true;
    }
}
