/*
 * Walks an expert's official report end to end under Robolectric: sign-in from the wizard, then
 * crop, seed, growth stage and pest, then the protocol answer, an optional photo, a comment, the
 * summary and the send. Before each test, device() grants permissions, registers a camera app,
 * sets a last known location of 48.1, 1.7 and sets a connected wifi network. The static helpers
 * chain expertHome, reportUpToTheProtocol and toTheSummary. Each reaches its step's views through
 * view(), which idles the looper, checks that the step's fragment is visible and lays out the
 * window so list rows exist. The tests then check the result code, the pending report kept in
 * preferences, the backend history, the local cluster store and Home's thank-you dialog.
 */
package com.melrera.companion.report;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.melrera.companion.App;
import com.melrera.companion.ApplicationContext;
import com.melrera.companion.R;
import com.melrera.companion.activity.LoginOrSignUpActivity_;
import com.melrera.companion.activity.OfficialReportConfigurationActivity_;
import com.melrera.companion.activity.WizardActivity_;
import com.melrera.companion.dto.ObservationDTO;
import com.melrera.companion.service.ObservationClusterService;
import com.melrera.companion.service.WebserviceService;
import com.melrera.companion.utils.HistorySearchObservation;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowNetworkInfo;

/** The official report of an expert (premium network, expert mode): its steps, its saved progress, its sending. */
@RunWith(RobolectricTestRunner.class)
public class OfficialReportTest {

