/*
 * Robolectric tests of the observation module on Home: its tabs and starting page, and a crop
 * filter chosen through the filter screen's crop search. Each screen started along the way is
 * checked by class and opened by Obs, and each result is handed back with Obs.back, innermost
 * first.
 */
package com.melrera.companion.observation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;
import android.widget.TextView;

import com.google.android.material.tabs.TabLayout;
import com.melrera.companion.ApplicationContext;
import com.melrera.companion.R;
import com.melrera.companion.activity.FilterActivity_;
import com.melrera.companion.activity.HomeActivity_;
import com.melrera.companion.activity.SearchCropActivity_;
import com.melrera.companion.components.CustomViewPager;
import com.melrera.companion.fragment.ObservationHomeFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The observation module: its three tabs, and the crop filter through the crop search. */
@RunWith(RobolectricTestRunner.class)
public class ObservationHomeTest {

    @Test
    public void homeOpensOnTheSynthesisWithMapAndListTabs() throws Exception {
        HomeActivity_ home = Obs.home();
        TabLayout tabs = home.findViewById(R.id.tabs);
        // The module shows three tabs and opens on the synthesis page.
        assertEquals(3, tabs.getTabCount());
        assertEquals(ObservationHomeFragment.SYNTHESIS_TAB_INDEX, ((CustomViewPager) home.findViewById(R.id.viewpager)).getCurrentItem());
    }

    @Test
    public void cropFilterChosenThroughTheCropSearchFiltersTheObservations() throws Exception {
        HomeActivity_ home = Obs.home();
        ((TabLayout) home.findViewById(R.id.tabs)).getTabAt(ObservationHomeFragment.LIST_TAB_INDEX).select();
        // The crop filter is clicked after switching to the list tab.
        home.findViewById(R.id.crop_filter).performClick();
        FilterActivity_ filter = Obs.opened(home, FilterActivity_.class);
        androidx.recyclerview.widget.RecyclerView crops = filter.findViewById(R.id.list_crops);
        // The last tile of the filter's crop list opens the crop search.
        crops.findViewHolderForAdapterPosition(crops.getAdapter().getItemCount() - 1).itemView.performClick();

        SearchCropActivity_ search = Obs.opened(filter, SearchCropActivity_.class);
        ListView list = search.findViewById(R.id.listViewCrops);
        // The first crop's code is kept to compare with the filter that ends up set.
        String code = ((com.melrera.companion.entity.Crop) list.getItemAtPosition(0)).getCode();
        list.performItemClick(list.getChildAt(0), 0, 0);
        // Choosing a crop finishes the search, and its result then goes to the filter screen.
        assertTrue(search.isFinishing());
        Obs.back(filter, search);

        filter.findViewById(R.id.confirm_filter).performClick();
        // After confirming, the filter's result goes to Home. This sets the global crop filter
        // code and gives the filter button a non-empty label.
        Obs.back(home, filter);
        assertEquals(code, ApplicationContext.FILTER_CURRENT_CROP_CODE);
        assertTrue(((TextView) home.findViewById(R.id.crop_filter)).getText().length() > 0);
    }
}
