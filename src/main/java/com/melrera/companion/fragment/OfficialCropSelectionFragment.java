/*
 * Shows a horizontal slider of the farmer's favourite crops and passes the tapped crop to the host
 * activity when that host is an OfficialReportConfigurationActivity. A button opens a crop search
 * screen. The code picked there comes back as an activity result, is looked up as a Crop and is
 * passed to the host the same way. The subclass binds the views and then calls init.
 * setupRecyclerView uses the context and CropService that init stores, so it must run after init.
 */
package com.melrera.companion.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.melrera.companion.ApplicationContext;
import com.melrera.companion.EventAnalytics;
import com.melrera.companion.R;
import com.melrera.companion.activity.OfficialReportConfigurationActivity;
import com.melrera.companion.activity.SearchCropActivity_;
import com.melrera.companion.adapter.ListSliderChoiceAdapter;
import com.melrera.companion.entity.Crop;
import com.melrera.companion.service.CropService;
import com.melrera.companion.vo.ItemSliderChoice;

import java.util.ArrayList;
import java.util.List;

public class OfficialCropSelectionFragment extends Fragment {

    /**
     * Request code for the crop search screen. The subclass's onActivityResult matches the literal
     * 10, so both values must stay equal.
     */
    private static final int OTHERS_CROPS = 10;
    RecyclerView cropList;
    Button allCrops;
    /**
     * Kept as a field so the click listener can map a slider item's code back to its Crop entity.
     */
    List<Crop> crops = new ArrayList<>();
    Context mContext;
    CropService cropService;

    void init() {
        this.mContext = getActivity();
        this.cropService = CropService.getInstance(mContext);
    }

    public void setupRecyclerView() {
        cropList.setHasFixedSize(true);
        cropList.setItemViewCacheSize(20);
        cropList.setDrawingCacheEnabled(false);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this.mContext);
        layoutManager.setOrientation(RecyclerView.HORIZONTAL);
        cropList.setLayoutManager(layoutManager);
        cropList.setAdapter(new ListSliderChoiceAdapter(R.layout.list_item_slider_choice));
        // Copies the saved crop codes into a new list before handing them to the favourites
        // lookup.
        List<String> farmerCropCodes = new ArrayList<>(ApplicationContext.farmerPreferences.userCrops().get());

        // The click listener reads this field when a tap happens, so it always matches the items
        // shown.
        crops = this.cropService.findFavoritesByCropsCodesList(farmerCropCodes);

        List<ItemSliderChoice> itemSliderChoiceList = this.cropService.convertCropsToItemsSliderChoice(crops);

        // The cast holds because the adapter was set a few lines above.
        ListSliderChoiceAdapter cropListAdapter = (ListSliderChoiceAdapter) cropList.getAdapter();
        cropListAdapter.setDataset(itemSliderChoiceList);
        cropListAdapter.setListener(new ListSliderChoiceAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(ItemSliderChoice itemSliderChoice) {
                // Linear search by code where the first match wins. If no crop matches, or the
                // host is another activity, the tap does nothing.
                for (Crop crop : crops) {
                    if (crop.getCode().equals(itemSliderChoice.getCode())) {
                        if (getActivity() instanceof OfficialReportConfigurationActivity) {
                            ((OfficialReportConfigurationActivity) getActivity()).setReportCrop(crop);
                        }
                        break;
                    }
                }
            }

            @Override
            public boolean onItemLongClick(ItemSliderChoice itemSliderChoice) {
                return false;
            }
        });

        // Redraws the list, because the dataset was set after the adapter was attached.
        cropListAdapter.notifyDataSetChanged();
    }

    void goToAllCrops() {
        Bundle bundle = new Bundle();
        ApplicationContext.mFirebaseAnalytics.logEvent(EventAnalytics.CREATE_OBSV_SELECT_OTHER_CROPS, bundle);
        // The result comes back through the fragment's onActivityResult with this request code.
        startActivityForResult(new Intent(this.mContext, SearchCropActivity_.class), OTHERS_CROPS);
    }

    void onOtherCropSelected(int resultCode, String cropCode) {

        // A cancelled search, or a result without a crop code, is ignored. The crop found by code
        // is passed on without a null check.
        if (resultCode == Activity.RESULT_OK && cropCode != null) {
            if (getActivity() instanceof OfficialReportConfigurationActivity) {
                Crop crop = this.cropService.findByCode(cropCode);
                ((OfficialReportConfigurationActivity) this.getActivity()).setReportCrop(crop);
            }
        }
    }
}
