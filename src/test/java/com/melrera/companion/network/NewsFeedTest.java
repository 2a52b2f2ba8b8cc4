/*
 * Robolectric tests of the news feed screen, driven end to end against a running backend.
 * invitedHome signs in and has the advisor send invitations, feed opens the list from Home's bell,
 * tap opens one row's detail screen, and back hands that screen's result to the feed. Invitations
 * must be sent before feed is called, because the feed loads its rows when it opens. settle
 * advances the main looper between steps, and onServer reads back what the backend now holds so
 * the tests can check it against what the screen shows.
 */
package com.melrera.companion.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.melrera.companion.App;
import com.melrera.companion.ApplicationContext;
import com.melrera.companion.R;
import com.melrera.companion.activity.ActivitiesActivity_;
import com.melrera.companion.activity.ActivityDetailActivity_;
import com.melrera.companion.activity.ActivityDetailExpertModeActivation_;
import com.melrera.companion.activity.ActivityDetailFillPhoneNumber_;
import com.melrera.companion.activity.ActivityDetailGroupInvitationActivity_;
import com.melrera.companion.activity.ActivityDetailGroupRoleActivity_;
import com.melrera.companion.activity.ConsultConnectedUserProfileActivity_;
import com.melrera.companion.activity.HomeActivity_;
import com.melrera.companion.adapter.ListActivitiesAdapter;
import com.melrera.companion.dto.ActivityDTO;
import com.melrera.companion.service.NetworkService;
import com.melrera.companion.service.UserService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;

/** The news feed: what others' acts put there, mark all as read, swipe to delete with undo, each item's screen. */
@RunWith(RobolectricTestRunner.class)
public class NewsFeedTest {

    /** Home signed in as a new grower whom the advisor has invited into the given networks. */
    static HomeActivity_ invitedHome(long... networks) throws Exception {
        HomeActivity_ home = App.home();
        // Each pass logs the advisor in again and sends one invitation, in the order given. The
        // feed lists the newest first, so invitedHome(1, 2) puts network 2's invitation at the
        // top.
        for (long network : networks)
            OtherUser.advisor().invite(UserService.getInstance(home).getById(ApplicationContext.USER_CONNECTED_ID).getEmail(), network);
        return home;
    }

    /** The bell of Home's bar opens the feed, which loads its first page. */
    static ActivitiesActivity_ feed(HomeActivity_ home) throws Exception {
        // Lets Home's queued main-looper work run before the bell is clicked.
        settle(5);
        ((View) home.findViewById(R.id.badge).getParent()).performClick();
        // The bell is the badge's parent view. The click only records an intent, and the feed is
        // built from that intent.
        ActivitiesActivity_ feed = App.open(App.next(home));
        // Twenty passes give the first page's load 2 s of looper clock and about 1 s of real time.
        settle(20);
        return feed;
    }

    /** Runs the main looper with its clock, as frames and timeouts need, while background tasks go on. */
    static void settle(int times) throws InterruptedException {
        // Each pass moves the main looper's clock 100 ms and runs whatever falls due. The 50 ms
        // sleep then lets background threads post their results, which the next pass delivers. For
        // example, settle(20) is 2000 ms of looper time and roughly 1 s of wall time.
        for (int i = 0; i < times; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(50);
        }
    }

    static List<ActivityDTO> rows(ActivitiesActivity_ feed) {
        // Read anew on every call, so an assertion made after settle sees the adapter's current
        // data.
        return ((ListActivitiesAdapter) ((RecyclerView) feed.findViewById(R.id.activities_list)).getAdapter()).getDataset();
    }

    /** Taps the feed's row of that type and opens the screen it starts. */
    @SuppressWarnings("unchecked")
    static <T extends Activity> T tap(ActivitiesActivity_ feed, String type) throws Exception {
        // With no network given, the first row of that type in list order is opened, whatever its
        // network.
        return tap(feed, type, null);
    }

    /** Taps the feed's row of that type about that network. */
    @SuppressWarnings("unchecked")
    static <T extends Activity> T tap(ActivitiesActivity_ feed, String type, Long network) throws Exception {
        RecyclerView list = feed.findViewById(R.id.activities_list);
        // The rows are fetched again on each iteration rather than held.
        for (int i = 0; i < rows(feed).size(); i++) {
            ActivityDTO row = rows(feed).get(i);
            // When network is null the check short-circuits, so getNetworkDTO is never called and
            // rows without a network can still match.
            if (row.getType().equals(type) && (network == null || network.equals(row.getNetworkDTO().getId()))) {
                // findViewHolderForAdapterPosition returns null for a row that is not laid out.
                // Scrolling and then one settle pass brings row i on screen first.
                list.scrollToPosition(i);
                settle(1);
                list.findViewHolderForAdapterPosition(i).itemView.performClick();
                // Unchecked cast: asking for the wrong screen class fails with a
                // ClassCastException where the caller assigns the result.
                return (T) App.open(App.next(feed));
            }
        }
        // Thrown when no row has that type, or that type and network.
        throw new AssertionError("no " + type + " in the feed");
    }

