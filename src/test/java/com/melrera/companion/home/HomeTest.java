/*
 * Checks Home's drawer, menu badge, dialogs and links. Each test opens Home through the App helper
 * and lets it settle by idling many times, then either reads views and fragment tags or taps a
 * view and asserts on the intent the activity started. Dialogs are found by their tag in the
 * support fragment manager. One test relaunches through MainActivity_ until the rating dialog
 * shows; another goes from the wizard to Home without an account.
 */
package com.melrera.companion.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.google.android.gms.maps.model.LatLng;
import com.melrera.companion.App;
import com.melrera.companion.ApplicationContext;
import com.melrera.companion.R;
import com.melrera.companion.activity.ConsultConnectedUserProfileActivity_;
import com.melrera.companion.activity.HomeActivity_;
import com.melrera.companion.activity.LoginOrSignUpActivity_;
import com.melrera.companion.activity.MainActivity_;
import com.melrera.companion.activity.WizardActivity_;
import com.melrera.companion.service.UserService;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Home: the drawer and its header, the bell, the in-app message, the pop-ups, terms and privacy. */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {

    @Test
    public void drawerHeaderShowsTheSignedInUserAndTheCountrysModules() throws Exception {
        HomeActivity_ home = settled(App.home());
        TextView username = home.findViewById(R.id.username);
        // The drawer header's name must match the stored user for the signed-in id, and the
        // sign-in button is hidden because a user is signed in.
        assertEquals(UserService.getInstance(home).getById(ApplicationContext.USER_CONNECTED_ID).getUsername(), username.getText().toString());
        assertEquals(View.GONE, home.findViewById(R.id.signin_btn).getVisibility());
        ListView modules = home.findViewById(R.id.modules_list);
        // Only a lower bound of six module rows is checked, so adding modules keeps this test
        // passing.
        assertTrue(modules.getAdapter().getCount() >= 6);
        username.performClick();
        assertEquals(ConsultConnectedUserProfileActivity_.class.getName(), App.next(home).getComponent().getClassName());
    }

    @Test
    public void inAppMessageShowsAndIsMarkedReadSoTheBellCountDrops() throws Exception {
        HomeActivity_ home = settled(App.home());
        assertNotNull(home.getSupportFragmentManager().findFragmentByTag("inappmessage_dialog"));
        // The dialog is present and the unread counter is already 0, so showing the message has
        // marked it read; with nothing unread, the bell's badge is gone.
        assertEquals(0L, ApplicationContext.COUNT_ACTIVITIES_NOT_READ);
        View badge = shadowOf(home).getOptionsMenu().findItem(R.id.action_notification).getActionView().findViewById(R.id.badge);
        assertEquals(View.GONE, badge.getVisibility());
    }

    @Test
    public void termsAndPrivacyOpenTheCountrysPages() throws Exception {
        HomeActivity_ home = settled(App.home());
        home.findViewById(R.id.cgu).performClick();
        // Each tap must start an intent whose data string is exactly the France country's link.
        assertEquals(ApplicationContext.COUNTRY_FRANCE.getCguLink(), App.next(home).getDataString());
        home.findViewById(R.id.privacy).performClick();
        assertEquals(ApplicationContext.COUNTRY_FRANCE.getPrivacyLink(), App.next(home).getDataString());
    }

    @Test
    public void inviteFriendsOpensItsPopup() throws Exception {
        HomeActivity_ home = settled(App.home());
        home.findViewById(R.id.invite_btn).performClick();
        settled(home);
        assertNotNull(home.getSupportFragmentManager().findFragmentByTag("invite_friend_dialog"));
    }

    @Test
    public void backTwiceOnHomeLeavesTheApp() throws Exception {
        HomeActivity_ home = settled(App.home());
        // Two presses in a row; only the state after the second one is checked.
        home.onBackPressed();
        home.onBackPressed();
        assertTrue(home.isFinishing());
    }

    @Test
    public void theTenthLaunchAsksToRateTheApp() throws Exception {
        HomeActivity_ home = App.home();
        // launches counts the Home screens opened so far. The loop fails once the tenth has not
        // asked, and the final check fails if the first one asked, so the dialog must first appear
        // on a launch from the second to the tenth.
        int launches = 1;
        while (!asksRating(home)) {
            assertTrue(launches++ < 10);
            // Each relaunch opens MainActivity_ from a launcher intent aimed at the app's package,
            // and the screen it starts is taken as the next Home.
            MainActivity_ main = App.open(new Intent(App.launcher()).setClassName("com.melrera.companion", MainActivity_.class.getName()));
            home = App.open(App.next(main));
        }
        assertTrue(launches > 1);
    }

    private static boolean asksRating(HomeActivity_ home) {
        // Three seconds of main-looper time are run, so posts delayed by up to that long, such as
        // a dialog shown late, run before the tag is checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        return home.getSupportFragmentManager().findFragmentByTag("app_rating_dialog") != null;
    }

    @Test
    public void anonymousHomeAsksToSignUpAndOffersLogin() throws Exception {
        // Without an account: skip the wizard, confirm a map position, pick the first favourite
        // crop, and confirm; the screen after that is Home.
        WizardActivity_ wizard = App.wizard();
        wizard.findViewById(R.id.wizard_not_now).performClick();
        Activity farm = App.open(App.next(wizard));
        App.mapReady((FragmentActivity) farm, new LatLng(46.6, 2.4), 15);
        farm.findViewById(R.id.confirm_location).performClick();
        Activity crops = App.open(App.next(farm));
        androidx.recyclerview.widget.RecyclerView list = crops.findViewById(R.id.favorites_list);
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        crops.findViewById(R.id.confirm_favorites).performClick();
        HomeActivity_ home = settled(App.open(App.next(crops)));

        // The menu item's action view is clicked directly; for a user without an account, this
        // must open the sign-up dialog.
        shadowOf(home).getOptionsMenu().findItem(R.id.action_weekly_course).getActionView().performClick();
        settled(home);
        assertNotNull(home.getSupportFragmentManager().findFragmentByTag("signup_dialog"));
        home.findViewById(R.id.signin_btn).performClick();
        Intent next = App.next(home);
        assertEquals(LoginOrSignUpActivity_.class.getName(), next.getComponent().getClassName());
    }

    private static <T extends Activity> T settled(T activity) throws InterruptedException {
        // Forty idle passes through the App helper, so that work posted by work that has just run
        // gets its turn as well.
        for (int i = 0; i < 40; i++) App.idle();
        return activity;
    }
}
