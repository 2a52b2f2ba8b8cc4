/*
 * Shows the problems recorded for one crop in three tabbed lists (diseases, pests, various
 * problems) plus a fourth untabbed page holding search results. Every list comes from PestService
 * by crop code and ApplicationContext.COUNTRY_CODE; in official-report mode the official queries
 * are used and codes in ignorePestList are dropped, otherwise results are shown as returned. Any
 * edit to the search field jumps to the search page and hides the tabs, and each edit re-queries
 * and refreshes that page; the cancel button returns to the first page and shows the tabs again.
 * Per-page swipe limits and removing the fourth tab keep the search page out of normal navigation.
 * Back first closes an open pest detail sheet.
 */
package com.melrera.companion.activity;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.ViewPager;

import com.melrera.companion.ApplicationContext;
import com.melrera.companion.R;
import com.melrera.companion.adapter.ViewPagerAdapter;
import com.melrera.companion.components.CustomViewPager;
import com.melrera.companion.components.PestDetailBottomSheetBehavior;
import com.melrera.companion.entity.Pest;
import com.melrera.companion.fragment.ListPestFragment;
import com.melrera.companion.fragment.ListPestFragment_;
import com.melrera.companion.service.PestService;
import com.google.android.material.tabs.TabLayout;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;

import java.util.ArrayList;
import java.util.List;

@EActivity(R.layout.activity_search_pest)
public class SearchPestActivity extends AppCompatActivity {


    private static final String TAG = "SearchPestActivity";

    @ViewById
    Toolbar toolbar;
    @ViewById
    TabLayout tabLayout;
    @ViewById
    public CustomViewPager viewPager;
    @ViewById
    EditText searchPest;
    @ViewById
    public ImageButton btnCancelSearch;

    @Extra("cropCode")
    public String cropCode;

    /**
     * Read through auto-unboxing, so it must never be set to null.
     */
    @Extra("isOfficialReport")
    public Boolean isOfficialReport = false;

    @Extra("isModuleMode")
    public Boolean isModuleMode = false;

    /**
     * Pest codes to hide; applied in the official-report branches that loop and filter.
     */
    @Extra("ignorePestList")
    public ArrayList<String> ignorePestList = new ArrayList<>();

    /**
     * Not assigned in this class; onBackPressed calls isShown on it, so it must be set before the
     * user presses back.
     */
    public PestDetailBottomSheetBehavior pestDetailBottomSheetBehavior;
    private ListPestFragment listSearchPest;

    private PestService pestService;

    private Context mContext;
    /**
     * Private and only read, so it stays 0 and the pager opens on the first tab.
     */
    private int viewPagerPosition;

