/*
 * Exercises the storage layer directly, without screens. JSON in the webservice's format is parsed
 * into DTOs with a Gson set to the same date pattern, turned into entities by
 * DTOtoDatabaseService, written through DAOs or services, then read back through service queries.
 * Before every test, the static singletons are cleared so each test works on a database in the new
 * Robolectric application's directory. One test also starts a local HTTP server to check the body
 * the webservice client posts for an observation search, and the answer it hands to its callback.
 */
package com.melrera.companion.dao;

import static org.junit.Assert.*;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.melrera.companion.ApplicationContext;
import com.melrera.companion.dto.CropDTO;
import com.melrera.companion.dto.ObservationClusterDTO;
import com.melrera.companion.dto.ObservationDTO;
import com.melrera.companion.dto.PestCropDTO;
import com.melrera.companion.dto.PestCropNotaDTO;
import com.melrera.companion.dto.PestDTO;
import com.melrera.companion.dto.UserDTO;
import com.melrera.companion.entity.Crop;
import com.melrera.companion.entity.CropCountry;
import com.melrera.companion.entity.CropSeed;
import com.melrera.companion.entity.CropSeedHistory;
import com.melrera.companion.entity.Observation;
import com.melrera.companion.entity.ObservationCluster;
import com.melrera.companion.entity.Pest;
import com.melrera.companion.entity.PestCrop;
import com.melrera.companion.entity.PestCropNota;
import com.melrera.companion.entity.User;
import com.melrera.companion.service.*;

