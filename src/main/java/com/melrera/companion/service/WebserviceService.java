/*
 * Wraps the app's calls to its web services in blocking methods that share one Volley queue, owned
 * by a singleton built on first use. A typical method builds a URL and, for POSTs, a JSON body
 * from its arguments or from local state. It then queues a JsonObjectRequest whose RequestFuture
 * acts as both the success and the error listener, waits on the future for up to TIMEOUT_SECONDS,
 * and parses the reply with Gson into a ModelList envelope. Referential methods then rebuild local
 * tables through the service singletons and batched DAO inserts; the others hand the parsed data
 * to a caller-supplied callback. Transport, timeout, parsing and storage failures are logged and
 * rethrown as NetworkException.
 */
package com.melrera.companion.service;

import android.content.Context;
import android.database.SQLException;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.ExecutorDelivery;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.DiskBasedCache;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.RequestFuture;
import com.melrera.companion.ApplicationContext;
import com.melrera.companion.EventAnalytics;
import com.melrera.companion.dao.BadgeDAO;
import com.melrera.companion.dao.CountryDAO;
import com.melrera.companion.dao.CropDAO;
import com.melrera.companion.dao.CropSeedDAO;
import com.melrera.companion.dao.GrowthstageDAO;
import com.melrera.companion.dao.MetoDAO;
import com.melrera.companion.dao.ModuleDAO;
import com.melrera.companion.dao.NotationDAO;
import com.melrera.companion.dao.PestDAO;
import com.melrera.companion.dao.WeeklyCourseDAO;
import com.melrera.companion.dto.AbuseLogDTO;
import com.melrera.companion.dto.ActivityDTO;
import com.melrera.companion.dto.AppVersionDTO;
import com.melrera.companion.dto.BadgeDTO;
import com.melrera.companion.dto.CountryDTO;
import com.melrera.companion.dto.CourseWeeklyDTO;
import com.melrera.companion.dto.CropDTO;
import com.melrera.companion.dto.CropGrowthstageDTO;
import com.melrera.companion.dto.CropSeedDTO;
import com.melrera.companion.dto.GrowthstageDTO;
import com.melrera.companion.dto.InvitationDTO;
import com.melrera.companion.dto.MetoDTO;
import com.melrera.companion.dto.ModelList;
import com.melrera.companion.dto.ModuleDTO;
import com.melrera.companion.dto.NetworkDTO;
import com.melrera.companion.dto.NotationDTO;
import com.melrera.companion.dto.ObservationDTO;
import com.melrera.companion.dto.OfferDTO;
import com.melrera.companion.dto.OfferRegularProductScanDTO;
import com.melrera.companion.dto.PestCropDTO;
import com.melrera.companion.dto.PestCropNotaDTO;
import com.melrera.companion.dto.PestDTO;
import com.melrera.companion.dto.ProductVerifierDTO;
import com.melrera.companion.dto.SubscribeListDTO;
import com.melrera.companion.dto.SynthesisDTO;
import com.melrera.companion.dto.UserDTO;
import com.melrera.companion.dto.UserNetworkDTO;
import com.melrera.companion.dto.UserProfileDTO;
import com.melrera.companion.dto.UserRatingDTO;
import com.melrera.companion.entity.Badge;
import com.melrera.companion.entity.Country;
import com.melrera.companion.entity.Crop;
import com.melrera.companion.entity.CropCountry;
import com.melrera.companion.entity.CropGrowthstage;
import com.melrera.companion.entity.CropSeed;
import com.melrera.companion.entity.Growthstage;
import com.melrera.companion.entity.Meto;
import com.melrera.companion.entity.Network;
import com.melrera.companion.entity.Notation;
import com.melrera.companion.entity.Observation;
import com.melrera.companion.entity.ObservationCluster;
import com.melrera.companion.entity.Pest;
import com.melrera.companion.entity.PestCrop;
import com.melrera.companion.entity.PestCropNota;
import com.melrera.companion.entity.User;
import com.melrera.companion.entity.UserParcel;
import com.melrera.companion.entity.WeeklyCourse;
import com.melrera.companion.exception.NetworkException;
import com.melrera.companion.utils.DateUtils;
import com.melrera.companion.utils.HistorySearchObservation;
import com.melrera.companion.utils.SearchActivity;
import com.melrera.companion.utils.SearchNearbyUsers;
import com.melrera.companion.utils.SearchObservation;
import com.melrera.companion.utils.SearchSynthesis;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.pushwoosh.Pushwoosh;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Service gérant l'ensemble des accès aux web services
 *
 */

public class WebserviceService {

    /**
     * Every public request method blocks its thread on future.get for at most this many seconds,
     * then throws. The queue delivers responses on a worker thread, so the answer reaches get()
     * whichever thread calls.
     */
    public static final int TIMEOUT_SECONDS = 60;

    /**
     * Relative paths appended to ApplicationContext.URL_WS. The referential ones passed to
     * constructReferentialUrl (crops, seeds, growth stages, pests, metos, notas and their link
     * tables) gain country and language segments there. The other methods append ids, action words
     * or query strings themselves, so the final shape of each path is defined where it is used.
     */
    private static final String URL_CROPS = "/v1/crops";
    private static final String URL_CROPS_SEEDS = "/v1/seeds";
    private static final String URL_GROWTHSTAGES = "/v2/growstages";
    private static final String URL_CROPS_GROWTHSTAGES = "/v2/cropgrowstages";
    private static final String URL_ACTIVITIES = "/v1/activities";
    private static final String URL_PESTS = "/v1/pests";
    private static final String URL_PESTS_CROPS = "/v2/pestscrops";
    private static final String URL_METOS = "/v2/metos";
    private static final String URL_NOTAS = "/v2/notas";
    private static final String URL_PESTS_CROPS_NOTAS = "/v2/pestscropsnotas";
    private static final String URL_OBSERVATIONS = "/v1/observations";
    /**
     * Used only by sendObservationCluster, which posts a cluster together with its observations
     * rather than one observation to URL_OBSERVATIONS.
     */
    private static final String URL_OBSERVATIONS_CLUSTERS = "/v1/cluster-observations";
    private static final String URL_USERS = "/v1/users";
    private static final String URL_MODULES = "/v1/modules";
    private static final String URL_COUNTRIES = "/v1/countries";
    /**
     * Carries no version prefix, unlike most paths here; getLastAppVersion appends "/last" with
     * country_code and os query parameters.
     */
    private static final String URL_APPVERSION = "/appversion";
    private static final String URL_VERIFIER = "/v1/scanverifier";
    /**
     * Set on the observation search request only, so cancelAllRequestWithTag with this value drops
     * a pending search without touching other calls. Because it is public and non-final,
     * retrieveObservations reads its current value each time it tags a request, so the value used
     * to cancel must match the one in force when the search was queued.
     */
    public static String OBS_REQUEST_TAG = "obs";
    private static final String URL_ABUSELOG = "/v1/abuselog";
    private static final String URL_USERRATING = "/v1/userrating";
    private static final String URL_NETWORKS = "/v1/networks";
    private static final String URL_OFFERS = "/v1/offers";
    private static final String URL_LAST_INAPPMESSAGE = "/v1/lastinappmessage";
    private static final String URL_COURSES = "/v1/courses";
    private static final String URL_BADGES = "/v1/badges";
    private static final String URL_USERFEEDBACK = "/v1/userfeedback";
    private static final String URL_COCKPIT = "/cockpit";



    /**
     * Compared with the status field of the parsed ModelList envelope, not with the HTTP response
     * line. Volley reports an HTTP answer outside 200 to 299 as an error, which makes future.get
     * throw, so these codes only steer the callbacks when the server writes them into the body of
     * a 2xx response.
     */
    public static final int HTTP_OK = 200;
    public static final int HTTP_CREATED = 201;
    /**
     * updateUser singles out this status when the envelope also carries data and reports onFail
     * with true as its second argument. Other methods pass it to onFail like any other non-200
     * status.
     */
    public static final int HTTP_ERROR = 400;
    public static final int HTTP_UNAUTHORIZED = 401;
    public static final int HTTP_FORBIDDEN = 403;
    public static final int HTTP_NOT_FOUND = 404;
    /**
     * inviteUserToNetwork accepts this status as success, along with 200 and 201, and passes the
     * whole envelope to its callback.
     */
    public static final int HTTP_CONFLICT = 409;
    public static final int HTTP_EXPIRED = 410;
    public static final int HTTP_RANGE = 416;

    // Singleton
    private static Context mContext;
    /**
     * Single instance handed out by getInstance. The static mContext above is written only by the
     * constructor, so it keeps the Context of the first getInstance call and later context
     * arguments are ignored. The methods use it for DAO singletons, file directories and calls
     * back into getInstance.
     */
    private static WebserviceService mInstance;

    /**
     * Set by the constructor through getRequestQueue, so it is non-null by the time any request
     * method runs. Each method still reaches it through getRequestQueue or addToRequestQueue.
     */
    private RequestQueue mRequestQueue;

    /**
     * Helper singletons fetched once in the constructor. dtoToDatabaseService converts server DTOs
     * into entities. The others clear tables; save the user, favourites, parcels and networks; or
     * read local values, such as the farm position, that request bodies include.
     */
    private DTOtoDatabaseService dtoToDatabaseService;
    private CropService cropService;
    private GrowthStageService growthstageService;
    private PestService pestService;
    private MetoService metoService;
    private NotationService notationService;
    private ObservationService observationService;
    private ModuleService moduleService;
    private CountryService countryService;
    private UserService userService;
    private UserCropService userCropService;
    private UserParcelService userParcelService;
    private NetworkService networkService;
    private WeeklyCourseService weeklyCourseService;
    private BadgeService badgeService;
    private ObservationClusterService observationClusterService;

    /**
     * Private so instances come only from getInstance. mContext must be assigned before
     * getRequestQueue runs, because building the disk cache reads the application cache directory
     * through it; on the first construction the static is still null, so swapping these two lines
     * would throw NullPointerException.
     */
    private WebserviceService(Context context){
        mContext = context;
        mRequestQueue = getRequestQueue();
        // Every service is obtained with the same context, and holding them in fields lets request
        // methods and batch callables reuse them without another lookup.
        dtoToDatabaseService = DTOtoDatabaseService.getInstance(context);
        cropService = CropService.getInstance(context);
        growthstageService = GrowthStageService.getInstance(context);
        pestService = PestService.getInstance(context);
        metoService = MetoService.getInstance(context);
        notationService = NotationService.getInstance(context);
        observationService = ObservationService.getInstance(context);
        moduleService = ModuleService.getInstance(context);
        countryService = CountryService.getInstance(context);
        userService = UserService.getInstance(context);
        userCropService = UserCropService.getInstance(context);
        userParcelService = UserParcelService.getInstance(context);
        networkService = NetworkService.getInstance(context);
        weeklyCourseService = WeeklyCourseService.getInstance(context);
        badgeService = BadgeService.getInstance(context);
        observationClusterService = ObservationClusterService.getInstance(context);
    }