    /** Hands a closed detail screen's result back to the feed, as the system does. */
    static void back(ActivitiesActivity_ feed, Activity detail) throws InterruptedException {
        // The detail screen finishes with the result it has already set.
        detail.onBackPressed();
        settle(2);
        // The request recorded when tap opened the detail supplies the intent, so the result
        // returns under that request.
        ShadowActivity.IntentForResult request = shadowOf(feed).getNextStartedActivityForResult();
        // Delivers the detail's result code and data to the feed's onActivityResult.
        shadowOf(feed).receiveResult(request.intent, shadowOf(detail).getResultCode(), shadowOf(detail).getResultIntent());
        settle(5);
    }

    /** The signed-in user's activities as the backend holds them, newest first. */
    static JsonArray onServer() throws Exception {
        JsonObject search = new JsonObject();
        // The search is scoped to the signed-in user, and is authorized with that user's token
        // from the local store. The application context is used, so no screen is needed.
        search.addProperty("user_id", ApplicationContext.USER_CONNECTED_ID);
        return OtherUser.call("/v1/activities/search", search,
                UserService.getInstance(RuntimeEnvironment.getApplication()).getById(ApplicationContext.USER_CONNECTED_ID).getTokenAuth());
    }

    @Test
    public void feedListsTheInvitationMarksAllReadAndDeletesASwipedItemUnlessUndone() throws Exception {
        // One invitation gives exactly two rows: the invitation, which is newer, on top, then an
        // in-app message.
        ActivitiesActivity_ feed = feed(invitedHome(1));
        assertEquals(2, rows(feed).size());
        assertEquals("GROUPINVITATION", rows(feed).get(0).getType());
        assertEquals("INAPPMESSAGE", rows(feed).get(1).getType());

        // Triggers the menu action, then allows 2 s of looper time for the backend call.
        shadowOf(feed).clickMenuItem(R.id.action_mark_all_as_read);
        settle(20);
        // Every activity on the server, the global unread counter and the local top row must all
        // agree that everything is read.
        for (JsonElement a : onServer()) assertTrue(a.getAsJsonObject().get("is_opened").getAsBoolean());
        assertEquals(0, ApplicationContext.COUNT_ACTIVITIES_NOT_READ);
        assertTrue(rows(feed).get(0).getOpened());

        RecyclerView list = feed.findViewById(R.id.activities_list);
        // ItemTouchHelper has no public getter for its callback, so its private mCallback field is
        // read by reflection. The helper is found as the list's first item decoration.
        Field callback = ItemTouchHelper.class.getDeclaredField("mCallback");
        callback.setAccessible(true);
        ItemTouchHelper.Callback swipe = (ItemTouchHelper.Callback) callback.get(list.getItemDecorationAt(0));
        // Calling onSwiped directly skips the drag gesture.
        swipe.onSwiped(list.findViewHolderForAdapterPosition(0), ItemTouchHelper.LEFT);
        settle(2);
        // The row leaves the list at once, and a snackbar offers an undo.
        assertEquals(1, rows(feed).size());
        // The snackbar's action button is the undo. The 40 passes then carry the clock 4 s past
        // the click, and the row must be back.
        feed.findViewById(com.google.android.material.R.id.snackbar_action).performClick();
        settle(40);
        assertEquals(2, rows(feed).size());

        // The same swipe with no undo. Four seconds of looper time let the deletion reach the
        // server.
        swipe.onSwiped(list.findViewHolderForAdapterPosition(0), ItemTouchHelper.LEFT);
        settle(40);
        assertEquals(1, rows(feed).size());
        // Only the in-app message remains on the backend, so the deleted invitation was removed
        // there and not just hidden.
        assertEquals(1, onServer().size());
        assertEquals("INAPPMESSAGE", onServer().get(0).getAsJsonObject().get("type_activity").getAsString());
    }

    @Test
    public void messageOpensMarkedReadAndItsRowComesBackRead() throws Exception {
        HomeActivity_ home = App.home();
        String email = UserService.getInstance(home).getById(ApplicationContext.USER_CONNECTED_ID).getEmail();
        // A GET to the backend's campaign endpoint creates an INAPPMESSAGE for this user before
        // the feed opens. The plus sign encodes a space in the message.
        App.read(App.BACKEND + "/campaign?to=" + email + "&type=INAPPMESSAGE&title=Frost&message=Cover+the+beets");
        ActivitiesActivity_ feed = feed(home);
        // Position 0 is the newest row, which is this message.
        View row = ((RecyclerView) feed.findViewById(R.id.activities_list)).findViewHolderForAdapterPosition(0).itemView;
        assertEquals("Cover the beets", ((TextView) row.findViewById(R.id.activities_message)).getText().toString());
        // Only the prefix is checked, because the sender line ends with a variable part after "on
        // ".
        assertTrue(((TextView) row.findViewById(R.id.activities_sender)).getText().toString().startsWith("From the Companion team on "));
        ActivityDetailActivity_ message = tap(feed, "INAPPMESSAGE");
        settle(10);
        assertEquals("Frost", ((TextView) message.findViewById(R.id.title)).getText().toString());
        assertEquals("Cover the beets", ((TextView) message.findViewById(R.id.description)).getText().toString());
        // Opening the detail alone marks the message opened on the server. It is get(0) because
        // the server lists the newest first.
        assertTrue(onServer().get(0).getAsJsonObject().get("is_opened").getAsBoolean());
        back(feed, message);
        // Once the result is back, the local row shows as opened too.
        assertTrue(rows(feed).get(0).getOpened());
    }

