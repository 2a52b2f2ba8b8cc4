/*
 * Lets the user pick a crop and then, optionally, a pest as a filter. On confirm, the choice is
 * written into the static ApplicationContext.FILTER_CURRENT_CROP_CODE and FILTER_CURRENT_PEST_CODE
 * fields. init seeds the working selection from those fields, fills the crop grid, and preloads
 * the pest grid when a crop is already set. Every selection change (grid tap, cancel button or
 * search-screen result) ends in manageSelection. manageSelection compares the working selection
 * with the stored filter to choose the up-arrow or clear icon, and toggles which lists and
 * selected-item cards are visible. The pest grid is built from selectedCropCode, so
 * updatePestChoice has to run again whenever the crop changes.
 */
package com.melrera.companion.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.melrera.companion.ApplicationContext;
import com.melrera.companion.EventAnalytics;
import com.melrera.companion.FarmerPreferences_;
import com.melrera.companion.R;
import com.melrera.companion.adapter.ListSliderChoiceAdapter;
import com.melrera.companion.components.PestDetailBottomSheetBehavior;
import com.melrera.companion.entity.Crop;
import com.melrera.companion.entity.Pest;
import com.melrera.companion.entity.PestCrop;
import com.melrera.companion.service.CropService;
import com.melrera.companion.service.PestService;
import com.melrera.companion.service.UserCropService;
import com.melrera.companion.utils.DefaultImageUtils;
import com.melrera.companion.vo.ItemSliderChoice;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.OnActivityResult;
import org.androidannotations.annotations.OptionsItem;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.sharedpreferences.Pref;

import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

@EActivity(R.layout.activity_filter)
public class FilterActivity extends AppCompatActivity {
    private static final String TAG = "FilterActivity";
    /**
     * Request codes for the search screens opened by each grid's "OTHER" tile.
     * FilterActivity_.onActivityResult switches on the literals 5 and 6, so these values must stay
     * in step with it.
     */
    private static final int OTHERS_CROPS = 5;
    private static final int OTHERS_PESTS = 6;

    @Pref
    FarmerPreferences_ farmerPreferences;
    @ViewById(R.id.list_crops)
    RecyclerView listCrops;
    @ViewById(R.id.list_pests)
    RecyclerView listPests;
    @ViewById(R.id.selected_crop)
    RelativeLayout selectedCropLayout;
    @ViewById(R.id.selected_pest)
    RelativeLayout selectedPestLayout;
    @ViewById(R.id.report_pest_selection_layout)
    RelativeLayout reportPestSelectionLayout;
    @ViewById(R.id.pest_detail)
    PestDetailBottomSheetBehavior pestDetailBottomSheetBehavior;
    @ViewById(R.id.crop_picture)
    CircleImageView cropPicture;
    @ViewById(R.id.pest_picture)
    CircleImageView pestPicture;
    @ViewById(R.id.crop_name)
    TextView cropName;
    @ViewById(R.id.pest_name)
    TextView pestName;
    @ViewById (R.id.cropFilterHelpText)
    TextView cropFilterHelpText;
    @ViewById(R.id.confirm_filter)
    Button btnConfirmFilter;

    private CropService cropService;
    private PestService pestService;
    private UserCropService userCropService;
    private Context mContext;
    /**
     * Working selection, where null means nothing is chosen. It only becomes the active filter
     * when confirmFilter copies it into ApplicationContext.
     */
    private String selectedCropCode = null;
    private String selectedPestCode = null;

    @AfterViews
    void init() {
        mContext = this;
        cropService = CropService.getInstance(mContext);
        pestService = PestService.getInstance(mContext);
        userCropService = UserCropService.getInstance(mContext);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayShowTitleEnabled(true);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle(getString(R.string.tofilter));
        }

        // Init lists
        setupRecyclerView(listCrops);
        setupRecyclerView(listPests);

        initCropChoice();