    /**
     * Synchronized so that concurrent first calls cannot construct two instances, and with them
     * two request queues and two sets of dispatcher threads. After the first call the context
     * argument has no effect.
     */
    public static synchronized WebserviceService getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new WebserviceService(context);
        }
        return mInstance;
    }

    /**
     * Public accessor that also creates the queue on first use. The queue uses a disk cache in a
     * "volley" folder under the application cache directory, HurlStack for HTTP, four network
     * dispatcher threads (so up to four requests run at once) and a single-thread executor for
     * delivery.
     */
    public RequestQueue getRequestQueue() {
        // The null test is not itself synchronized. The first call happens inside the constructor,
        // under getInstance's lock, and that is what prevents a second queue from being built.
        if (mRequestQueue == null) {
            // Responses are delivered on a worker thread, not the main looper, for the callers that
            // block on a RequestFuture from the main thread.
            mRequestQueue = new RequestQueue(new DiskBasedCache(new File(mContext.getApplicationContext().getCacheDir(), "volley")),
                    new BasicNetwork(new HurlStack()), 4, new ExecutorDelivery(Executors.newSingleThreadExecutor()));
            // start() launches the cache and network dispatchers; a request added before this call
            // would sit in the queue unprocessed.
            mRequestQueue.start();
        }
        return mRequestQueue;
    }

    /**
     * Same effect as getRequestQueue().add, which several methods below call directly instead.
     */
    public <T> void addToRequestQueue(Request<T> req) {
        getRequestQueue().add(req);
    }

    /**
     * Cancels queued or running requests that carry the given tag. A cancelled request is not
     * delivered to its listener, so a thread blocked on its RequestFuture stays blocked until
     * TIMEOUT_SECONDS passes. It then gets a TimeoutException, which the calling method turns into
     * NetworkException.
     */
    public void cancelAllRequestWithTag (String tag){
        getRequestQueue().cancelAll(tag);
    }

    /**
     * Builds URL_WS + baseUrl + "/" + countryCode + "/" + languageCode. For example, URL_CROPS
     * with "FR" and "fr" and no date gives URL_WS + "/v1/crops/FR/fr". The codes are concatenated
     * as given, so a null code appears as the text "null" in the path.
     */
    private String constructReferentialUrl (String baseUrl, String countryCode, String languageCode, Date from){
        String url = ApplicationContext.URL_WS + baseUrl + "/" + countryCode + "/" + languageCode;
        // With a date, from_date is appended as eight digits: four for the year, then two each for
        // month and day. Without a date no query string is added.
        if (from != null) {
            // A new SimpleDateFormat is built per call, which avoids sharing one across the
            // queue's callers because the class is not thread-safe. It uses the device's default
            // time zone, so the day sent is the local calendar day of from.
            url +=  "?from_date=" + (new SimpleDateFormat("yyyyMMdd")).format(from);
        }
        return url;
    }

    /**
     * Retourne la liste de tous les crops d'un pays/langage
     *
     * @param countryCode
     * @param languageCode
     * @param from (optional) Format AAAAMMJJ
     *
     * @throws NetworkException
     */
    public void retrieveCrops(String countryCode, String languageCode, Date from) throws NetworkException {
        // Referential URL for crops; constructReferentialUrl gives its exact shape.
        String url =  constructReferentialUrl(URL_CROPS, countryCode, languageCode, from);

        // The future is passed below as both the response listener and the error listener. get()
        // therefore either returns the parsed JSONObject or throws an ExecutionException wrapping
        // the VolleyError.
        RequestFuture<JSONObject> future = RequestFuture.newFuture();

        // GET with a null body; the anonymous subclass exists only to override getHeaders. Volley
        // calls getHeaders on a network dispatcher thread when it performs the request, so
        // anything done inside it runs there, not on the caller's thread.
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET, url, null, future, future) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers  = new HashMap<String, String>();
                // ajout du header
                headers.put("Authorization", "YOUR_API_KEY");
                return headers;
            }
        };
        // Initial timeout of 0 ms. HurlStack passes this value to the connection's connect and
        // read timeouts, where 0 means no limit, so the future.get timeout below is what bounds
        // the wait. The retry count and backoff multiplier keep Volley's defaults.
        request.setRetryPolicy(new DefaultRetryPolicy(0, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // getInstance returns this same singleton, so this reaches the same queue that
        // addToRequestQueue uses.
        getInstance(mContext).getRequestQueue().add(request);

        JSONObject jsonResponse;

        try {
            // Blocks the calling thread until the queue's executor thread delivers, or for at most
            // TIMEOUT_SECONDS. A timeout, an interruption and a Volley error all leave through the
            // outer catch as NetworkException.
            jsonResponse = future.get(TIMEOUT_SECONDS, TimeUnit.SECONDS); // Bloquant

            // Dates in the reply must look like year-month-dayThour:minute:second with no zone;
            // any other shape makes fromJson throw, which the outer catch also reports as
            // NetworkException. A new Gson is built on every call.
            Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss").create();
            // The TypeToken keeps the generic element type, so ModelList's data holds CropDTO
            // objects rather than Gson's default maps.
            final ModelList<CropDTO> dto = gson.fromJson(jsonResponse.toString(), new TypeToken<ModelList<CropDTO>>() {}.getType());

            // Local crops are replaced only when the envelope status is 200 and data is non-empty.
            // An empty list or any other status leaves the table as it was, and the method returns
            // normally without signalling anything to the caller. A null data list throws here and
            // is reported as NetworkException.
            if (dto.getStatus() == HTTP_OK && !dto.getData().isEmpty()) {
                // Suppression et remplacement des crops
                cropService.emptyTable();
                // All DTOs are converted before the batch starts. prepareSaveCrop returns a
                // CropCountry whose getCrop() supplies the Crop to insert, so each list element
                // produces two rows.
                final List<CropCountry> cropCountries = new ArrayList<CropCountry>();
                for (CropDTO dtoCrop : dto.getData()) {
                    cropCountries.add(dtoToDatabaseService.prepareSaveCrop(dtoCrop));
                }

                // callBatchTasks on the Crop DAO runs the callable as one batch, and both the Crop
                // DAO and the CropCountry DAO are used inside it. An exception thrown by call()
                // propagates out of callBatchTasks into the outer catch.
                final CropDAO cropDAO = CropDAO.getInstance(mContext);
                cropDAO.getDao(Crop.class).callBatchTasks(new Callable<Object>(){
                   @Override
                   public Void call() throws SQLException, NetworkException {
                       try {
                           // The captured list is never null, so these checks only skip an empty
                           // conversion result.
                           if (cropCountries != null && !cropCountries.isEmpty()) {
                               int i = 1;
                               for (CropCountry cc : cropCountries) {
                                   // Progress goes to the debug log under the Synchro tag, for
                                   // example "(3/120)" for the third of 120 entries.
                                   Log.d("Synchro", "Save des crops countries en cours (" + i + "/" + cropCountries.size() + ")");
                                   i++;
                                   // The Crop is created first, then the CropCountry that holds
                                   // it, so the crop is stored before the row that refers to it.
                                   cropDAO.getDao(Crop.class).create(cc.getCrop());
                                   cropDAO.getDao(CropCountry.class).create(cc);
                               }
                           }
                       }catch (Exception exception){
                           // Any DAO failure inside the batch is logged and rethrown as
                           // NetworkException(IO_EXCEPTION), so callers cannot tell a storage
                           // error from a network error.
                           Log.e("retrieveCrops", exception.toString());
                           throw new NetworkException(NetworkException.IO_EXCEPTION);
                       }
                       return null;
                   }
                });
            }

        } catch (Exception exception){
            // Outer catch for everything after the request is queued: the wait, parsing, table
            // clearing and the batch. The original exception is only logged; callers receive
            // IO_EXCEPTION.
            Log.e("retrieveCrops", exception.toString());
            throw new NetworkException(NetworkException.IO_EXCEPTION);
        }
    }
    /**
     * Retourne la liste de tous les crops varieties d'un pays/langage
     *
     * @param countryCode
     * @param languageCode
     * @param from (optional) Format AAAAMMJJ
     *
     * @throws NetworkException
     */
    public void retrieveCropsSeeds (String countryCode, String languageCode, Date from) throws NetworkException {
        // Referential URL for crop seeds; same shape as the crops URL, with URL_CROPS_SEEDS as the
        // base.
        String url = constructReferentialUrl(URL_CROPS_SEEDS, countryCode, languageCode, from);

        RequestFuture<JSONObject> future = RequestFuture.newFuture();

        // Same header override as the other referential calls: a fixed Authorization key rather
        // than a user token.
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET, url, null, future, future) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers  = new HashMap<>();
                // ajout du header
                headers.put("Authorization", "YOUR_API_KEY");
                return headers;
            }
        };
        // Same zero initial timeout as retrieveCrops, so the 60-second future.get is the only
        // limit on the wait.
        request.setRetryPolicy(new DefaultRetryPolicy(0, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        getInstance(mContext).getRequestQueue().add(request);

        JSONObject jsonResponse;

        try {
            jsonResponse = future.get(TIMEOUT_SECONDS, TimeUnit.SECONDS); // Bloquant
            Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss").create();
            final ModelList<CropSeedDTO> dto = gson.fromJson(jsonResponse.toString(), new TypeToken<ModelList<CropSeedDTO>>() {}.getType());
            // Requires status 200 and a non-empty list. Unlike the crops method, no table is
            // cleared first: seeds are only created, so existing rows stay in place next to the
            // inserted ones.
            if (dto.getStatus() == HTTP_OK && !dto.getData().isEmpty()) {
                 // Each CropSeedDTO becomes one CropSeed through prepareToSaveCropVariety; results
                 // are not null-filtered, unlike in the link-table methods.
                 final List<CropSeed> seeds = new ArrayList<>();
                for (CropSeedDTO dtoCropVariety : dto.getData()) {
                    seeds.add(dtoToDatabaseService.prepareToSaveCropVariety(dtoCropVariety));
                }
                // The DAO reference is final so that the anonymous Callable can capture it.
                final CropSeedDAO cvDAO = CropSeedDAO.getInstance(mContext);
                cvDAO.getDao(CropSeed.class).callBatchTasks(new Callable<Object>(){
                    @Override
                    public Void call() throws SQLException, NetworkException {
                        try {
                            // seeds is the local list built just above, so only its emptiness is
                            // checked.
                            if (!seeds.isEmpty()) {
                                int i = 1;
                                for (CropSeed cs : seeds) {
                                    Log.d("Synchro", "Save des crops varieties en cours (" + i + "/" + seeds.size() +")");
                                    i++;
                                    // One create per seed inside the batch. A failure on any of
                                    // them stops the loop and reaches the handler below.
                                    cvDAO.getDao(CropSeed.class).create(cs);
                                }
                            }
                        }catch (Exception exception){
                            // Rethrown as NetworkException; it leaves callBatchTasks and is caught
                            // again by the outer handler.
                            Log.e("retrieveCropSeeds", exception.toString());
                            throw new NetworkException(NetworkException.IO_EXCEPTION);
                        }
                        return null;
                    }
                });
            }

        } catch (Exception exception){
            // Logs under the same tag as the inner handler, so a single batch failure produces two
            // log lines.
            Log.e("retrieveCropSeeds", exception.toString());
            throw new NetworkException(NetworkException.IO_EXCEPTION);
        }
    }


    /**
     * Retourne la liste de tous les growthstages d'un pays/langage
     *
     * @param countryCode
     * @param languageCode
     * @param from (optional) Format AAAAMMJJ
     *
     * @throws NetworkException
     */
    public void retrieveGrowthstages(String countryCode, String languageCode, Date from) throws NetworkException {
        // Referential URL built on the v2 growth-stage path.
        String url = constructReferentialUrl(URL_GROWTHSTAGES, countryCode, languageCode, from);

        RequestFuture<JSONObject> future = RequestFuture.newFuture();

        JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET, url, null, future, future) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers  = new HashMap<String, String>();
                // ajout du header
                headers.put("Authorization", "YOUR_API_KEY");
                return headers;
            }
        };
        request.setRetryPolicy(new DefaultRetryPolicy(0, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // Queued through addToRequestQueue, which is equivalent to the getRequestQueue().add form
        // used by retrieveCrops.
        getInstance(mContext).addToRequestQueue(request);

        JSONObject jsonResponse;

        try {
            // Blocks for at most TIMEOUT_SECONDS. A non-2xx HTTP reply surfaces here as an
            // exception, not as a status in the envelope.
            jsonResponse = future.get(TIMEOUT_SECONDS, TimeUnit.SECONDS); // Bloquant

            Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss").create();
            // Parsed as a ModelList of GrowthstageDTO. The envelope's status field, not the HTTP
            // code, drives the branch below.
            final ModelList<GrowthstageDTO> dto = gson.fromJson(jsonResponse.toString(), new TypeToken<ModelList<GrowthstageDTO>>() {}.getType());
            // Replacement happens only for a 200 envelope with at least one entry.
            // growthstageService.emptyTable runs before conversion, so the new list takes the
            // place of the old rows rather than adding to them.
            if (dto.getStatus() == HTTP_OK && !dto.getData().isEmpty()) {
                // Suppression et remplacement des growthstages
                growthstageService.emptyTable();
                final List<Growthstage> growthstages = new ArrayList<>();
                for (GrowthstageDTO dtoGrowthstage : dto.getData()) {
                    // prepareSaveGrowthstage turns one DTO into one Growthstage entity, and its
                    // result is added unchecked.
                    growthstages.add(dtoToDatabaseService.prepareSaveGrowthstage(dtoGrowthstage));
                }
                final GrowthstageDAO growthstageDAO = GrowthstageDAO.getInstance(mContext);
                // Runs the inserts as one batch on the Growthstage DAO. call() returns null
                // because only its side effects matter.
                growthstageDAO.getDao(Growthstage.class).callBatchTasks(new Callable<Object>(){
                    @Override
                    public Void call() throws SQLException, NetworkException {
                        try {
                            if (growthstages != null && !growthstages.isEmpty()) {
                                int i = 1;
                                for (Growthstage gs : growthstages) {
                                    Log.d("Synchro", "Save des growthstages en cours (" + i + "/" + growthstages.size() +")");
                                    i++;
                                    // Each growth stage is created in list order, as received from
                                    // the server.
                                    growthstageDAO.getDao(Growthstage.class).create(gs);
                                }
                            }
                        }catch (Exception exception){
                            Log.e("retrieveGrowthstages", exception.toString());
                            throw new NetworkException(NetworkException.IO_EXCEPTION);
                        }
                        return null;
                    }
                });
            }

        } catch (Exception exception){
            // Storage and network failures end here alike and are reported as IO_EXCEPTION.
            Log.e("retrieveGrowthstages", exception.toString());
            throw new NetworkException(NetworkException.IO_EXCEPTION);
        }
    }

    /**
     * Retourne la liste de tous les crops growthstages d'un pays/langage
     *
     * @param countryCode
     * @param languageCode
     * @param from (optional) Format AAAAMMJJ
     *
     * @throws NetworkException
     */
    public void retrieveCropsGrowthstages(String countryCode, String languageCode, Date from) throws NetworkException {
        // Link-table referential on the v2 crop growth-stage path.
        String url = constructReferentialUrl(URL_CROPS_GROWTHSTAGES, countryCode, languageCode, from);

        RequestFuture<JSONObject> future = RequestFuture.newFuture();

        JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET, url, null, future, future) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers  = new HashMap<String, String>();
                // ajout du header
                headers.put("Authorization", "YOUR_API_KEY");
                return headers;
            }
        };
        request.setRetryPolicy(new DefaultRetryPolicy(0, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        getInstance(mContext).addToRequestQueue(request);

        JSONObject jsonResponse;

        try {
            // Same blocking wait as the other referential calls.
            jsonResponse = future.get(TIMEOUT_SECONDS, TimeUnit.SECONDS); // Bloquant

            Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss").create();

            final ModelList<CropGrowthstageDTO> dto = gson.fromJson(jsonResponse.toString(), new TypeToken<ModelList<CropGrowthstageDTO>>() {}.getType());
            // Same 200 and non-empty condition. emptyCropGrowthstageTable clears only the link
            // table; growth stages themselves are untouched.
            if (dto.getStatus() == HTTP_OK && !dto.getData().isEmpty()) {

                // Suppression et remplacement des crops growthstages
                growthstageService.emptyCropGrowthstageTable();
                final List<CropGrowthstage> cropGrowthstages = new ArrayList<>();
                for (CropGrowthstageDTO dtoCropGrowthstage : dto.getData()) {
                    // prepareSaveCropGrowthstage may return null for a DTO, and such entries are
                    // skipped rather than breaking the batch. For example, 10 DTOs of which 2
                    // convert to null give 8 inserted rows and a progress log that counts to 8.
                    CropGrowthstage cqs = dtoToDatabaseService.prepareSaveCropGrowthstage(dtoCropGrowthstage);
                    if (cqs != null) {
                        cropGrowthstages.add(cqs);
                    }
                }
                // Same DAO singleton as for growth stages, but the batch and the inserts go
                // through its CropGrowthstage DAO.
                final GrowthstageDAO growthstageDAO = GrowthstageDAO.getInstance(mContext);
                growthstageDAO.getDao(CropGrowthstage.class).callBatchTasks(new Callable<Object>(){
                    @Override
                    public Void call() throws SQLException, NetworkException {
                        try {
                            if (cropGrowthstages != null && !cropGrowthstages.isEmpty()) {
                                int i = 1;
                                for (CropGrowthstage cqs : cropGrowthstages) {
                                    Log.d("Synchro", "Save des crops growthstages en cours (" + i + "/" + cropGrowthstages.size() +")");
                                    i++;
                                    // Only the non-null links collected above reach create.
                                    growthstageDAO.getDao(CropGrowthstage.class).create(cqs);
                                }
                            }
                        }catch (Exception exception){
                            Log.e("retrieveCropsGrowthst", exception.toString());
                            throw new NetworkException(NetworkException.IO_EXCEPTION);
                        }
                        return null;
                    }
                });
            }

        } catch (Exception exception){
            // Logged under the same shortened tag as the inner handler before being rethrown.
            Log.e("retrieveCropsGrowthst", exception.toString());
            throw new NetworkException(NetworkException.IO_EXCEPTION);
        }

    }

    /**
     * Retourne la liste de tous les pests d'un pays/langage
     *
     * @param countryCode
     * @param languageCode
     * @param from (optional) Format AAAAMMJJ
     *
     * @throws NetworkException
     */

    public void retrievePests(String countryCode, String languageCode, Date from) throws NetworkException {
        // Referential URL for pests on the v1 path.
        String url = constructReferentialUrl(URL_PESTS, countryCode, languageCode, from);

        RequestFuture<JSONObject> future = RequestFuture.newFuture();

        JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET, url, null, future, future) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers  = new HashMap<String, String>();
                // ajout du header
                headers.put("Authorization", "YOUR_API_KEY");
                return headers;
            }
        };
        request.setRetryPolicy(new DefaultRetryPolicy(0, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        getInstance(mContext).addToRequestQueue(request);

        JSONObject jsonResponse;

        try {
            // Waits for the reply; any failure from here on becomes NetworkException.
            jsonResponse = future.get(TIMEOUT_SECONDS, TimeUnit.SECONDS); // Bloquant

            Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss").create();
            final ModelList<PestDTO> dto = gson.fromJson(jsonResponse.toString(), new TypeToken<ModelList<PestDTO>>() {}.getType());
            // Table replacement requires a 200 envelope with data. pestService.emptyTable clears
            // the pests before the new rows are converted and inserted.
            if (dto.getStatus() == HTTP_OK && !dto.getData().isEmpty()) {
                // Suppression et remplacement des pests
                pestService.emptyTable();
                final List<Pest> pests = new ArrayList<>();
                for (PestDTO dtoPest : dto.getData()) {
                    // One Pest per DTO, with no null filtering, unlike the prepareSavePestCrop
                    // results further down.
                    pests.add(dtoToDatabaseService.prepareSavePest(dtoPest));
                }
                final PestDAO pestDAO = PestDAO.getInstance(mContext);
                // Inserts run as one batch on the Pest DAO.
                pestDAO.getDao(Pest.class).callBatchTasks(new Callable<Object>(){
                    @Override
                    public Void call() throws SQLException, NetworkException {
                        try {
                            if (pests != null && !pests.isEmpty()) {
                                int i = 1;
                                for (Pest pest : pests) {
                                    Log.d("Synchro", "Save des pests en cours (" + i + "/" + pests.size() + ")");
                                    i++;
                                    // Each converted pest is created in reply order.
                                    pestDAO.getDao(Pest.class).create(pest);
                                }
                            }
                        }catch (Exception exception){
                            Log.e("retrievePests", exception.toString());
                            throw new NetworkException(NetworkException.IO_EXCEPTION);
                        }
                        return null;
                    }
                });
            }

        } catch (Exception exception){
            // Both waiting and storage errors surface as IO_EXCEPTION to the caller.
            Log.e("retrievePests", exception.toString());
            throw new NetworkException(NetworkException.IO_EXCEPTION);
        }
    }


    /**
     * Retourne la liste de tous les pests crops d'un pays/langage
     *
     * @param countryCode
     * @param languageCode
     * @param from (optional) Format AAAAMMJJ
     *
     * @throws NetworkException
     */

    public void retrievePestsCrops(String countryCode, String languageCode, Date from) throws NetworkException {
        // Link table between pests and crops, on the v2 path.
        String url =  constructReferentialUrl(URL_PESTS_CROPS, countryCode, languageCode, from);

        RequestFuture<JSONObject> future = RequestFuture.newFuture();

        JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET, url, null, future, future) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers  = new HashMap<>();
                // ajout du header
                headers.put("Authorization", "YOUR_API_KEY");
                return headers;
            }
        };
        request.setRetryPolicy(new DefaultRetryPolicy(0, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        getInstance(mContext).addToRequestQueue(request);

        JSONObject jsonResponse;

        try {
            jsonResponse = future.get(TIMEOUT_SECONDS, TimeUnit.SECONDS); // Bloquant

            Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss").create();
            final ModelList<PestCropDTO> dto = gson.fromJson(jsonResponse.toString(), new TypeToken<ModelList<PestCropDTO>>() {}.getType());
            // Only the pest-crop link table is cleared, through emptyPestCropTable; pests loaded
            // by retrievePests stay.
            if (dto.getStatus() == HTTP_OK && !dto.getData().isEmpty()) {
                // Suppression et remplacement des pests crops
                pestService.emptyPestCropTable();
                final List<PestCrop> pestCrops = new ArrayList<>();
                for (PestCropDTO dtoPestCrop : dto.getData()) {
                    // A null conversion result is dropped, so links that cannot be converted are
                    // skipped rather than inserted.
                    PestCrop pc = dtoToDatabaseService.prepareSavePestCrop(dtoPestCrop);
                    if (pc != null) {
                        pestCrops.add(pc);
                    }
                }
                // The Pest DAO singleton also provides the PestCrop DAO used for this batch.
                final PestDAO pestDAO = PestDAO.getInstance(mContext);
                pestDAO.getDao(PestCrop.class).callBatchTasks(new Callable<Object>(){
                    @Override
                    public Void call() throws SQLException, NetworkException {
                        try {
                            if (pestCrops != null && !pestCrops.isEmpty()) {
                                int i = 1;
                                for (PestCrop pc : pestCrops) {
                                    Log.d("Synchro", "Save des pests crops en cours (" + i + "/" + pestCrops.size() +")");
                                    i++;
                                    // Inserts only the filtered, non-null links.
                                    pestDAO.getDao(PestCrop.class).create(pc);
                                }
                            }
                        }catch (Exception exception){
                            // A failed insert aborts the rest of the batch and is rethrown as
                            // NetworkException.
                            Log.e("retrievePestsCrops", exception.toString());
                            throw new NetworkException(NetworkException.IO_EXCEPTION);
                        }
                        return null;
                    }
                });
            }

        } catch (Exception exception){
            // Outer handler for the wait, parsing and batch of the link table.
            Log.e("retrievePestsCrops", exception.toString());
            throw new NetworkException(NetworkException.IO_EXCEPTION);
        }
    }

    /**
     * Retourne la liste de tous les metos d'un pays/langage
     *
     * @param countryCode
     * @param languageCode
     * @param from (optional) Format AAAAMMJJ
     *
     * @throws NetworkException
     */
    public void retrieveMetos(String countryCode, String languageCode, Date from) throws NetworkException {
        // Referential URL for metos on the v2 path.
        String url =  constructReferentialUrl(URL_METOS, countryCode, languageCode, from);

        RequestFuture<JSONObject> future = RequestFuture.newFuture();

        JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET, url, null, future, future) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers  = new HashMap<>();
                // ajout du header
                headers.put("Authorization", "YOUR_API_KEY");
                return headers;
            }
        };
        request.setRetryPolicy(new DefaultRetryPolicy(0, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        getInstance(mContext).addToRequestQueue(request);

        JSONObject jsonResponse;

        try {
            jsonResponse = future.get(TIMEOUT_SECONDS, TimeUnit.SECONDS); // Bloquant

            Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss").create();
            final ModelList<MetoDTO> dto = gson.fromJson(jsonResponse.toString(), new TypeToken<ModelList<MetoDTO>>() {}.getType());
            // A 200 envelope with data empties the meto table and refills it. Any other outcome
            // keeps the stored metos.
            if (dto.getStatus() == HTTP_OK && !dto.getData().isEmpty()) {
                // Suppression et remplacement des metos
                metoService.emptyTable();
                final List<Meto> metos = new ArrayList<>();
                for (MetoDTO dtoMeto : dto.getData()) {
                    // Each MetoDTO is converted by prepareSaveMeto; results are added unchecked.
                    metos.add(dtoToDatabaseService.prepareSaveMeto(dtoMeto));
                }
                final MetoDAO metoDAO = MetoDAO.getInstance(mContext);
                // Inserts run as one batch on the Meto DAO.
                metoDAO.getDao(Meto.class).callBatchTasks(new Callable<Object>(){
                    @Override
                    public Void call() throws SQLException, NetworkException {
                        try {
                            if (metos != null && !metos.isEmpty()) {
                                int i = 1;
                                for (Meto meto : metos) {
                                    Log.d("Synchro", "Save des metos en cours (" + i + "/" + metos.size() + ")");
                                    i++;
                                    // One create per meto, in reply order.
                                    metoDAO.getDao(Meto.class).create(meto);
                                }
                            }
                        }catch (Exception exception){
                            Log.e("retrieveMetos", exception.toString());
                            throw new NetworkException(NetworkException.IO_EXCEPTION);
                        }
                        return null;
                    }
                });
            }

        } catch (Exception exception){
            // Reports any failure after queueing as IO_EXCEPTION.
            Log.e("retrieveMetos", exception.toString());
            throw new NetworkException(NetworkException.IO_EXCEPTION);
        }

    }

    /**
     * Retourne la liste de tous les notas d'un pays/langage
     *
     * @param countryCode
     * @param languageCode
     * @param from (optional) Format AAAAMMJJ
     *
     * @throws NetworkException
     */
    public void retrieveNotas(String countryCode, String languageCode, Date from) throws NetworkException {
        // Referential URL for notas on the v2 path; entries are stored as Notation entities.
        String url =  constructReferentialUrl(URL_NOTAS, countryCode, languageCode, from);

        RequestFuture<JSONObject> future = RequestFuture.newFuture();

        JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET, url, null, future, future) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers  = new HashMap<String, String>();
                // ajout du header
                headers.put("Authorization", "YOUR_API_KEY");
                return headers;
            }
        };
        request.setRetryPolicy(new DefaultRetryPolicy(0, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        getInstance(mContext).addToRequestQueue(request);

        JSONObject jsonResponse;

        try {
            jsonResponse = future.get(TIMEOUT_SECONDS, TimeUnit.SECONDS); // Bloquant

            Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss").create();
            final ModelList<NotationDTO> dto = gson.fromJson(jsonResponse.toString(), new TypeToken<ModelList<NotationDTO>>() {}.getType());
            // notationService.emptyTable runs only for a 200 envelope with at least one nota.
            if (dto.getStatus() == HTTP_OK && !dto.getData().isEmpty()) {
                // Suppression et remplacement des notas
                notationService.emptyTable();
                final List<Notation> notations = new ArrayList<>();
                for (NotationDTO dtoNotation : dto.getData()) {
                    // prepareSaveNota turns each NotationDTO into a Notation, and results are not
                    // null-checked.
                    notations.add(dtoToDatabaseService.prepareSaveNota(dtoNotation));
                }
                final NotationDAO notationDAO = NotationDAO.getInstance(mContext);
                // Inserts run as one batch on the Notation DAO.
                notationDAO.getDao(Notation.class).callBatchTasks(new Callable<Object>(){
                    @Override
                    public Void call() throws SQLException, NetworkException {
                        try {
                            if (notations != null && !notations.isEmpty()) {
                                int i = 1;
                                for (Notation nota : notations) {
                                    Log.d("Synchro", "Save des notas en cours (" + i + "/" + notations.size() + ")");
                                    i++;
                                    // One create per notation, counted in the progress log.
                                    notationDAO.getDao(Notation.class).create(nota);
                                }
                            }
                        }catch (Exception exception){
                            Log.e("retrieveNotas", exception.toString());
                            throw new NetworkException(NetworkException.IO_EXCEPTION);
                        }
                        return null;
                    }
                });
            }

        } catch (Exception exception){
            // Any failure after queueing is reported as IO_EXCEPTION.
            Log.e("retrieveNotas", exception.toString());
            throw new NetworkException(NetworkException.IO_EXCEPTION);
        }

    }

    /**
     * Retourne la liste de tous les pests crops notas d'un pays/langage
     *
     * @param countryCode
     * @param languageCode
     * @param from (optional) Format AAAAMMJJ
     *
     * @throws NetworkException
     */

    public void retrievePestsCropsNotas(String countryCode, String languageCode, Date from) throws NetworkException {
        // v2 path for the link table between pests, crops and notas.
        String url =  constructReferentialUrl(URL_PESTS_CROPS_NOTAS, countryCode, languageCode, from);

        RequestFuture<JSONObject> future = RequestFuture.newFuture();

        JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET, url, null, future, future) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers  = new HashMap<>();
                // ajout du header
                headers.put("Authorization", "YOUR_API_KEY");
                return headers;
            }
        };
        request.setRetryPolicy(new DefaultRetryPolicy(0, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        getInstance(mContext).addToRequestQueue(request);

        JSONObject jsonResponse;

        try {
            jsonResponse = future.get(TIMEOUT_SECONDS, TimeUnit.SECONDS); // Bloquant

            Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss").create();
            final ModelList<PestCropNotaDTO> dto = gson.fromJson(jsonResponse.toString(), new TypeToken<ModelList<PestCropNotaDTO>>() {}.getType());
            // emptyPestCropNotaTable clears only this link table; pests, crops and notas
            // themselves are not touched.
            if (dto.getStatus() == HTTP_OK && !dto.getData().isEmpty()) {
                // Suppression et remplacement des pests crops notas
                pestService.emptyPestCropNotaTable();
                final List<PestCropNota> pestCropNotas = new ArrayList<>();
                for (PestCropNotaDTO dtoPestCropNota : dto.getData()) {
                    // Null results from prepareSavePestCropNota are skipped, as in the other link
                    // tables.
                    PestCropNota pcn = dtoToDatabaseService.prepareSavePestCropNota(dtoPestCropNota);
                    if (pcn != null) {
                        pestCropNotas.add(pcn);
                    }
                }
                final PestDAO pestDAO = PestDAO.getInstance(mContext);
                // The batch runs on the PestCropNota DAO obtained from the Pest DAO singleton.
                pestDAO.getDao(PestCropNota.class).callBatchTasks(new Callable<Object>(){
                    @Override
                    public Void call() throws SQLException, NetworkException {
                        try {
                            if (pestCropNotas != null && !pestCropNotas.isEmpty()) {
                                int i = 1;
                                for (PestCropNota pcn : pestCropNotas) {
                                    Log.d("Synchro", "Save des pests crops notas en cours (" + i + "/" + pestCropNotas.size() +")");
                                    i++;
                                    // Only the non-null entries gathered above are created.
                                    pestDAO.getDao(PestCropNota.class).create(pcn);
                                }
                            }
                        }catch (Exception exception){
                            // Storage failure is rethrown as NetworkException and caught again by
                            // the outer handler.
                            Log.e("retrievePestsCropsNotas", exception.toString());
                            throw new NetworkException(NetworkException.IO_EXCEPTION);
                        }
                        return null;
                    }
                });
            }

        } catch (Exception exception){
            // Outer handler for the whole pest-crop-nota refresh.
            Log.e("retrievePestsCropsNotas", exception.toString());
            throw new NetworkException(NetworkException.IO_EXCEPTION);
        }
    }

    /**
     * Retourne la liste des observations pour une localisation / date donnée
     * @param so : SearchObservation : Information de localisation de temporalité
     * @param userCrops : List<Crop>
     * @param observationCallback : ObservationCallback
     *
     * @throws NetworkException
     */
    public void retrieveObservations(SearchObservation so, List<Crop> userCrops, final ObservationCallback observationCallback) throws NetworkException {
        // POST to the search endpoint. Unlike the referential calls, results go to the callback
        // and nothing is stored.
        String url = ApplicationContext.URL_WS + URL_OBSERVATIONS + "/search";

        // The body is assembled field by field. org.json's put with a null value removes the key,
        // so each ternary below that yields null leaves its field out of the body instead of
        // sending null.
        JSONObject jsonBody = new JSONObject();
        try {
            jsonBody.put("country_code", so.getCountryCode());
            jsonBody.put("language", so.getLanguage());
            // page_size defaults to 8 when the search carries none.
            jsonBody.put("page_size", so.getPageSize()  != null ? so.getPageSize() : 8);
            // cache_activated is sent only when it is explicitly true; false and null both leave
            // it out.
            if (so.getCacheActivated() != null && so.getCacheActivated()) {
                jsonBody.put("cache_activated", true);
            }
            // Crop codes come first from the search itself, then from the userCrops argument. If
            // both are empty or null the list becomes null and no crops key is sent. For example,
            // a search with no crops and userCrops holding two crops sends those two codes.
            List<String> crops = new ArrayList<String>();
            if (so.getCrops() != null) {
                for (Crop c : so.getCrops()) {
                    crops.add(c.getCode());
                }
            }
            if(crops.isEmpty()) {
                if (userCrops != null && userCrops.size() > 0) {
                    for (Crop crop : userCrops) {
                        crops.add(crop.getCode());
                    }
                }else{
                    // null marks the case where neither source supplied a crop; it is tested just
                    // below.
                    crops = null;
                }
            }
            if (crops != null) {
                jsonBody.put("crops", new JSONArray(crops));
            }
            // Network ids of every locally stored network, followed by 0. For example, stored
            // networks 5 and 9 give [5, 9, 0], and no stored network gives [0].
            List<Long> networks = new ArrayList<Long>();
            List<Network> userNetworks = NetworkService.getInstance(mContext).findAll();
            if (userNetworks != null && userNetworks.size() > 0) {
                for (Network network : userNetworks) {
                    networks.add(network.getId());
                }
            }
            // 0 is appended after the user's networks in every case, so this list is never empty.
            networks.add(0L);
            jsonBody.put("networks", new JSONArray(networks));
            // The pest is sent by its code and left out when no pest is selected.
            jsonBody.put("pest", so.getPest() != null ? so.getPest().getCode() : null);
            jsonBody.put("latitude", so.getLatitude());
            jsonBody.put("longitude", so.getLongitude());
            jsonBody.put("max_distance", so.getMaxDistance());
            // Date bounds are converted with DateUtils.dateToIso8601String; a null bound leaves
            // its key out.
            jsonBody.put("min_date", so.getMinDate() != null ? DateUtils.dateToIso8601String(so.getMinDate()) : null);
            jsonBody.put("max_date", so.getMaxDate() != null ? DateUtils.dateToIso8601String(so.getMaxDate()) : null);
            // user_id is put as given, so a null id drops the field.
            jsonBody.put("user_id", so.getUserId());

        } catch (JSONException e) {
            // A JSONException only prints its stack trace. The request still goes out with the
            // fields added before the failure.
            e.printStackTrace();
        }

        RequestFuture<JSONObject> future = RequestFuture.newFuture();

        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, url, jsonBody, future, future) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers  = new HashMap<String, String>();
                // ajout du header
                headers.put("Authorization", "YOUR_API_KEY");
                return headers;
            }
        };
        // Same zero initial timeout as the other calls, so the future's limit bounds the search.
        request.setRetryPolicy(new DefaultRetryPolicy(0, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // The tag lets cancelAllRequestWithTag(OBS_REQUEST_TAG) cancel this search. A cancelled
        // search leaves get() waiting until its timeout.
        request.setTag(OBS_REQUEST_TAG);
        getInstance(mContext).addToRequestQueue(request);

        JSONObject jsonResponse;

        try {
            // Blocks until the search reply arrives or TIMEOUT_SECONDS passes.
            jsonResponse = future.get(TIMEOUT_SECONDS, TimeUnit.SECONDS); // Bloquant

            Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss").create();

            final ModelList<ObservationDTO> dto = gson.fromJson(jsonResponse.toString(), new TypeToken<ModelList<ObservationDTO>>() {}.getType());
            // Only a 200 envelope reaches the callback, with the DTO list as parsed, which may be
            // empty or null. Any other status returns without calling back or throwing, since
            // ObservationCallback has no failure method.
            if (dto.getStatus() == HTTP_OK) {
                observationCallback.onSuccess(dto.getData());
            }

        } catch (Exception exception){
            // Timeouts, cancellations and parse errors all end here as IO_EXCEPTION.
            Log.e("retrieveObservations", exception.toString());
            throw new NetworkException(NetworkException.IO_EXCEPTION);
        }
    }

    /**
     * Retourne l'historique des observations pour une localisation / date données
     * @param hso : HistorySearchObservation : Informations de localisation et de date
     * @param observationCallback : ObservationCallback
     *
     * @throws NetworkException
     */

    public void retrieveHistory(HistorySearchObservation hso, final ObservationCallback observationCallback) throws NetworkException {
        // POST to the history endpoint with position, latest date and page size.
        String url = ApplicationContext.URL_WS + URL_OBSERVATIONS + "/history";

        JSONObject jsonBody = new JSONObject();
        try {
            jsonBody.put("language", hso.getLanguage());
            // page_size falls back to 8, as in retrieveObservations.
            jsonBody.put("page_size", hso.getPageSize() != null ? hso.getPageSize() : 8);
            jsonBody.put("latitude", hso.getLatitude());
            jsonBody.put("longitude", hso.getLongitude());
            // A given max_date is sent as an ISO 8601 string; null removes the key.
            jsonBody.put("max_date", hso.getMaxDate() != null ? DateUtils.dateToIso8601String(hso.getMaxDate()) : null );
            // Same network list as the search: the local network ids followed by 0.
            List<Long> networks = new ArrayList<Long>();
            List<Network> userNetworks = NetworkService.getInstance(mContext).findAll();
            if (userNetworks != null && userNetworks.size() > 0) {
                for (Network network : userNetworks) {
                    networks.add(network.getId());
                }
            }
            networks.add(0L);
            jsonBody.put("networks", new JSONArray(networks));

            // When hso provides a crop list it is sent as is, even when empty.
            List<String> crops = new ArrayList<>();
            if (hso.getCrops() != null) {
                for (String s : hso.getCrops()) {
                    crops.add(s);
                }
                jsonBody.put("crops", new JSONArray(crops));
            }
            // If no crop codes were supplied (null or empty list), the user's favourite crops
            // replace the crops key when there are any. With no favourites, an empty list from hso
            // stays in the body as [] and a null list sends no key. For example, empty hso crops
            // with two favourites send the two favourite codes.
            if(crops.isEmpty()){
                Set<String> userCrops = userCropService.findFavorites();
                if(userCrops != null && !userCrops.isEmpty()) {
                    jsonBody.put("crops", new JSONArray(userCrops));
                }
            }
            // Pest code or nothing, as in the search.
            jsonBody.put("pest", hso.getPest() != null ? hso.getPest().getCode(): null);

        } catch (JSONException e) {
            // A JSON error prints its trace and the partial body is still sent.
            e.printStackTrace();
        }

        RequestFuture<JSONObject> future = RequestFuture.newFuture();

        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, url, jsonBody, future, future) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers  = new HashMap<String, String>();
                // ajout du header
                headers.put("Authorization", "YOUR_API_KEY");
                return headers;
            }
        };
        request.setRetryPolicy(new DefaultRetryPolicy(0, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // No tag is set here, so cancelling with OBS_REQUEST_TAG does not stop history requests.
        getInstance(mContext).addToRequestQueue(request);

        JSONObject jsonResponse;

        try {
            jsonResponse = future.get(TIMEOUT_SECONDS, TimeUnit.SECONDS); // Bloquant

            Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss").create();

            final ModelList<ObservationDTO> dto = gson.fromJson(jsonResponse.toString(), new TypeToken<ModelList<ObservationDTO>>() {}.getType());
            // As in the search, only a 200 envelope calls onSuccess, and other statuses return
            // silently.
            if (dto.getStatus() == HTTP_OK) {
                observationCallback.onSuccess(dto.getData());
            }
        } catch (Exception exception){
            // Failures after queueing become IO_EXCEPTION for the caller.
            Log.e("retrieveHistory", exception.toString());
            throw new NetworkException(NetworkException.IO_EXCEPTION);
        }
    }

    /**
     * Envoi d'une observation sur les WS
     * @param observation : Observation
     * @param sendObservationCallback : SendObservationCallback
     *
     * @throws NetworkException
     */

    public void sendObservation (Observation observation, final SendObservationCallback sendObservationCallback) throws NetworkException{
        // POSTs one locally stored observation. After a success the local copy is deleted, so a
        // later upload pass does not find it again.
        String url = ApplicationContext.URL_WS + URL_OBSERVATIONS;
        final Observation obs = observation;
        // The body comes from constructObservationToSend, which may embed the photo as base64
        // JPEG, so it can be large.
        final JSONObject jsonBody = constructObservationToSend(obs);
        RequestFuture<JSONObject> future = RequestFuture.newFuture();

        // The header uses the token of the observation's author, looked up when Volley builds the
        // headers on its network thread. If that lookup or the token read throws, Volley delivers
        // an error and get() fails with it.
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, url, jsonBody, future, future) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                User user = userService.getById(obs.getUserId());
                Map<String, String> headers  = new HashMap<String, String>();
                // ajout du header
                headers.put("Authorization", user.getTokenAuth());
                return headers;
            }
        };
        request.setRetryPolicy(new DefaultRetryPolicy(0, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        getInstance(mContext).addToRequestQueue(request);

        JSONObject jsonResponse;

        try {
            // Waits for the upload result for at most TIMEOUT_SECONDS.
            jsonResponse = future.get(TIMEOUT_SECONDS, TimeUnit.SECONDS); // Bloquant

            Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss").create();
            final ModelList<ObservationDTO> dto = gson.fromJson(jsonResponse.toString(), new TypeToken<ModelList<ObservationDTO>>() {}.getType());
            // On a 200 envelope the local observation is deleted before the callback runs, and
            // onSuccess receives null rather than the returned DTO. Any other envelope status goes
            // to onFail and the observation stays stored.
            if (dto.getStatus() == HTTP_OK) {
                observationService.delete(obs);
                sendObservationCallback.onSuccess(null);
            } else {
                sendObservationCallback.onFail(dto.getStatus());
            }
        } catch (Exception exception){
            // A transport or parsing failure leaves the local observation in place and throws
            // IO_EXCEPTION.
            Log.e("sendObservation", exception.toString());
            throw new NetworkException(NetworkException.IO_EXCEPTION);
        }
    }

    /**
     * Suppression d'une observation sur les WS
     * @param observation : ObservationDTO
     * @param deleteObservationCallback : DeleteObservationCallback
     *
     * @throws NetworkException
     */

    public void deleteObservation (ObservationDTO observation, final DeleteObservationCallback deleteObservationCallback) throws NetworkException{
        // The server-side id goes in the path, and the request is a POST with no body.
        String url = ApplicationContext.URL_WS + URL_OBSERVATIONS + "/delete/" + observation.getId();

        final ObservationDTO obs = observation;

        RequestFuture<JSONObject> future = RequestFuture.newFuture();

        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, url, null, future, future) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                // Token of the observation's owner, taken from the local users when the headers
                // are built.
                User user = userService.getById(obs.getUserId());
                Map<String, String> headers  = new HashMap<String, String>();
                // ajout du header
                headers.put("Authorization", user.getTokenAuth());
                return headers;
            }
        };
        request.setRetryPolicy(new DefaultRetryPolicy(0, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        getInstance(mContext).addToRequestQueue(request);

        JSONObject jsonResponse;

        try {
            jsonResponse = future.get(TIMEOUT_SECONDS, TimeUnit.SECONDS); // Bloquant

            Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss").create();
            // Parsed with UserDTO as the element type, but only the status is read, so the element
            // type does not affect the outcome.
            final ModelList<UserDTO> dto = gson.fromJson(jsonResponse.toString(), new TypeToken<ModelList<UserDTO>>() {}.getType());
            // This method changes no local data; it only reports the envelope status.
            if (dto.getStatus() == HTTP_OK) {
               deleteObservationCallback.onSuccess();
            } else {
                deleteObservationCallback.onFail(dto.getStatus());
            }
        } catch (Exception exception){
            // Failures after queueing surface as IO_EXCEPTION.
            Log.e("delete observation", exception.toString());
            throw new NetworkException(NetworkException.IO_EXCEPTION);
        }
    }

    /**
     * Retourne certains indicateurs d'une période donnée
     * @param synthesis : Informations pour l'analyse
     * @param callback : CustomCallback
     *
     * @throws NetworkException
     */

    public void retrieveSynthesis(SearchSynthesis synthesis, final CustomCallback<SynthesisDTO> callback) throws NetworkException {
        // POST to the synthesisV2 endpoint. The first element of the reply's data is the
        // synthesis.
        String url = ApplicationContext.URL_WS + URL_OBSERVATIONS + "/synthesisV2";

        JSONObject jsonBody = new JSONObject();
        try {
            jsonBody.put("country_code", synthesis.getCountryCode());
            jsonBody.put("language", synthesis.getLanguage());
            jsonBody.put("latitude", synthesis.getLatitude());
            jsonBody.put("longitude", synthesis.getLongitude());
            jsonBody.put("max_distance", synthesis.getMaxDistance());
            // period is passed through exactly as the SearchSynthesis gives it.
            jsonBody.put("period", synthesis.getPeriod());
            // Network list built as in the observation search: local ids, then 0.
            List<Long> networks = new ArrayList<Long>();
            List<Network> userNetworks = NetworkService.getInstance(mContext).findAll();
            if (userNetworks != null && userNetworks.size() > 0) {
                for (Network network : userNetworks) {
                    networks.add(network.getId());
                }
            }
            networks.add(0L);
            jsonBody.put("networks", new JSONArray(networks));
            List<String> crops = new ArrayList<String>();
            // crops is sent only when the synthesis lists at least one crop. Unlike the search,
            // favourites are not used as a fallback.
            if (synthesis.getCrops() != null && synthesis.getCrops().size() > 0) {
                for (Crop c : synthesis.getCrops()) {
                    crops.add(c.getCode());
                }
                jsonBody.put("crops", new JSONArray(crops));
            }
            // A connected user id adds user_id to the body and also switches the header to that
            // user's token.
            if (ApplicationContext.USER_CONNECTED_ID != null) {
                jsonBody.put("user_id", ApplicationContext.USER_CONNECTED_ID);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

        RequestFuture<JSONObject> future = RequestFuture.newFuture();

        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, url, jsonBody, future, future) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                // With no connected user the fixed key is used; otherwise the connected user's
                // token, read when the headers are built.
                Map<String, String> headers = new HashMap<String, String>();
                // ajout du header
                headers.put("Authorization", ApplicationContext.USER_CONNECTED_ID != null
                        ? userService.getById(ApplicationContext.USER_CONNECTED_ID).getTokenAuth()
                        : "YOUR_API_KEY");
                return headers;
            }
        };
        request.setRetryPolicy(new DefaultRetryPolicy(0, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        getInstance(mContext).addToRequestQueue(request);

        JSONObject jsonResponse;

        try {
            jsonResponse = future.get(TIMEOUT_SECONDS, TimeUnit.SECONDS); // Bloquant

            Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss").create();

            final ModelList<SynthesisDTO> dto = gson.fromJson(jsonResponse.toString(), new TypeToken<ModelList<SynthesisDTO>>() {}.getType());
            // A 200 envelope passes data.get(0) to onSuccess; an empty list throws there and is
            // reported as NetworkException. Other statuses produce no callback at all, because
            // onFail is not called in this method.
            if (dto.getStatus() == HTTP_OK) {
                callback.onSuccess(dto.getData().get(0));
            }

        } catch (Exception exception) {
            // Any failure after queueing is reported as IO_EXCEPTION.
            Log.e("retrieveSynthesis", exception.toString());
            throw new NetworkException(NetworkException.IO_EXCEPTION);
        }
    }

    /**
     * Creation d'un compte utilisateur paysan sur les WS
     * @param newUser : User
     * @param password : String
     * @param userCallback : UserCallback
     *
     * @throws NetworkException
     */

    public void sendAccountRegistrationRequest (User newUser, String password, final UserCallback userCallback) throws NetworkException {
        // POST to the users collection creates the account.
        String url = ApplicationContext.URL_WS + URL_USERS;

        JSONObject jsonBody = new JSONObject();
        try {
            jsonBody.put("gender", newUser.getGender());
            jsonBody.put("firstname", newUser.getFirstname());
            jsonBody.put("lastname", newUser.getLastname());
            jsonBody.put("profession", newUser.getProfession());
            jsonBody.put("email", newUser.getEmail());
            // The password travels only in this request body; it is not set on newUser here.
            jsonBody.put("password", password);
            jsonBody.put("country_code", newUser.getCountryCode());
            jsonBody.put("language", newUser.getLanguage());
            // The opt-in and notification flags are sent as the booleans the User reports.
            jsonBody.put("optin_basf", newUser.isOptinBASF());
            jsonBody.put("is_notified", newUser.isNotified());

        } catch (JSONException e) {
            e.printStackTrace();
        }

        RequestFuture<JSONObject> future = RequestFuture.newFuture();

        // Sent with the fixed Authorization key, not a user token.
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, url, jsonBody, future, future) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers  = new HashMap<String, String>();
                // ajout du header
                headers.put("Authorization", "YOUR_API_KEY");
                return headers;
            }
        };
        request.setRetryPolicy(new DefaultRetryPolicy(0, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        getInstance(mContext).addToRequestQueue(request);

        JSONObject jsonResponse;

        try {
            jsonResponse = future.get(TIMEOUT_SECONDS, TimeUnit.SECONDS); // Bloquant

            Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss").create();

            final ModelList<UserDTO> dto = gson.fromJson(jsonResponse.toString(), new TypeToken<ModelList<UserDTO>>() {}.getType());
            // Success needs status 200 and at least one UserDTO. The converted user is then sent
            // through updateUser, which saves it locally and reports to userCallback. The callback
            // therefore fires from updateUser after a second blocking request, and a failure there
            // surfaces as that method's onFail or NetworkException.
            if (dto.getStatus() == HTTP_OK && dto.getData() != null && !dto.getData().isEmpty()){
                updateUser(dtoToDatabaseService.prepareToSaveUser(dto.getData().get(0)), userCallback);
            } else {
                // Any other outcome calls onFail with the envelope status and null as the second
                // argument.
                userCallback.onFail(dto.getStatus(), null);
            }

        } catch (Exception exception){
            // A failure in either request is rethrown here as IO_EXCEPTION.
            Log.e("user registration", exception.toString());
            throw new NetworkException(NetworkException.IO_EXCEPTION);
        }
    }

    /**
     * Demande de retour d'email d'activation sur les WS
     * @param userId : Long
     * @param userCallback : UserCallback
     *
     * @throws NetworkException
     */

    public void resendActivation (Long userId, final UserCallback userCallback) throws NetworkException {
        // GET on the user's resendActivation action. userId is concatenated, so a null id puts
        // "null" in the path.
        String url = ApplicationContext.URL_WS + URL_USERS +"/" + userId + "/resendActivation";

        RequestFuture<JSONObject> future = RequestFuture.newFuture();

        JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET, url, null, future, future) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers  = new HashMap<String, String>();
                // ajout du header
                headers.put("Authorization", "YOUR_API_KEY");
                return headers;
            }
        };
        request.setRetryPolicy(new DefaultRetryPolicy(0, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        getInstance(mContext).addToRequestQueue(request);

        JSONObject jsonResponse;

        try {
            jsonResponse = future.get(TIMEOUT_SECONDS, TimeUnit.SECONDS); // Bloquant

            Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss").create();
            // Parsed with the User entity as the element type; the data list is never read.
            final ModelList<User> dto = gson.fromJson(jsonResponse.toString(), new TypeToken<ModelList<User>>() {}.getType());
            // Only a 200 envelope calls onSuccess. Any other status calls onFail.
            if (dto.getStatus() == HTTP_OK){
                userCallback.onSuccess(null);
            } else {
                // On failure the second argument is false, not null, unlike most UserCallback
                // failures in this class.
                userCallback.onFail(dto.getStatus(), false);
            }

        } catch (Exception exception){
            // Transport or parse errors become IO_EXCEPTION.
            Log.e("resend activation email", exception.toString());
            throw new NetworkException(NetworkException.IO_EXCEPTION);
        }
    }

    /**
     * Connexion d'un utilisateur paysan et récupération de toutes ses données
     * @param email : String
     * @param password : String
     * @param userCallback : UserCallback
     *
     * @throws NetworkException
     */

    public void login (String email, String password, final UserCallback userCallback) throws NetworkException {
        // POST of email and password to the login endpoint. The reply carries the full user with
        // favourites, parcels, networks and courses.
        String url = ApplicationContext.URL_WS + URL_USERS + "/login";

        JSONObject jsonBody = new JSONObject();
        try {
            jsonBody.put("email", email);
            jsonBody.put("password", password);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        RequestFuture<JSONObject> future = RequestFuture.newFuture();

        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, url, jsonBody, future, future) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers  = new HashMap<String, String>();
                // ajout du header
                headers.put("Authorization", "YOUR_API_KEY");
                return headers;
            }
        };
        request.setRetryPolicy(new DefaultRetryPolicy(0, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        getInstance(mContext).addToRequestQueue(request);

        JSONObject jsonResponse;

        try {
            // final, so it is assigned exactly once, in the success branch.
            final User newUser;

            jsonResponse = future.get(TIMEOUT_SECONDS, TimeUnit.SECONDS); // Bloquant

            Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss").create();
            final ModelList<UserDTO> dto = gson.fromJson(jsonResponse.toString(), new TypeToken<ModelList<UserDTO>>() {}.getType());
            // Needs status 200 and a non-empty data list; the first UserDTO describes the
            // logged-in user.
            if (dto.getStatus() == HTTP_OK && dto.getData() != null && !dto.getData().isEmpty()) {
                //Création du User
                newUser= dtoToDatabaseService.prepareToSaveUser(dto.getData().get(0));

                // Local state is rebuilt only for an account that is active and not disabled. An
                // inactive or disabled user still reaches onSuccess below, but nothing is saved,
                // so the caller must check those flags on the returned user.
                if (newUser.isActive() && !newUser.isDisabled()) {
                    // A base64 photo in the reply is written to a new JPEG file, and the file's
                    // absolute path is stored on the user.
                    if (dto.getData().get(0).getPhotoBase64() != null) {
                        // Pictures go in a "pictures" folder under the app's external files
                        // directory, which is created if it does not exist.
                        File file = new File(mContext.getExternalFilesDir(null), "pictures");
                        if (!file.exists()) {
                            file.mkdirs();
                        }
                        // Image replacement
                        String dateFileName = new SimpleDateFormat("ddMMyyyy_HHmmss", Locale.FRANCE).format(new Date());
                        // The file name is profile_picture_ followed by day, month, four-digit
                        // year, an underscore, then hour, minute and second. Locale.FRANCE fixes
                        // the digit formatting whatever the device locale, and each login writes a
                        // new, timestamped file rather than reusing an older name.
                        String profilePictureFilename = "profile_picture_" + dateFileName + ".jpg";
                        File takenPhoto = new File(file, profilePictureFilename);
                        // The stream is opened before the inner try, so a failure to open the file
                        // skips the inner handlers and goes to the outer catch.
                        FileOutputStream out = new FileOutputStream(takenPhoto);
                        try {
                            if (dto.getData().get(0).getPhotoBase64() != null) {
                                out.write(Base64.decode(dto.getData().get(0).getPhotoBase64(), Base64.DEFAULT));
                                out.flush();
                                out.close();
                            }
                            // The path is recorded only after the bytes have been written. A
                            // failure while decoding or writing skips this assignment.
                            newUser.setPhoto(takenPhoto.getAbsolutePath());
                        } catch (Exception e) {
                            e.getMessage();
                        } finally {
                            out.close();
                        }
                    }

                    // A missing profession is replaced with ApplicationContext.PROFESSION_OTHER
                    // before the user is saved.
                    if (newUser.getProfession() == null){
                        newUser.setProfession(ApplicationContext.PROFESSION_OTHER);
                    }

                    //Sauvegarde dans la base
                    userService.saveOrUpdate(newUser);

                    //Création des Favorites Crops
                    userCropService.saveFavorites(newUser, new HashSet<String>(dto.getData().get(0).getCrops()));

                    //Création des Parcels
                    userParcelService.removeAllForUser(newUser);
                    // Parcels are replaced: removeAllForUser runs first, then each returned parcel
                    // is linked to newUser and saved. A null parcels list throws and is reported
                    // as NetworkException, as does a null crop list in the HashSet above.
                    for (UserParcel userParcel : dto.getData().get(0).getParcels()) {
                        userParcel.setUser(newUser);
                        userParcelService.saveParcel(userParcel);
                    }

                    //Création des networks
                    networkService.emptyTable();
                    // The DTO list is also published to the static
                    // ApplicationContext.USER_NETWORKS, and each entry is converted and saved
                    // after the network table has been emptied, so both reflect the reply.
                    ApplicationContext.USER_NETWORKS = dto.getData().get(0).getNetworks();
                    for (NetworkDTO networkDTO : dto.getData().get(0).getNetworks()) {
                        Network network = DTOtoDatabaseService.getInstance(mContext).prepareToSaveNetwork(networkDTO);
                        networkService.saveOrUpdate(network);
                    }
                    //Création des courses
                    if (dto.getData().get(0).getCropsCourses() != null) {
                        // Course crop codes replace the userCourses preference set; a null list
                        // leaves the previous set in place.
                        ApplicationContext.farmerPreferences.edit().userCourses().put(new HashSet<>(dto.getData().get(0).getCropsCourses())).apply();
                    }
                }
                // onSuccess receives the converted user even when it is inactive or disabled.
                userCallback.onSuccess(newUser);
            } else {
                // A non-200 status or empty data gives onFail with the status and null.
                userCallback.onFail(dto.getStatus(), null);
            }

        } catch (Exception exception){
            // Errors in the request, the photo file or the database end here as IO_EXCEPTION.
            Log.e("user registration", exception.toString());
            throw new NetworkException(NetworkException.IO_EXCEPTION);
        }
    }

    /**
     * Mise à jour de la date de dernière connexion
     * @param user : User
     * @throws NetworkException
     */

    public void updateLastUseDate(final User user) throws NetworkException {
        // POSTs to the user's lastUse action. Before that, it aligns push registration with the
        // user's notification flag.
        String url = ApplicationContext.URL_WS + URL_USERS +"/" + user.getId() + "/lastUse";

        //Connexion à PushWoosh
        if(user.isNotified()) {
            // The notification flag is mirrored into pushUserIsActive, and push registration with
            // Pushwoosh is started or stopped before the request, so this happens even if the
            // request fails later.
            ApplicationContext.farmerPreferences.edit().pushUserIsActive().put(true).apply();
            // start push notifications
            Pushwoosh.getInstance().registerForPushNotifications();
        }
        else{
            ApplicationContext.farmerPreferences.edit().pushUserIsActive().put(false).apply();
            Pushwoosh.getInstance().unregisterForPushNotifications();
        }

        JSONObject jsonBody = new JSONObject();
        try {
            // push_device_id is the stored device id, or an empty string when none exists, so the
            // key is always present.
            jsonBody.put("push_device_id", ApplicationContext.farmerPreferences.deviceId().exists() && ApplicationContext.farmerPreferences.deviceId().get() != null ? ApplicationContext.farmerPreferences.deviceId().get() : "");
            // Farm coordinates come from userService, not from the user argument.
            jsonBody.put("farm_latitude", userService.getUserLatitude());
            jsonBody.put("farm_longitude", userService.getUserLongitude());

        } catch (JSONException e) {
            e.printStackTrace();
        }

        RequestFuture<JSONObject> future = RequestFuture.newFuture();

        // Authorized with the given user's token, captured through the final parameter.
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, url, jsonBody, future, future) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers  = new HashMap<String, String>();
                // ajout du header
                headers.put("Authorization", user.getTokenAuth());
                return headers;
            }
        };
        request.setRetryPolicy(new DefaultRetryPolicy(0, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        getInstance(mContext).addToRequestQueue(request);

        JSONObject jsonResponse;

        try {
            // The reply is awaited but not parsed. Only a timeout or transport error is reported,
            // as NetworkException; any envelope status counts as success.
            jsonResponse = future.get(TIMEOUT_SECONDS, TimeUnit.SECONDS); // Bloquant

        } catch (Exception exception){
            Log.e("user last use update", exception.toString());
            throw new NetworkException(NetworkException.IO_EXCEPTION);
        }

    }

    /**
     * Pushes the local profile and stores the server's version. Same as the three-argument form
     * with retrieveOnly set to false.
     */
    public void updateUser (final User user, final UserCallback userCallback) throws NetworkException {
        updateUser(user, false, userCallback);
    }

    /**
     * Mise à jour d'un compte utilisateur paysan
     * @param user : User
     * @param retrieveOnly : boolean
     * @param userCallback : UserCallback
     *
     * @throws NetworkException
     */

    public void updateUser (final User user, boolean retrieveOnly, final UserCallback userCallback) throws NetworkException {
        // POST to the user resource. With retrieveOnly, the query flag retrieveOnly=true is added,
        // while the same full body is still sent.
        String url = ApplicationContext.URL_WS + URL_USERS +"/" + user.getId();
        if(retrieveOnly){
            url += "?retrieveOnly=true";
        }

        // The body mixes the user argument with local state: farm position from userService,
        // favourites, parcels, course preferences, device id and photo flags.
        JSONObject jsonBody = new JSONObject();
        try {
            jsonBody.put("username", user.getUsername());
            jsonBody.put("firstname", user.getFirstname());
            jsonBody.put("lastname", user.getLastname());
            jsonBody.put("description", user.getDescription());
            jsonBody.put("farm_latitude", userService.getUserLatitude());
            jsonBody.put("farm_longitude", userService.getUserLongitude());
            jsonBody.put("is_notified", user.isNotified());
            // push_device_id is included only when a device id is stored; otherwise the key is
            // absent, whereas updateLastUseDate sends an empty string.
            if (ApplicationContext.farmerPreferences.deviceId().exists() && ApplicationContext.farmerPreferences.deviceId().get() != null) {
                jsonBody.put("push_device_id", ApplicationContext.farmerPreferences.deviceId().get());
            }
            jsonBody.put("twitter_account", user.getTwitterAccount());

            // Favourite crop codes are sent only when at least one exists.
            Set<String> userCrops = userCropService.findFavorites();
            if (userCrops != null && !userCrops.isEmpty()) {
                jsonBody.put("crops", new JSONArray(userCrops));
            }
            // Each parcel is converted with userParcelService.prepareToSend before going into the
            // parcels array; with no parcels there is no key.
            List<UserParcel> userParcels = userParcelService.findAllByUser(user);
            if (userParcels != null && !userParcels.isEmpty()) {
                List<Object> userParcelsToSend = new ArrayList<>();
                for(UserParcel up : userParcels){
                    userParcelsToSend.add(userParcelService.prepareToSend(up));
                }
                jsonBody.put("parcels", new JSONArray(userParcelsToSend));
            }
            jsonBody.put("phone_number", user.getPhoneNumber());
            jsonBody.put("is_phone_visible", user.isPhoneVisible());
            jsonBody.put("is_notified_weekly_program", user.isNotifiedWeeklyProgram());
            // Course codes come from preferences, or an empty array when none are stored, so
            // crops_courses is always sent.
            Set<String> userCourses = ApplicationContext.farmerPreferences.userCourses().getOr(null);
            jsonBody.put("crops_courses", userCourses != null ? new JSONArray(userCourses) : new JSONArray());
            jsonBody.put("is_premium_mode", user.isPremiumMode());

            // When the photo is flagged for sync, the file at user.getPhoto() is decoded,
            // re-encoded as JPEG at quality 95 and then as base64 without line wraps. A missing or
            // undecodable file leaves the flag set and sends no photo.
            if (ApplicationContext.farmerPreferences.photoIsToSynchronize().exists() && ApplicationContext.farmerPreferences.photoIsToSynchronize().get()) {
                //Encodage de la photo de profil en base64
                Bitmap imageProfil = BitmapFactory.decodeFile(user.getPhoto());
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                if (imageProfil != null) {
                    imageProfil.compress(Bitmap.CompressFormat.JPEG, 95, baos);
                    jsonBody.put("photo_base64", Base64.encodeToString(baos.toByteArray(), Base64.NO_WRAP));
                    // The flag is cleared as soon as the photo is in the body, before the request
                    // goes out; the success branch below clears it again if it is still set.
                    ApplicationContext.farmerPreferences.edit().photoIsToSynchronize().remove().apply();
                }
            }

            // A pending photo removal is sent as photo_is_removed, and its flag is cleared here,
            // before the request.
            if(ApplicationContext.farmerPreferences.photoIsRemoved().exists() && ApplicationContext.farmerPreferences.photoIsRemoved().get()){
                jsonBody.put("photo_is_removed", true);
                ApplicationContext.farmerPreferences.edit().photoIsRemoved().remove().apply();
            }

        } catch (JSONException e) {
            // On a JSON error the partial body is still sent.
            e.printStackTrace();
        }

        RequestFuture<JSONObject> future = RequestFuture.newFuture();

        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, url, jsonBody, future, future) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers  = new HashMap<String, String>();
                // ajout du header
                headers.put("Authorization", user.getTokenAuth());
                return headers;
            }
        };
        request.setRetryPolicy(new DefaultRetryPolicy(0, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        getInstance(mContext).addToRequestQueue(request);

        JSONObject jsonResponse;

        try {
            final User userUpdated;

            jsonResponse = future.get(TIMEOUT_SECONDS, TimeUnit.SECONDS); // Bloquant

            Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss").create();
            final ModelList<UserDTO> dto = gson.fromJson(jsonResponse.toString(), new TypeToken<ModelList<UserDTO>>() {}.getType());
            // Success needs status 200 and data. The server's user is converted and saved, then
            // local favourites, courses, parcels and networks are rebuilt from it before
            // onSuccess.
            if (dto.getStatus() == HTTP_OK && dto.getData() != null && !dto.getData().isEmpty()) {
                //Création du User
                userUpdated = dtoToDatabaseService.prepareToSaveUser(dto.getData().get(0));
                //Mise à jour dans la base
                userService.saveOrUpdate(userUpdated);

                // The pending-synchronization flag is cleared only after the server has accepted
                // the update.
                ApplicationContext.farmerPreferences.edit().isToSynchronize().remove().apply();
                if (ApplicationContext.farmerPreferences.photoIsToSynchronize().exists() && ApplicationContext.farmerPreferences.photoIsToSynchronize().get()) {
                    ApplicationContext.farmerPreferences.edit().photoIsToSynchronize().remove().apply();
                }
                if (ApplicationContext.farmerPreferences.photoIsRemoved().exists() && ApplicationContext.farmerPreferences.photoIsRemoved().get()) {
                    ApplicationContext.farmerPreferences.edit().photoIsRemoved().remove().apply();
                }

                // Favourites are replaced only when the reply carries a crop list.
                if (dto.getData().get(0).getCrops() != null) {
                    //Mise à jour des Favorites Crops
                    userCropService.saveFavorites(userUpdated, new HashSet<String>(dto.getData().get(0).getCrops()));
                }

                if (dto.getData().get(0).getCropsCourses() != null) {
                    ApplicationContext.farmerPreferences.edit().userCourses().put(new HashSet<>(dto.getData().get(0).getCropsCourses())).apply();
                }

                //Création des Parcels
                userParcelService.removeAllForUser(user);
                // Parcels are attached to the user argument, not to userUpdated, after that user's
                // stored parcels have been removed. A null parcel list throws and ends as
                // NetworkException.
                for (UserParcel userParcel : dto.getData().get(0).getParcels()) {
                    userParcel.setUser(user);
                    userParcelService.saveParcel(userParcel);
                }

                //Mise à jour des networks
                networkService.emptyTable();
                // Networks are replaced as in login: the table is emptied, the static list is
                // published and each entry is saved.
                ApplicationContext.USER_NETWORKS = dto.getData().get(0).getNetworks();
                for (NetworkDTO networkDTO : dto.getData().get(0).getNetworks()) {
                    Network network = DTOtoDatabaseService.getInstance(mContext).prepareToSaveNetwork(networkDTO);
                    networkService.saveOrUpdate(network);
                }

                userCallback.onSuccess(userUpdated);
            } else if (dto.getStatus() == HTTP_ERROR && dto.getData() != null && !dto.getData().isEmpty()) {
                // A 400 envelope that still carries data reports true as the second argument;
                // every other failure passes null.
                userCallback.onFail(dto.getStatus(), true);
            } else {
                userCallback.onFail(dto.getStatus(), null);
            }
        } catch (Exception exception){
            // Any error in the request or in local saving is rethrown as IO_EXCEPTION.
            Log.e("user update", exception.toString());
           throw new NetworkException(NetworkException.IO_EXCEPTION);
        }
    }

    /**
     * Récupération du profil paysan
     * @param idUser : long
     * @param callback : UserProfileCallback
     *
     * @throws NetworkException
     */

    public void retrieveUserProfile(long idUser, final UserProfileCallback callback) throws NetworkException {
        // GET on the public profile of any user id, sent with the fixed key rather than a token.
        String url = ApplicationContext.URL_WS + URL_USERS +"/" + idUser + "/profile";

        RequestFuture<JSONObject> future = RequestFuture.newFuture();

        JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET, url, null, future, future) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers  = new HashMap<>();
                // ajout du header
                headers.put("Authorization", "YOUR_API_KEY");
                return headers;
            }
        };
        request.setRetryPolicy(new DefaultRetryPolicy(0, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        getInstance(mContext).addToRequestQueue(request);

        JSONObject jsonResponse;

        try {
            jsonResponse = future.get(TIMEOUT_SECONDS, TimeUnit.SECONDS); // Bloquant

            Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss").create();
            final ModelList<UserProfileDTO> dto = gson.fromJson(jsonResponse.toString(), new TypeToken<ModelList<UserProfileDTO>>() {}.getType());
            // onSuccess gets the first profile; a non-200 status or an empty list goes to onFail
            // with the envelope status.
            if (dto.getStatus() == HTTP_OK && dto.getData() != null && !dto.getData().isEmpty()) {
                callback.onSuccess(dto.getData().get(0));
            } else {
                callback.onFail(dto.getStatus());
            }

        } catch (Exception exception){
            Log.e("retrieve user profile", exception.toString());
            throw new NetworkException(NetworkException.IO_EXCEPTION);
        }
    }

    /**
     * Récupération des infos paysan
     * @param idUser : long
     * @param callback : CustomCallback
     *
     * @throws NetworkException
     */

    public void retrieveUserInfos(long idUser, final CustomCallback<UserDTO> callback) throws NetworkException {
        // GET on the user's infos, authorized with that user's own token.
        String url = ApplicationContext.URL_WS + URL_USERS +"/" + idUser + "/infos";

        // The user is read from the database on the calling thread before the request is queued,
        // and the header reads its token later. An unknown id leaves user null, and the request
        // then fails when its headers are built.
        final User user = userService.getById(idUser);

        RequestFuture<JSONObject> future = RequestFuture.newFuture();

        JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET, url, null, future, future) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers  = new HashMap<>();
                // ajout du header
                headers.put("Authorization", user.getTokenAuth());
                return headers;
            }
        };
        request.setRetryPolicy(new DefaultRetryPolicy(0, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        getInstance(mContext).addToRequestQueue(request);

        JSONObject jsonResponse;

        try {
            jsonResponse = future.get(TIMEOUT_SECONDS, TimeUnit.SECONDS); // Bloquant

            Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss").create();
            final ModelList<UserDTO> dto = gson.fromJson(jsonResponse.toString(), new TypeToken<ModelList<UserDTO>>() {}.getType());
            // First UserDTO to onSuccess; otherwise onFail with the envelope status.
            if (dto.getStatus() == HTTP_OK && dto.getData() != null && !dto.getData().isEmpty()) {
                callback.onSuccess(dto.getData().get(0));
            } else {
                callback.onFail(dto.getStatus());
            }

        } catch (Exception exception){
            Log.e("retrieve user profile", exception.toString());
            throw new NetworkException(NetworkException.IO_EXCEPTION);
        }
    }

    /**
     * Récupération du nombre d'utilisateurs accessibles autour de l'utilisateur
     * @param countryCode : String
     * @param latitude : double
     * @param longitude : double
     * @param maxDistance : int
     * @param callback : CustomCallback
     *
     * @throws NetworkException
     */

    public void retrieveNearbyUsers(String countryCode, double latitude, double longitude, int maxDistance, final CustomCallback<Long> callback) throws NetworkException {
        // The query string is built by plain concatenation without URL encoding; doubles use
        // Java's default rendering, so latitude 45.5 gives lat=45.5.
        String url = ApplicationContext.URL_WS + URL_USERS +"/around?countryCode=" + countryCode + "&lat=" + latitude + "&lng=" + longitude + "&distance=" + maxDistance;

        RequestFuture<JSONObject> future = RequestFuture.newFuture();

        JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET, url, null, future, future) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers  = new HashMap<>();
                // ajout du header
                headers.put("Authorization", "YOUR_API_KEY");
                return headers;
            }
        };
        request.setRetryPolicy(new DefaultRetryPolicy(0, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        getInstance(mContext).getRequestQueue().add(request);

        JSONObject jsonResponse;

        try {
            jsonResponse = future.get(TIMEOUT_SECONDS, TimeUnit.SECONDS); // Bloquant

            Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss").create();
            // The reply's data holds a count, parsed as Long.
            final ModelList<Long> dto = gson.fromJson(jsonResponse.toString(), new TypeToken<ModelList<Long>>() {}.getType());
            // The first element, the count, goes to onSuccess; a non-200 status or an empty list
            // goes to onFail.
            if (dto.getStatus() == HTTP_OK && dto.getData() != null && !dto.getData().isEmpty()) {
                callback.onSuccess(dto.getData().get(0));
            } else {
                callback.onFail(dto.getStatus());
            }

        } catch (Exception exception){
            Log.e("getLastAppVersion", exception.toString());
            throw new NetworkException(NetworkException.IO_EXCEPTION);
        }
    }

    /**
     * Récupération de la liste top utilisateurs accessibles autour de l'utilisateur
     * @param sn : SearchNearbyUsers
     * @param callback : CustomCallback
     *
     * @throws NetworkException
     */

    public void retrieveNearbyUsersList(SearchNearbyUsers sn, final CustomCallback<List<UserProfileDTO>> callback) throws NetworkException {
        // POST to the top-users endpoint with a position, a distance and a paging window.
        String url = ApplicationContext.URL_WS + URL_USERS + "/top";

        JSONObject jsonBody = new JSONObject();
        try {
            jsonBody.put("country_code", sn.getCountryCode());
            jsonBody.put("latitude", sn.getLatitude());
            jsonBody.put("longitude", sn.getLongitude());
            jsonBody.put("max_distance", sn.getMaxDistance());
            jsonBody.put("page_size", sn.getPageSize());
            jsonBody.put("begin_element", sn.getBeginElement());

        } catch (JSONException e) {
            e.printStackTrace();
        }

        RequestFuture<JSONObject> future = RequestFuture.newFuture();

        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, url, jsonBody, future, future) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers  = new HashMap<>();
                // ajout du header
                headers.put("Authorization", "YOUR_API_KEY");
                return headers;
            }
        };
        request.setRetryPolicy(new DefaultRetryPolicy(0, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        getInstance(mContext).addToRequestQueue(request);

        JSONObject jsonResponse;

        try {
            jsonResponse = future.get(TIMEOUT_SECONDS, TimeUnit.SECONDS); // Bloquant

            Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss").create();
            final ModelList<UserProfileDTO> dto = gson.fromJson(jsonResponse.toString(), new TypeToken<ModelList<UserProfileDTO>>() {}.getType());
            // An empty list is reported through onFail with status 200, not as an empty success.
            if (dto.getStatus() == HTTP_OK && dto.getData() != null && !dto.getData().isEmpty()) {
                callback.onSuccess(dto.getData());
            } else {
                callback.onFail(dto.getStatus());
            }

        } catch (Exception exception){
            Log.e("retrieveNearbyUsersList", exception.toString());
            throw new NetworkException(NetworkException.IO_EXCEPTION);
        }
    }

    /**
     * Retourne la liste de tous modules d'un pays
     *
     * @param moduleCode
     *
     * @throws NetworkException
     */

    public void retrieveModules(String moduleCode) throws NetworkException {
        // Module list for one module code, fetched on the v1 path with no language segment.
        String url =  ApplicationContext.URL_WS + URL_MODULES + "/" + moduleCode;

        RequestFuture<JSONObject> future = RequestFuture.newFuture();

        JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET, url, null, future, future) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers  = new HashMap<>();
                // ajout du header
                headers.put("Authorization", "YOUR_API_KEY");
                return headers;
            }
        };
        request.setRetryPolicy(new DefaultRetryPolicy(0, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        getInstance(mContext).getRequestQueue().add(request);

        JSONObject jsonResponse;

        try {
            jsonResponse = future.get(TIMEOUT_SECONDS, TimeUnit.SECONDS); // Bloquant

            Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss").create();
            final ModelList<ModuleDTO> dto = gson.fromJson(jsonResponse.toString(), new TypeToken<ModelList<ModuleDTO>>() {}.getType());
            // Only status 200 is checked. Unlike the referential methods, an empty list still
            // empties the module table and inserts nothing; a null list throws and becomes
            // NetworkException.
            if (dto.getStatus() == HTTP_OK) {
                // Suppression et remplacement des modules
                moduleService.emptyTable();
                // Written fully qualified because Module is not imported in this file.
                final List<com.melrera.companion.entity.Module> modules = new ArrayList<>();
                for (ModuleDTO dtoModule : dto.getData()) {
                    modules.add(dtoToDatabaseService.prepareSaveModule(dtoModule));
                }
                final ModuleDAO moduleDAO = ModuleDAO.getInstance(mContext);
                // Inserts run as one batch on the Module DAO.
                moduleDAO.getDao(com.melrera.companion.entity.Module.class).callBatchTasks(new Callable<Object>(){
                    @Override
                    public Void call() throws SQLException, NetworkException {
                        try {
                            if (modules != null && !modules.isEmpty()) {
                                int i = 1;
                                for (com.melrera.companion.entity.Module m : modules) {
                                    Log.d("Synchro", "Save des modules en cours (" + i + "/" + modules.size() +")");
                                    i++;
                                    // One create per module, in reply order.
                                    moduleDAO.getDao(com.melrera.companion.entity.Module.class).create(m);
                                }
                            }
                        }catch (Exception exception){
                            Log.e("retrieveModules", exception.toString());
                            throw new NetworkException(NetworkException.IO_EXCEPTION);
                        }
                        return null;
                    }
                });
            }

        } catch (Exception exception){
            // Failures after queueing are rethrown as IO_EXCEPTION.
            Log.e("retrieveModules", exception.toString());
            throw new NetworkException(NetworkException.IO_EXCEPTION);
        }
    }

    /**
     * Retourne la liste de tous les pays
     *
     * @param countryCode
     * @param languageCode
     *
     * @throws NetworkException
     */
    public void retrieveCountries(String countryCode, String languageCode) throws NetworkException {
        // Countries for a given country and language, built without constructReferentialUrl and so
        // never with from_date.
        String url =  ApplicationContext.URL_WS + URL_COUNTRIES + "/" + countryCode + "/" + languageCode;

        RequestFuture<JSONObject> future = RequestFuture.newFuture();

        JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET, url, null, future, future) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers  = new HashMap<>();
                // ajout du header
                headers.put("Authorization", "YOUR_API_KEY");
                return headers;
            }
        };
        request.setRetryPolicy(new DefaultRetryPolicy(0, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        getInstance(mContext).getRequestQueue().add(request);

        JSONObject jsonResponse;

        try {
            jsonResponse = future.get(TIMEOUT_SECONDS, TimeUnit.SECONDS); // Bloquant

            Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss").create();
            final ModelList<CountryDTO> dto = gson.fromJson(jsonResponse.toString(), new TypeToken<ModelList<CountryDTO>>() {}.getType());
            // As for modules, status 200 alone clears the table, so an empty list leaves no
            // countries stored.
            if (dto.getStatus() == HTTP_OK) {
                countryService.emptyTable();
                // Suppression et remplacement des countries
                final List<Country> countries = new ArrayList<>();
                for (CountryDTO dtoCountry : dto.getData()) {
                    // One Country entity per DTO through prepareSaveCountry.
                    countries.add(dtoToDatabaseService.prepareSaveCountry(dtoCountry));
                }
                final CountryDAO countryDAO = CountryDAO.getInstance(mContext);
                // Inserts run as one batch on the Country DAO.
                countryDAO.getDao(Country.class).callBatchTasks(new Callable<Object>(){
                    @Override
                    public Void call() throws SQLException, NetworkException {
                        try {
                            if (countries != null && !countries.isEmpty()) {
                                int i = 1;
                                for (Country c : countries) {
                                    Log.d("Synchro", "Save des countries en cours (" + i + "/" + countries.size() +")");
                                    i++;
                                    countryDAO.getDao(Country.class).create(c);
                                }
                            }
                        }catch (Exception exception){
                            Log.e("retrieveCountries", exception.toString());
                            throw new NetworkException(NetworkException.IO_EXCEPTION);
                        }
                        return null;
                    }
                });
            }

        } catch (Exception exception){
            // Any failure after queueing ends as IO_EXCEPTION.
            Log.e("retrieveCountries", exception.toString());
            throw new NetworkException(NetworkException.IO_EXCEPTION);
        }

    }

    /**
     * Retourne dernière version d'application
     *
     * @param countryCode
     * @param os
     * @param appVersionCallback
     *
     * @throws NetworkException
     */
    public void getLastAppVersion(String countryCode, String os, final AppVersionCallback appVersionCallback) throws NetworkException {
        // country_code and os are concatenated into the query without encoding.
        String url =  ApplicationContext.URL_WS + URL_APPVERSION + "/last?country_code=" + countryCode + "&os=" + os;

        RequestFuture<JSONObject> future = RequestFuture.newFuture();

        JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET, url, null, future, future) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers  = new HashMap<>();
                // ajout du header
                headers.put("Authorization", "YOUR_API_KEY");
                return headers;
            }
        };
        request.setRetryPolicy(new DefaultRetryPolicy(0, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        getInstance(mContext).getRequestQueue().add(request);

        JSONObject jsonResponse;

        try {
            jsonResponse = future.get(TIMEOUT_SECONDS, TimeUnit.SECONDS); // Bloquant

            Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss").create();
            final ModelList<AppVersionDTO> dto = gson.fromJson(jsonResponse.toString(), new TypeToken<ModelList<AppVersionDTO>>() {}.getType());
            // With a 200 envelope and data, the first AppVersionDTO goes to onSuccess. Otherwise
            // onContinueWithoutMaj is called, because AppVersionCallback has no failure method;
            // transport errors still throw.
            if (dto.getStatus() == HTTP_OK && dto.getData() != null && !dto.getData().isEmpty()) {
                appVersionCallback.onSuccess(dto.getData().get(0));
            } else {
                appVersionCallback.onContinueWithoutMaj();
            }

        } catch (Exception exception){
            Log.e("getLastAppVersion", exception.toString());
            throw new NetworkException(NetworkException.IO_EXCEPTION);
        }
    }

    /**
     * Scan de produit BASF pour vérification d'authenticité
     *
     * @param qrcodeHashed
     * @param latitude
     * @param longitude
     * @param verifierCallback
     *
     * @throws NetworkException
     */
    public void scanProduct(String qrcodeHashed, Double latitude, Double longitude, final VerifierCallback verifierCallback) throws NetworkException {
        try {
            // The scanned content is URL-encoded for the query string. Every Java platform must
            // support UTF-8, so the catch below does not run in practice.
            qrcodeHashed = URLEncoder.encode(qrcodeHashed, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // latitude and longitude are Double objects, so a null one appears as "null" in the query.
        String url =  ApplicationContext.URL_WS + URL_VERIFIER + "?matrixContent=" + qrcodeHashed + "&latitude=" + latitude + "&longitude=" + longitude ;

        RequestFuture<JSONObject> future = RequestFuture.newFuture();

        JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET, url, null, future, future) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers  = new HashMap<>();
                // ajout du header
                headers.put("Authorization", "YOUR_API_KEY");
                return headers;
            }
        };
        request.setRetryPolicy(new DefaultRetryPolicy(0, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        getInstance(mContext).getRequestQueue().add(request);

        JSONObject jsonResponse;

        try {
            jsonResponse = future.get(TIMEOUT_SECONDS, TimeUnit.SECONDS); // Bloquant

            Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss").create();
            final ModelList<ProductVerifierDTO> dto = gson.fromJson(jsonResponse.toString(), new TypeToken<ModelList<ProductVerifierDTO>>() {}.getType());
            // Needs 200 and data; the first ProductVerifierDTO is passed on, otherwise onFail is
            // called with no status.
            if (dto.getStatus() == HTTP_OK && dto.getData() != null && !dto.getData().isEmpty()) {
                verifierCallback.onSuccess(dto.getData().get(0));
            } else {
                verifierCallback.onFail();
            }

        } catch (Exception exception){
            Log.e("scanProduct", exception.toString());
            throw new NetworkException(NetworkException.IO_EXCEPTION);
        }
    }

    /**
     * Signalement d'une observation
     *
     * @param newAbuseLog
     * @param callback : CustomCallback
     *
     * @throws NetworkException
     */
    public void signalAbuse(AbuseLogDTO newAbuseLog, final CustomCallback callback) throws NetworkException {
        // POST to the abuse log with the reporting user, reason, comment and observation id.
        String url = ApplicationContext.URL_WS + URL_ABUSELOG;

        JSONObject jsonBody = new JSONObject();
        try {
            jsonBody.put("user_id", newAbuseLog.getUserId());
            jsonBody.put("country_code", newAbuseLog.getCountryCode());
            jsonBody.put("reason", newAbuseLog.getReason());
            jsonBody.put("comment", newAbuseLog.getComment());
            jsonBody.put("observation_id", newAbuseLog.getObservationId());

        } catch (JSONException e) {
            e.printStackTrace();
        }

        RequestFuture<JSONObject> future = RequestFuture.newFuture();

        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, url, jsonBody, future, future) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers  = new HashMap<>();
                // ajout du header
                headers.put("Authorization", "YOUR_API_KEY");
                return headers;
            }
        };
        request.setRetryPolicy(new DefaultRetryPolicy(0, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        getInstance(mContext).addToRequestQueue(request);

        JSONObject jsonResponse;

        try {
            jsonResponse = future.get(TIMEOUT_SECONDS, TimeUnit.SECONDS); // Bloquant

            Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss").create();
            // Parsed as an ObservationDTO envelope, but only the status is used.
            final ModelList<ObservationDTO> dto = gson.fromJson(jsonResponse.toString(), new TypeToken<ModelList<ObservationDTO>>() {}.getType());
            // The raw CustomCallback receives true on success and the envelope status on failure.
            if (dto.getStatus() == HTTP_OK) {
                callback.onSuccess(true);
            } else {
                callback.onFail(dto.getStatus());
            }

        } catch (Exception exception){
            Log.e("signalAbuse", exception.toString());
            throw new NetworkException(NetworkException.IO_EXCEPTION);
        }

    }

    /**
     * Réinitialisation de mot de passe
     *
     * @param email : String
     * @param userCallback : UserCallback
     *
     * @throws NetworkException
     */

    public void resetPassword(String email, final UserCallback userCallback) throws NetworkException {
        // POST carrying only the email, authorized with the fixed key.
        String url = ApplicationContext.URL_WS + URL_USERS + "/resetpassword";

        JSONObject jsonBody = new JSONObject();
        try {
            jsonBody.put("email", email);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        RequestFuture<JSONObject> future = RequestFuture.newFuture();

        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, url, jsonBody, future, future) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers  = new HashMap<>();
                // ajout du header
                headers.put("Authorization", "YOUR_API_KEY");
                return headers;
            }
        };
        request.setRetryPolicy(new DefaultRetryPolicy(0, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        getInstance(mContext).addToRequestQueue(request);

        JSONObject jsonResponse;

        try {
            jsonResponse = future.get(TIMEOUT_SECONDS, TimeUnit.SECONDS); // Bloquant

            Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss").create();
            final ModelList<UserDTO> dto = gson.fromJson(jsonResponse.toString(), new TypeToken<ModelList<UserDTO>>() {}.getType());
            // Status 200 calls onSuccess(null). The first data element is read first, so an empty
            // data list throws and ends as NetworkException instead.
            if (dto.getStatus() == HTTP_OK) {
                UserDTO userDTO = dto.getData().get(0);
                userCallback.onSuccess(null);
            } else {
                userCallback.onFail(dto.getStatus(), null);
            }

        } catch (Exception exception){
            Log.e("resetPassword", exception.toString());
            throw new NetworkException(NetworkException.IO_EXCEPTION);
        }
    }

    /**
     * Changement de mot de passe
     *
     * @param user : User
     * @param oldPassword : String
     * @param newPassword : String
     * @param userCallback : UserCallback
     *
     * @throws NetworkException
     */

    public void changePassword(final User user, String oldPassword, String newPassword, final UserCallback userCallback) throws NetworkException {
        // POST to the user's changepassword action; the id appears both in the path and as userid
        // in the body.
        String url = ApplicationContext.URL_WS + URL_USERS +"/" + user.getId() + "/changepassword";

        JSONObject jsonBody = new JSONObject();
        try {
            jsonBody.put("userid", user.getId());
            jsonBody.put("oldpassword", oldPassword);
            jsonBody.put("newpassword", newPassword);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        RequestFuture<JSONObject> future = RequestFuture.newFuture();

        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, url, jsonBody, future, future) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers  = new HashMap<>();
                // ajout du header
                headers.put("Authorization", user.getTokenAuth());
                return headers;
            }
        };
        request.setRetryPolicy(new DefaultRetryPolicy(0, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        getInstance(mContext).addToRequestQueue(request);

        JSONObject jsonResponse;

        try {
            jsonResponse = future.get(TIMEOUT_SECONDS, TimeUnit.SECONDS); // Bloquant

            Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss").create();
            final ModelList<UserDTO> dto = gson.fromJson(jsonResponse.toString(), new TypeToken<ModelList<UserDTO>>() {}.getType());
            // On 200 the server's user is converted, saved in place of the local record and handed
            // to onSuccess; this requires data to hold at least one element.
            if (dto.getStatus() == HTTP_OK) {
                User newUser= dtoToDatabaseService.prepareToSaveUser(dto.getData().get(0));
                userService.saveOrUpdate(newUser);
                userCallback.onSuccess(newUser);
            } else {
                userCallback.onFail(dto.getStatus(), null);
            }

        } catch (Exception exception){
            Log.e("changePassword", exception.toString());
            throw new NetworkException(NetworkException.IO_EXCEPTION);
        }
    }

    /**
     * Demande du récapitulatif des observations des derniers mois
     * @param idUser : long
     * @param nbMonths : int
     * @param callback : CustomCallback
     *
     * @throws NetworkException
     */

    public void retrieveObsvRecap(final long idUser, int nbMonths, final CustomCallback<Boolean> callback) throws NetworkException {
        // GET asking for a recap of the last nbMonths months; for example, 3 sends nLastMonths=3.
        String url = ApplicationContext.URL_WS + URL_USERS + "/" + idUser + "/obsvRecap?nLastMonths=" + nbMonths;

        RequestFuture<JSONObject> future = RequestFuture.newFuture();

        // The header holds idUser's token, looked up when the headers are built.
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET, url, null, future, future) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers  = new HashMap<>();
                // ajout du header
                headers.put("Authorization", userService.getById(idUser).getTokenAuth());
                return headers;
            }
        };
        request.setRetryPolicy(new DefaultRetryPolicy(0, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        getInstance(mContext).addToRequestQueue(request);

        JSONObject jsonResponse;

        try {
            jsonResponse = future.get(TIMEOUT_SECONDS, TimeUnit.SECONDS); // Bloquant

            Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss").create();
            final ModelList<UserDTO> dto = gson.fromJson(jsonResponse.toString(), new TypeToken<ModelList<UserDTO>>() {}.getType());
            // Only the status matters: true on 200, the status itself otherwise. The reply's data
            // is not read.
            if (dto.getStatus() == HTTP_OK) {
                callback.onSuccess(true);
            } else {
                callback.onFail(dto.getStatus());
            }

        } catch (Exception exception){
            Log.e("retrieve obsv recap", exception.toString());
            throw new NetworkException(NetworkException.IO_EXCEPTION);
        }
    }

    /**
     *  Envoi d'une notation
     *
     * @param userRating : UserRatingDTO
     * @param callback : CustomCallback
     *
     * @throws NetworkException
     */
    public void sendUserRating(UserRatingDTO userRating, final CustomCallback<Boolean> callback) throws NetworkException{
        // POST of a rating comment for a user, authorized with the fixed key.
        String url = ApplicationContext.URL_WS + URL_USERRATING;

        JSONObject jsonBody = new JSONObject();
        try {
            jsonBody.put("user_id", userRating.getUserId());
            jsonBody.put("rating_comment", userRating.getRatingComment());

        } catch (JSONException e) {
            e.printStackTrace();
        }

        RequestFuture<JSONObject> future = RequestFuture.newFuture();

        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, url, jsonBody, future, future) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers  = new HashMap<>();
                // ajout du header
                headers.put("Authorization", "YOUR_API_KEY");
                return headers;
            }
        };
        request.setRetryPolicy(new DefaultRetryPolicy(0, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        getInstance(mContext).addToRequestQueue(request);

        JSONObject jsonResponse;

        try {
            jsonResponse = future.get(TIMEOUT_SECONDS, TimeUnit.SECONDS); // Bloquant

            Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss").create();
            final ModelList<ObservationDTO> dto = gson.fromJson(jsonResponse.toString(), new TypeToken<ModelList<ObservationDTO>>() {}.getType());
            if (dto.getStatus() == HTTP_OK) {
                callback.onSuccess(true);
            } else {
                callback.onFail(dto.getStatus());
            }

        } catch (Exception exception){
            Log.e("sendUserRating", exception.toString());
            throw new NetworkException(NetworkException.IO_EXCEPTION);
        }
    }

    /**
     * Enregistrement offre via QR code
     * @param code : String
     * @param callback : RegisterOfferCallback
     *
     * @throws NetworkException
     */

    public void registerOffer (String code, final RegisterOfferCallback callback) throws NetworkException {
        // POST registering an offer code for the current ApplicationContext.COUNTRY_CODE.
        String url = ApplicationContext.URL_WS + URL_OFFERS + "/register";

        JSONObject jsonBody = new JSONObject();
        try {
            jsonBody.put("user_code", code);
            jsonBody.put("country_code", ApplicationContext.COUNTRY_CODE);
            // The device id is attached only while push is active. pushUserIsActive is read
            // without an exists() check, unlike deviceId on the next line.
            if (ApplicationContext.farmerPreferences.pushUserIsActive().get()) {
                jsonBody.put("push_device_id", ApplicationContext.farmerPreferences.deviceId().exists() && ApplicationContext.farmerPreferences.deviceId().get() != null ? ApplicationContext.farmerPreferences.deviceId().get() : "");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        RequestFuture<JSONObject> future = RequestFuture.newFuture();

        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, url, jsonBody, future, future) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers  = new HashMap<>();
                // ajout du header
                headers.put("Authorization", "YOUR_API_KEY");
                return headers;
            }
        };
        request.setRetryPolicy(new DefaultRetryPolicy(0, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        getInstance(mContext).addToRequestQueue(request);

        JSONObject jsonResponse;

        try {
            jsonResponse = future.get(TIMEOUT_SECONDS, TimeUnit.SECONDS); // Bloquant

            Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss").create();
            final ModelList<OfferDTO> dto = gson.fromJson(jsonResponse.toString(), new TypeToken<ModelList<OfferDTO>>() {}.getType());
            // 200 passes the first OfferDTO; an empty data list throws and becomes
            // NetworkException.
            if (dto.getStatus() == HTTP_OK){
                callback.onSuccess(dto.getData().get(0));
            } else {
                callback.onFail(dto.getStatus());
            }

        } catch (Exception exception) {
            Log.e("registerOffers", exception.toString());
            throw new NetworkException(NetworkException.IO_EXCEPTION);
        }
    }

    /**
     * Récupération de la liste d'offres
     * @param callback : OffersCallback
     *
     * @throws NetworkException
     */

    public void retrieveOffers (final OffersCallback callback) throws NetworkException {
        // POST asking for the offers that match the locally stored offer codes.
        String url = ApplicationContext.URL_WS + URL_OFFERS + "/retrieve";

        JSONObject jsonBody = new JSONObject();
        try {
            // All codes saved in preferences are sent together as user_codes.
            Set<String> offersCodes = ApplicationContext.farmerPreferences.offersCodes().get();
            jsonBody.put("user_codes", new JSONArray(offersCodes));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        RequestFuture<JSONObject> future = RequestFuture.newFuture();

        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, url, jsonBody, future, future) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers  = new HashMap<>();
                // ajout du header
                headers.put("Authorization", "YOUR_API_KEY");
                return headers;
            }
        };
        request.setRetryPolicy(new DefaultRetryPolicy(0, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        getInstance(mContext).addToRequestQueue(request);

        JSONObject jsonResponse;

        try {
            jsonResponse = future.get(TIMEOUT_SECONDS, TimeUnit.SECONDS); // Bloquant

            Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss").create();
            final ModelList<OfferDTO> dto = gson.fromJson(jsonResponse.toString(), new TypeToken<ModelList<OfferDTO>>() {}.getType());
            // 200 passes the whole list, possibly empty, to onSuccess; any other status calls
            // onFail without a code.
            if (dto.getStatus() == HTTP_OK){
                callback.onSuccess(dto.getData());
            } else {
                callback.onFail();
            }

        } catch (Exception exception) {
            Log.e("retrieveOffers", exception.toString());
            throw new NetworkException(NetworkException.IO_EXCEPTION);
        }
    }

    /**
     * Scan de produit d'offre pour vérification
     *
     * @param userCode
     * @param matrixContent
     * @param latitude
     * @param longitude
     * @param offerVerifierCallback
     *
     * @throws NetworkException
     */
    public void scanOfferProduct(String userCode, String matrixContent, Double latitude, Double longitude, final OfferVerifierCallback offerVerifierCallback) throws NetworkException {

        // Unlike scanProduct, everything travels in a JSON body: the scanned user code, all stored
        // offer codes, the URL-encoded matrix content and the position.
        JSONObject jsonBody = new JSONObject();
        try {
            jsonBody.put("user_code", userCode);
            Set<String> offersCodes = ApplicationContext.farmerPreferences.offersCodes().get();
            jsonBody.put("user_codes", new JSONArray(offersCodes));
            // matrix_content is URL-encoded even though it sits inside JSON, so the server
            // receives the encoded form.
            jsonBody.put("matrix_content", URLEncoder.encode(matrixContent, "UTF-8"));
            jsonBody.put("latitude", latitude);
            jsonBody.put("longitude", longitude);

        } catch (JSONException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        // The URL does not depend on the body, so building it after the body changes nothing.
        String url =  ApplicationContext.URL_WS + URL_OFFERS + "/scan" ;

        RequestFuture<JSONObject> future = RequestFuture.newFuture();

        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, url, jsonBody, future, future) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers  = new HashMap<>();
                // ajout du header
                headers.put("Authorization", "YOUR_API_KEY");
                return headers;
            }
        };
        request.setRetryPolicy(new DefaultRetryPolicy(0, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        getInstance(mContext).getRequestQueue().add(request);

        JSONObject jsonResponse;

        try {
            jsonResponse = future.get(TIMEOUT_SECONDS, TimeUnit.SECONDS); // Bloquant

            Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss").create();
            final ModelList<OfferRegularProductScanDTO> dto = gson.fromJson(jsonResponse.toString(), new TypeToken<ModelList<OfferRegularProductScanDTO>>() {}.getType());
            // First scan result to onSuccess; a non-200 status or empty data calls onFail.
            if (dto.getStatus() == HTTP_OK && dto.getData() != null && !dto.getData().isEmpty()) {
                offerVerifierCallback.onSuccess(dto.getData().get(0));
            } else {
                offerVerifierCallback.onFail();
            }

        } catch (Exception exception){
            Log.e("scanProduct", exception.toString());
            throw new NetworkException(NetworkException.IO_EXCEPTION);
        }
    }

    /**
     * Récupération de la dernière notification In App
     * @param userId : Long
     * @param countryCode : String
     * @param callback : CustomCallback
     *
     * @throws NetworkException
     */

    public void getLastInAppMessage(final Long userId, String countryCode, final CustomCallback<ActivityDTO> callback) throws NetworkException {
        // userId decides both the filter and the credentials. With an id, the query is ?userId=...
        // and the header carries that user's token; without one, the query is ?countryCode=... and
        // the fixed key is used.
        String condition;
        if (userId != null){
            condition = "?userId=" + userId;
        } else {
            condition = "?countryCode=" + countryCode;
        }
        String url =  ApplicationContext.URL_WS + URL_LAST_INAPPMESSAGE + condition;

        RequestFuture<JSONObject> future = RequestFuture.newFuture();

        JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET, url, null, future, future) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers  = new HashMap<>();
                // ajout du header
                headers.put("Authorization", userId != null ? userService.getById(userId).getTokenAuth() : "YOUR_API_KEY");
                return headers;
            }
        };
        request.setRetryPolicy(new DefaultRetryPolicy(0, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        getInstance(mContext).getRequestQueue().add(request);

        JSONObject jsonResponse;

        try {
            jsonResponse = future.get(TIMEOUT_SECONDS, TimeUnit.SECONDS); // Bloquant

            Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss").create();
            final ModelList<ActivityDTO> dto = gson.fromJson(jsonResponse.toString(), new TypeToken<ModelList<ActivityDTO>>() {}.getType());
            // A missing message is not treated as an error: a non-200 status and empty data both
            // call onSuccess(null).
            if (dto.getStatus() == HTTP_OK && dto.getData() != null && !dto.getData().isEmpty()) {
                callback.onSuccess(dto.getData().get(0));
            } else {
                callback.onSuccess(null);
            }

        } catch (Exception exception){
            Log.e("getLastInAppMessage", exception.toString());
            throw new NetworkException(NetworkException.IO_EXCEPTION);
        }
    }

    /**
     * Retourne la liste d'éléments pour le newsfeed
     * @param sa : SearchActivity : Information de temporalité, utilisateur, nombre d'élement
     * @param callback : CustomCallback
     *
     * @throws NetworkException
     */
    public void retrieveActivities(final SearchActivity sa, final CustomCallback<List<ActivityDTO>> callback) throws NetworkException {
        // POST to the activities search that feeds the newsfeed.
        String url = ApplicationContext.URL_WS + URL_ACTIVITIES + "/search";

        JSONObject jsonBody = new JSONObject();
        try {
            // page_size defaults to 8; activity_types is sent only when at least one type is
            // requested.
            jsonBody.put("page_size", sa.getPageSize() != null ? sa.getPageSize() : 8);
            if (sa.getActivityTypes() != null && sa.getActivityTypes().size() > 0){
                jsonBody.put("activity_types", new JSONArray(sa.getActivityTypes()));
            }
            jsonBody.put("min_date", sa.getMinDate() != null ? DateUtils.dateToIso8601String(sa.getMinDate()) : null);
            jsonBody.put("max_date", sa.getMaxDate() != null ? DateUtils.dateToIso8601String(sa.getMaxDate()) : null);
            // sa.getUserId() is also used for the token in getHeaders, so it must identify a
            // locally stored user.
            jsonBody.put("user_id", sa.getUserId());

        } catch (JSONException e) {
            e.printStackTrace();
        }

        RequestFuture<JSONObject> future = RequestFuture.newFuture();

        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, url, jsonBody, future, future) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers  = new HashMap<>();
                // ajout du header
                headers.put("Authorization", userService.getById(sa.getUserId()).getTokenAuth());
                return headers;
            }
        };
        request.setRetryPolicy(new DefaultRetryPolicy(0, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        getInstance(mContext).addToRequestQueue(request);

        JSONObject jsonResponse;

        try {
            jsonResponse = future.get(TIMEOUT_SECONDS, TimeUnit.SECONDS); // Bloquant

            Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss").create();

            final ModelList<ActivityDTO> dto = gson.fromJson(jsonResponse.toString(), new TypeToken<ModelList<ActivityDTO>>() {}.getType());
            if (dto.getStatus() == HTTP_OK) {
                // Non-empty results are filtered to the types listed in ActivityDTO.TYPES; for
                // example, 8 items of which 2 have other types give a list of 6. The filter can
                // produce an empty list, whereas an empty or null reply gives onSuccess(null).
                if (dto.getData() != null && dto.getData().size() > 0) {
                    List<ActivityDTO> activitiesResponse = new ArrayList<>();
                    for (ActivityDTO a : dto.getData()) {
                        if (ActivityDTO.TYPES.contains(a.getType())){
                            activitiesResponse.add(a);
                        }
                    }
                    callback.onSuccess(activitiesResponse);
                } else {
                    callback.onSuccess(null);
                }
            } else {
                // A non-200 envelope reports its status through onFail.
                callback.onFail(dto.getStatus());
            }

        } catch (Exception exception) {
            Log.e("retrieveActivities", exception.toString());
            throw new NetworkException(NetworkException.IO_EXCEPTION);
        }
    }

    /**
     * Comptage des messages non lus
     * @param userId : Long
     * @param callback : CustomCallback
     *
     * @throws NetworkException
     */

    public void countActivitiesNotRead(final Long userId, final CustomCallback callback) throws NetworkException {
        // The query lists the known types joined by commas with TextUtils.join; for types A and B
        // the URL ends with ?types=A,B.
        String url = ApplicationContext.URL_WS + URL_USERS + "/" + userId + "/activities/countnotreadtyped?types=";
        url += TextUtils.join(",", ActivityDTO.TYPES);

        RequestFuture<JSONObject> future = RequestFuture.newFuture();

        JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET, url, null, future, future) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers  = new HashMap<>();
                // ajout du header
                headers.put("Authorization", userService.getById(userId).getTokenAuth());
                return headers;
            }
        };
        request.setRetryPolicy(new DefaultRetryPolicy(0, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        getInstance(mContext).addToRequestQueue(request);

        JSONObject jsonResponse;

        try {
            jsonResponse = future.get(TIMEOUT_SECONDS, TimeUnit.SECONDS); // Bloquant

            Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss").create();

            final ModelList<Long> dto = gson.fromJson(jsonResponse.toString(), new TypeToken<ModelList<Long>>() {}.getType());
            if (dto.getStatus() == HTTP_OK && dto.getData() != null && !dto.getData().isEmpty()) {
                // The first data element, a Long count, goes to onSuccess of the raw callback.
                callback.onSuccess(dto.getData().get(0));
            } else {
                callback.onFail(dto.getStatus());
            }

        } catch (Exception exception) {
            Log.e("countActivitiesNotRead", exception.toString());
            throw new NetworkException(NetworkException.IO_EXCEPTION);
        }
    }

    /**
     * Marquage d'un message comme lu
     * @param userId : Long
     * @param activityId : Long
     * @param messageType : String
     * @param callback : CustomCallback
     *
     * @throws NetworkException
     */

    public void markActivityAsRead(final Long userId, final Long activityId, String messageType, final CustomCallback<ActivityDTO> callback) throws NetworkException {
        // An analytics event carrying the message type is logged before the request, so it is
        // recorded even when the request fails.
        Bundle bundle = new Bundle();
        bundle.putString("message_type", messageType);
        ApplicationContext.mFirebaseAnalytics.logEvent(EventAnalytics.MESSAGE_NEWSFEED_OPEN, bundle);

        // The read mark is sent as a GET on the markasread action.
        String url = ApplicationContext.URL_WS + URL_USERS + "/" + userId + "/activities/" + activityId + "/markasread";

        RequestFuture<JSONObject> future = RequestFuture.newFuture();

        JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET, url, null, future, future) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers  = new HashMap<>();
                // ajout du header
                headers.put("Authorization", userService.getById(userId).getTokenAuth());
                return headers;
            }
        };
        request.setRetryPolicy(new DefaultRetryPolicy(0, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        getInstance(mContext).addToRequestQueue(request);

        JSONObject jsonResponse;

        try {
            jsonResponse = future.get(TIMEOUT_SECONDS, TimeUnit.SECONDS); // Bloquant

            Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss").create();

            final ModelList<ActivityDTO> dto = gson.fromJson(jsonResponse.toString(), new TypeToken<ModelList<ActivityDTO>>() {}.getType());
            // 200 passes the first returned ActivityDTO; an empty list throws and ends as
            // NetworkException.
            if (dto.getStatus() == HTTP_OK) {
                callback.onSuccess(dto.getData().get(0));
            } else {
                callback.onFail(dto.getStatus());
            }

        } catch (Exception exception) {
            Log.e("markActivityAsRead", exception.toString());
            throw new NetworkException(NetworkException.IO_EXCEPTION);
        }
    }

    /**
     * Marquage de tous les messages comme lus
     * @param userId : Long
     * @param callback : CustomCallback
     *
     * @throws NetworkException
     */

    public void markAllActivitiesAsRead(final Long userId, final CustomCallback callback) throws NetworkException {
        // Sends the same comma-joined type list as countActivitiesNotRead.
        String url = ApplicationContext.URL_WS + URL_USERS + "/" + userId + "/activities/markallasreadtyped?types=";
        url += TextUtils.join(",", ActivityDTO.TYPES);

        RequestFuture<JSONObject> future = RequestFuture.newFuture();

        JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET, url, null, future, future) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers  = new HashMap<>();
                // ajout du header
                headers.put("Authorization", userService.getById(userId).getTokenAuth());
                return headers;
            }
        };
        request.setRetryPolicy(new DefaultRetryPolicy(0, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        getInstance(mContext).addToRequestQueue(request);

        JSONObject jsonResponse;

        try {
            jsonResponse = future.get(TIMEOUT_SECONDS, TimeUnit.SECONDS); // Bloquant

            Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss").create();

            final ModelList<ActivityDTO> dto = gson.fromJson(jsonResponse.toString(), new TypeToken<ModelList<ActivityDTO>>() {}.getType());
            if (dto.getStatus() == HTTP_OK) {
                // The whole data list is passed to onSuccess of the raw callback.
                callback.onSuccess(dto.getData());
            } else {
                callback.onFail(dto.getStatus());
            }

        } catch (Exception exception) {
            Log.e("markAllActivitiesAsRead", exception.toString());
            throw new NetworkException(NetworkException.IO_EXCEPTION);
        }
    }

    /**
     * Suppression d'un message
     * @param userId : Long
     * @param activityId : Long
     * @param callback : CustomCallback
     *
     * @throws NetworkException
     */

    public void deleteActivity(final Long userId, final Long activityId, final CustomCallback<ActivityDTO> callback) throws NetworkException {
        // POST with no body on the activity's delete action.
        String url = ApplicationContext.URL_WS + URL_USERS + "/" + userId + "/activities/" + activityId + "/delete";

        RequestFuture<JSONObject> future = RequestFuture.newFuture();

        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, url, null, future, future) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers  = new HashMap<>();
                // ajout du header
                headers.put("Authorization", userService.getById(userId).getTokenAuth());
                return headers;
            }
        };
        request.setRetryPolicy(new DefaultRetryPolicy(0, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        getInstance(mContext).addToRequestQueue(request);

        JSONObject jsonResponse;

        try {
            jsonResponse = future.get(TIMEOUT_SECONDS, TimeUnit.SECONDS); // Bloquant

            Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss").create();

            final ModelList<ActivityDTO> dto = gson.fromJson(jsonResponse.toString(), new TypeToken<ModelList<ActivityDTO>>() {}.getType());
            if (dto.getStatus() == HTTP_OK) {
                // 200 passes the first element to onSuccess; an empty list throws instead.
                callback.onSuccess(dto.getData().get(0));
            } else {
                callback.onFail(dto.getStatus());
            }

        } catch (Exception exception) {
            Log.e("deleteActivity", exception.toString());
            throw new NetworkException(NetworkException.IO_EXCEPTION);
        }
    }
    /**
     * Inscription à un réseau
     * @param userId : Long
     * @param networkId : Long
     * @param callback : CustomCallback
     *
     * @throws NetworkException
     */

    public void subscribeNetwork(final Long userId, final Long networkId, final CustomCallback<UserNetworkDTO> callback) throws NetworkException {
        // userId, then networkId, in the path, followed by the action; declineNetwork and
        // leaveNetwork use the same shape.
        String url = ApplicationContext.URL_WS + URL_NETWORKS + "/" + userId + "/" + networkId + "/subscribe";

        RequestFuture<JSONObject> future = RequestFuture.newFuture();

        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, url, null, future, future) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers  = new HashMap<>();
                // ajout du header
                headers.put("Authorization", userService.getById(userId).getTokenAuth());
                return headers;
            }
        };
        request.setRetryPolicy(new DefaultRetryPolicy(0, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        getInstance(mContext).addToRequestQueue(request);

        JSONObject jsonResponse;

        try {
            jsonResponse = future.get(TIMEOUT_SECONDS, TimeUnit.SECONDS); // Bloquant

            Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss").create();

            final ModelList<UserNetworkDTO> dto = gson.fromJson(jsonResponse.toString(), new TypeToken<ModelList<UserNetworkDTO>>() {}.getType());
            // 200 passes the first UserNetworkDTO; empty data throws and becomes NetworkException.
            if (dto.getStatus() == HTTP_OK) {
                callback.onSuccess(dto.getData().get(0));
            } else {
                callback.onFail(dto.getStatus());
            }

        } catch (Exception exception) {
            Log.e("subscribeNetwork", exception.toString());
            throw new NetworkException(NetworkException.IO_EXCEPTION);
        }
    }

    /**
     * Déclinaison de l'inscription à un réseau
     * @param userId : Long
     * @param networkId : Long
     * @param callback : CustomCallback
     *
     * @throws NetworkException
     */

    public void declineNetwork(final Long userId, final Long networkId, final CustomCallback<UserNetworkDTO> callback) throws NetworkException {
        // Same request as subscribeNetwork, with the decline action.
        String url = ApplicationContext.URL_WS + URL_NETWORKS + "/" + userId + "/" + networkId + "/decline";

        RequestFuture<JSONObject> future = RequestFuture.newFuture();

        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, url, null, future, future) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers  = new HashMap<>();
                // ajout du header
                headers.put("Authorization", userService.getById(userId).getTokenAuth());
                return headers;
            }
        };
        request.setRetryPolicy(new DefaultRetryPolicy(0, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        getInstance(mContext).addToRequestQueue(request);

        JSONObject jsonResponse;

        try {
            jsonResponse = future.get(TIMEOUT_SECONDS, TimeUnit.SECONDS); // Bloquant

            Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss").create();

            final ModelList<UserNetworkDTO> dto = gson.fromJson(jsonResponse.toString(), new TypeToken<ModelList<UserNetworkDTO>>() {}.getType());
            if (dto.getStatus() == HTTP_OK) {
                callback.onSuccess(dto.getData().get(0));
            } else {
                callback.onFail(dto.getStatus());
            }

        } catch (Exception exception) {
            Log.e("declineNetwork", exception.toString());
            throw new NetworkException(NetworkException.IO_EXCEPTION);
        }
    }

    /**
     * Sortie d'un réseau
     * @param userId : Long
     * @param networkId : Long
     * @param callback : CustomCallback
     *
     * @throws NetworkException
     */
    public void leaveNetwork(final Long userId, final Long networkId, final CustomCallback<UserNetworkDTO> callback) throws NetworkException {
        // Same request shape, with the leave action; no local network table is changed here.
        String url = ApplicationContext.URL_WS + URL_NETWORKS + "/" + userId + "/" + networkId + "/leave";

        RequestFuture<JSONObject> future = RequestFuture.newFuture();

        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, url, null, future, future) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers  = new HashMap<>();
                // ajout du header
                headers.put("Authorization", userService.getById(userId).getTokenAuth());
                return headers;
            }
        };
        request.setRetryPolicy(new DefaultRetryPolicy(0, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        getInstance(mContext).addToRequestQueue(request);

        JSONObject jsonResponse;

        try {
            jsonResponse = future.get(TIMEOUT_SECONDS, TimeUnit.SECONDS); // Bloquant

            Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss").create();

            final ModelList<UserNetworkDTO> dto = gson.fromJson(jsonResponse.toString(), new TypeToken<ModelList<UserNetworkDTO>>() {}.getType());
            if (dto.getStatus() == HTTP_OK) {
                callback.onSuccess(dto.getData().get(0));
            } else {
                callback.onFail(dto.getStatus());
            }

        } catch (Exception exception) {
            Log.e("leaveNetwork", exception.toString());
            throw new NetworkException(NetworkException.IO_EXCEPTION);
        }
    }
    /**
     * Récupération des cultures disposant d'un cursus pour le pays courant
     * @param callback : CustomCallback
     *
     * @throws NetworkException
     */

    public void retrieveAvailableCourses(final CustomCallback<List<String>> callback) throws NetworkException {
        // The country comes from ApplicationContext.COUNTRY_CODE, not from a parameter.
        String url = ApplicationContext.URL_WS + URL_COURSES + "/cropavailable/" + ApplicationContext.COUNTRY_CODE;

        RequestFuture<JSONObject> future = RequestFuture.newFuture();

        JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET, url, null, future, future) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers  = new HashMap<>();
                // ajout du header
                headers.put("Authorization", "YOUR_API_KEY");
                return headers;
            }
        };
        request.setRetryPolicy(new DefaultRetryPolicy(0, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        getInstance(mContext).addToRequestQueue(request);

        JSONObject jsonResponse;

        try {
            jsonResponse = future.get(TIMEOUT_SECONDS, TimeUnit.SECONDS); // Bloquant

            Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss").create();

            final ModelList<String> dto = gson.fromJson(jsonResponse.toString(), new TypeToken<ModelList<String>>() {}.getType());
            // 200 passes the list of crop codes, which may be empty or null.
            if (dto.getStatus() == HTTP_OK) {
                callback.onSuccess(dto.getData());
            } else {
                callback.onFail(dto.getStatus());
            }

        } catch (Exception exception) {
            Log.e("availableCourses", exception.toString());
            throw new NetworkException(NetworkException.IO_EXCEPTION);
        }
    }

    /**
     * Récupération du cursus de la semaine de l'utilisateur
     * @param userId : user id
     * @param callback : callback
     *
     * @throws NetworkException
     */

    public void retrieveWeeklyCourse(final Long userId, final CustomCallback<Boolean> callback) throws NetworkException{
        // GET on the user's weekly program, authorized with that user's token.
        String url = ApplicationContext.URL_WS + URL_COURSES + "/weeklyprogram/" + userId;

        RequestFuture<JSONObject> future = RequestFuture.newFuture();

        JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET, url, null, future, future) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers  = new HashMap<>();
                // ajout du header
                headers.put("Authorization", userService.getById(userId).getTokenAuth());
                return headers;
            }
        };
        request.setRetryPolicy(new DefaultRetryPolicy(0, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        getInstance(mContext).addToRequestQueue(request);

        JSONObject jsonResponse;

        try {
            jsonResponse = future.get(TIMEOUT_SECONDS, TimeUnit.SECONDS); // Bloquant

            Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss").create();

            final ModelList<CourseWeeklyDTO> responseDTO = gson.fromJson(jsonResponse.toString(), new TypeToken<ModelList<CourseWeeklyDTO>>() {}.getType());
            // A 200 envelope always empties the weekly course table first. An empty list then
            // reports success with nothing stored; a non-empty list is converted and inserted in
            // one batch.
            if (responseDTO.getStatus() == HTTP_OK) {
                weeklyCourseService.emptyTable();
                if(!responseDTO.getData().isEmpty()) {
                    final List<WeeklyCourse> weeklyCourses = new ArrayList<>();
                    for (CourseWeeklyDTO weeklyCourseDTO : responseDTO.getData()) {
                        weeklyCourses.add(dtoToDatabaseService.prepareToSaveWeeklyCourse(weeklyCourseDTO));
                    }
                    final WeeklyCourseDAO finalDao = WeeklyCourseDAO.getInstance(mContext);
                    finalDao.getDao(WeeklyCourse.class).callBatchTasks(new Callable<Object>(){
                        @Override
                        public Object call() throws SQLException, NetworkException {
                            try {
                                if (weeklyCourses != null && !weeklyCourses.isEmpty()) {
                                    for (WeeklyCourse wc : weeklyCourses) {
                                        finalDao.getDao(WeeklyCourse.class).create(wc);
                                    }
                                    // Success is signalled from inside the batch after all
                                    // inserts, so the callback runs before callBatchTasks returns.
                                    callback.onSuccess(true);
                                }
                            }catch (Exception exception){
                                Log.e("retrieveWeeklyCourses", exception.toString());
                                // An insert failure calls onFail with the envelope status, which
                                // reached this point as 200, then throws, so the caller gets both
                                // the callback and a NetworkException.
                                callback.onFail(responseDTO.getStatus());
                                throw new NetworkException(NetworkException.IO_EXCEPTION);
                            }
                            return null;
                        }
                    });
                } else {
                    // Empty program: the table is already cleared and success is reported.
                    callback.onSuccess(true);
                }
            } else {
                callback.onFail(responseDTO.getStatus());
            }

        } catch (Exception exception) {
            // Failures in the request, parsing or batch are rethrown as IO_EXCEPTION.
            Log.e("retrieveWeeklyCourses", exception.toString());
            throw new NetworkException(NetworkException.IO_EXCEPTION);
        }
    }

    /**
     * Retourne la liste de tous les badges
     * @param callback : CustomCallback
     *
     * @throws NetworkException
     */
    public void retrieveBadges(final CustomCallback<Boolean> callback) throws NetworkException{
        // GET on all badges with the fixed key; no user or country is sent.
        String url = ApplicationContext.URL_WS + URL_BADGES;

        RequestFuture<JSONObject> future = RequestFuture.newFuture();

        JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET, url, null, future, future) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers  = new HashMap<>();
                // ajout du header
                headers.put("Authorization", "YOUR_API_KEY");
                return headers;
            }
        };
        request.setRetryPolicy(new DefaultRetryPolicy(0, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        getInstance(mContext).addToRequestQueue(request);

        JSONObject jsonResponse;

        try {
            jsonResponse = future.get(TIMEOUT_SECONDS, TimeUnit.SECONDS); // Bloquant

            Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss").create();

            final ModelList<BadgeDTO> responseDTO = gson.fromJson(jsonResponse.toString(), new TypeToken<ModelList<BadgeDTO>>() {}.getType());
            // Status 200 clears the badge table and rebuilds it from the reply.
            if (responseDTO.getStatus() == HTTP_OK) {
                badgeService.emptyTable();

                final List<Badge> badges = new ArrayList<>();
                for (BadgeDTO badgeDTO : responseDTO.getData()) {
                    badges.add(dtoToDatabaseService.prepareToSaveBadge(badgeDTO));
                }
                final BadgeDAO finalDao = BadgeDAO.getInstance(mContext);
                finalDao.getDao(Badge.class).callBatchTasks(new Callable<Object>(){
                    @Override
                    public Object call() throws SQLException, NetworkException {
                        try {
                            if (badges != null && !badges.isEmpty()) {
                                for (Badge b : badges) {
                                    finalDao.getDao(Badge.class).create(b);
                                }
                                // onSuccess runs only when at least one badge was inserted. An
                                // empty list clears the table and calls neither callback method.
                                callback.onSuccess(true);
                            }
                        }catch (Exception exception){
                            Log.e("retrieveBadges", exception.toString());
                            // A failure reports the envelope status and then throws, as in
                            // retrieveWeeklyCourse.
                            callback.onFail(responseDTO.getStatus());
                            throw new NetworkException(NetworkException.IO_EXCEPTION);
                        }
                        return null;
                    }
                });
            } else {
                callback.onFail(responseDTO.getStatus());
            }

        } catch (Exception exception) {
            Log.e("retrieveBadges", exception.toString());
            throw new NetworkException(NetworkException.IO_EXCEPTION);
        }
    }

    /**
     * Invitation d'un utilisateur par un conseiller
     * @param advisorId : long
     * @param networkId : long
     * @param user : User
     * @param callback : CustomCallback
     *
     * @throws NetworkException
     */

    public void inviteUserToNetwork(final long advisorId, final long networkId, final User user, final CustomCallback<ModelList<String>> callback) throws NetworkException {
        // The advisor's id goes in the path and its token in the header; the invited person's
        // details go in the body.
        String url = ApplicationContext.URL_WS + URL_USERS + "/" + advisorId + "/inviteUserToNetwork/" + networkId;

        JSONObject jsonBody = new JSONObject();
        try {
            jsonBody.put("gender", user.getGender());
            jsonBody.put("firstname", user.getFirstname());
            jsonBody.put("lastname", user.getLastname());
            jsonBody.put("profession", user.getProfession());
            jsonBody.put("email", user.getEmail());
            jsonBody.put("optin_basf", user.isOptinBASF());
            jsonBody.put("is_notified", user.isNotified());
            // phone_number is added only when present.
            if (user.getPhoneNumber() != null){
                jsonBody.put("phone_number", user.getPhoneNumber());
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

        RequestFuture<JSONObject> future = RequestFuture.newFuture();

        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, url, jsonBody, future, future) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers  = new HashMap<>();
                // ajout du header
                headers.put("Authorization", userService.getById(advisorId).getTokenAuth());
                return headers;
            }
        };
        request.setRetryPolicy(new DefaultRetryPolicy(0, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        getInstance(mContext).addToRequestQueue(request);

        JSONObject jsonResponse;

        try {
            jsonResponse = future.get(TIMEOUT_SECONDS, TimeUnit.SECONDS); // Bloquant

            Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss").create();

            final ModelList<String> responseDTO = gson.fromJson(jsonResponse.toString(), new TypeToken<ModelList<String>>() {}.getType());

            // 200, 201 and 409 all call onSuccess with the whole envelope, so the caller can read
            // its status to tell them apart.
            if (responseDTO.getStatus() == HTTP_OK || responseDTO.getStatus() == HTTP_CREATED || responseDTO.getStatus() == HTTP_CONFLICT) {
                callback.onSuccess(responseDTO);
            } else {
                callback.onFail(responseDTO.getStatus());
            }

        } catch (Exception exception) {
            Log.e("Invitation by advisor", exception.toString());
            throw new NetworkException(NetworkException.IO_EXCEPTION);
        }
    }

    /**
     * Récupération des invitations faites par un conseiller
     * @param advisorId : long
     * @param networkId : long
     * @param callback : CustomCallback
     *
     * @throws NetworkException
     */

    public void retrieveInvitationsByAdvisor(final long advisorId, long networkId, final CustomCallback<List<UserNetworkDTO>> callback) throws NetworkException {
        // GET listing the invitations one advisor made in one network.
        String url = ApplicationContext.URL_WS + URL_NETWORKS + "/" + networkId + "/advisor/" + advisorId + "/invitations";

        RequestFuture<JSONObject> future = RequestFuture.newFuture();

        JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET, url, null, future, future) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers  = new HashMap<>();
                // ajout du header
                headers.put("Authorization", userService.getById(advisorId).getTokenAuth());
                return headers;
            }
        };
        request.setRetryPolicy(new DefaultRetryPolicy(0, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        getInstance(mContext).addToRequestQueue(request);

        JSONObject jsonResponse;

        try {
            jsonResponse = future.get(TIMEOUT_SECONDS, TimeUnit.SECONDS); // Bloquant

            Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss").create();

            final ModelList<UserNetworkDTO> responseDTO = gson.fromJson(jsonResponse.toString(), new TypeToken<ModelList<UserNetworkDTO>>() {}.getType());
            if (responseDTO.getStatus() == HTTP_OK) {
                // The list goes to onSuccess as parsed, possibly empty or null.
                callback.onSuccess(responseDTO.getData());
            } else {
                callback.onFail(responseDTO.getStatus());
            }

        } catch (Exception exception) {
            Log.e("Retrieve invit by adv", exception.toString());
            throw new NetworkException(NetworkException.IO_EXCEPTION);
        }
    }

    /**
     * Inscription d'un utilisateur par son code personnel d'invitation
     * @param personalCode : String
     * @param callback : CustomCallback
     *
     * @throws NetworkException
     */

    public void registerByPersonalCode(String personalCode, final CustomCallback<InvitationDTO> callback) throws NetworkException {
        // POST of a personal code, adding the device id when push is active.
        String url = ApplicationContext.URL_WS + URL_USERS + "/registerByPersonalCode";

        JSONObject jsonBody = new JSONObject();
        try {
            jsonBody.put("personal_code", personalCode);
            if (ApplicationContext.farmerPreferences.pushUserIsActive().get()) {
                jsonBody.put("push_device_id", ApplicationContext.farmerPreferences.deviceId().exists() && ApplicationContext.farmerPreferences.deviceId().get() != null ? ApplicationContext.farmerPreferences.deviceId().get() : "");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        RequestFuture<JSONObject> future = RequestFuture.newFuture();

        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, url, jsonBody, future, future) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers  = new HashMap<>();
                // ajout du header
                headers.put("Authorization", "YOUR_API_KEY");
                return headers;
            }
        };
        request.setRetryPolicy(new DefaultRetryPolicy(0, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        getInstance(mContext).addToRequestQueue(request);

        JSONObject jsonResponse;

        try {
            jsonResponse = future.get(TIMEOUT_SECONDS, TimeUnit.SECONDS); // Bloquant

            Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss").create();
            final ModelList<InvitationDTO> dto = gson.fromJson(jsonResponse.toString(), new TypeToken<ModelList<InvitationDTO>>() {}.getType());
            if (dto.getStatus() == HTTP_OK) {
                // 200 passes the first InvitationDTO; an empty list throws instead.
                callback.onSuccess(dto.getData().get(0));
            } else {
                callback.onFail(dto.getStatus());
            }

        } catch (Exception exception){
            Log.e("registerByPersonalCode", exception.toString());
            throw new NetworkException(NetworkException.IO_EXCEPTION);
        }
    }

    /**
     * Activation d'un compte paysan par l'utilisateur invité d'un réseau
     *
     * @param user : User
     * @param callback : CustomCallback
     *
     * @throws NetworkException
     */

    public void activateInvitedUser(final User user, final CustomCallback<User> callback) throws NetworkException {
        // POST activating the invited account. The body combines the user's names and phone
        // settings with the local position, device id and favourites.
        String url = ApplicationContext.URL_WS + URL_USERS + "/" + user.getId() + "/activate";

        JSONObject jsonBody = new JSONObject();
        try {
            jsonBody.put("firstname", user.getFirstname());
            jsonBody.put("lastname", user.getLastname());
            jsonBody.put("farm_latitude", userService.getUserLatitude());
            jsonBody.put("farm_longitude", userService.getUserLongitude());
            if (ApplicationContext.farmerPreferences.deviceId().exists() && ApplicationContext.farmerPreferences.deviceId().get() != null) {
                jsonBody.put("push_device_id", ApplicationContext.farmerPreferences.deviceId().get());
            }
            Set<String> userCrops = userCropService.findFavorites();
            if (userCrops != null && !userCrops.isEmpty()) {
                jsonBody.put("crops", new JSONArray(userCrops));
            }
            jsonBody.put("phone_number", user.getPhoneNumber());
            jsonBody.put("is_phone_visible", user.isPhoneVisible());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        RequestFuture<JSONObject> future = RequestFuture.newFuture();

        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, url, jsonBody, future, future) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers  = new HashMap<>();
                // ajout du header
                headers.put("Authorization", user.getTokenAuth());
                return headers;
            }
        };
        request.setRetryPolicy(new DefaultRetryPolicy(0, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        getInstance(mContext).addToRequestQueue(request);

        JSONObject jsonResponse;

        try {
            jsonResponse = future.get(TIMEOUT_SECONDS, TimeUnit.SECONDS); // Bloquant

            Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss").create();
            final ModelList<UserDTO> dto = gson.fromJson(jsonResponse.toString(), new TypeToken<ModelList<UserDTO>>() {}.getType());
            // The server's user replaces the local one. Favourites and course preferences are
            // replaced only when the reply includes them.
            if (dto.getStatus() == HTTP_OK && dto.getData() != null && !dto.getData().isEmpty()) {
                User newUser = dtoToDatabaseService.prepareToSaveUser(dto.getData().get(0));
                userService.saveOrUpdate(newUser);

                if (dto.getData().get(0).getCrops() != null) {
                    //Création des Favorites Crops
                    userCropService.saveFavorites(newUser, new HashSet<>(dto.getData().get(0).getCrops()));
                }
                if (dto.getData().get(0).getCropsCourses() != null) {
                    ApplicationContext.farmerPreferences.edit().userCourses().put(new HashSet<>(dto.getData().get(0).getCropsCourses())).apply();
                }

                // onSuccess receives the saved user; other outcomes call onFail with the envelope
                // status.
                callback.onSuccess(newUser);
            } else {
                callback.onFail(dto.getStatus());
            }

        } catch (Exception exception){
            Log.e("user activation", exception.toString());
            throw new NetworkException(NetworkException.IO_EXCEPTION);
        }
    }

    /**
     * Envoi de feedback utilisateur
     *
     * @param user_email
     * @param user_phone
     * @param message
     * @param latitude
     * @param longitude
     * @param buildVersion
     * @param lastSync
     * @param callback : CustomCallback
     *
     * @throws NetworkException
     */

    public void sendFeedback(String user_email, String user_phone, String message, Double latitude, Double longitude, String buildVersion, Date lastSync, final CustomCallback<String> callback) throws NetworkException {
        // POST to the feedback endpoint with the fixed key.
        String url = ApplicationContext.URL_WS + URL_USERFEEDBACK;

        JSONObject jsonBody = new JSONObject();
        try {
            jsonBody.put("user_email", user_email);
            // user_phone is left out when null or empty. The other fields are put as given, and a
            // null value drops its key.
            if (user_phone != null && !user_phone.isEmpty()) jsonBody.put("user_phone", user_phone);
            jsonBody.put("message", message);
            jsonBody.put("farm_latitude", latitude);
            jsonBody.put("farm_longitude", longitude);
            jsonBody.put("build_version", buildVersion);
            // last_sync is sent as ISO 8601 when known and omitted otherwise.
            jsonBody.put("last_sync", lastSync != null ? DateUtils.dateToIso8601String(lastSync) : null);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        RequestFuture<JSONObject> future = RequestFuture.newFuture();

        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, url, jsonBody, future, future) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers  = new HashMap<>();
                // ajout du header
                headers.put("Authorization", "YOUR_API_KEY");
                return headers;
            }
        };
        request.setRetryPolicy(new DefaultRetryPolicy(0, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        getInstance(mContext).addToRequestQueue(request);

        JSONObject jsonResponse;

        try {
            jsonResponse = future.get(TIMEOUT_SECONDS, TimeUnit.SECONDS); // Bloquant

            Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss").create();
            final ModelList<String> dto = gson.fromJson(jsonResponse.toString(), new TypeToken<ModelList<String>>() {}.getType());
            if (dto.getStatus() == HTTP_OK) {
                // Success hands an empty string to onSuccess; the reply's data is not read.
                callback.onSuccess("");
            } else {
                callback.onFail(dto.getStatus());
            }

        } catch (Exception exception){
            Log.e("send feedback", exception.toString());
            throw new NetworkException(NetworkException.IO_EXCEPTION);
        }
    }

    /**
     * Construction d'un JSONObject pour envoi
     * @param observation
     * @return JSONObject
     */
    private JSONObject constructObservationToSend (Observation observation) {

        // Builds the JSON body shared by single uploads and cluster uploads. Field values are
        // copied from the entity, and null values drop their keys.
        final Observation obs = observation;
        JSONObject jsonBody = new JSONObject();
        try {
            jsonBody.put("user_id", obs.getUserId());
            jsonBody.put("latitude", obs.getLatitude());
            jsonBody.put("longitude", obs.getLongitude());
            jsonBody.put("creation_date", obs.getCreationDate() != null ? DateUtils.dateToIso8601String(obs.getCreationDate()) : null);
            jsonBody.put("observation_date", obs.getObservationDate() != null ? DateUtils.dateToIso8601String(obs.getObservationDate()) : null);
            jsonBody.put("modification_date", obs.getModificationDate() != null ? DateUtils.dateToIso8601String(obs.getModificationDate()) : null);
            jsonBody.put("crop_code", obs.getCropCode());
            // A growth stage code of "UNDEFINED" is sent as null, which removes the key.
            // getGrowthstageCode must not return null, because equals is called on it.
            jsonBody.put("growthstage_code", obs.getGrowthstageCode().equals("UNDEFINED") ? null : obs.getGrowthstageCode());
            // When the pest code is null or "ALLISOK", pest_code, nota_code and risk_level are all
            // dropped; otherwise all three are sent.
            jsonBody.put("pest_code", obs.getPestCode() != null && !obs.getPestCode().equals("ALLISOK")? obs.getPestCode() : null);
            jsonBody.put("nota_code", obs.getPestCode() != null && !obs.getPestCode().equals("ALLISOK") ? obs.getNotationCode() : null);
            jsonBody.put("comment", obs.getComment());
            jsonBody.put("networks", obs.getNetworks());
            jsonBody.put("seed_id", obs.getSeedId());
            // The local photo path is sent as photo_path, and the same file is read below to
            // produce the image.
            jsonBody.put("photo_path", obs.getLocalPhotoPath());

            // The photo is re-encoded as JPEG at quality 95, then as base64 without line wraps. A
            // file that cannot be decoded adds no photo_base64, while photo_path is still sent.
            if (obs.getLocalPhotoPath() != null ) {
                //Encodage de la photo en base64
                Bitmap observationImage = BitmapFactory.decodeFile(obs.getLocalPhotoPath());
                if (observationImage != null) {
                    ByteArrayOutputStream baos = new ByteArrayOutputStream();
                    observationImage.compress(Bitmap.CompressFormat.JPEG, 95, baos);
                    jsonBody.put("photo_base64", Base64.encodeToString(baos.toByteArray(), Base64.NO_WRAP));
                }
            }
            jsonBody.put("risk_level", obs.getPestCode() != null && !obs.getPestCode().equals("ALLISOK") ? obs.getRiskLevel() : null);
            jsonBody.put("country_code", obs.getCountryCode());
            jsonBody.put("official_nota", obs.getOfficialNota());
            jsonBody.put("cluster_id", obs.getClusterId());

        } catch (JSONException e) {
            // A JSONException leaves a partial body, which is returned as is.
            e.printStackTrace();
        }

        return jsonBody;
    }

    /**
     * Construction d'un JSONObject pour envoi d'un cluster
     * @param obsClust : ObservationCluster à construire
     * @param listObs : Liste d'observation à inclure dans le cluster
     * @return JSONObject
     */
    public JSONObject constructObservationClusterToSend(ObservationCluster obsClust, List<Observation> listObs) {
        // obsClust.getUser() must not be null, because its id is the first field read.
        JSONObject jsonBody = new JSONObject();

        try {
            jsonBody.put("user_id", obsClust.getUser().getId());
            jsonBody.put("parcel_id", obsClust.getParcelId());
            jsonBody.put("creation_date", obsClust.getCreationDate() != null ? DateUtils.dateToIso8601String(obsClust.getCreationDate()) : null);
            jsonBody.put("crop_code", obsClust.getCropCode());
            jsonBody.put("seed_id", obsClust.getSeedId());
            jsonBody.put("sowing_date", obsClust.getSowingDate() != null ? DateUtils.dateToIso8601String(obsClust.getSowingDate()) : null);
            jsonBody.put("is_sent_to_vigiculture", obsClust.isSentToVigiculture());
            jsonBody.put("parcel_name", obsClust.getParcelName());
            jsonBody.put("observation_date", obsClust.getObservationDate() != null ? DateUtils.dateToIso8601String(obsClust.getObservationDate()) : null);
            jsonBody.put("latitude", obsClust.getLatitude());
            jsonBody.put("longitude", obsClust.getLongitude());

            // listObs, when given, is used as is; null loads the cluster's stored observations by
            // cluster id. Each observation becomes a nested object built by
            // constructObservationToSend.
            List<Observation> observations = listObs == null ? observationService.findByClusterId(obsClust.getId()) : listObs;
            JSONArray jsonArray = new JSONArray();
            for (Observation observation : observations) {
                jsonArray.put(constructObservationToSend(observation));
            }

            // The nested array is added even when it is empty.
            jsonBody.put("observations", jsonArray);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return jsonBody;
    }

    /**
     * Envoi d'un cluster d'observation sur les WS
     * @param observationCluster : ObservationCluster
     * @param sendClusterCallback : CustomCallback
     *
     * @throws NetworkException
     */

    public void sendObservationCluster (ObservationCluster observationCluster, final CustomCallback<ObservationCluster> sendClusterCallback) throws NetworkException{
        // POSTs a cluster together with its observations. On success the local observations and
        // then the cluster are deleted.
        String url = ApplicationContext.URL_WS + URL_OBSERVATIONS_CLUSTERS;
        // Passing null makes the body builder load the cluster's observations itself.
        final JSONObject jsonBody = constructObservationClusterToSend(observationCluster, null);
        RequestFuture<JSONObject> future = RequestFuture.newFuture();
        final ObservationCluster obsCluster = observationCluster;

        // The observations are loaded a second time here so that, after a success, each of them
        // can be deleted.
        final List<Observation> observations = observationService.findByClusterId(obsCluster.getId());

        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, url, jsonBody, future, future) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                // The cluster's user is looked up by id to read a current token when the headers
                // are built.
                User user = userService.getById(obsCluster.getUser().getId());
                Map<String, String> headers  = new HashMap<>();
                // ajout du header
                headers.put("Authorization", user.getTokenAuth());
                return headers;
            }
        };
        request.setRetryPolicy(new DefaultRetryPolicy(0, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        getInstance(mContext).addToRequestQueue(request);

        JSONObject jsonResponse;

        try {
            jsonResponse = future.get(TIMEOUT_SECONDS, TimeUnit.SECONDS); // Bloquant

            Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss").create();
            final ModelList<ObservationDTO> dto = gson.fromJson(jsonResponse.toString(), new TypeToken<ModelList<ObservationDTO>>() {}.getType());
            // On 200, each loaded observation is deleted, then the cluster, then onSuccess(null)
            // is called. Other statuses call onFail and keep everything stored.
            if (dto.getStatus() == HTTP_OK) {
                for (Observation obs : observations) {
                    observationService.delete(obs);
                }
                observationClusterService.delete(obsCluster);
                sendClusterCallback.onSuccess(null);
            } else {
                sendClusterCallback.onFail(dto.getStatus());
            }
        } catch (Exception exception){
            Log.e("sendObservationCluster", exception.toString());
            throw new NetworkException(NetworkException.IO_EXCEPTION);
        }
    }

    /**
     * Récupération des listes de diffusion auxquelles peut s'inscrire un utilisateur d'un reseau
     * @param userId
     * @param networkId
     * @param callback
     *
     * @throws NetworkException
     */
    public void retrieveSubscribeLists(final Long userId, Long networkId, final CustomCallback<List<SubscribeListDTO>> callback) throws NetworkException {
        // GET listing the distribution lists a user can join in a network.
        String url =  ApplicationContext.URL_WS + URL_NETWORKS + "/" + networkId + "/user/" + userId + "/subscribe-lists";

        RequestFuture<JSONObject> future = RequestFuture.newFuture();

        JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET, url, null, future, future) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers  = new HashMap<>();
                // ajout du header
                headers.put("Authorization", userService.getById(userId).getTokenAuth());
                return headers;
            }
        };
        request.setRetryPolicy(new DefaultRetryPolicy(0, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        getInstance(mContext).getRequestQueue().add(request);

        JSONObject jsonResponse;

        try {
            jsonResponse = future.get(TIMEOUT_SECONDS, TimeUnit.SECONDS); // Bloquant

            Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss").create();
            final ModelList<SubscribeListDTO> dto = gson.fromJson(jsonResponse.toString(), new TypeToken<ModelList<SubscribeListDTO>>() {}.getType());
            // An empty list is reported through onFail with status 200, as in
            // retrieveNearbyUsersList.
            if (dto.getStatus() == HTTP_OK && !dto.getData().isEmpty()) {
                callback.onSuccess(dto.getData());
            } else {
                callback.onFail(dto.getStatus());
            }

        } catch (Exception exception){
            Log.e("retrieveSubscribeLists", exception.toString());
            throw new NetworkException(NetworkException.IO_EXCEPTION);
        }
    }

    /**
     * Inscription ou désinscription à une liste de diffusion
     * @param userId
     * @param networkId
     * @param listId
     * @param subscribe (true si inscription)
     * @param callback
     *
     * @throws NetworkException
     */
    public void subscribeOrUnsubscribeToList(final Long userId, Long networkId, Long listId, boolean subscribe, final CustomCallback<String> callback) throws NetworkException {
        // The boolean picks the last path segment: true appends /subscribe, false appends
        // /unsubscribe.
        String url =  ApplicationContext.URL_WS + URL_NETWORKS + "/" + networkId + "/user/" + userId + "/list/" + listId;
        if(subscribe) {
            url = url + "/subscribe";
        }
        else{
            url = url + "/unsubscribe";
        }

        RequestFuture<JSONObject> future = RequestFuture.newFuture();

        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, url, null, future, future) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers  = new HashMap<>();
                // ajout du header
                headers.put("Authorization", userService.getById(userId).getTokenAuth());
                return headers;
            }
        };
        request.setRetryPolicy(new DefaultRetryPolicy(0, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        getInstance(mContext).addToRequestQueue(request);

        JSONObject jsonResponse;

        try {
            jsonResponse = future.get(TIMEOUT_SECONDS, TimeUnit.SECONDS); // Bloquant

            Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss").create();
            final ModelList<String> dto = gson.fromJson(jsonResponse.toString(), new TypeToken<ModelList<String>>() {}.getType());
            if (dto.getStatus() == HTTP_OK) {
                // Success passes null; only the status is read.
                callback.onSuccess(null);
            } else {
                callback.onFail(dto.getStatus());
            }

        } catch (Exception exception){
            Log.e("(un)subscribeToList", exception.toString());
            throw new NetworkException(NetworkException.IO_EXCEPTION);
        }
    }

    /**
     * Generic result callback. onFail receives the envelope status, never an HTTP code, and some
     * methods use the raw type, passing a Boolean, a Long or a list.
     */
    public interface CustomCallback<T> {
        void onSuccess(T data);
        void onFail(int reCode);
    }

    /**
     * Second onFail argument: true from updateUser for a 400 envelope with data, false from
     * resendActivation, null elsewhere.
     */
    public interface UserCallback {
        void onSuccess(User newUser);
        void onFail(int reCode, Boolean exist);
    }

    public interface UserProfileCallback {
        void onSuccess(UserProfileDTO userProfileResponse);
        void onFail(int reCode);
    }

    /**
     * Has no failure method, so non-200 search and history replies produce no call at all.
     */
    public interface ObservationCallback {
        void onSuccess(List<ObservationDTO> observationResponse);
    }

    /**
     * sendObservation always calls onSuccess with null.
     */
    public interface SendObservationCallback {
        void onSuccess(final ObservationDTO response);
        void onFail(int reCode);
    }

    public interface DeleteObservationCallback {
        void onSuccess();
        void onFail(int reCode);
    }

    /**
     * onFail carries no status; scanProduct calls it for a non-200 or empty reply.
     */
    public interface VerifierCallback {
        void onSuccess(final ProductVerifierDTO response);
        void onFail();
    }

    /**
     * onContinueWithoutMaj is the non-success path of getLastAppVersion.
     */
    public interface AppVersionCallback {
        void onSuccess(AppVersionDTO appVersion);
        void onContinueWithoutMaj();
    }

    public interface RegisterOfferCallback {
        void onSuccess(OfferDTO offer);
        void onFail(int reCode);
    }

    /**
     * onFail has no status argument; retrieveOffers calls it for any non-200 envelope.
     */
    public interface OffersCallback {
        void onSuccess(List<OfferDTO> offers);
        void onFail();
    }

    /**
     * Same shape as VerifierCallback; scanOfferProduct uses it.
     */
    public interface OfferVerifierCallback {
        void onSuccess(final OfferRegularProductScanDTO response);
        void onFail();
    }
}
