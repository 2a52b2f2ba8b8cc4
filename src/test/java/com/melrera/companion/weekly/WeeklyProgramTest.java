/*
 * Walks the weekly-program module, drawer code "11", through its first-run dialogs and then checks
 * the course screen, the monitoring course and reporting from a favourite parcel. weeklyProgram is
 * the shared setup: it pages the wizard, accepts the preselected crops and waits for the "course1"
 * fragment, so each test begins on this week's course of the favourite crop. dialog polls the
 * fragment manager by tag, because each dialog appears only after background work and the main
 * looper have run. The reporting test first runs FavoriteParcelsTest.createParcel on the same
 * home, so that a parcel exists to pick.
 */
package com.melrera.companion.weekly;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.melrera.companion.App;
import com.melrera.companion.ApplicationContext;
import com.melrera.companion.R;
import com.melrera.companion.activity.HomeActivity_;
import com.melrera.companion.activity.MonitoringCourseActivity_;
import com.melrera.companion.activity.ReportingCreationActivity_;
import com.melrera.companion.activity.UserFavoriteParcelsActivity_;
import com.melrera.companion.activity.WeeklyProgramActivity_;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

/** The weekly program: its wizard, the choice of the monitored crops, the courses, the monitoring course. */
@RunWith(RobolectricTestRunner.class)
public class WeeklyProgramTest {

    /** First access from home: the wizard, then the crops to monitor (the favourite one), then this week's course of that crop. */
    static WeeklyProgramActivity_ weeklyProgram(HomeActivity_ home) throws Exception {
        Drawer.module(home, "11");
        WeeklyProgramActivity_ weekly = App.open(App.next(home));
        // The wizard is a DialogFragment found by its tag, and its views live in its dialog, not
        // in the activity.
        Dialog wizard = ((DialogFragment) weekly.getSupportFragmentManager().findFragmentByTag("weeklyProgramWizard")).getDialog();
        ((ViewPager) wizard.findViewById(R.id.viewpager)).setCurrentItem(1);
        // Lets the page change run before the validate button is clicked.
        Drawer.idle();
        wizard.findViewById(R.id.validateBtn).performClick();
        // The crop dialog only appears after the wizard closes, so it is waited for by tag rather
        // than read at once.
        Dialog configure = ((DialogFragment) dialog(weekly, "configureMonitoring")).getDialog();
        RecyclerView crops = configure.findViewById(R.id.coursesList);
        // Without a layout the list has no child rows, and getChildAt(0) would give null.
        crops.layout(0, 0, 1000, 1000);
        // On the first configuration the favourite crops come checked.
        assertTrue(((CompoundButton) crops.getChildAt(0).findViewById(R.id.cropToggle)).isChecked());
        configure.findViewById(R.id.validateBtn).performClick();
        // Setup returns once the fragment tagged course1 exists, or after 50 rounds without it.
        dialog(weekly, "course1");
        return weekly;
    }

    static Fragment dialog(WeeklyProgramActivity_ weekly, String tag) throws Exception {
        // At most 50 rounds of about 300 ms sleep each; if the tag never appears the result is
        // null, and the caller fails when it uses it.
        for (int i = 0; i < 50 && weekly.getSupportFragmentManager().findFragmentByTag(tag) == null; i++) Drawer.idle();
        return weekly.getSupportFragmentManager().findFragmentByTag(tag);
    }

    @Test
    public void wizardThenChosenCropShowsItsCourse() throws Exception {
        WeeklyProgramActivity_ weekly = weeklyProgram(App.home());
        // The favourite crop, WHEAT, is now stored among the user's courses in the preferences.
        assertTrue(ApplicationContext.farmerPreferences.userCourses().get().contains("WHEAT"));
        Fragment course = weekly.getSupportFragmentManager().findFragmentByTag("course1");
        assertTrue(((TextView) course.getView().findViewById(R.id.cropName)).getText().toString().contains("Blé"));
        // Nothing observed yet this week: no points, and this week's observations still to do.
        assertEquals("0", ((TextView) weekly.findViewById(R.id.pointsTextView)).getText().toString());
        assertTrue(Integer.parseInt(((TextView) weekly.findViewById(R.id.remainingCountTextView)).getText().toString()) > 0);
        // Nothing opened yet: the pest-detail and new-observation sheets stand below the screen.
        for (int sheet : new int[]{R.id.pest_detail_sheet, R.id.createObservationSheet}) {
            View view = weekly.findViewById(sheet);
            // A sheet whose top is at or below its parent's height lies wholly off screen.
            assertTrue(view.getTop() >= ((View) view.getParent()).getHeight());
        }
    }

    @Test
    public void monitoringCourseShowsTheStagesAndAStageResume() throws Exception {
        WeeklyProgramActivity_ weekly = weeklyProgram(App.home());
        weekly.getSupportFragmentManager().findFragmentByTag("course1").getView().findViewById(R.id.header).performClick();
        MonitoringCourseActivity_ monitoring = App.open(App.next(weekly));
        // Advances the main looper's clock by one second, so delayed posts run, which a plain idle
        // would leave waiting.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        RecyclerView stages = monitoring.findViewById(R.id.growthstagesList);
        stages.layout(0, 0, 1000, 2000);
        // This crop's monitoring course is expected to list exactly two growth stages.
        assertEquals(2, stages.getAdapter().getItemCount());
        stages.getChildAt(0).performClick();
        Drawer.idle();
        assertNotNull(monitoring.getSupportFragmentManager().findFragmentByTag("course_resume"));
    }

    @Test
    public void reportOnAFavouriteParcelOfTheCourseCrop() throws Exception {
        HomeActivity_ home = App.home();
        FavoriteParcelsTest.createParcel(home);
        WeeklyProgramActivity_ weekly = weeklyProgram(home);
        RecyclerView contents = weekly.getSupportFragmentManager().findFragmentByTag("course1").getView().findViewById(R.id.mandatoryList);
        contents.layout(0, 0, 1000, 1000);
        // The first mandatory item's create-observation button opens the new-observation bottom
        // sheet checked next.
        contents.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.createObservation).performClick();
        assertTrue(weekly.createObservationBottomSheetBehavior.isShown());
        weekly.findViewById(R.id.addFromFavorites).performClick();
        UserFavoriteParcelsActivity_ pick = App.open(App.next(weekly));
        RecyclerView parcels = pick.findViewById(R.id.favorites_list);
        parcels.layout(0, 0, 1000, 1000);
        // The row at position 1 is taken to be the parcel made by createParcel.
        parcels.findViewHolderForAdapterPosition(1).itemView.performClick();
        Intent report = App.next(pick);
        assertEquals(ReportingCreationActivity_.class.getName(), report.getComponent().getClassName());
        // The report carries the course's crop code, which ties the observation to WHEAT.
        assertEquals("WHEAT", report.getStringExtra("weeklyProgramCropCode"));
        assertTrue(pick.isFinishing());
    }
}
