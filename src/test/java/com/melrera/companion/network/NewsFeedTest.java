package com.melrera.companion.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.melrera.companion.App;
import com.melrera.companion.ApplicationContext;
import com.melrera.companion.R;
import com.melrera.companion.activity.ActivitiesActivity_;
import com.melrera.companion.activity.HomeActivity_;
import com.melrera.companion.adapter.ListActivitiesAdapter;
import com.melrera.companion.dto.ActivityDTO;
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
        for (long network : networks)
            OtherUser.advisor().invite(UserService.getInstance(home).getById(ApplicationContext.USER_CONNECTED_ID).getEmail(), network);
        return home;
    }

    /** The bell of Home's bar opens the feed, which loads its first page. */
    static ActivitiesActivity_ feed(HomeActivity_ home) throws Exception {
        settle(5);
        ((View) home.findViewById(R.id.badge).getParent()).performClick();
        ActivitiesActivity_ feed = App.open(App.next(home));
        settle(20);
        return feed;
    }

    /** Runs the main looper with its clock, as frames and timeouts need, while background tasks go on. */
    static void settle(int times) throws InterruptedException {
        for (int i = 0; i < times; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(50);
        }
    }

    static List<ActivityDTO> rows(ActivitiesActivity_ feed) {
        return ((ListActivitiesAdapter) ((RecyclerView) feed.findViewById(R.id.activities_list)).getAdapter()).getDataset();
    }

    /** Taps the feed's row of that type and opens the screen it starts. */
    @SuppressWarnings("unchecked")
    static <T extends Activity> T tap(ActivitiesActivity_ feed, String type) throws Exception {
        RecyclerView list = feed.findViewById(R.id.activities_list);
        for (int i = 0; i < rows(feed).size(); i++) {
            if (rows(feed).get(i).getType().equals(type)) {
                list.scrollToPosition(i);
                settle(1);
                list.findViewHolderForAdapterPosition(i).itemView.performClick();
                return (T) App.open(App.next(feed));
            }
        }
        throw new AssertionError("no " + type + " in the feed");
    }

    /** Hands a closed detail screen's result back to the feed, as the system does. */
    static void back(ActivitiesActivity_ feed, Activity detail) throws InterruptedException {
        detail.onBackPressed();
        ShadowActivity.IntentForResult request = shadowOf(feed).getNextStartedActivityForResult();
        shadowOf(feed).receiveResult(request.intent, shadowOf(detail).getResultCode(), shadowOf(detail).getResultIntent());
        settle(5);
    }

    /** The signed-in user's activities as the backend holds them, newest first. */
    static JsonArray onServer() throws Exception {
        JsonObject search = new JsonObject();
        search.addProperty("user_id", ApplicationContext.USER_CONNECTED_ID);
        return OtherUser.call("/v1/activities/search", search,
                UserService.getInstance(RuntimeEnvironment.getApplication()).getById(ApplicationContext.USER_CONNECTED_ID).getTokenAuth());
    }

    @Test
    public void feedListsTheInvitationMarksAllReadAndDeletesASwipedItemUnlessUndone() throws Exception {
        ActivitiesActivity_ feed = feed(invitedHome(1));
        assertEquals(2, rows(feed).size());
        assertEquals("GROUPINVITATION", rows(feed).get(0).getType());
        assertEquals("INAPPMESSAGE", rows(feed).get(1).getType());

        shadowOf(feed).clickMenuItem(R.id.action_mark_all_as_read);
        settle(20);
        for (JsonElement a : onServer()) assertTrue(a.getAsJsonObject().get("is_opened").getAsBoolean());
        assertEquals(0, ApplicationContext.COUNT_ACTIVITIES_NOT_READ);
        assertTrue(rows(feed).get(0).getOpened());

        RecyclerView list = feed.findViewById(R.id.activities_list);
        Field callback = ItemTouchHelper.class.getDeclaredField("mCallback");
        callback.setAccessible(true);
        ItemTouchHelper.Callback swipe = (ItemTouchHelper.Callback) callback.get(list.getItemDecorationAt(0));
        swipe.onSwiped(list.findViewHolderForAdapterPosition(0), ItemTouchHelper.LEFT);
        settle(2);
        assertEquals(1, rows(feed).size());
        feed.findViewById(com.google.android.material.R.id.snackbar_action).performClick();
        settle(40);
        assertEquals(2, rows(feed).size());

        swipe.onSwiped(list.findViewHolderForAdapterPosition(0), ItemTouchHelper.LEFT);
        settle(40);
        assertEquals(1, rows(feed).size());
        assertEquals(1, onServer().size());
        assertEquals("INAPPMESSAGE", onServer().get(0).getAsJsonObject().get("type_activity").getAsString());
    }
}
