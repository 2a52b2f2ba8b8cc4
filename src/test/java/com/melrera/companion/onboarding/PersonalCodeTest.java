/*
 * Tests the invitation path under Robolectric. invite logs the seeded advisor in over HTTP,
 * invites an address, then reads the personal code from the mails held for it. The test enters
 * that code in the wizard's pop-up and walks the prepared profile's steps to the home screen. post
 * is a small JSON client for these backend calls, returning the first object of the response's
 * data array.
 */
package com.melrera.companion.onboarding;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.content.DialogInterface;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.maps.model.LatLng;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.melrera.companion.App;
import com.melrera.companion.ApplicationContext;
import com.melrera.companion.R;
import com.melrera.companion.activity.HomeActivity_;
import com.melrera.companion.activity.ProfileFinalCompleteActivity_;
import com.melrera.companion.activity.WizardActivity_;
import com.melrera.companion.service.UserCropService;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Scanner;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** An advisor invites a grower by mail; the grower enters the personal code and completes the prepared profile. */
@RunWith(RobolectricTestRunner.class)
public class PersonalCodeTest {

    @Test
    public void personalCodeOpensTheInvitedProfileWhichCompletesToHome() throws Exception {
        String code = invite("invited@farm.example");
        WizardActivity_ wizard = App.wizard();
        // Entering a code opens the login screen with the code pop-up on top, which is fetched as
        // the latest dialog.
        wizard.findViewById(R.id.wizard_enter_code).performClick();
        Activity login = App.open(App.next(wizard));
        AlertDialog popup = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) popup.findViewById(R.id.personal_code)).setText(code);
        popup.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ProfileFinalCompleteActivity_ profile = App.open(App.next(login));

        // Each next_step click moves the profile on one step; the idle calls let a step's content
        // load before it is used.
        App.type(profile, R.id.phone, "0612345678");
        profile.findViewById(R.id.next_step).performClick();
        profile.findViewById(R.id.next_step).performClick();
        App.idle();
        // Supplies the map step with position 45.1, 1.2 at zoom 15 through App.mapReady.
        App.mapReady((FragmentActivity) profile, new LatLng(45.1, 1.2), 15);
        profile.findViewById(R.id.next_step).performClick();
        App.idle();
        RecyclerView crops = profile.findViewById(R.id.favorites_list);
        // Picks the first crop offered, so the favourites are not empty at the end.
        crops.findViewHolderForAdapterPosition(0).itemView.performClick();
        profile.findViewById(R.id.next_step).performClick();
        App.idle();
        profile.findViewById(R.id.final_step).performClick();
        assertEquals(HomeActivity_.class.getName(), App.next(profile).getComponent().getClassName());
        assertNotNull(ApplicationContext.USER_CONNECTED_ID);
        assertFalse(UserCropService.getInstance(profile).findFavorites().isEmpty());
    }

    /** The seeded advisor, on another device, invites a new grower to network 1 (answered with the SMS text): the code comes by mail. */
    private static String invite(String email) throws Exception {
        // Logs in as the seeded advisor; the first data object of the response carries id and
        // token_auth.
        JsonObject advisor = post("/webservices/v1/users/login", "{\"email\":\"advisor@farmapp.example\",\"password\":\"advisor1\"}", null);
        // The invite is sent to network 1, authorised with the raw token_auth value.
        post("/webservices/v1/users/" + advisor.get("id").getAsLong() + "/inviteUserToNetwork/1",
                "{\"email\":\"" + email + "\",\"firstname\":\"Ivy\",\"lastname\":\"Ross\",\"gender\":\"F\",\"profession\":\"GROWER\"}",
                advisor.get("token_auth").getAsString());
        // Captures the first run of word characters after "personal code: " in the mails read for
        // the address.
        Matcher code = Pattern.compile("personal code: (\\w+)").matcher(App.read(App.BACKEND + "/mails?to=" + email));
        assertEquals(true, code.find());
        return code.group(1);
    }

    /**
     * POSTs a JSON body to App.BACKEND plus the path, adding an Authorization header only when
     * auth is given.
     */
    private static JsonObject post(String path, String body, String auth) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(App.BACKEND + path).openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/json");
        if (auth != null) c.setRequestProperty("Authorization", auth);
        try (OutputStream out = c.getOutputStream()) {
            out.write(body.getBytes(StandardCharsets.UTF_8));
        }
        // HttpURLConnection throws an IOException here for an error status, so a failed call fails
        // the test.
        try (Scanner in = new Scanner(c.getInputStream(), "UTF-8")) {
            // The \A delimiter makes next read the whole body as one token; an empty body throws
            // NoSuchElementException.
            JsonObject envelope = JsonParser.parseString(in.useDelimiter("\\A").next()).getAsJsonObject();
            // Returns the first element of the data array when it is an object, and null when the
            // array is empty or starts with another type.
            return envelope.getAsJsonArray("data").size() > 0 && envelope.getAsJsonArray("data").get(0).isJsonObject() ? envelope.getAsJsonArray("data").get(0).getAsJsonObject() : null;
        }
    }
}