    @AfterViews
    void init() {

        mContext = this;
        // setupViewPager queries the service, so this must come first.
        pestService = PestService.getInstance(mContext);

        setupViewPager(viewPager);

        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {

                // Pages 0 to 2 are the tabbed lists and 3 is search; the search page allows no
                // swipe, the two edge tab pages allow one direction each and the middle page
                // allows all.
                if (position > 2) {
                    viewPager.setAllowedSwipeDirection(CustomViewPager.SwipeDirection.none);
                } else if (position == 2) {
                    viewPager.setAllowedSwipeDirection(CustomViewPager.SwipeDirection.left);
                } else if (position == 0) {
                    viewPager.setAllowedSwipeDirection(CustomViewPager.SwipeDirection.right);
                } else {
                    viewPager.setAllowedSwipeDirection(CustomViewPager.SwipeDirection.all);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });


        searchPest.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                // Fires on every edit, including the clearing done by the cancel button, so any
                // change switches to the search page and hides the tabs.
                viewPager.setCurrentItem(3);
                tabLayout.setVisibility(View.GONE);

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                List<Pest> searchPestList = new ArrayList<>();

                if (isOfficialReport) {
                    // The raw text is used, untrimmed and with no minimum length, so each
                    // keystroke runs a query.
                    List<Pest> filteredPestList = pestService.findOfficialByCropAndCountryAndSearchText(cropCode, ApplicationContext.COUNTRY_CODE, s.toString());
                    if (filteredPestList != null) {
                        for (Pest pest: filteredPestList) {
                            if (!ignorePestList.contains(pest.getCode())) {
                                searchPestList.add(pest);
                            }
                        }
                    }
                } else {
                    // Outside official mode the service result goes to the search page as
                    // returned, with no ignore filtering.
                    searchPestList = pestService.findAllByCropAndCountryAndSearchText(cropCode, ApplicationContext.COUNTRY_CODE, s.toString());
                }
                listSearchPest.updateList(searchPestList);

            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        searchPest.setOnFocusChangeListener(new View.OnFocusChangeListener() {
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
                // setText fires the watcher first, which switches to page 3, hides the tabs and
                // searches ""; the lines after then move back to page 0 and show the tabs, so the
                // order matters.
                searchPest.setText("");
                searchPest.clearFocus();
                viewPager.setCurrentItem(0);
                tabLayout.setVisibility(View.VISIBLE);

                if (view != null) {
                    InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                }
            }
        });

    }

    /**
     * Builds four fragments in adapter order, which fixes the page positions: 0 diseases, 1 pests,
     * 2 various problems, 3 search. Each of the first three repeats the same official-or-all query
     * by pest type.
     */
    private void setupViewPager(ViewPager viewPager) {

        ViewPagerAdapter adapter = new ViewPagerAdapter(getSupportFragmentManager());

        List<Pest> pestList = new ArrayList<>();

        if (isOfficialReport) {
            List<Pest> filteredPestList = pestService.findOfficialByCropAndCountryAndType(cropCode, ApplicationContext.COUNTRY_CODE, Pest.TYPE_DISEASE);
            if (filteredPestList != null) {
                for (Pest pest: filteredPestList) {
                    if (!ignorePestList.contains(pest.getCode())) {
                        pestList.add(pest);
                    }
                }
            }
        } else {
            pestList = pestService.findAllByCropAndCountryAndType(cropCode, ApplicationContext.COUNTRY_CODE, Pest.TYPE_DISEASE);
        }

        // Each fragment is built with the module-mode flag and then given the context and its
        // list.
        ListPestFragment diseasesFragment = ListPestFragment_.builder().isModuleMode(isModuleMode).build();
        diseasesFragment.init(mContext, pestList);
        adapter.addFragmentWithTitle(diseasesFragment, getString(R.string.deseases));

        // A new list so the next block's filtered adds do not append to the list already handed to
        // the previous fragment.
        pestList = new ArrayList<>();

        if (isOfficialReport) {
            List<Pest> filteredPestList = pestService.findOfficialByCropAndCountryAndType(cropCode, ApplicationContext.COUNTRY_CODE, Pest.TYPE_PEST);
            if (filteredPestList != null) {
                for (Pest pest: filteredPestList) {
                    if (!ignorePestList.contains(pest.getCode())) {
                        pestList.add(pest);
                    }
                }
            }
        } else {
            pestList = pestService.findAllByCropAndCountryAndType(cropCode, ApplicationContext.COUNTRY_CODE, Pest.TYPE_PEST);
        }

        ListPestFragment pestsFragment = ListPestFragment_.builder().isModuleMode(isModuleMode).build();
        pestsFragment.init(mContext, pestList);
        adapter.addFragmentWithTitle(pestsFragment, getString(R.string.pests));

        pestList = new ArrayList<>();

        if (isOfficialReport) {
            List<Pest> filteredPestList = pestService.findOfficialByCropAndCountryAndType(cropCode, ApplicationContext.COUNTRY_CODE, Pest.TYPE_VARIOUS);
            if (filteredPestList != null) {
                for (Pest pest: filteredPestList) {
                    if (!ignorePestList.contains(pest.getCode())) {
                        pestList.add(pest);
                    }
                }
            }
        } else {
            pestList = pestService.findAllByCropAndCountryAndType(cropCode, ApplicationContext.COUNTRY_CODE, Pest.TYPE_VARIOUS);
        }

        ListPestFragment variousProblemsFragment = ListPestFragment_.builder().isModuleMode(isModuleMode).build();
        variousProblemsFragment.init(mContext, pestList);
        adapter.addFragmentWithTitle(variousProblemsFragment, getString(R.string.various_problems));

        pestList = new ArrayList<>();

        // Seeds the search page with the service's result for empty text; here the official branch
        // does not drop codes in ignorePestList, unlike the typed search.
        if (isOfficialReport) {
            pestList = pestService.findOfficialByCropAndCountryAndSearchText(cropCode, ApplicationContext.COUNTRY_CODE, "");
        } else {
            pestList = pestService.findAllByCropAndCountryAndSearchText(cropCode, ApplicationContext.COUNTRY_CODE, "");
        }

        // Hidden fourth page that shows the search results
        this.listSearchPest = ListPestFragment_.builder().isModuleMode(isModuleMode).build();
        this.listSearchPest.init(mContext, pestList);
        adapter.addFragmentWithTitle(this.listSearchPest, "");

        // The adapter is attached only after all four pages are added, so setupTabLayout sees four
        // pages.
        viewPager.setAdapter(adapter);

        setupTabLayout();

    }

    private void setupTabLayout() {

        // setupWithViewPager creates one tab per page (four), and removing index 3 drops the
        // search page's tab, leaving three.
        tabLayout.setupWithViewPager(viewPager);
        tabLayout.removeTabAt(3);

        // Reselecting a tab also sets the pager, so tapping the current tab brings the pager back
        // to that tab's page.
        tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                viewPager.setCurrentItem(tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
                viewPager.setCurrentItem(tab.getPosition());
            }
        });

        // Called last so the tab and pager are in sync at the starting page.
        viewPager.setCurrentItem(viewPagerPosition);
    }

    @Override
    public void onBackPressed() {
        // The first back press hides an open detail sheet instead of leaving the screen.
        if (this.pestDetailBottomSheetBehavior.isShown()) {
            this.pestDetailBottomSheetBehavior.hidePestDetail();
        } else {
            super.onBackPressed();
        }
    }
}