    /** The device: location allowed and known, a fast (wifi) network. */
    @Before
    public void device() {
        Application app = RuntimeEnvironment.getApplication();
        // Location, camera and storage permissions are granted up front, so no permission prompt
        // interrupts the report.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // A camera, and a camera app; pictures under the external storage, as on a device
        ShadowEnvironment.setExternalStoragePublicDirectory(Environment.getExternalStorageDirectory().toPath());
        // The camera feature flag is set together with a registered capture activity below, so the
        // photo step finds both a camera and an app to handle the capture.
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
        ResolveInfo camera = new ResolveInfo();
        camera.activityInfo = new ActivityInfo();
        camera.activityInfo.packageName = "com.example.camera";
        camera.activityInfo.name = "com.example.camera.Capture";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);
        // The network provider's last known fix, timestamped now. The history search and the
        // LAST_MARKER_POSITION_CREATED check later expect these coordinates.
        Location here = new Location(LocationManager.NETWORK_PROVIDER);
        here.setLatitude(48.1);
        here.setLongitude(1.7);
        here.setTime(System.currentTimeMillis());
        ShadowLocationManager gps = shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE));
        // Location is switched on globally and for the network provider, since only that provider
        // has a fix.
        gps.setLocationEnabled(true);
        gps.setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        gps.setLastKnownLocation(LocationManager.NETWORK_PROVIDER, here);
        // A connected wifi network. The offline test replaces it with null just before sending.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
    }

    @Test
    public void expertReportsThroughTheStepsAndSendsTheCluster() throws Exception {
        // A new process: no FileProvider roots kept from another test's storage
        Field roots = FileProvider.class.getDeclaredField("sCache");
        // sCache is a private static map in FileProvider, reached by reflection. Clearing it makes
        // the next FileProvider lookup rebuild its roots from this test's storage directories.
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
        Activity home = expertHome();
        // The first test takes the photo path (true), so the backend observation must carry a
        // photo.
        OfficialReportConfigurationActivity_ report = reportUpToTheSummary(home, true);
        view(report, R.id.reportSynthesisFragment, R.id.send_report).performClick();
        // Idles up to 100 times until the report finishes. If it never finishes, the loop just
        // ends and the result-code assertion fails.
        for (int i = 0; i < 100 && !report.isFinishing(); i++) App.idle();
        assertEquals(9, shadowOf(report).getResultCode());
        // After a successful send, the pending report is reset to an empty string.
        assertEquals("", ApplicationContext.farmerPreferences.pendingReport().get());

        // The backend holds the cluster's observation, with the answer and the comment
        HistorySearchObservation search = new HistorySearchObservation();
        search.setLatitude(48.1);
        search.setLongitude(1.7);
        List<ObservationDTO> found = new ArrayList<>();
        // The callback appends the backend's observations at the device's coordinates, and the
        // first one is checked.
        WebserviceService.getInstance(report).retrieveHistory(search, found::addAll);
        assertEquals("SEPTO", found.get(0).getPestCode());
        // The protocol value 12 typed in toTheSummary comes back as the official nota "[[12]]".
        assertEquals("[[12]]", found.get(0).getOfficialNota());
        assertEquals("Leaves spotted", found.get(0).getComment());
        assertTrue(found.get(0).getPhotoPath() != null);

        // Home thanks the grower
        shadowOf(home).receiveResult(shadowOf(home).getNextStartedActivityForResult().intent, 9, shadowOf(report).getResultIntent());
        App.idle();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // The success dialog is identified by its success_creation_report_tv view.
        assertTrue(ShadowDialog.getLatestDialog().findViewById(R.id.success_creation_report_tv) != null);
    }

    @Test
    public void progressSavedDuringTheReportIsResumedFromHomeAfterARestart() throws Exception {
        // Stops at the protocol without sending, leaving progress saved.
        reportUpToTheProtocol(expertHome());
        // The screen started after App.firstLaunch is opened as the new home, and it must offer
        // the saved report.
        Activity home = App.open(App.next(App.firstLaunch()));
        // The positive button resumes the saved report.
        home.findViewById(R.id.positive).performClick();
        OfficialReportConfigurationActivity_ report = App.open(App.next(home));
        // The resumed report shows the pest and crop chosen before the restart.
        assertEquals("Septoriose", ((TextView) view(report, R.id.fillReportStepFragment, R.id.fill_report_pest)).getText().toString());
        assertEquals("Blé", ((TextView) report.findViewById(R.id.cropName)).getText().toString());

        // Sent once resumed, it ends as a fresh one: result 9 at the grower's position, Home's thank-you
        view(toTheSummary(report, false), R.id.reportSynthesisFragment, R.id.send_report).performClick();
        for (int i = 0; i < 100 && !report.isFinishing(); i++) App.idle();
        assertEquals(9, shadowOf(report).getResultCode());
        // The created marker sits at the device's latitude of 48.1.
        assertEquals(48.1, ApplicationContext.LAST_MARKER_POSITION_CREATED.latitude, 1e-9);
        shadowOf(home).receiveResult(shadowOf(home).getNextStartedActivityForResult().intent, 9, shadowOf(report).getResultIntent());
        App.idle();
        assertTrue(ShadowDialog.getLatestDialog().findViewById(R.id.success_creation_report_tv) != null);
    }

    @Test
    public void withoutNetworkTheReportIsKeptLocallyAndStaysPending() throws Exception {
        OfficialReportConfigurationActivity_ report = reportUpToTheSummary(expertHome(), false);
        // The network is removed only after the summary is reached, so the steps themselves ran
        // with a connection.
        shadowOf((ConnectivityManager) report.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        view(report, R.id.reportSynthesisFragment, R.id.send_report).performClick();
        for (int i = 0; i < 100 && !report.isFinishing(); i++) App.idle();
        assertTrue(report.isFinishing());
        // Without a network the report still finishes, but with RESULT_CANCELED.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(report).getResultCode());
        // The pending report keeps the pest code SEPTO, and exactly one cluster is stored locally.
        assertTrue(ApplicationContext.farmerPreferences.pendingReport().get().contains("SEPTO"));
        assertEquals(1, ObservationClusterService.getInstance(report).findAll().size());
    }

    @Test
    public void aPastedLongNumberIsCutBackWithoutACrash() throws Exception {
        OfficialReportConfigurationActivity_ report = reportUpToTheProtocol(expertHome());
        // Row 0 of the protocol's characteristics list is its first question.
        View question = item(view(report, R.id.fillReportStepFragment, R.id.characteristic_list), 0);
        question.findViewById(R.id.selected_value).performClick();
        ((EditText) question.findViewById(R.id.value_input)).setText("123456789012");
        String shown = ((TextView) question.findViewById(R.id.selected_value)).getText().toString();
        assertTrue(shown, shown.length() <= 3 && "123456789012".startsWith(shown));
    }

    /** The seeded expert signs in from the app's start and reaches home. */
    static Activity expertHome() throws Exception {
        WizardActivity_ wizard = App.wizard();
        // The wizard's login button leads to the login form.
        wizard.findViewById(R.id.wizard_login_btn).performClick();
        LoginOrSignUpActivity_ login = App.open(App.next(wizard));
        App.type(login, R.id.email, "expert@farmapp.example");
        App.type(login, R.id.password, "expert1");
        // The screen started after a successful login is returned as home.
        login.findViewById(R.id.login_btn).performClick();
        return App.open(App.next(login));
    }

    /** From home, a report at the grower's location: crop, no seed, growth stage, one pest, then its protocol. */
    static OfficialReportConfigurationActivity_ reportUpToTheProtocol(Activity home) throws Exception {
        // The report starts at the device's current location.
        home.findViewById(R.id.addFromMyLocation).performClick();
        OfficialReportConfigurationActivity_ report = App.open(App.next(home));
        item(view(report, R.id.cropFragment, R.id.cropList), 0).performClick();
        // Leaving the seed info step brings up a dialog. The negative answer continues without a
        // seed.
        view(report, R.id.seedInfoFragment, R.id.go_after_seed_info).performClick();
        answer(DialogInterface.BUTTON_NEGATIVE);
        // Position 1 picks the second growth stage in the list.
        item(view(report, R.id.growthstageFragment, R.id.gsList), 1).performClick();
        item(view(report, R.id.pestFragment, R.id.pestList), 0).performClick();
        // With the first pest picked, start_report opens the protocol step.
        view(report, R.id.pestFragment, R.id.start_report).performClick();
        return report;
    }

    /** Then the protocol answered, a photo or none, a comment: the summary. */
    static OfficialReportConfigurationActivity_ reportUpToTheSummary(Activity home, boolean photo) throws Exception {
        return toTheSummary(reportUpToTheProtocol(home), photo);
    }

    static OfficialReportConfigurationActivity_ toTheSummary(OfficialReportConfigurationActivity_ report, boolean photo) throws Exception {
        // Answers the first protocol question with 12 and moves on to the picture step.
        View question = item(view(report, R.id.fillReportStepFragment, R.id.characteristic_list), 0);
        question.findViewById(R.id.selected_value).performClick();
        ((EditText) question.findViewById(R.id.value_input)).setText("12");
        view(report, R.id.fillReportStepFragment, R.id.next_step).performClick();
        if (photo) {
            // The camera app writes its picture where the chooser asks and answers OK
            item(view(report, R.id.addPictureFragment, R.id.pestList), 0).performClick();
            Intent chooser = shadowOf(report).getNextStartedActivityForResult().intent;
            Uri output = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getParcelableExtra(MediaStore.EXTRA_OUTPUT);
            // The "/external_files" segment is removed from the Uri's path, leaving a path
            // relative to the external storage root where the picture file is written.
            try (FileOutputStream out = new FileOutputStream(new File(Environment.getExternalStorageDirectory(), output.getPath().replace("/external_files", "")))) {
                // A 40 by 30 bitmap is saved as a JPEG at quality 90.
                Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
            }
            shadowOf(report).receiveResult(chooser, Activity.RESULT_OK, null);
            view(report, R.id.addPictureFragment, R.id.next_step).performClick();
        } else {
            // Skipping the photo brings up a dialog. The negative answer goes on without a
            // picture.
            view(report, R.id.addPictureFragment, R.id.next_step).performClick();
            answer(DialogInterface.BUTTON_NEGATIVE);
        }
        ((EditText) view(report, R.id.addCommentFragment, R.id.report_comment)).setText("Leaves spotted");
        // finish_btn ends at the summary step, where callers press send_report.
        view(report, R.id.addCommentFragment, R.id.finish_btn).performClick();
        return report;
    }

    /** Answers the dialog on screen with one of its buttons. */
    static void answer(int button) throws InterruptedException {
        // Idles first so the dialog has been shown before the latest one is fetched.
        App.idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
    }

    /** A view of the report's step on screen, laid out as the screen shows it. */
    static View view(FragmentActivity report, int step, int id) throws InterruptedException {
        // Two idle rounds let pending fragment transactions and their follow-up posts run before
        // the fragment is looked up.
        App.idle();
        App.idle();
        Fragment fragment = report.getSupportFragmentManager().findFragmentById(step);
        // Fails at once if the expected step is not on screen, so a step reached out of order
        // shows up here.
        assertTrue(fragment.isVisible());
        View root = report.getWindow().getDecorView();
        // Measures the whole window exactly at 1080 by 1920 and lays it out, so every RecyclerView
        // binds its visible rows before item() is called.
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        return fragment.getView().findViewById(id);
    }

    static View item(View list, int position) {
        // Works only for rows that are laid out. findViewHolderForAdapterPosition returns null for
        // others, and reading itemView then throws.
        return ((RecyclerView) list).findViewHolderForAdapterPosition(position).itemView;
    }
}
