/*
 * Drives the networks screens as a signed-in advisor. advisorHome logs in from the wizard and, on
 * the first login only, fills in profile, farm position and crops. cockpit then refreshes Home's
 * synthesis until the named network shows and opens its cockpit. Tests act on the cockpit's menu
 * and check the WebView's last URL, the server's data through OtherUser calls, or the local state.
 * Waiting is done with NewsFeedTest's settle, and one test reuses that class's invited-user setup
 * to leave a network.
 */
package com.melrera.companion.network;

import static com.melrera.companion.network.NewsFeedTest.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.gms.maps.model.LatLng;
import com.melrera.companion.App;
import com.melrera.companion.ApplicationContext;
import com.melrera.companion.R;
import com.melrera.companion.activity.ActivitiesActivity_;
import com.melrera.companion.activity.AdvisorInviteFormResultActivity_;
import com.melrera.companion.activity.AdvisorInviteFormSmsActivity_;
import com.melrera.companion.activity.HomeActivity_;
import com.melrera.companion.activity.NetworkCockpitActivity_;
import com.melrera.companion.activity.WizardActivity_;
import com.melrera.companion.service.NetworkService;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Test;

import java.lang.reflect.Field;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The networks: cockpit from the synthesis, its filters, presentation and leaving, subscribe lists, advisor invitations. */
@RunWith(RobolectricTestRunner.class)
public class NetworksTest {

    /** The seeded advisor these tests sign in as (the other one's first profile is left to the onboarding's tests). */
    static OtherUser lea() throws Exception {
        // These are the same email and password that advisorHome types, so the id and token used
        // in server calls belong to the user the screens are signed in as.
        return new OtherUser("lea@farmapp.example", "advisor2");
    }

    /** From the first launch to Home, signed in as the advisor Lea: login, then the first profile, farm and crops once. */
    static HomeActivity_ advisorHome() throws Exception {
        WizardActivity_ wizard = App.wizard();
        wizard.findViewById(R.id.wizard_login_btn).performClick();
        Activity login = App.open(App.next(wizard));
        App.type(login, R.id.email, "lea@farmapp.example");
        App.type(login, R.id.password, "advisor2");
        login.findViewById(R.id.login_btn).performClick();
        Activity profile = App.open(App.next(login));
        // Once the advisor has been through the first profile, a login goes straight home.
        if (profile instanceof HomeActivity_) return (HomeActivity_) profile;
        // Username, map position and first favourite crop. The position's latitude and longitude,
        // 48.3 and 1.6, reappear in the cockpit filter URL asserted below.
        App.type(profile, R.id.username, "lea");
        shadowOf(profile).clickMenuItem(R.id.menu_validate);
        Activity farm = App.open(App.next(profile));
        App.mapReady((FragmentActivity) farm, new LatLng(48.3, 1.6), 15);
        farm.findViewById(R.id.confirm_location).performClick();
        Activity crops = App.open(App.next(farm));
        ((RecyclerView) crops.findViewById(R.id.favorites_list)).findViewHolderForAdapterPosition(0).itemView.performClick();
        crops.findViewById(R.id.confirm_favorites).performClick();
        return App.open(App.next(crops));
    }

