/*
 * Exercises WebserviceService against a backend that BackendServer starts once for the whole
 * class. It covers the first synchronisation into local tables, registration with activation
 * through the mailed link, sending and then searching an observation, and unauthorised answers.
 * Before each test, setUp resets state with App.newProcess and points ApplicationContext's URLs
 * and locale at that server. Every request goes through call(), which runs it on a worker thread
 * while the test thread keeps idling the main looper. Callbacks store their outcome in
 * AtomicReference holders, which the assertions read after call() returns.
 */
package com.melrera.companion.service;

import android.content.Context;

import com.melrera.companion.App;
import com.melrera.companion.ApplicationContext;
import com.melrera.companion.dto.ObservationDTO;
import com.melrera.companion.entity.Observation;
import com.melrera.companion.entity.User;
import com.melrera.companion.exception.NetworkException;
import com.melrera.companion.utils.SearchObservation;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.concurrent.atomic.AtomicReference;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import stub.backend.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** WebserviceService against the backend stand-in, called off the main thread as the app calls it. */
@RunWith(RobolectricTestRunner.class)
public class WebserviceServiceTest {

    /**
     * URL of this class's backend, set once in startBackend and shared by every test.
     */
    private static String base;

    @BeforeClass
    public static void startBackend() throws Exception {
        // A stand-in of its own: the counts below must not see what other tests sent.
        base = BackendServer.start();
    }
    private Context context;
    private WebserviceService ws;

    @Before
    public void setUp() throws Exception {
        // The process is reset before the URLs and locale are set, and the service instance is
        // fetched only after all of them.
        App.newProcess();
        context = RuntimeEnvironment.getApplication();
        ApplicationContext.BASE_URL = base;
        ApplicationContext.URL_WS = base + "/webservices";
        ApplicationContext.COUNTRY_CODE = "FR";
        ApplicationContext.LANGUAGE_CODE = "fr";
        ws = WebserviceService.getInstance(context);
    }

    @Test
    public void firstSynchronisationFillsTheLocalTables() throws Exception {
        // Holds the value the badges callback receives, which must be true.
        AtomicReference<Boolean> badges = new AtomicReference<>();
        call(() -> {
            // All calls run one after another on a single worker thread.
            ws.retrieveCrops("FR", "fr", null);
            ws.retrieveCropsSeeds("FR", "fr", null);
            ws.retrieveGrowthstages("FR", "fr", null);
            ws.retrieveCropsGrowthstages("FR", "fr", null);
            ws.retrievePests("FR", "fr", null);
            ws.retrievePestsCrops("FR", "fr", null);
            ws.retrieveMetos("FR", "fr", null);
            ws.retrieveNotas("FR", "fr", null);
            ws.retrievePestsCropsNotas("FR", "fr", null);
            ws.retrieveModules("fr");
            ws.retrieveCountries("FR", "fr");
            ws.retrieveBadges(callback(badges));
            return null;
        });
        // The counts match the backend's seeded data: 2 crops for FR, 2 WHEAT seeds, 2 and 3
        // growth stages, 3 pests.
        assertEquals(2, CropService.getInstance(context).findAllByCountry("FR").size());
        assertEquals(2, CropService.getInstance(context).findAllSeedsByCropCode("WHEAT").size());
        assertEquals(2, GrowthStageService.getInstance(context).findByCropAndCountry("WHEAT", "FR").size());
        assertEquals(3, GrowthStageService.getInstance(context).findByOfficialCropAndCountry("WHEAT", "FR").size());
        assertEquals(3, PestService.getInstance(context).findAllByCropAndCountry("WHEAT", "FR").size());
        assertEquals("Septoriose", PestService.getInstance(context).findByCode("SEPTO").getName());
        assertNotNull(PestService.getInstance(context).findPestCrop("WHEAT", "APHID", "FR"));
        // Modules are looked up through the stored FR country, which must also carry a last-update
        // date after the sync.
        assertEquals(6, ModuleService.getInstance(context).getByCountry(CountryService.getInstance(context).findByCode("FR")).size());
        assertNotNull(CountryService.getInstance(context).findByCode("FR").getLastUpdate());
        assertTrue(badges.get());
        assertEquals(2, BadgeService.getInstance(context).findAll().size());
    }

    @Test
    public void registrationStaysInactiveUntilTheMailLinkIsOpenedThenLoginSavesTheUser() throws Exception {
        User registered = register("paul@farm.example");
        // Registration returns a user with a token but not yet active.
        assertNotNull(registered.getTokenAuth());
        assertFalse(registered.isActive());
        // Before activation, login still succeeds but returns an inactive user.
        assertFalse(login("paul@farm.example", "secret1").isActive());

        // Reading the mailed link activates the account, and the next login returns the same id,
        // now active.
        openActivationLink("paul@farm.example");
        User logged = login("paul@farm.example", "secret1");
        assertTrue(logged.isActive());
        assertEquals(registered.getId(), logged.getId());
        // The login also wrote the active user into the local user table.
        assertTrue(UserService.getInstance(context).getById(logged.getId()).isActive());
    }

