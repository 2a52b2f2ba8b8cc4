package com.melrera.companion.report;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.location.LocationManager;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;


import com.melrera.companion.App;
import com.melrera.companion.ApplicationContext;
import com.melrera.companion.R;
import com.melrera.companion.activity.CountryChoiceActivity_;
import com.melrera.companion.activity.LoginOrSignUpActivity_;
import com.melrera.companion.activity.MainActivity_;
import com.melrera.companion.activity.OfficialReportConfigurationActivity_;
import com.melrera.companion.activity.WizardActivity_;
import com.melrera.companion.dto.ObservationDTO;
import com.melrera.companion.service.WebserviceService;
import com.melrera.companion.utils.HistorySearchObservation;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import com.squareup.picasso.PicassoProvider;

import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

/** The official report of an expert (premium) grower: its steps, its saved progress, its sending. */
@RunWith(RobolectricTestRunner.class)
public class OfficialReportTest {

    /** The seeded expert signs in from the app's start and reaches the home screen. */
    static android.app.Activity expertHome() throws Exception {
        Robolectric.setupContentProvider(PicassoProvider.class);
        App.newProcess();
        // TODO(lead): App.newProcess() nulls the initialised statics a new process would have
        ApplicationContext.MAX_DISTANCE = 50;
        ApplicationContext.LAST_DAYS_NUMBER = 7;
        MainActivity_ main = App.open(new Intent(App.launcher()).setClassName("com.melrera.companion", MainActivity_.class.getName()));
        CountryChoiceActivity_ choice = App.open(App.next(main));
        choice.findViewById(R.id.btnNextStep).performClick();
        WizardActivity_ wizard = App.open(App.next(App.open(App.next(choice))));
        wizard.viewPager.setCurrentItem(1);
        wizard.findViewById(R.id.wizard_login_btn).performClick();
        LoginOrSignUpActivity_ login = App.open(App.next(wizard));
        ((EditText) login.findViewById(R.id.email)).setText("expert@farmapp.example");
        ((EditText) login.findViewById(R.id.password)).setText("expert1");
        login.findViewById(R.id.login_btn).performClick();
        return App.open(App.next(login));
    }

    @Test
    public void expertReportsThroughTheStepsAndSendsTheCluster() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        Location here = new Location(LocationManager.NETWORK_PROVIDER);
        here.setLatitude(48.1);
        here.setLongitude(1.7);
        here.setTime(System.currentTimeMillis());
        org.robolectric.shadows.ShadowLocationManager gps = shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE));
        gps.setLocationEnabled(true);
        gps.setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        gps.setLastKnownLocation(LocationManager.NETWORK_PROVIDER, here);

        // A fast (wifi) network, so that the report is sent at once
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        android.app.Activity home = expertHome();
        home.findViewById(R.id.addFromMyLocation).performClick();
        Intent next = App.next(home);
        assertEquals(OfficialReportConfigurationActivity_.class.getName(), next.getComponent().getClassName());
        OfficialReportConfigurationActivity_ report = App.open(next);

        item(view(report, R.id.cropFragment, R.id.cropList), 0).performClick();
        view(report, R.id.seedInfoFragment, R.id.go_after_seed_info).performClick();
        answer(DialogInterface.BUTTON_NEGATIVE);
        item(view(report, R.id.growthstageFragment, R.id.gsList), 1).performClick();
        item(view(report, R.id.pestFragment, R.id.pestList), 0).performClick();
        view(report, R.id.pestFragment, R.id.start_report).performClick();
        idle();
        View question = item(view(report, R.id.fillReportStepFragment, R.id.characteristic_list), 0);
        question.findViewById(R.id.selected_value).performClick();
        ((EditText) question.findViewById(R.id.value_input)).setText("12");
        view(report, R.id.fillReportStepFragment, R.id.next_step).performClick();
        view(report, R.id.addPictureFragment, R.id.next_step).performClick();
        answer(DialogInterface.BUTTON_NEGATIVE);
        idle();
        ((EditText) view(report, R.id.addCommentFragment, R.id.report_comment)).setText("Leaves spotted");
        view(report, R.id.addCommentFragment, R.id.finish_btn).performClick();
        idle();
        view(report, R.id.reportSynthesisFragment, R.id.send_report).performClick();
        for (int i = 0; i < 100 && !report.isFinishing(); i++) idle();
        assertEquals(9, shadowOf(report).getResultCode());
        assertEquals("", ApplicationContext.farmerPreferences.pendingReport().get());

        // The backend holds the cluster's observation, with the answer and the comment
        HistorySearchObservation search = new HistorySearchObservation();
        search.setLatitude(48.1);
        search.setLongitude(1.7);
        List<ObservationDTO> found = new ArrayList<>();
        WebserviceService.getInstance(report).retrieveHistory(search, found::addAll);
        assertEquals("SEPTO", found.get(0).getPestCode());
        assertEquals("[[12]]", found.get(0).getOfficialNota());
        assertEquals("Leaves spotted", found.get(0).getComment());
    }

    /** Answers the dialog on screen with one of its buttons. */
    static void answer(int button) throws InterruptedException {
        idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
    }

    static void idle() throws InterruptedException {
        shadowOf(Looper.getMainLooper()).idle();
        Thread.sleep(50);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A view of one step of the report, once the step is shown. */
    static View view(FragmentActivity report, int step, int id) throws InterruptedException {
        idle();
        Fragment fragment = report.getSupportFragmentManager().findFragmentById(step);
        assertTrue(fragment.isVisible());
        View root = report.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        return fragment.getView().findViewById(id);
    }

    /** The row at a position of a list, laid out as the screen shows it. */
    static View item(View list, int position) {
        return ((RecyclerView) list).findViewHolderForAdapterPosition(position).itemView;
    }
}
