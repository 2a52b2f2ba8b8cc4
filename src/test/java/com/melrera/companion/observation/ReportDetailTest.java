/*
 * Tests an observation's detail screen under Robolectric: sharing, deleting from the list and
 * opening the picture full size. sent builds on ObservationCreationTest.created and waits until
 * the detail has sent its observation. fromTheList then reopens the first entry of the home list,
 * so the delete test works on an observation the connected user owns.
 */
package com.melrera.companion.observation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.melrera.companion.App;
import com.melrera.companion.R;
import com.melrera.companion.activity.HomeActivity_;
import com.melrera.companion.activity.ReportDetailActivity;
import com.melrera.companion.activity.ReportDetailActivity_;
import com.melrera.companion.activity.BigPictureActivity_;
import com.melrera.companion.fragment.ObservationsListFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;

/** An observation's detail: sharing it, deleting one's own, its big picture. */
@RunWith(RobolectricTestRunner.class)
public class ReportDetailTest {

    /** The new observation's detail, once it has sent the observation to the backend. */
    static ReportDetailActivity_ sent(HomeActivity_ home) throws Exception {
        // Creates an observation through the creation test's flow and gets its detail screen.
        ReportDetailActivity_ detail = ObservationCreationTest.created(home);
        // isSent is declared on ReportDetailActivity, so it is looked up there and read by
        // reflection from the generated subclass instance.
        Field sent = ReportDetailActivity.class.getDeclaredField("isSent");
        sent.setAccessible(true);
        // Up to 100 idle rounds, stopping as soon as the flag turns true; the detail is returned
        // either way.
        for (int i = 0; i < 100 && !sent.getBoolean(detail); i++) Obs.idle();
        return detail;
    }

    @Test
    public void newObservationIsSharedAsText() throws Exception {
        ReportDetailActivity_ detail = sent(Obs.home());
        ComponentName mail = new ComponentName("org.example.mail", "org.example.mail.Send");
        IntentFilter sends = new IntentFilter(Intent.ACTION_SEND);
        sends.addCategory(Intent.CATEGORY_DEFAULT);
        sends.addDataType("text/*");
        shadowOf(detail.getPackageManager()).addActivityIfNotPresent(mail);
        shadowOf(detail.getPackageManager()).addIntentFilterForActivity(mail, sends);
        detail.findViewById(R.id.btn_share).performClick();
        Intent share = App.next(detail);
        // The share goes through a chooser whose wrapped EXTRA_INTENT carries the observation as
        // non-empty text.
        assertEquals(Intent.ACTION_CHOOSER, share.getAction());
        assertTrue(((Intent) share.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT).length() > 0);
    }

    @Test
    public void ownObservationOpenedFromTheListIsDeleted() throws Exception {
        HomeActivity_ home = Obs.home();
        // Sending first puts an observation of the connected user into the list.
        sent(home);
        ReportDetailActivity_ detail = fromTheList(home);
        // Picks the delete entry of the options menu; the positive button of the confirmation
        // dialog then confirms it.
        shadowOf(detail).clickMenuItem(R.id.action_delete_observation);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Deletion ends by finishing the detail with RESULT_OK; this waits up to 100 idle rounds
        // for that.
        for (int i = 0; i < 100 && !detail.isFinishing(); i++) Obs.idle();
        assertTrue(detail.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(detail).getResultCode());
    }

    @Test
    public void observationPictureOpensBig() throws Exception {
        ReportDetailActivity_ detail = sent(Obs.home());
        detail.findViewById(R.id.report_picture).performClick();
        BigPictureActivity_ big = Obs.opened(detail, BigPictureActivity_.class);
        // The big picture screen receives the picture's path as a non-empty "picturePath" extra.
        assertTrue(big.getIntent().getStringExtra("picturePath").length() > 0);
    }

    /** The list tab's first observation, opened on its detail. */
    static ReportDetailActivity_ fromTheList(HomeActivity_ home) throws Exception {
        RecyclerView list = null;
        // Takes the list from the ObservationsListFragment among the home's fragments.
        for (Fragment f : home.getSupportFragmentManager().getFragments())
            if (f instanceof ObservationsListFragment) list = f.getView().findViewById(R.id.list_observations);
        // Waits until the adapter exists and holds at least one item, at most 100 rounds.
        for (int i = 0; i < 100 && (list.getAdapter() == null || list.getAdapter().getItemCount() == 0); i++) Obs.idle();
        Obs.idle();
        // A RecyclerView creates no view holders until it is measured and laid out, so without
        // these two calls findViewHolderForAdapterPosition would return null.
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1000, 2000);
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        return Obs.opened(home, ReportDetailActivity_.class);
    }
}