    @Test
    public void anObservationSentIsFoundBySearch() throws Exception {
        register("lea@farm.example");
        openActivationLink("lea@farm.example");
        User user = login("lea@farm.example", "secret1");
        Observation obs = new Observation();
        obs.setUserId(user.getId());
        obs.setLatitude(48.2);
        obs.setLongitude(1.5);
        obs.setCreationDate(new Date());
        obs.setObservationDate(new Date());
        obs.setCropCode("WHEAT");
        obs.setGrowthstageCode("2");
        obs.setPestCode("SEPTO");
        obs.setNotationCode("N3");
        obs.setRiskLevel(3L);
        obs.setCountryCode("FR");
        // The observation is stored locally before sending, so it has an id to look up afterwards.
        ObservationService.getInstance(context).saveOrUpdate(obs);
        AtomicReference<Integer> sent = new AtomicReference<>();
        call(() -> {
            ws.sendObservation(obs, new WebserviceService.SendObservationCallback() {
                // sent holds 200 on success, or the failure code that onFail passes.
                public void onSuccess(ObservationDTO response) { sent.set(200); }
                public void onFail(int reCode) { sent.set(reCode); }
            });
            return null;
        });
        assertEquals(200, (int) sent.get());
        // After a successful send, the local copy is gone.
        assertNull(ObservationService.getInstance(context).findById(obs.getId()));

        SearchObservation search = new SearchObservation();
        search.setCountryCode("FR");
        search.setLanguage("fr");
        // The search centre, 48.3 and 1.6, lies near the observation at 48.2 and 1.5, within the
        // max distance of 50.
        search.setLatitude(48.3);
        search.setLongitude(1.6);
        search.setMaxDistance(50);
        AtomicReference<List<ObservationDTO>> found = new AtomicReference<>();
        call(() -> {
            ws.retrieveObservations(search, null, found::set);
            return null;
        });
        // Exactly one observation is found, with its pest name filled in and the sender's id.
        assertEquals(1, found.get().size());
        assertEquals("Septoriose", found.get().get(0).getPestName());
        assertEquals(user.getId(), found.get().get(0).getUserId());
    }

    @Test
    public void aWrongPasswordOrTokenEndsInUnauthorised() throws Exception {
        User user = register("marc@farm.example");
        AtomicReference<Integer> failed = new AtomicReference<>();
        WebserviceService.UserCallback callback = new WebserviceService.UserCallback() {
            public void onSuccess(User newUser) { failed.set(200); }
            public void onFail(int reCode, Boolean exist) { failed.set(reCode); }
        };
        call(() -> {
            // A wrong password must end in onFail with HTTP_UNAUTHORIZED.
            ws.login("marc@farm.example", "wrong", callback);
            return null;
        });
        assertEquals(WebserviceService.HTTP_UNAUTHORIZED, (int) failed.get());

        // The same callback is reused, so failed now holds whatever changePassword reports for a
        // token the backend does not know.
        user.setTokenAuth("stale");
        call(() -> {
            ws.changePassword(user, "secret1", "secret2", callback);
            return null;
        });
        assertEquals(WebserviceService.HTTP_UNAUTHORIZED, (int) failed.get());
    }

    private User register(String email) throws Exception {
        // Every registered user has the same name, country, language and password. Only the email
        // differs between tests.
        User newUser = new User();
        newUser.setGender("M");
        newUser.setFirstname("Paul");
        newUser.setLastname("Martin");
        newUser.setEmail(email);
        newUser.setCountryCode("FR");
        newUser.setLanguage("fr");
        AtomicReference<User> registered = new AtomicReference<>();
        call(() -> {
            ws.sendAccountRegistrationRequest(newUser, "secret1", userCallback(registered));
            return null;
        });
        return registered.get();
    }

    private User login(String email, String password) throws Exception {
        AtomicReference<User> logged = new AtomicReference<>();
        call(() -> {
            ws.login(email, password, userCallback(logged));
            return null;
        });
        return logged.get();
    }

    /** Opens the link of the activation mail, as the user would. */
    private static void openActivationLink(String email) throws Exception {
        // Finds the first http link in the user's mails whose path contains /activate/ followed by
        // word characters or hyphens. If there is none, the assertion fails.
        Matcher link = Pattern.compile("http://\\S+/activate/[\\w-]+").matcher(read(base + "/mails?to=" + email));
        assertTrue(link.find());
        // A plain GET of the link is enough to activate the account.
        read(link.group());
    }

    private static String read(String url) throws Exception {
        // Reads the whole response body as UTF-8 text.
        return new String(new URL(url).openStream().readAllBytes(), StandardCharsets.UTF_8);
    }

    private static WebserviceService.UserCallback userCallback(AtomicReference<User> result) {
        return new WebserviceService.UserCallback() {
            public void onSuccess(User newUser) { result.set(newUser); }
            // Any failed registration or login fails the test with the response code.
            public void onFail(int reCode, Boolean exist) { throw new AssertionError("failed: " + reCode); }
        };
    }

    private static <T> WebserviceService.CustomCallback<T> callback(AtomicReference<T> result) {
        return new WebserviceService.CustomCallback<T>() {
            public void onSuccess(T data) { result.set(data); }
            public void onFail(int reCode) { throw new AssertionError("failed: " + reCode); }
        };
    }

    /** Runs a request off the main thread, as the app does, while the main looper delivers Volley's answers. */
    private static <T> T call(Callable<T> request) throws Exception {
        // The request runs on its own thread, because the test thread must keep idling the main
        // looper for the callbacks to be delivered.
        FutureTask<T> task = new FutureTask<>(request);
        new Thread(task).start();
        // Polls every 5 ms until the request finishes, running the main looper's pending tasks
        // each time.
        while (!task.isDone()) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(5);
        }
        try {
            return task.get();
        } catch (java.util.concurrent.ExecutionException e) {
            // A NetworkException thrown by the request is rethrown as itself and not wrapped. Any
            // other failure stays an ExecutionException.
            if (e.getCause() instanceof NetworkException) throw (NetworkException) e.getCause();
            throw e;
        }
    }
}
