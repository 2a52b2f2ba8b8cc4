/*
 * Drives the profile screens under Robolectric from a signed-in home screen and checks each
 * outcome on screen, in the backend, or both. Before every test, signIn reads the connected user's
 * username and email. profile() and settings() reach their screens by clicking through from home,
 * and idle() lets background work post its results before anything is asserted. account() logs in
 * over HTTP and returns the stored user, so tests that change data check what the server kept and
 * not only what the UI shows. The expectations assume a connected account with score 0, badge
 * "Sprout" and password PASSWORD.
 */
package com.melrera.companion.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.melrera.companion.App;
import com.melrera.companion.ApplicationContext;
import com.melrera.companion.R;
import com.melrera.companion.activity.ActivitiesActivity_;
import com.melrera.companion.activity.ActivityDetailFillPhoneNumber_;
import com.melrera.companion.activity.ChangePasswordActivity_;
import com.melrera.companion.activity.ConnectedUserProfileSettingsActivity_;
import com.melrera.companion.activity.ConsultConnectedUserProfileActivity_;
import com.melrera.companion.activity.ConsultReporterProfileActivity_;
import com.melrera.companion.activity.HomeActivity_;
import com.melrera.companion.activity.EditUserProfileActivity_;
import com.melrera.companion.activity.LoginOrSignUpActivity_;
import com.melrera.companion.activity.NearbyUsersRankingActivity_;
import com.melrera.companion.activity.ReporterStatusActivity_;
import com.melrera.companion.adapter.ListActivitiesAdapter;
import com.melrera.companion.adapter.ListNearbyUsersAdapter;
import com.melrera.companion.service.UserService;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import javax.imageio.ImageIO;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Area 5, the profile: my profile, its edition, settings, password, badges, ranking, other reporters. */
@RunWith(RobolectricTestRunner.class)
public class ProfileTest {

    /**
     * Password of the connected account. account(PASSWORD) needs it to read the stored user back,
     * and the password-change tests type it as the current one.
     */
    static final String PASSWORD = "secret1";

    /**
     * Set again by signIn before each test, so no test sees a screen left over from another.
     */
    HomeActivity_ home;
    String email, username;

    @Before
    public void signIn() throws Exception {
        // The username and email are read only after home exists, because home is also the Context
        // handed to UserService.
        home = App.home();
        username = UserService.getInstance(home).getById(ApplicationContext.USER_CONNECTED_ID).getUsername();
        // The email is later used for the backend login in account(), the mail lookup in the
        // export test and the campaign request in the phone test.
        email = UserService.getInstance(home).getById(ApplicationContext.USER_CONNECTED_ID).getEmail();
    }

    ConsultConnectedUserProfileActivity_ profile() throws Exception {
        // Clicking the profile picture starts the profile screen. App.next picks up the started
        // intent and App.open turns it into the activity under test.
        home.findViewById(R.id.profile_picture).performClick();
        ConsultConnectedUserProfileActivity_ profile = App.open(App.next(home));
        // Lets the profile's data reach its views before callers read them with text().
        idle();
        return profile;
    }

    ConnectedUserProfileSettingsActivity_ settings() throws Exception {
        ConsultConnectedUserProfileActivity_ profile = profile();
        // Settings are reached only through the profile's action_profile menu item, so settings()
        // always opens the profile first.
        shadowOf(profile).clickMenuItem(R.id.action_profile);
        return App.open(App.next(profile));
    }

    static void idle() throws InterruptedException {
        // Runs 20 rounds, each running the main looper's posted tasks and then sleeping 50 ms.
        // This gives worker threads about a second to post results back; anything posted after the
        // last round is not run.
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
    }

    static String text(Activity activity, int id) {
        // Casts to TextView, so the id must name a TextView. An id missing from the layout ends in
        // a NullPointerException.
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The account as the backend holds it, read through its login. */
    JsonObject account(String password) throws Exception {
        // setDoOutput(true) makes HttpURLConnection send a POST with the JSON body written below.
        HttpURLConnection c = (HttpURLConnection) new URL(App.BACKEND + "/webservices/v1/users/login").openConnection();
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/json");
        try (OutputStream out = c.getOutputStream()) {
            out.write(("{\"email\":\"" + email + "\",\"password\":\"" + password + "\"}").getBytes(StandardCharsets.UTF_8));
        }
        // A refused login returns null. Callers chain .get on the result, so a wrong password
        // fails the test with a NullPointerException.
        if (c.getResponseCode() != 200) return null;
        // The account is the first element of the response's "data" array. The tests read
        // firstname, photo_base64, is_notified, is_notified_weekly_program, phone_number and email
        // from it.
        return JsonParser.parseString(new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8))
                .getAsJsonObject().getAsJsonArray("data").get(0).getAsJsonObject();
    }