import com.melrera.companion.utils.SearchObservation;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DataLayerTest {
    private final Context ctx = RuntimeEnvironment.getApplication();
    // the webservice's Gson
    private final Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss").create();

    /** Each test has a new app and data directory: drop the singletons that hold the previous one. */
    @Before
    public void newStart() throws Exception {
        // Each listed class is cleared by reflection. Any static field whose type is exactly that
        // class is taken as its cached instance and set to null, so the next getInstance call
        // builds a new one from the current context. A class left off this list keeps its
        // instance, and that instance's context, from the previous test.
        for (Class<?> c : Arrays.asList(DatabaseManager.class, UserDAO.class, UserCropDAO.class, CropDAO.class, CropSeedDAO.class,
                PestDAO.class, NotationDAO.class, GrowthstageDAO.class, ObservationDAO.class, ObservationClusterDAO.class,
                UserService.class, UserCropService.class, CropService.class, PestService.class, NotationService.class,
                ObservationService.class, ObservationClusterService.class, DTOtoDatabaseService.class,
                NetworkDAO.class, NetworkService.class, WebserviceService.class)) {
            for (Field f : c.getDeclaredFields()) {
                // The exact-type check skips constants and other static fields; a cached instance
                // declared under a supertype or an interface would not be matched.
                if (Modifier.isStatic(f.getModifiers()) && f.getType() == c) {
                    f.setAccessible(true);
                    f.set(null, null);
                }
            }
        }
        // These static globals also outlive a test: each test starts with nobody signed in, and
        // with the country that every stored row below uses.
        ApplicationContext.USER_CONNECTED_ID = null;
        ApplicationContext.COUNTRY_CODE = "FR";
    }

    /**
     * Uses the same DTO-to-entity step as the synchronisation, then saves the result. It returns
     * the entity that was saved, so a test can compare it with what is read back.
     */
    private User storeUser(String json) {
        User user = DTOtoDatabaseService.getInstance(ctx).prepareToSaveUser(gson.fromJson(json, UserDTO.class));
        UserService.getInstance(ctx).saveOrUpdate(user);
        return user;
    }

    /**
     * The JSON has unquoted keys and values, which Gson's default lenient parsing accepts, so code
     * and name must be bare tokens without spaces, commas or braces. The crop is created before
     * its country link so that the link row refers to a stored crop.
     */
    private void storeCrop(String code, String name) throws Exception {
        CropDTO dto = gson.fromJson("{code:" + code + ",name:" + name + ",language:fr,country_code:FR,seeds_enabled:true}", CropDTO.class);
        CropCountry cc = DTOtoDatabaseService.getInstance(ctx).prepareSaveCrop(dto);
        CropDAO.getInstance(ctx).getDao(Crop.class).create(cc.getCrop());
        CropDAO.getInstance(ctx).getDao(CropCountry.class).create(cc);
    }

    @Test
    public void firstStartMigratesThenServicesStoreAndReadBack() throws Exception {
        // The first access to the DatabaseManager must leave the database file in place, with its
        // version parameter at the expected schema version.
        assertEquals("2.4.0", DatabaseManager.getInstance(ctx).getParamByName("version"));
        assertTrue(ctx.getDatabasePath("farmers.sqlite").exists());

        // The user JSON covers each kind of field the conversion maps: a numeric id, strings, a
        // double, three booleans and a date in the Gson pattern.
        User user = storeUser("{id:7,username:ann,profession:GROWER,is_active:true,is_phone_visible:true,is_premium_mode:true,"
                + "token_auth:tk,farm_latitude:45.5,last_auth_date:'2024-03-01T10:00:00'}");
        User back = UserService.getInstance(ctx).getById(7L);
        assertEquals("ann", back.getUsername());
        assertEquals("tk", back.getTokenAuth());
        assertEquals(45.5, back.getFarmLatitude(), 0);
        // The date is compared with the entity from before the save, so the round trip through the
        // database must keep it to the second.
        assertEquals(user.getLastAuthDate(), back.getLastAuthDate());
        assertTrue(back.isActive() && back.isPhoneVisible() && back.isPremiumMode());

        storeCrop("WHEAT", "Wheat");
        DTOtoDatabaseService convert = DTOtoDatabaseService.getInstance(ctx);
        PestDAO pestDAO = PestDAO.getInstance(ctx);
        // Pests are created straight through the DAO, and the link conversions below look them up
        // by code, together with the stored crop.
        for (String pest : new String[]{"{code:APHID,name:Aphid,type:PEST}", "{code:RUST,name:Rust,type:DISEASE}"}) {
            pestDAO.getDao(Pest.class).create(convert.prepareSavePest(gson.fromJson(pest, PestDTO.class)));
        }
        // There are two links for the test country, with explicit line orders, and one for another
        // country. The assertion expects APHID before RUST although RUST has the lower line_order,
        // so the result is not ordered by line_order alone.
        for (String link : new String[]{"{pest_code:RUST,crop_code:WHEAT,country_code:FR,line_order:1}",
                "{pest_code:APHID,crop_code:WHEAT,country_code:FR,line_order:2}", "{pest_code:APHID,crop_code:WHEAT,country_code:GB}"}) {
            pestDAO.getDao(PestCrop.class).create(convert.prepareSavePestCrop(gson.fromJson(link, PestCropDTO.class)));
        }
        pestDAO.getDao(PestCropNota.class).create(convert.prepareSavePestCropNota(gson.fromJson(
                "{pest_code:APHID,crop_code:WHEAT,country_code:FR,nota_code:N1,risk_level:2,is_official:false}", PestCropNotaDTO.class)));
        List<Pest> pests = PestService.getInstance(ctx).findAllByCropAndCountry("WHEAT", "FR");
        assertEquals(Arrays.asList("APHID", "RUST"), Arrays.asList(pests.get(0).getCode(), pests.get(1).getCode()));
        // The nota is looked up by crop, pest and country, and must come back with its pest
        // loaded, including the name from the stored pest row.
        List<PestCropNota> notas = NotationService.getInstance(ctx).findByCropAndPestAndCountry("WHEAT", "APHID", "FR");
        assertEquals(1, notas.size());
        assertEquals(2L, (long) notas.get(0).getRiskLevel());
        assertEquals("Aphid", notas.get(0).getPest().getName());

        ObservationClusterDTO clusterDTO = new ObservationClusterDTO();
        clusterDTO.setCropCode("WHEAT");
        clusterDTO.setCreationDate(new Date());
        ObservationCluster cluster = ObservationClusterService.getInstance(ctx).observationClusterDTOToObservationClusterEntity(clusterDTO, user);
        ObservationClusterService.getInstance(ctx).saveOrUpdate(cluster);
        ObservationDTO obsDTO = gson.fromJson("{user_id:7,latitude:45.5,longitude:4.8,crop_code:WHEAT,pest_code:APHID,nota_code:N1,risk_level:2,"
                + "observation_date:'2024-03-02T09:30:00'}", ObservationDTO.class);
        Observation obs = ObservationService.getInstance(ctx).observationDTOToObservationEntity(obsDTO);
        // The observation is linked by the id read from the cluster object, so the cluster's save
        // must already have filled that id in.
        obs.setClusterId(cluster.getId());
        ObservationService.getInstance(ctx).saveOrUpdate(obs);
        // Both new rows are expected to receive the id -1 when saved: first the cluster, then its
        // single observation.
        assertEquals(-1L, (long) cluster.getId());
        List<Observation> inCluster = ObservationService.getInstance(ctx).findByClusterId(-1L);
        assertEquals(1, inCluster.size());
        assertEquals(-1L, (long) inCluster.get(0).getId());
        assertEquals("APHID", inCluster.get(0).getPestCode());
        assertEquals(obsDTO.getObservationDate(), inCluster.get(0).getObservationDate());
        // findAll().get(0) relies on this being the only saved cluster; its user must resolve to
        // the stored user with id 7.
        assertEquals(7L, (long) ObservationClusterService.getInstance(ctx).findAll().get(0).getUser().getId());
    }

    @Test
    public void favouriteCropsAreReplacedAndFallBackToPreferences() throws Exception {
        storeCrop("WHEAT", "Wheat");
        storeCrop("CORN", "Corn");
        User user = storeUser("{id:7,username:ann,profession:OTHER}");
        UserCropService favourites = UserCropService.getInstance(ctx);
        // With a null user and no signed-in id, the set that was saved is still what findFavorites
        // returns.
        favourites.saveFavorites(null, new HashSet<>(Arrays.asList("CORN")));
        assertEquals(new HashSet<>(Arrays.asList("CORN")), favourites.findFavorites());

        // Once the stored user is signed in, a second save replaces the first instead of adding to
        // it. Saving WHEAT and CORN and then WHEAT alone must leave only WHEAT, and the crop
        // service must see the same favourite through the user id.
        ApplicationContext.USER_CONNECTED_ID = 7L;
        favourites.saveFavorites(user, new HashSet<>(Arrays.asList("WHEAT", "CORN")));
        favourites.saveFavorites(user, new HashSet<>(Arrays.asList("WHEAT")));
        assertEquals(new HashSet<>(Arrays.asList("WHEAT")), favourites.findFavorites());
        assertEquals("Wheat", CropService.getInstance(ctx).findFavoritesByUser(7L).get(0).getName());
    }

    @Test
    public void lastUsedSeedComesFirst() throws Exception {
        // There are two seeds of the same crop. The older one gets a history row dated one day ago
        // (86,400,000 ms); the newer one has none until saveOrUpdateSeedHistory records a use.
        CropSeedDAO seeds = CropSeedDAO.getInstance(ctx);
        CropSeed older = new CropSeed(), newer = new CropSeed();
        older.setId(1L); older.setName("Apache"); older.setCropCode("WHEAT"); older.setCountryCode("FR");
        newer.setId(2L); newer.setName("Bologna"); newer.setCropCode("WHEAT"); newer.setCountryCode("FR");
        seeds.getDao(CropSeed.class).create(older);
        seeds.getDao(CropSeed.class).create(newer);
        CropSeedHistory used = new CropSeedHistory();
        used.setSeed(older);
        used.setCropCode("WHEAT");
        used.setLastUsage(new Date(System.currentTimeMillis() - 86400000L));
        seeds.getDao(CropSeedHistory.class).create(used);

        CropService.getInstance(ctx).saveOrUpdateSeedHistory(newer);
        // The newest use must come first: the seed that was just recorded comes before the one
        // used a day earlier.
        List<CropSeed> last = CropService.getInstance(ctx).findLastSeedsUsedByCropCode("WHEAT");
        assertEquals(Arrays.asList("Bologna", "Apache"), Arrays.asList(last.get(0).getName(), last.get(1).getName()));
    }

    @Test
    public void linkRowsNeedTheirStoredCropAndPest() throws Exception {
        storeCrop("WHEAT", "Wheat");
        DTOtoDatabaseService convert = DTOtoDatabaseService.getInstance(ctx);
        // No pest is stored yet, so the link conversion is expected to return null instead of a
        // link with a missing pest.
        assertNull(convert.prepareSavePestCrop(gson.fromJson("{pest_code:APHID,crop_code:WHEAT,country_code:FR}", PestCropDTO.class)));
        PestDAO.getInstance(ctx).getDao(Pest.class).create(convert.prepareSavePest(gson.fromJson("{code:APHID,name:Aphid}", PestDTO.class)));
        // Once the pest exists, the nota link resolves both stored rows by code. Its nota carries
        // the code from the DTO, even though no nota row was created.
        PestCropNota link = convert.prepareSavePestCropNota(gson.fromJson("{pest_code:APHID,crop_code:WHEAT,nota_code:N9}", PestCropNotaDTO.class));
        assertEquals("Aphid", link.getPest().getName());
        assertEquals("Wheat", link.getCrop().getName());
        assertEquals("N9", link.getNota().getCode());
    }

    @Test
    public void observationSearchSendsDistanceDaysAndFavouriteCrops() throws Exception {
        // The handler lambda can only capture effectively final variables, so a one-element array
        // carries the request body out of it.
        final String[] body = new String[1];
        // Port 0 lets the system choose a free port; the port actually bound is read after start
        // and used as the webservice base URL.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            body[0] = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            // Every request gets the same answer: status 200 with one observation whose date is
            // written in the Gson pattern.
            byte[] answer = "{status:200,data:[{id:5,crop_code:WHEAT,observation_date:'2024-03-02T09:30:00'}]}".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, answer.length);
            exchange.getResponseBody().write(answer);
            exchange.close();
        });
        server.start();
        ApplicationContext.URL_WS = "http://127.0.0.1:" + server.getAddress().getPort();
        storeCrop("CORN", "Corn");
        SearchObservation so = new SearchObservation();
        so.setMaxDistance(20);
        so.setMinDate(gson.fromJson("'2024-02-24T09:30:00'", Date.class));
        final List<ObservationDTO> found = new ArrayList<>();
        // The call runs on its own thread while the test thread keeps running the main looper, so
        // any work the client posts there can run. Joining in 5 ms steps lets both threads
        // progress. An exception is rethrown only on that thread, so it shows up here as a missing
        // body or missing results.
        Thread call = new Thread(() -> {
            try {
                WebserviceService.getInstance(ctx).retrieveObservations(so,
                        CropService.getInstance(ctx).findFavoritesByCropsCodesList(Arrays.asList("CORN")), found::addAll);
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });
        call.start();
        while (call.isAlive()) {
            ShadowLooper.idleMainLooper();
            call.join(5);
        }
        server.stop(0);
        JSONObject sent = new JSONObject(body[0]);
        // The body must carry the distance, the minimum date in the same pattern, the favourite
        // crop codes, and a networks array holding only 0. The parsed answer must reach the
        // callback with its date unchanged.
        assertEquals(20, sent.getInt("max_distance"));
        assertEquals("2024-02-24T09:30:00", sent.getString("min_date"));
        assertEquals("[\"CORN\"]", sent.getJSONArray("crops").toString());
        assertEquals("[0]", sent.getJSONArray("networks").toString());
        assertEquals(1, found.size());
        assertEquals(gson.fromJson("'2024-03-02T09:30:00'", Date.class), found.get(0).getObservationDate());
    }
}
