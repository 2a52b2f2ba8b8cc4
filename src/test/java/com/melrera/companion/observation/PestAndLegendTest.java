/*
 * Drives two screens end to end under Robolectric. The pest test opens module "7" and clicks crop
 * rows until one starts the pest search for crop "WHEAT". It then types a prefix of the name of
 * the pest coded APHID, finds the result list by walking the view tree with withPest, and clicks
 * that row to reach the detail sheet. The legend test selects the map tab, opens the dialog tagged
 * "map_legend" and closes it again.
 */
package com.melrera.companion.observation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.melrera.companion.App;
import com.melrera.companion.R;
import com.melrera.companion.activity.HomeActivity_;
import com.melrera.companion.activity.SearchPestActivity_;
import com.melrera.companion.entity.Pest;
import com.melrera.companion.fragment.ObservationHomeFragment;
import com.melrera.companion.service.PestService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The pests module's search with its detail sheet, and the observation map's legend. */
@RunWith(RobolectricTestRunner.class)
public class PestAndLegendTest {

    @Test
    public void pestFoundInTheModuleSearchShowsItsDetailSheet() throws Exception {
        HomeActivity_ home = Obs.home();
        home.setModuleFragmentByCode("7");
        Obs.idle();
        RecyclerView crops = home.findViewById(R.id.favorites_list);
        Intent next = null;
        // Clicks crop rows from the top until a click starts an activity whose cropCode extra is
        // "WHEAT"; a row that starts nothing leaves next null, and the loop moves on to the next
        // position.
        for (int i = 0; next == null || !"WHEAT".equals(next.getStringExtra("cropCode")); i++) {
            crops.findViewHolderForAdapterPosition(i).itemView.performClick();
            next = App.next(home);
        }
        assertEquals(SearchPestActivity_.class.getName(), next.getComponent().getClassName());
        SearchPestActivity_ search = App.open(next);

        // The name comes from the service rather than a literal, so the typed prefix matches the
        // stored data; the name needs at least three characters or substring throws.
        String name = PestService.getInstance(search).findByCode("APHID").getName();
        ((TextView) search.findViewById(R.id.searchPest)).setText(name.substring(0, 3));
        Obs.idle();
        // The whole window is searched because the list is found by its id and content, not by a
        // fixed place in the layout.
        ListView found = withPest(search.getWindow().getDecorView(), "APHID");
        // Finds the APHID row's position, since the list may also hold other pests matching the
        // prefix.
        int at = 0;
        while (!"APHID".equals(((Pest) found.getItemAtPosition(at)).getCode())) at++;
        // The row view is built from the adapter for that position, and the position doubles as
        // the item id.
        found.performItemClick(found.getAdapter().getView(at, null, found), at, at);
        assertTrue(search.pestDetailBottomSheetBehavior.isShown());
        assertTrue(((TextView) search.findViewById(R.id.pest_detail_name)).getText().toString().equals(name));
    }

    /**
     * Depth-first walk that returns the first ListView with id listPest whose adapter holds a Pest
     * with the given code, or null when the subtree has none.
     */
    private static ListView withPest(View view, String code) {
        if (view instanceof ListView && view.getId() == R.id.listPest) {
            ListView list = (ListView) view;
            // A list with no adapter yet is passed over instead of failing; every item is cast to
            // Pest.
            for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++)
                if (code.equals(((Pest) list.getItemAtPosition(i)).getCode())) return list;
        }
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                ListView list = withPest(((ViewGroup) view).getChildAt(i), code);
                if (list != null) return list;
            }
        return null;
    }

    @Test
    public void legendOpensFromTheMapAndCloses() throws Exception {
        // The legend button belongs to the map tab, so that tab is selected first.
        HomeActivity_ home = Obs.home();
        ((TabLayout) home.findViewById(R.id.tabs)).getTabAt(ObservationHomeFragment.MAP_TAB_INDEX).select();
        home.findViewById(R.id.btn_marker_legend).performClick();
        Obs.idle();
        DialogFragment legend = (DialogFragment) home.getSupportFragmentManager().findFragmentByTag("map_legend");
        assertTrue(legend.getDialog().isShowing());
        legend.getDialog().findViewById(R.id.closeBtn).performClick();
        Obs.idle();
        // Closing through the dialog's button removes the fragment itself, so the tag no longer
        // resolves.
        assertNull(home.getSupportFragmentManager().findFragmentByTag("map_legend"));
    }
}