    @Test
    public void invitationAcceptedJoinsTheGroupAndDeclinedLeavesItOut() throws Exception {
        // Network 2 is invited last, so its invitation is the top row, as the next assertion
        // checks.
        HomeActivity_ home = invitedHome(1, 2);
        ActivitiesActivity_ feed = feed(home);
        ActivityDetailGroupInvitationActivity_ invitation = tap(feed, "GROUPINVITATION");
        assertEquals(2L, (long) rows(feed).get(0).getNetworkDTO().getId());
        // Accepting the invitation shows a dialog under the tag join_group_success once the
        // backend answers.
        invitation.findViewById(R.id.btnSubscribe).performClick();
        settle(20);
        DialogFragment joined = (DialogFragment) invitation.getSupportFragmentManager().findFragmentByTag("join_group_success");
        assertEquals("You joined Réseau Experts", ((TextView) joined.getView().findViewById(R.id.join_group_message)).getText().toString());
        // The joined group must be the only one both in the global USER_NETWORKS list and in the
        // local network store.
        assertEquals(1, ApplicationContext.USER_NETWORKS.size());
        assertEquals(2L, (long) ApplicationContext.USER_NETWORKS.get(0).getId());
        assertEquals(1, NetworkService.getInstance(home).findAll().size());
        back(feed, invitation);
        // A joined group sends the feed back to Home, which recounts the unread items.
        assertTrue(feed.isFinishing());

        // The old feed has finished, so a new one is opened, and this time the invitation for
        // network 1 is picked by id.
        feed = feed(home);
        invitation = tap(feed, "GROUPINVITATION", 1L);
        // Declining finishes the detail screen directly and leaves the user's networks unchanged.
        invitation.findViewById(R.id.btnDecline).performClick();
        settle(20);
        assertTrue(invitation.isFinishing());
        assertEquals(1, ApplicationContext.USER_NETWORKS.size());
        // The advisor lists its invitations for network 1, and the last one in that list must
        // carry the decline.
        JsonArray sent = OtherUser.call("/v1/networks/1/advisor/" + OtherUser.advisor().id + "/invitations", new JsonObject(), OtherUser.advisor().token);
        assertEquals("USER_DECLINED", sent.get(sent.size() - 1).getAsJsonObject().get("status").getAsString());
    }

    @Test
    public void joiningTellsTheGroupsIntroAsksThePhoneAndOffersExpertMode() throws Exception {
        HomeActivity_ home = invitedHome(2);
        ActivitiesActivity_ feed = feed(home);
        ActivityDetailGroupInvitationActivity_ invitation = tap(feed, "GROUPINVITATION");
        invitation.findViewById(R.id.btnSubscribe).performClick();
        settle(20);
        // Joining finishes the feed, as the previous test shows, so it is reopened to see the rows
        // the join added.
        back(feed, invitation);

        feed = feed(home);
        ActivityDetailGroupRoleActivity_ intro = tap(feed, "AFTERGROUPINVITATION");
        // The intro finishes with RESULT_OK. Its result is not handed back here, so the same feed
        // stays open for the next taps.
        intro.findViewById(R.id.btnNoted).performClick();
        settle(2);
        assertTrue(intro.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(intro).getResultCode());

        ActivityDetailFillPhoneNumber_ phoneRequest = tap(feed, "PARAMPHONEREQUEST");
        // The button opens a dialog tagged fill_phone_number. The number is typed into it and
        // validated.
        phoneRequest.findViewById(R.id.btnFillPhone).performClick();
        settle(5);
        DialogFragment fill = (DialogFragment) phoneRequest.getSupportFragmentManager().findFragmentByTag("fill_phone_number");
        ((EditText) fill.getView().findViewById(R.id.phone)).setText("0612345678");
        fill.getView().findViewById(R.id.validateBtn).performClick();
        settle(20);
        assertTrue(phoneRequest.isFinishing());
        // The validated number must be stored on the signed-in user in the local store.
        assertEquals("0612345678", UserService.getInstance(home).getById(ApplicationContext.USER_CONNECTED_ID).getPhoneNumber());

        ActivityDetailExpertModeActivation_ expert = tap(feed, "PREMIUM_MODE_ACTIVATION");
        // The expert-mode text names the group that was just joined.
        assertTrue(((TextView) expert.findViewById(R.id.expertModeContent)).getText().toString().contains("Réseau Experts"));
        expert.findViewById(R.id.activationBtn).performClick();
        // The activation's intent is checked, not opened: it must target the profile screen with
        // the isExpertModeActivation flag set.
        Intent profile = App.next(expert);
        assertEquals(ConsultConnectedUserProfileActivity_.class.getName(), profile.getComponent().getClassName());
        assertTrue(profile.getBooleanExtra("isExpertModeActivation", false));
    }
}
