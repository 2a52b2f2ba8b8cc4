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

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.melrera.companion.App;
import com.melrera.companion.R;
import com.melrera.companion.activity.HomeActivity_;
import com.melrera.companion.activity.ReportDetailActivity_;
import com.melrera.companion.activity.ReportingCreationActivity_;
import com.melrera.companion.dto.ObservationDTO;
import com.melrera.companion.fragment.ObservationHomeFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Creating an observation from the list at the user's location, then its detail screen. */
@RunWith(RobolectricTestRunner.class)
public class ObservationCreationTest {

    /** The list's "my location" entry, with the device at that point, up to the creation screen. */
    static ReportingCreationActivity_ creation(HomeActivity_ home) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager locations = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        Location here = new Location(LocationManager.NETWORK_PROVIDER);
        here.setLatitude(46.61);
        here.setLongitude(2.41);
        here.setTime(System.currentTimeMillis());
        shadowOf(locations).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        shadowOf(locations).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, here);
        ((TabLayout) home.findViewById(R.id.tabs)).getTabAt(ObservationHomeFragment.LIST_TAB_INDEX).select();
        Obs.idle();
        home.findViewById(R.id.addFromMyLocation).performClick();
        Obs.idle();
        return Obs.opened(home, ReportingCreationActivity_.class);
    }

    static void tap(ReportingCreationActivity_ creation, int list) throws InterruptedException {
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
        creation.findViewById(R.id.ignore_picture_btn).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        Obs.idle();
        tap(creation, R.id.list_pests);
        App.type(creation, R.id.report_comment, "Healthy field");
        creation.findViewById(R.id.btn_save_report).performClick();
        return Obs.opened(creation, ReportDetailActivity_.class);
    }

    @Test
    public void healthyCropReportedAtMyLocationIsSavedShownAndSent() throws Exception {
        HomeActivity_ home = Obs.home();
        ReportDetailActivity_ detail = created(home);
        assertTrue(detail.getIntent().getBooleanExtra("creation", false));
        ObservationDTO report = (ObservationDTO) detail.getIntent().getSerializableExtra("report");
        assertEquals("Healthy field", report.getComment());
        assertNull(report.getPestCode());
        java.lang.reflect.Field sent = com.melrera.companion.activity.ReportDetailActivity.class.getDeclaredField("isSent");
        sent.setAccessible(true);
        for (int i = 0; i < 100 && !sent.getBoolean(detail); i++) Obs.idle();
        assertTrue(sent.getBoolean(detail));
    }
}