    @Test
    public void myProfileShowsTheAccountWithItsScoreAndBadge() throws Exception {
        ConsultConnectedUserProfileActivity_ profile = profile();
        assertEquals(username, text(profile, R.id.username_collapse));
        // The connected account is expected to start with no points and the "Sprout" badge.
        assertEquals("0", text(profile, R.id.userScore));
        assertEquals("Sprout", text(profile, R.id.badgeName));
    }

    @Test
    public void editProfileTakesAPhotoAndSavesTheNewFirstName() throws Exception {
        ConsultConnectedUserProfileActivity_ profile = profile();
        // Clicking the username is what opens the edit screen.
        profile.findViewById(R.id.username_collapse).performClick();
        EditUserProfileActivity_ edit = App.open(App.next(profile));

        // the device has a camera app, and the user grants its permissions
        shadowOf(edit.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
        // Registering a ResolveInfo for ACTION_IMAGE_CAPTURE makes the package manager report an
        // app able to take the picture.
        ResolveInfo camera = new ResolveInfo();
        camera.activityInfo = new ActivityInfo();
        camera.activityInfo.packageName = "com.example.camera";
        camera.activityInfo.name = "Camera";
        shadowOf(edit.getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);
        shadowOf(edit.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        edit.findViewById(R.id.profile_picture_placeholder).performClick();

        // the camera writes its picture where the app asked
        ShadowActivity.IntentForResult chooser = shadowOf(edit).getNextStartedActivityForResult();
        // The started intent is a chooser. The capture intent sits inside it under EXTRA_INTENT
        // and holds the target Uri under EXTRA_OUTPUT.
        Uri output = ((Intent) chooser.intent.getParcelableExtra(Intent.EXTRA_INTENT)).getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // A real 40 by 30 JPEG is written at the Uri's path under the external files directory, so
        // the app finds an image when the result arrives.
        ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "jpg", new File(edit.getExternalFilesDir(null), output.getPath()));
        // The result carries no data intent, so the app must read the picture from the Uri it
        // chose.
        shadowOf(edit).receiveResult(chooser.intent, Activity.RESULT_OK, null);

        ((TextView) edit.findViewById(R.id.firstname)).setText("Pierre");
        shadowOf(edit).clickMenuItem(R.id.menu_validate);
        idle();
        // RESULT_OK is the edit screen's own result after a successful save.
        assertEquals(Activity.RESULT_OK, shadowOf(edit).getResultCode());
        JsonObject account = account(PASSWORD);
        assertEquals("Pierre", account.get("firstname").getAsString());
        // The stored account must now carry a photo field, which only the camera step above
        // provides.
        assertTrue(account.has("photo_base64"));
    }

    @Test
    public void badgesAndPointsListTheBadges() throws Exception {
        ConsultConnectedUserProfileActivity_ profile = profile();
        // Clicking the status layout opens the badges-and-points screen.
        profile.findViewById(R.id.userStatusLayout).performClick();
        ReporterStatusActivity_ status = App.open(App.next(profile));
        idle();
        // The backend's badge list is expected to hold exactly two badges.
        assertEquals(2, ((RecyclerView) status.findViewById(R.id.badgesList)).getAdapter().getItemCount());
        status.findViewById(R.id.bonusPointsTextView).performClick();
        // isShown is true only if the layout and all its parents are visible, so the click must
        // reveal the how-to section.
        assertTrue(status.findViewById(R.id.howToLayout).isShown());
    }

    @Test
    public void settingsNotificationsOffAreSavedOnBack() throws Exception {
        ConnectedUserProfileSettingsActivity_ settings = settings();
        settings.findViewById(R.id.notification_toggle).performClick();
        // Switching notifications off disables the monitoring toggle at once, before anything is
        // saved.
        assertFalse(settings.findViewById(R.id.monitoring_notification_toggle).isEnabled());
        // The settings are sent only on back, so is_notified stays true in the backend until this
        // call.
        settings.onBackPressed();
        idle();
        assertFalse(account(PASSWORD).get("is_notified").getAsBoolean());
    }

    @Test
    public void settingsNotificationsOffThenOnSaveTheWeeklyProgramOnBack() throws Exception {
        ConnectedUserProfileSettingsActivity_ settings = settings();
        settings.findViewById(R.id.notification_toggle).performClick();
        // Two clicks switch notifications off and on again. The weekly-program flag must end up
        // saved as true.
        settings.findViewById(R.id.notification_toggle).performClick();
        settings.onBackPressed();
        idle();
        assertTrue(account(PASSWORD).get("is_notified_weekly_program").getAsBoolean());
    }

    @Test
    public void settingsExportMailsTheObservationsOfTheChosenPeriod() throws Exception {
        ConnectedUserProfileSettingsActivity_ settings = settings();
        settings.findViewById(R.id.export_data_btn).performClick();
        idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((RadioGroup) dialog.findViewById(R.id.radio_group_export_periods)).getChildAt(1).performClick();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // The backend's /mails endpoint returns the mails sent to this address. The assertion
        // message prints them when the expected text is missing.
        String mails = App.read(App.BACKEND + "/mails?to=" + email);
        assertTrue(mails, mails.contains("Your observations"));
    }

    @Test
    public void settingsLogoutLeadsToTheLogin() throws Exception {
        ConnectedUserProfileSettingsActivity_ settings = settings();
        settings.findViewById(R.id.logout_btn).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Logging out must start the login screen and clear the connected user's id.
        assertEquals(LoginOrSignUpActivity_.class.getName(), App.next(settings).getComponent().getClassName());
        assertNull(ApplicationContext.USER_CONNECTED_ID);
    }

    @Test
    public void settingsDeleteAccountWritesAMail() throws Exception {
        ConnectedUserProfileSettingsActivity_ settings = settings();
        settings.findViewById(R.id.delete_account_btn).performClick();
        Intent mail = App.next(settings);
        // Account deletion goes through a mail intent rather than the backend. Its subject must
        // contain the account's email.
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertTrue(mail.getStringExtra(Intent.EXTRA_SUBJECT).contains(email));
    }

    @Test
    public void changePasswordLetsTheNewOneLogIn() throws Exception {
        ConnectedUserProfileSettingsActivity_ settings = settings();
        settings.findViewById(R.id.btnChangePassword).performClick();
        // Opens the password-change screen from settings.
        ChangePasswordActivity_ change = App.open(App.next(settings));
        ((TextView) change.findViewById(R.id.old_password)).setText(PASSWORD);
        ((TextView) change.findViewById(R.id.new_password)).setText("secret77");
        ((TextView) change.findViewById(R.id.new_password_bis)).setText("secret77");
        change.findViewById(R.id.btnChange).performClick();
        idle();
        // The screen finishes only after a successful change.
        assertTrue(change.isFinishing());
        // Logging in with the new password proves the backend stored it. A refusal returns null,
        // and the chained .get then fails.
        assertEquals(email, account("secret77").get("email").getAsString());
    }

    @Test
    public void nearbyRankingOpensAnotherReportersProfileAndItsBadge() throws Exception {
        // topUsers on home opens the nearby users ranking.
        home.findViewById(R.id.topUsers).performClick();
        NearbyUsersRankingActivity_ ranking = App.open(App.next(home));
        idle();
        RecyclerView list = ranking.findViewById(R.id.nearbyUsersList);
        // Measuring and laying out the list at 480 by 800 makes RecyclerView create its rows.
        // Without this, getChildAt(0) would be null.
        list.measure(0, 0);
        list.layout(0, 0, 480, 800);
        list.getChildAt(0).performClick();
        ConsultReporterProfileActivity_ reporter = App.open(App.next(ranking));
        idle();
        // The reporter screen must show the username of the first entry in the adapter's dataset.
        assertEquals(((ListNearbyUsersAdapter) list.getAdapter()).getDataset().get(0).getUsername(), text(reporter, R.id.username_collapse));
        reporter.findViewById(R.id.userStatusLayout).performClick();
        idle();
        // The badge dialog is found by its fragment tag. After the click and idle it must exist,
        // or the next line throws.
        DialogFragment badge = (DialogFragment) reporter.getSupportFragmentManager().findFragmentByTag("badge_dialog");
        assertEquals("Sprout", ((TextView) badge.getDialog().findViewById(R.id.badgeName)).getText().toString());
    }

    @Test
    public void phoneRequestFromTheNewsFeedSavesTheNumber() throws Exception {
        // Asks the backend for a PARAMPHONEREQUEST campaign addressed to this user, so the news
        // feed has such an item to open.
        App.read(App.BACKEND + "/campaign?to=" + email + "&type=PARAMPHONEREQUEST&title=Phone");
        // The notification entry is an action view, so the click goes to that view and not through
        // the menu.
        shadowOf(home).getOptionsMenu().findItem(R.id.action_notification).getActionView().performClick();
        ActivitiesActivity_ feed = App.open(App.next(home));
        idle();
        RecyclerView list = feed.findViewById(R.id.activities_list);
        list.measure(0, 0);
        // Lays out the feed so its rows exist.
        list.layout(0, 0, 480, 800);
        ListActivitiesAdapter adapter = (ListActivitiesAdapter) list.getAdapter();
        // Clicks every PARAMPHONEREQUEST row. findViewHolderForAdapterPosition is null for a row
        // outside the 480 by 800 layout, and the click would then throw.
        for (int i = 0; i < adapter.getItemCount(); i++)
            if (adapter.getDataset().get(i).getType().equals("PARAMPHONEREQUEST")) list.findViewHolderForAdapterPosition(i).itemView.performClick();
        ActivityDetailFillPhoneNumber_ request = App.open(App.next(feed));
        request.findViewById(R.id.btnFillPhone).performClick();
        idle();
        // The phone number dialog is found by its fragment tag.
        DialogFragment dialog = (DialogFragment) request.getSupportFragmentManager().findFragmentByTag("fill_phone_number");
        ((TextView) dialog.getDialog().findViewById(R.id.phone)).setText("0612345678");
        dialog.getDialog().findViewById(R.id.validateBtn).performClick();
        idle();
        // The request screen finishes once the number is saved, and the backend returns that
        // number as phone_number.
        assertTrue(request.isFinishing());
        assertEquals("0612345678", account(PASSWORD).get("phone_number").getAsString());
    }

    @Test
    public void changePasswordRefusesAShortOneAMismatchAndAWrongCurrentOne() throws Exception {
        ConnectedUserProfileSettingsActivity_ settings = settings();
        settings.findViewById(R.id.btnChangePassword).performClick();
        ChangePasswordActivity_ change = App.open(App.next(settings));
        ((TextView) change.findViewById(R.id.old_password)).setText("wrong1");
        ((TextView) change.findViewById(R.id.new_password)).setText("short");
        // The first attempt has a five-letter new password and no confirmation. It must fail on
        // length, shown as an error on the new_password field.
        change.findViewById(R.id.btnChange).performClick();
        assertEquals(change.getString(R.string.min_length_password_error), ((TextView) change.findViewById(R.id.new_password)).getError().toString());
        ((TextView) change.findViewById(R.id.new_password)).setText("secret77");
        ((TextView) change.findViewById(R.id.new_password_bis)).setText("secret78");
        // With a valid length but different confirmations, the refusal comes as a mismatch toast
        // instead.
        change.findViewById(R.id.btnChange).performClick();
        assertEquals(change.getString(R.string.mismatch_password), ShadowToast.getTextOfLatestToast());
        ((TextView) change.findViewById(R.id.new_password_bis)).setText("secret77");
        // Only this third attempt reaches the backend, where the wrong current password is
        // refused. That is why it alone is followed by idle().
        change.findViewById(R.id.btnChange).performClick();
        idle();
        assertEquals(change.getString(R.string.password_actual_not_correct), ShadowToast.getTextOfLatestToast());
        assertFalse(change.isFinishing());
        // The old password still logs in, so none of the three attempts changed the account.
        assertEquals(email, account(PASSWORD).get("email").getAsString());
    }

    @Test
    public void editProfileRefusesATakenUsername() throws Exception {
        ConsultConnectedUserProfileActivity_ profile = profile();
        profile.findViewById(R.id.username_collapse).performClick();
        EditUserProfileActivity_ edit = App.open(App.next(profile));
        ((TextView) edit.findViewById(R.id.username)).setText("anne");
        shadowOf(edit).clickMenuItem(R.id.menu_validate);
        idle();
        assertEquals(edit.getString(R.string.username_already_used_error), ShadowToast.getTextOfLatestToast());
        assertFalse(edit.isFinishing());
    }
}