    /** The synthesis lists the user's networks; a tap opens that network's cockpit. */
    static NetworkCockpitActivity_ cockpit(HomeActivity_ home, String name) throws Exception {
        settle(30);
        RecyclerView networks = home.findViewById(R.id.networksList);
        // Home's first synthesis asks before the user's networks are stored, and each refresh
        // stores them again while it asks: the user pulls to refresh until the network shows.
        View parent = networks;
        while (!(parent instanceof SwipeRefreshLayout)) parent = (View) parent.getParent();
        // The refresh listener is a private field of SwipeRefreshLayout, so it is read by
        // reflection and called directly, which runs a refresh without a swipe gesture. The field
        // name must match the library's.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        // Up to five refreshes, each followed by settling; after each, every row is searched and
        // the first row containing the name is tapped. If five refreshes pass without a match, the
        // test fails and names the network.
        for (int pull = 0; pull < 5; pull++) {
            ((SwipeRefreshLayout.OnRefreshListener) listener.get(parent)).onRefresh();
            settle(30);
            for (int i = 0; i < networks.getAdapter().getItemCount(); i++) {
                // findViewHolderForAdapterPosition returns null for a position with no bound view,
                // so this relies on every row of the list being laid out.
                View row = networks.findViewHolderForAdapterPosition(i).itemView;
                if (containsText(row, name)) {
                    row.performClick();
                    NetworkCockpitActivity_ cockpit = App.open(App.next(home));
                    settle(5);
                    return cockpit;
                }
            }
        }
        throw new AssertionError("no network " + name + " in the synthesis");
    }

