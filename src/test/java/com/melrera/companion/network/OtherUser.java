/*
 * Calls the backend's web services as another signed-in user, here the advisor, so that a test can
 * cause server-side events that the app then shows. The constructor logs in through call and keeps
 * the returned id and token, and invite uses both. call sends each request as a JSON POST under
 * the /webservices prefix and unwraps the response envelope. It fails the test unless the
 * envelope's status is 200.
 */
package com.melrera.companion.network;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.melrera.companion.App;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/** Another user of the app (the seeded advisor), acting on the backend stand-in through its API. */
final class OtherUser {

    final long id;
    final String token;

    OtherUser(String email, String password) throws Exception {
        JsonObject login = new JsonObject();
        login.addProperty("email", email);
        login.addProperty("password", password);
        // The login answer's data array holds the user as its first element.
        JsonObject user = call("/v1/users/login", login, null).get(0).getAsJsonObject();
        id = user.get("id").getAsLong();
        token = user.get("token_auth").getAsString();
    }

    static OtherUser advisor() throws Exception {
        // Every call logs in anew, so each advisor() costs one login request.
        return new OtherUser("advisor@farmapp.example", "advisor1");
    }

    /** The advisor invites the user of this email into a network, as AdvisorInviteFormActivity does. */
    void invite(String email, long networkId) throws Exception {
        JsonObject farmer = new JsonObject();
        farmer.addProperty("email", email);
        // The advisor's id and the network go in the path and the invitee's email in the body. The
        // returned data is not used.
        call("/v1/users/" + id + "/inviteUserToNetwork/" + networkId, farmer, token);
    }

    /** The envelope's data; an answer other than 200 fails. */
    static JsonArray call(String path, JsonObject body, String token) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(App.BACKEND + "/webservices" + path).openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        // The token is sent as-is, with no scheme prefix, and is left out when null, as for login.
        if (token != null) c.setRequestProperty("Authorization", token);
        // Closing the stream completes the request body before the answer is read.
        try (OutputStream out = c.getOutputStream()) {
            out.write(body.toString().getBytes(StandardCharsets.UTF_8));
        }
        // HttpURLConnection.getInputStream throws an IOException on an HTTP error status of 400 or
        // above, so those failures surface before the envelope is checked.
        JsonObject envelope = JsonParser.parseString(new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
        // The envelope carries its own status, separate from the HTTP status, and anything but 200
        // fails here with the whole envelope in the message.
        if (envelope.get("status").getAsInt() != 200) throw new AssertionError(path + ": " + envelope);
        return envelope.getAsJsonArray("data");
    }
}
