/*
 * Shows the growth stages of the report's crop as a horizontal slider and passes the tapped stage
 * to the hosting report activity. init takes the host activity as context, gets the growth stage
 * service and builds the list, so gsList must already be bound when it runs. The crop code comes
 * from the report parcel when there is one, otherwise from the cluster DTO. After the dataset is
 * set, the list scrolls to the stage that the service returns for the current month and country.
 */
package com.melrera.companion.fragment;

import android.content.Context;
import android.util.TypedValue;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.melrera.companion.ApplicationContext;
import com.melrera.companion.R;
import com.melrera.companion.activity.OfficialReportConfigurationActivity;
import com.melrera.companion.adapter.ListSliderChoiceAdapter;
import com.melrera.companion.dto.ObservationClusterDTO;
import com.melrera.companion.entity.Growthstage;
import com.melrera.companion.entity.UserParcel;
import com.melrera.companion.service.GrowthStageService;
import com.melrera.companion.vo.ItemSliderChoice;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class OfficialGrowthstageSelectionFragment extends Fragment {

    /**
     * setupRecyclerView casts this to OfficialReportConfigurationActivity, so init only works
     * under that host.
     */
    Context mContext;

    ImageView gsPicto;
    TextView gsLabel;
    RecyclerView gsList;

    UserParcel parcel;
    ObservationClusterDTO currentClusterDTO;

    GrowthStageService gsService;
    /**
     * Stages behind the slider items; the click listener and the month scroll both search this
     * list by code.
     */
    List<Growthstage> growthstages = new ArrayList<>();

    /**
     * mContext is set here before setupRecyclerView reads it, and gsList must be bound before this
     * call.
     */
    void init() {
        mContext = getActivity();
        gsService = GrowthStageService.getInstance(mContext);
        setupRecyclerView();
    }

    public void setupRecyclerView() {
        this.parcel = ((OfficialReportConfigurationActivity)mContext).getReportParcel();
        this.currentClusterDTO = ((OfficialReportConfigurationActivity)mContext).getClusterDTO();

        // With neither a parcel nor a cluster there is no crop code, so the list is left without a
        // layout manager or adapter.
        if (parcel == null && currentClusterDTO == null)
            return;

        gsList.setHasFixedSize(true);
        gsList.setItemViewCacheSize(20);
        gsList.setDrawingCacheEnabled(false);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(mContext);
        mLayoutManager.setOrientation(RecyclerView.HORIZONTAL);
        gsList.setLayoutManager(mLayoutManager);
        gsList.setAdapter(new ListSliderChoiceAdapter(R.layout.list_item_slider_choice));

        // The parcel's crop code wins over the cluster's; the check above guarantees that at least
        // one of them exists.
        growthstages = gsService.findByOfficialCropAndCountry((this.parcel!= null)?this.parcel.getCropCode():currentClusterDTO.getCropCode(), ApplicationContext.COUNTRY_CODE);
        List<ItemSliderChoice> stages = gsService.convertGrowthStagesToItemsSliderChoice(growthstages, (this.parcel!= null)?this.parcel.getCropCode():currentClusterDTO.getCropCode());
        Date date = new Date();
        // Date.getMonth is zero-based, so adding 1 gives months 1 to 12: in March getMonth returns
        // 2 and the lookup uses 3.
        Growthstage gs = gsService.findByOfficialCropAndCountryAndMonth((this.parcel!= null)?this.parcel.getCropCode():currentClusterDTO.getCropCode(), ApplicationContext.COUNTRY_CODE, date.getMonth()+1);
        // This is the adapter set a few lines above, fetched back so it can be filled.
        ListSliderChoiceAdapter adapter = (ListSliderChoiceAdapter) gsList.getAdapter();
        adapter.setDataset(stages);
        adapter.setListener(new ListSliderChoiceAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(ItemSliderChoice itemSliderChoice) {
                // Maps the tapped item back to its Growthstage by code; only the first match goes
                // to the host, and no match does nothing.
                for (Growthstage gs : growthstages) {
                    if (gs.getCode().equals(itemSliderChoice.getCode())) {
                        // getActivity is null once the fragment is detached, and instanceof is
                        // false for null, so a late click is ignored.
                        if (getActivity() instanceof OfficialReportConfigurationActivity) {
                            ((OfficialReportConfigurationActivity)getActivity()).setReportGrowthstage(gs);
                        }
                        break;
                    }
                }
            }

            @Override
            public boolean onItemLongClick(ItemSliderChoice itemSliderChoice) {
                // Returning false leaves long presses unhandled.
                return false;
            }
        });
        adapter.notifyDataSetChanged();

        // Scroll to the growth stage expected for the current month
        if (gs != null) {
            for (Growthstage growthstage : this.growthstages) {
                if (growthstage.getCode().equals(gs.getCode())) {
                    int index = this.growthstages.indexOf(growthstage);
                    // The offset is 100 dp in pixels, so the current-month stage sits about 100 dp
                    // from the list's start instead of flush against it; at density 2.0 that is
                    // 200 px.
                    int x = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 100, getResources().getDisplayMetrics());
                    ((LinearLayoutManager) gsList.getLayoutManager()).scrollToPositionWithOffset(index, x);
                    break;
                }
            }
        }
    }
}
