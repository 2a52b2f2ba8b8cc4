/*
 * Robolectric tests of making an observation from the list's "my location" entry. creation grants
 * location permissions and places the device at a fix before opening the creation screen. tap
 * clicks the first tile of one of that screen's lists, and created chains those taps into a full
 * report that opens its detail screen. sent polls the detail screen until it reports the
 * observation sent. The tests then check the saved report, the prefill for a second report at the
 * same spot, and the seed chosen through the seed search.
 */
package com.melrera.companion.observation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.melrera.companion.App;
import com.melrera.companion.R;
import com.melrera.companion.activity.HomeActivity_;
import com.melrera.companion.activity.ReportDetailActivity_;
import com.melrera.companion.activity.ReportingCreationActivity_;
import com.melrera.companion.activity.SearchCropSeedActivity_;
import com.melrera.companion.entity.CropSeed;
import com.melrera.companion.dto.ObservationDTO;
import com.melrera.companion.fragment.ObservationHomeFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Creating an observation from the list at the user's location (with its seed search), then its detail screen. */
@RunWith(RobolectricTestRunner.class)
public class ObservationCreationTest {

    /** The list's "my location" entry, with the device at that point, up to the creation screen. */
    static ReportingCreationActivity_ creation(HomeActivity_ home) throws Exception {
        // The default point that the first two tests both report from.
        return creation(home, 46.61, 2.41);
    }

    static ReportingCreationActivity_ creation(HomeActivity_ home, double latitude, double longitude) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Without these grants, the app's location read would be refused.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager locations = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        // The network provider is enabled and holds a last known fix timed now, which the list
        // reads when asked for the device's location.
        Location here = new Location(LocationManager.NETWORK_PROVIDER);
        here.setLatitude(latitude);
        here.setLongitude(longitude);
        here.setTime(System.currentTimeMillis());
        shadowOf(locations).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        shadowOf(locations).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, here);
        ObservationHomeFragment.currentLocation = null; // no fix kept from before: the list asks the device
        ((TabLayout) home.findViewById(R.id.tabs)).getTabAt(ObservationHomeFragment.LIST_TAB_INDEX).select();
        // Obs.idle runs the main looper eleven times with 30 ms sleeps between, so the tab switch
        // settles.
        Obs.idle();
        home.findViewById(R.id.addFromMyLocation).performClick();
        Obs.idle();
        // Fails unless the click started the creation screen.
        return Obs.opened(home, ReportingCreationActivity_.class);
    }

    static void tap(ReportingCreationActivity_ creation, int list) throws InterruptedException {
        // Measuring and laying the list out in a 1000 by 1000 frame creates its first view holder,
        // which is otherwise null off screen. Position 0 is always clicked, so the first crop, the
        // first stage and the first pest entry are chosen.
        RecyclerView tiles = creation.findViewById(list);
        tiles.measure(0, 0);
        tiles.layout(0, 0, 1000, 1000);
        tiles.findViewHolderForAdapterPosition(0).itemView.performClick();
        Obs.idle();
    }

    /** A healthy crop seen here, saved, then shown on its detail screen. */
    static ReportDetailActivity_ created(HomeActivity_ home) throws Exception {
        ReportingCreationActivity_ creation = creation(home);
        tap(creation, R.id.list_crops);
        tap(creation, R.id.list_growth_stages);
        // Skipping the picture shows a dialog, which is answered with its negative button.
        creation.findViewById(R.id.ignore_picture_btn).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        Obs.idle();
        // The first pest tile leaves the report with no pest code, as the first test asserts.
        tap(creation, R.id.list_pests);
        App.type(creation, R.id.report_comment, "Healthy field");
        creation.findViewById(R.id.btn_save_report).performClick();
        // Saving starts the detail screen, which is checked by class and opened.
        return Obs.opened(creation, ReportDetailActivity_.class);
    }

    @Test
    public void healthyCropReportedAtMyLocationIsSavedShownAndSent() throws Exception {
        HomeActivity_ home = Obs.home();
        ReportDetailActivity_ detail = created(home);
        // The detail receives a creation flag and the saved ObservationDTO as a serializable
        // extra.
        assertTrue(detail.getIntent().getBooleanExtra("creation", false));
        ObservationDTO report = (ObservationDTO) detail.getIntent().getSerializableExtra("report");
        assertEquals("Healthy field", report.getComment());
        assertNull(report.getPestCode());
        assertTrue(sent(detail));
    }

    static boolean sent(ReportDetailActivity_ detail) throws Exception {
        // isSent is declared on ReportDetailActivity, the superclass of the screen's class, so the
        // field is looked up there.
        java.lang.reflect.Field sent = com.melrera.companion.activity.ReportDetailActivity.class.getDeclaredField("isSent");
        sent.setAccessible(true);
        // Polls for up to 100 idle rounds, each sleeping about 300 ms, so roughly 30 s of wall
        // time. It returns the last value, which is false if the send never finished.
        for (int i = 0; i < 100 && !sent.getBoolean(detail); i++) Obs.idle();
        return sent.getBoolean(detail);
    }

    @Test
    public void aReportStartedWhereOneWasSentIsPrefilledFromItButNotOneStartedElsewhere() throws Exception {
        HomeActivity_ home = Obs.home();
        assertTrue(sent(created(home)));
        // A second report from the same point after one was sent skips the crop step.
        ReportingCreationActivity_ again = creation(home);
        assertEquals(View.GONE, again.findViewById(R.id.report_crop_selection_layout).getVisibility());
        assertEquals(View.VISIBLE, again.findViewById(R.id.report_photo_layout).getVisibility()); // its growth stage too
        // 18 km north of it: no history there, the report starts at the crop step
        assertEquals(View.VISIBLE, creation(home, 46.77, 2.41).findViewById(R.id.report_crop_selection_layout).getVisibility());
    }

    @Test
    public void seedFoundInTheSeedSearchIsSetOnTheObservation() throws Exception {
        // A crop is chosen first, then the seed search is opened from the creation screen.
        ReportingCreationActivity_ creation = creation(Obs.home());
        tap(creation, R.id.list_crops);
        creation.findViewById(R.id.addSeedBtn).performClick();
        SearchCropSeedActivity_ search = Obs.opened(creation, SearchCropSeedActivity_.class);
        // Typing the query runs the search, and idling lets its results fill the list.
        App.type(search, R.id.searchSeed, "Apa");
        Obs.idle();
        ListView seeds = search.findViewById(R.id.listViewSeeds);
        String name = ((CropSeed) seeds.getItemAtPosition(0)).getName();
        // The row view is built from the adapter so that the item click has a view to pass.
        seeds.performItemClick(seeds.getAdapter().getView(0, null, seeds), 0, 0);
        // The search's result is handed back, and the creation screen must then show the chosen
        // seed's name.
        Obs.back(creation, search);
        assertEquals(name, ((TextView) creation.findViewById(R.id.seedName)).getText().toString());
    }
}