        // Starting from the stored filter makes the first manageSelection see no change, so the
        // back arrow shows until the user edits something.
        selectedCropCode = ApplicationContext.FILTER_CURRENT_CROP_CODE;
        selectedPestCode = ApplicationContext.FILTER_CURRENT_PEST_CODE;
        // The pest grid is filled before manageSelection decides whether to show it. As a side
        // effect, the help text switches to its second step.
        if (selectedCropCode != null) {
            updatePestChoice(); // update the data in advance
        }
        manageSelection();
    }

    /**
     * Each grid gets 4 columns and an empty ListSliderChoiceAdapter. initCropChoice and
     * updatePestChoice later cast getAdapter() to that class, so the adapter type must not change
     * here.
     */
    protected void setupRecyclerView(RecyclerView pList) {
        pList.setHasFixedSize(true);
        pList.setItemViewCacheSize(20);
        pList.setDrawingCacheEnabled(true);
        pList.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_AUTO);
        // Init empty data
        GridLayoutManager mCropLayoutManager = new GridLayoutManager(mContext, 4);
        pList.setLayoutManager(mCropLayoutManager);
        pList.setAdapter(new ListSliderChoiceAdapter(R.layout.list_item_slider_choice_tiny, false));
    }

    protected void initCropChoice() {
        cropFilterHelpText.setText(R.string.filter_crop_help_text_1);

        // The grid lists only favourite crops. An "OTHER" tile is added when the country has more
        // crops than that. For example, 12 crops against 5 favourites adds the tile; 12 against 12
        // does not.
        List<Crop> allCrops = cropService.findAllByCountry(ApplicationContext.COUNTRY_CODE);
        List<Crop> crops = cropService.findFavoritesByCropsCodesList(new ArrayList<>(userCropService.findFavorites()));
        List<ItemSliderChoice> itemsCrop = cropService.convertCropsToItemsSliderChoice(crops);

        if (allCrops.size() > crops.size()) {
            itemsCrop.add(new ItemSliderChoice(mContext, ItemSliderChoice.Type.CROP, "OTHER",
                    getString(R.string.others_crops), Integer.toString(R.drawable.circle_dots_background)));
        }

        ListSliderChoiceAdapter adapter = (ListSliderChoiceAdapter) listCrops.getAdapter();
        adapter.setDataset(itemsCrop);
        adapter.setListener(new ListSliderChoiceAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(ItemSliderChoice item) {
                // A tapped code is matched against the favourite list; a code not found there
                // changes nothing. "OTHER" instead opens the crop search, whose answer arrives in
                // onOtherCropSelected.
                if (!item.getCode().equals("OTHER")) {
                    Crop iterCrop;
                    Iterator iterator;
                    iterator = crops.iterator();
                    while (iterator.hasNext()) {
                        iterCrop = (Crop) iterator.next();
                        if (iterCrop.getCode().equals(item.getCode())) {
                            selectedCropCode = iterCrop.getCode();
                            // The crop card is shown first, and the pest grid is then rebuilt for
                            // the new crop. The previous pest choice is kept as it is.
                            manageSelection();
                            updatePestChoice();
                            return;
                        }
                    }
                } else {
                    Intent intent = new Intent(mContext, SearchCropActivity_.class);
                    startActivityForResult(intent, OTHERS_CROPS);
                }
            }

            @Override
            public boolean onItemLongClick(ItemSliderChoice item) {
                return false;
            }
        });
        adapter.notifyDataSetChanged();
    }

    @OnActivityResult(OTHERS_CROPS)
    void onOtherCropSelected(final int resultCode, @OnActivityResult.Extra("cropCode") String cropCode) {
        if (resultCode == Activity.RESULT_OK) {
            selectedCropCode = cropCode;
            updatePestChoice();
            manageSelection();
        }
    }

    /**
     * The help text moves to step two even when no crop is set. In that case the pest is cleared
     * and the grid keeps its old data.
     */
    protected void updatePestChoice() {
        cropFilterHelpText.setText(R.string.filter_crop_help_text_2);
        if (selectedCropCode == null) {
            selectedPestCode = null;
            return;
        }

        // Only pests for the current month are listed. Date.getMonth is 0-based, so the +1 turns
        // March (2) into 3.
        final List<Pest> pests = pestService.findAllByCropAndCountryByMonth(selectedCropCode, ApplicationContext.COUNTRY_CODE, (new Date().getMonth() + 1));
        List<ItemSliderChoice> itemsPests = null;
        // A null or empty lookup leaves a list holding only the "OTHER" tile. That tile, unlike
        // the crop one, is always appended.
        if (pests != null && pests.size() > 0) {
            itemsPests = pestService.convertPestsToItemsSliderChoice(pests, selectedCropCode);
        } else {
            itemsPests = new ArrayList<>();
        }

        itemsPests.add(new ItemSliderChoice(mContext, ItemSliderChoice.Type.PEST, "OTHER",
                getString(R.string.others_pests), Integer.toString(R.drawable.circle_dots_background)));

        ListSliderChoiceAdapter adapter = (ListSliderChoiceAdapter) listPests.getAdapter();
        adapter.setDataset(itemsPests);
        adapter.setListener(new ListSliderChoiceAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(ItemSliderChoice item) {
                if (!item.getCode().equals("OTHER")) {
                    Pest iterPest;
                    Iterator iterator;
                    iterator = pests.iterator();
                    while (iterator.hasNext()) {
                        iterPest = (Pest) iterator.next();
                        if (iterPest.getCode().equals(item.getCode())) {
                            selectedPestCode = iterPest.getCode();
                            manageSelection();
                            return;
                        }
                    }
                } else {
                    // The current crop is passed under "cropCode". The chosen pest comes back
                    // through onOtherPestSelected.
                    Intent intent = new Intent(mContext, SearchPestActivity_.class);
                    intent.putExtra("cropCode", selectedCropCode);
                    startActivityForResult(intent, OTHERS_PESTS);
                }
            }

            @Override
            public boolean onItemLongClick(ItemSliderChoice item) {
                // A long press on any tile except "ALLISOK" and "OTHER" logs an analytics event
                // and opens the pest detail sheet for the current crop. It returns false in every
                // case.
                if (!item.getCode().equals("ALLISOK")) {
                    if (!item.getCode().equals("OTHER")) {
                        Bundle bundle = new Bundle();
                        ApplicationContext.mFirebaseAnalytics.logEvent(EventAnalytics.LONG_PRESS_PEST_INFO, bundle);
                        pestDetailBottomSheetBehavior.show(selectedCropCode, item.getCode());
                    }
                }
                return false;
            }
        });

        adapter.notifyDataSetChanged();
    }

    @OnActivityResult(OTHERS_PESTS)
    void onOtherPestSelected(final int resultCode, @OnActivityResult.Extra("pestCode") String pestCode) {
        if (resultCode == Activity.RESULT_OK) {
            selectedPestCode = pestCode;
            manageSelection();
        }
    }

    @Click(R.id.confirm_filter)
    void confirmFilter() {
        Bundle bundle = new Bundle();
        ApplicationContext.mFirebaseAnalytics.logEvent(EventAnalytics.FILTER_OBSERVATIONS, bundle);
        ApplicationContext.FILTER_CURRENT_CROP_CODE = selectedCropCode;
        ApplicationContext.FILTER_CURRENT_PEST_CODE = selectedPestCode;
        setResult(Activity.RESULT_OK);
        finish();
    }

    /**
     * Two things are decided here. First, the icon: each code matches when both values are null or
     * the strings are equal. For example, stored crop "X" and pest null against selected "X" and
     * null gives the back arrow, while any difference gives the clear icon. Second, the visibility
     * of the crop list, crop card, pest section, pest list and pest card.
     */
    private void manageSelection() {
        if (
                ((selectedCropCode == null && ApplicationContext.FILTER_CURRENT_CROP_CODE == null) ||
                        (selectedCropCode != null && selectedCropCode.equals(ApplicationContext.FILTER_CURRENT_CROP_CODE)))
                        &&
                        ((selectedPestCode == null && ApplicationContext.FILTER_CURRENT_PEST_CODE == null) ||
                                (selectedPestCode != null && selectedPestCode.equals(ApplicationContext.FILTER_CURRENT_PEST_CODE)))
        ) {
            if (getSupportActionBar() != null){
                getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_arrow_back_white_24dp);
            }
        } else {
            if (getSupportActionBar() != null){
                getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_clear_white_24dp);
            }
        }

        // With no crop, a leftover pest is dropped and its card animated out; otherwise the pest
        // list is hidden. A visible crop card slides out and the crop list appears when that
        // animation ends; otherwise the list is shown at once.
        if (selectedCropCode == null) {
            if (selectedPestCode != null) {
                selectedPestCode = null;
                hideSelectedPest();
            } else {
                hidePestList();
            }
            if (reportPestSelectionLayout.getVisibility() == View.VISIBLE) {
                hidePestLayout();
            }
            if (selectedCropLayout.getVisibility() == View.VISIBLE) {
                hideSelectedCrop();
            } else {
                showCropList();
            }
        }
        // The visibility checks stop the crop card from replaying its animation and reloading its
        // image on every call. With no pest, the pest section appears and either the pest card
        // slides out or the pest list shows. A chosen pest always refreshes its card.
        if (selectedCropCode != null) {
            if (listCrops.getVisibility() == View.VISIBLE) {
                hideCropList();
            }
            if (selectedCropLayout.getVisibility() != View.VISIBLE) {
                showSelectedCrop();
            }
            if (selectedPestCode == null) {
                if (reportPestSelectionLayout.getVisibility() != View.VISIBLE) {
                    showPestLayout();
                }
                if (selectedPestLayout.getVisibility() == View.VISIBLE) {
                    hideSelectedPest();
                } else {
                    showPestList();
                }
            } else {
                if (listPests.getVisibility() == View.VISIBLE) {
                    hidePestList();
                }
                showSelectedPest();
            }
        }
    }


    private void showCropList() {
        listCrops.setVisibility(View.VISIBLE);
    }

    private void hideCropList() {
        listCrops.setVisibility(View.GONE);
    }

    /**
     * setFillAfter keeps the slide-in end state for the 250 ms animation. This needs a non-null
     * selectedCropCode, which manageSelection checks before calling it.
     */
    private void showSelectedCrop() {
        Animation animation = AnimationUtils.loadAnimation(this, R.anim.slide_in_right);
        animation.setFillAfter(true);
        animation.setDuration(250);
        selectedCropLayout.startAnimation(animation);
        selectedCropLayout.setVisibility(View.VISIBLE);
        Crop crop = cropService.findByCode(selectedCropCode);
        String imagePath = DefaultImageUtils.getCropPicturePath(mContext, crop.getPicture());
        Picasso.get()
                .load(imagePath)
                .noFade()
                .into(cropPicture);
        cropName.setText(crop.getName());
    }

    /**
     * The card is set to GONE right after the animation starts. The crop list only becomes visible
     * in onAnimationEnd, so it appears after the card has slid out.
     */
    private void hideSelectedCrop() {
        Animation animation = AnimationUtils.loadAnimation(this, android.R.anim.slide_out_right);
        animation.setFillAfter(true);
        animation.setDuration(250);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                showCropList();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        selectedCropLayout.startAnimation(animation);
        selectedCropLayout.setVisibility(View.GONE);
    }

    private void showPestLayout() {
        reportPestSelectionLayout.setVisibility(View.VISIBLE);
    }

    private void hidePestLayout() {
        reportPestSelectionLayout.setVisibility(View.GONE);
    }

    private void showPestList() {
        listPests.setVisibility(View.VISIBLE);
    }

    private void hidePestList() {
        listPests.setVisibility(View.GONE);
    }

    /**
     * The picture comes from the PestCrop row for this crop, pest and country, with the pest
     * referenced by that row passed along as the default. The name comes from the pest looked up
     * directly by selectedPestCode. Both codes must be non-null.
     */
    private void showSelectedPest() {
        Animation animation = AnimationUtils.loadAnimation(this, R.anim.slide_in_right);
        animation.setFillAfter(true);
        animation.setDuration(250);
        selectedPestLayout.startAnimation(animation);
        selectedPestLayout.setVisibility(View.VISIBLE);

        PestCrop pestCrop = pestService.findPestCrop(selectedCropCode, selectedPestCode, ApplicationContext.COUNTRY_CODE);
        Pest pest = pestService.findByCode(selectedPestCode);
        Pest defaultPest = pestService.findByCode(pestCrop.getPest().getCode());

        String imagePath = DefaultImageUtils.getPestPicturePath(mContext, pestCrop.getIcon(), defaultPest);
        Picasso.get()
                .load(imagePath)
                .fit()
                .noFade()
                .into(pestPicture);
        pestName.setText(pest.getName());
    }

    /**
     * Same pattern as hideSelectedCrop: the pest list reappears only once the slide-out ends.
     */
    private void hideSelectedPest() {
        Animation animation = AnimationUtils.loadAnimation(this, android.R.anim.slide_out_right);
        animation.setFillAfter(true);
        animation.setDuration(250);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                showPestList();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        selectedPestLayout.startAnimation(animation);
        selectedPestLayout.setVisibility(View.GONE);
    }

    /**
     * Clearing the crop also clears the pest, because the pest grid is built for one crop. The
     * help text returns to its first step.
     */
    @Click(R.id.crop_cancel)
    void cancelCropFilter() {
        cropFilterHelpText.setText(R.string.filter_crop_help_text_1);
        selectedCropCode = null;
        selectedPestCode = null;
        manageSelection();
    }

    /**
     * Only the pest is cleared. The crop card stays and the pest list is shown again.
     */
    @Click(R.id.pest_cancel)
    void cancelPestFilter() {
        selectedPestCode = null;
        manageSelection();
    }

    /**
     * The toolbar home item also lands here, so leaving this way writes nothing to the stored
     * filter.
     */
    @OptionsItem(android.R.id.home)
    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }
}