    static boolean containsText(View view, String text) {
        // The search stops at the first TextView whose text contains the string. Other view groups
        // are checked only through their children, and any other view counts as no match.
        if (view instanceof android.widget.TextView) return ((android.widget.TextView) view).getText().toString().contains(text);
        if (view instanceof android.view.ViewGroup)
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++)
                if (containsText(((android.view.ViewGroup) view).getChildAt(i), text)) return true;
        return false;
    }

    @Test
    public void cockpitOpensFromTheSynthesisAndItsRadiusFilterReloadsThePage() throws Exception {
        NetworkCockpitActivity_ cockpit = cockpit(advisorHome(), "Réseau Beauce");
        WebView page = cockpit.findViewById(R.id.cockpitWebview);
        // The page must have been loaded from the base URL, then a doubled slash, the cockpit path
        // and a k parameter.
        assertTrue(shadowOf(page).getLastLoadedUrl().startsWith(ApplicationContext.BASE_URL + "//cockpit?k="));
        shadowOf(cockpit).clickMenuItem(R.id.actionFilter);
        settle(10);
        View filters = ((DialogFragment) cockpit.getSupportFragmentManager().findFragmentByTag("cockpit_filter_dialog")).getView();
        ((RecyclerView) filters.findViewById(R.id.cockpitFilterRadiusList)).findViewHolderForAdapterPosition(0).itemView.performClick();
        filters.findViewById(R.id.cockpit_no_filter).performClick();
        assertEquals(View.GONE, filters.findViewById(R.id.cockpit_no_filter).getVisibility());
        settle(5);
        ((RecyclerView) filters.findViewById(R.id.cockpitFilterRadiusList)).findViewHolderForAdapterPosition(0).itemView.performClick();
        filters.findViewById(R.id.cockpit_filter_apply).performClick();
        settle(5);
        assertTrue(shadowOf(page).getLastLoadedUrl().endsWith("&lat=48.3&lng=1.6&dist=25"));
    }

    @Test
    public void subscribeListOfAPremiumNetworkIsSubscribedOnTheServer() throws Exception {
        NetworkCockpitActivity_ cockpit = cockpit(advisorHome(), "Réseau Experts");
        shadowOf(cockpit).clickMenuItem(R.id.actionSubscribeLists);
        Activity lists = App.open(App.next(cockpit));
        settle(10);
        RecyclerView rows = lists.findViewById(R.id.subscrListRv);
        // The lists screen must show exactly one row. After its subscribe button is tapped, the
        // server's lists for network 2 and this advisor must show the first list as subscribed.
        assertEquals(1, rows.getAdapter().getItemCount());
        rows.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.subscribe_btn).performClick();
        settle(10);
        OtherUser advisor = lea();
        JsonArray onServer = OtherUser.call("/v1/networks/2/user/" + advisor.id + "/subscribe-lists", new JsonObject(), advisor.token);
        assertTrue(onServer.get(0).getAsJsonObject().get("has_subscribed").getAsBoolean());
    }

    /** The invitation form, filled (a null phone left blank) and validated: the screen that it starts. */
    static Intent invite(Activity invitations, String email, String firstname, String name, String phone, int gender) throws Exception {
        invitations.findViewById(R.id.btn_invite_farmer).performClick();
        Activity form = App.open(App.next(invitations));
        App.type(form, R.id.email, email);
        App.type(form, R.id.firstname, firstname);
        App.type(form, R.id.name, name);
        if (phone != null) App.type(form, R.id.phone, phone);
        // gender is the view id of the gender button to click.
        form.findViewById(gender).performClick();
        form.findViewById(R.id.validate_signup).performClick();
        return App.next(form);
    }

    @Test
    public void advisorInvitesNewFarmersBySmsWithOrWithoutAPhoneAndAnExistingOneInTheApp() throws Exception {
        NetworkCockpitActivity_ cockpit = cockpit(advisorHome(), "Réseau Beauce");
        shadowOf(cockpit).clickMenuItem(R.id.actionInviteFarmer);
        Activity invitations = App.open(App.next(cockpit));
        settle(5);
        // With a phone number, the form leads to the SMS screen, whose text names the inviter and
        // the network. Its send button must start an smsto intent for the number that was typed.
        Intent next = invite(invitations, "newfarmer@farm.example", "Jean", "Petit", "0612345678", R.id.gender_male);
        assertEquals(AdvisorInviteFormSmsActivity_.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getStringExtra("smsContent").contains("Lea Dubois invites you to join Réseau Beauce"));
        Activity sms = App.open(next);
        sms.findViewById(R.id.send_btn).performClick();
        Intent send = App.next(sms);
        assertEquals("smsto:0612345678", send.getDataString());

        // The last entry in the server's invitation list for network 1 must be the new invitee,
        // with first name and name joined, still pending.
        JsonArray sent = OtherUser.call("/v1/networks/1/advisor/" + lea().id + "/invitations", new JsonObject(), lea().token);
        assertEquals("Jean Petit", sent.get(sent.size() - 1).getAsJsonObject().get("invited_user_full_name").getAsString());
        assertEquals("PENDING", sent.get(sent.size() - 1).getAsJsonObject().get("status").getAsString());

        // Without a phone number, the SMS screen still follows, and the invitation also goes by
        // mail: the backend's mail list for that address must contain the invitation text.
        next = invite(invitations, "mailonly@farm.example", "Anne", "Roux", null, R.id.gender_female);
        assertEquals(AdvisorInviteFormSmsActivity_.class.getName(), next.getComponent().getClassName());
        assertTrue(App.read(App.BACKEND + "/mails?to=mailonly@farm.example").contains("Lea Dubois invites you to join"));

        // A grower who has an account already is invited in the app: the result screen
        next = invite(invitations, "expert@farmapp.example", "Paul", "Durand", null, R.id.gender_male);
        assertEquals(AdvisorInviteFormResultActivity_.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void memberLeavesTheGroupFromItsPresentation() throws Exception {
        // Membership comes from the news feed: the invitation row's subscribe button is tapped
        // before the network's cockpit is opened.
        HomeActivity_ home = NewsFeedTest.invitedHome(1);
        ActivitiesActivity_ feed = NewsFeedTest.feed(home);
        NewsFeedTest.tap(feed, "GROUPINVITATION").findViewById(R.id.btnSubscribe).performClick();
        settle(20);
        NetworkCockpitActivity_ cockpit = cockpit(home, "Réseau Beauce");
        shadowOf(cockpit).clickMenuItem(R.id.actionPresentation);
        Activity presentation = App.open(App.next(cockpit));
        presentation.findViewById(R.id.btnLeave).performClick();
        settle(2);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        settle(20);
        assertTrue(presentation.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(presentation).getResultCode());
        assertTrue(ApplicationContext.USER_NETWORKS.isEmpty());
        assertTrue(NetworkService.getInstance(home).findAll().isEmpty());
    }
}
