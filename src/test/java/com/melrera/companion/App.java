package com.melrera.companion;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.os.Looper;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.dynamic.ObjectWrapper;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.internal.ICameraUpdateFactoryDelegate;
import com.google.android.gms.maps.internal.IGoogleMapDelegate;
import com.google.android.gms.maps.internal.IUiSettingsDelegate;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.melrera.companion.activity.CountryChoiceActivity_;
import com.melrera.companion.activity.HomeActivity;
import com.melrera.companion.activity.HomeActivity_;
import com.melrera.companion.activity.MainActivity_;
import com.melrera.companion.activity.WizardActivity_;
import com.squareup.picasso.PicassoProvider;

import java.io.File;
import java.util.concurrent.ThreadPoolExecutor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

import java.lang.reflect.Proxy;
import java.net.URL;
import java.util.Scanner;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.androidannotations.api.BackgroundExecutor;
import org.robolectric.Robolectric;

import stub.backend.BackendServer;

/** The host's part for the tests: the backend stand-in, and the app run as the launcher runs it. */
public final class App {

    /** The backend stand-in's base URL, started once on a free loopback port. */
    public static final String BACKEND;

    static {
        try {
            BACKEND = BackendServer.start();
        } catch (Exception e) {
            throw new ExceptionInInitializerError(e);
        }
        System.setProperty("companion.backend", BACKEND);
    }

    private App() {
    }

    public static Intent launcher() {
        return new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
    }

    /** Lets the main looper and the background tasks run until the activity starts another. */
    public static Intent next(Activity activity) throws InterruptedException {
        for (int i = 0; i < 600; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Intent next = shadowOf(activity).getNextStartedActivity();
            if (next != null) return next;
            Thread.sleep(50);
        }
        throw new AssertionError("no activity started by " + activity.getClass().getSimpleName());
    }

    /** A first launch from the launcher, as a new process would start it. */
    public static MainActivity_ firstLaunch() throws Exception {
        newProcess();
        return open(new Intent(launcher()).setClassName("com.melrera.companion", MainActivity_.class.getName()));
    }

    /**
     * Drops what a new process would not have: the services' and DAOs' singletons and
     * ApplicationContext's and HomeActivity's state, which outlive a test in Robolectric's class loader.
     */
    public static void newProcess() throws Exception {
        // The background work the last test left would die with its process: let it end, and drop what it posted.
        ThreadPoolExecutor background = (ThreadPoolExecutor) BackgroundExecutor.DEFAULT_EXECUTOR;
        for (int i = 0; i < 400 && (background.getActiveCount() > 0 || !background.getQueue().isEmpty()); i++) Thread.sleep(50);
        for (int i = 0; i < 100; i++) {
            try {
                shadowOf(Looper.getMainLooper()).idle();
                break;
            } catch (RuntimeException stale) {
                // a task of the last test's screens, which no longer exist here
            }
        }
        for (String pkg : new String[]{"service", "dao"}) {
            for (String file : new File("target/classes/com/melrera/companion/" + pkg).list()) {
                if (!file.endsWith(".class") || file.contains("$")) continue;
                Class<?> c = Class.forName("com.melrera.companion." + pkg + "." + file.replace(".class", ""));
                for (Field f : c.getDeclaredFields()) {
                    if (Modifier.isStatic(f.getModifiers()) && f.getType() == c) {
                        f.setAccessible(true);
                        f.set(null, null);
                    }
                }
            }
        }
        // A new process has no snackbar queue: a bar still current from the last one keeps a new bar waiting, held weakly, so the GC may drop it
        Field bars = Class.forName("com.google.android.material.snackbar.SnackbarManager").getDeclaredField("snackbarManager");
        bars.setAccessible(true);
        bars.set(null, null);
        for (String field : new String[]{"CURRENT_MODULE", "CURRENT_TAG", "modules"}) { // the module Home last showed
            Field f = HomeActivity.class.getDeclaredField(field);
            f.setAccessible(true);
            f.set(null, null);
        }
        for (Field f : ApplicationContext.class.getDeclaredFields()) {
            if (Modifier.isStatic(f.getModifiers()) && !Modifier.isFinal(f.getModifiers())
                    && f.getName().matches("[A-Z_]+|skipSyncro|isFirstWeeklyProgramAccess|firstStartAppFlyer")) {
                f.set(null, f.getType().isPrimitive() ? (f.getType() == boolean.class ? (Object) false
                        : f.getType() == long.class ? (Object) 0L : (Object) 0) : null);
            }
        }
        ApplicationContext.MAX_DISTANCE = 50;
        ApplicationContext.LAST_DAYS_NUMBER = 7;
    }

    /** Starts the activity that an intent names, as the system would, up to resumed and visible. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T open(Intent intent) throws ClassNotFoundException {
        Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
        // The system installs the manifest's providers; Robolectric leaves them out (Picasso.get() needs its own).
        Robolectric.setupContentProvider(PicassoProvider.class);
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** From the first launch to the wizard's sign-up page: country choice, then sync. */
    public static WizardActivity_ wizard() throws Exception {
        CountryChoiceActivity_ choice = open(next(firstLaunch()));
        choice.findViewById(R.id.btnNextStep).performClick();
        WizardActivity_ wizard = open(next(open(next(choice))));
        wizard.viewPager.setCurrentItem(1);
        return wizard;
    }

    private static final AtomicInteger USERS = new AtomicInteger();

    /** From the first launch to Home, signed in: country, wizard, sign-up, activation by mail, profile, farm, crops. */
    public static HomeActivity_ home() throws Exception {
        String username = "grower" + USERS.incrementAndGet(), email = username + "@farm.example";
        Intent next = signUp(wizard(), email);
        activate(email);
        Activity success = open(next);
        dialogView(success, R.id.closeBtn).performClick();
        Activity profile = open(next(success));
        type(profile, R.id.username, username);
        shadowOf(profile).clickMenuItem(R.id.menu_validate);
        Activity farm = open(next(profile));
        mapReady((FragmentActivity) farm, new LatLng(46.6, 2.4), 15);
        farm.findViewById(R.id.confirm_location).performClick();
        Activity crops = open(next(farm));
        RecyclerView list = crops.findViewById(R.id.favorites_list);
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        crops.findViewById(R.id.confirm_favorites).performClick();
        return open(next(crops));
    }

    /** Signs a new grower up from the wizard; returns the intent that opens the sign-up success screen. */
    public static Intent signUp(WizardActivity_ wizard, String email) throws Exception {
        wizard.findViewById(R.id.wizard_signup_btn).performClick();
        Activity signUp = open(next(wizard));
        signUp.findViewById(R.id.gender_male).performClick();
        type(signUp, R.id.firstname, "Paul");
        type(signUp, R.id.name, "Martin");
        signUp.findViewById(R.id.profession_grower).performClick();
        type(signUp, R.id.email, email);
        type(signUp, R.id.password, "secret1");
        signUp.findViewById(R.id.validate_signup).performClick();
        return next(signUp);
    }

    /** Waits up to 10 s for a fragment of the activity (a dialog's) to show a view of that id. */
    public static View dialogView(Activity activity, int id) throws InterruptedException {
        for (int i = 0; i < 200; i++) {
            idle();
            for (Fragment f : ((FragmentActivity) activity).getSupportFragmentManager().getFragments())
                if (f.getView() != null && f.getView().findViewById(id) != null) return f.getView().findViewById(id);
        }
        throw new AssertionError("no view " + id + " shown by " + activity.getClass().getSimpleName());
    }

    /** Runs the main looper once, then lets the background tasks go on a little. */
    public static void idle() throws InterruptedException {
        shadowOf(Looper.getMainLooper()).idle();
        Thread.sleep(50);
    }

    public static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /** Opens the activation link of the last mail the backend stand-in sent to this address. */
    public static void activate(String email) throws Exception {
        Matcher link = Pattern.compile("https?://\\S+/activate/[^\\s\"]+").matcher(read(BACKEND + "/mails?to=" + email));
        String last = null;
        while (link.find()) last = link.group();
        read(last);
    }

    public static String read(String url) throws Exception {
        try (Scanner in = new Scanner(new URL(url).openStream(), "UTF-8")) {
            return in.useDelimiter("\\A").hasNext() ? in.next() : "";
        }
    }

    /** Hands the activity's map fragments the map the Maps SDK would give; then the user moves it to the point at that zoom. */
    public static GoogleMap mapReady(FragmentActivity activity, LatLng target, float zoom) {
        CameraPosition[] camera = {CameraPosition.fromLatLngZoom(target, zoom)};
        CameraUpdateFactory.zza((ICameraUpdateFactoryDelegate) Proxy.newProxyInstance(App.class.getClassLoader(), new Class<?>[]{ICameraUpdateFactoryDelegate.class}, (p, m, a) ->
                m.getName().equals("newLatLngZoom") ? ObjectWrapper.wrap(CameraPosition.fromLatLngZoom((LatLng) a[0], (Float) a[1]))
                        : m.getName().equals("newLatLng") ? ObjectWrapper.wrap(CameraPosition.fromLatLngZoom((LatLng) a[0], camera[0].zoom))
                        : m.getName().equals("newCameraPosition") ? ObjectWrapper.wrap(a[0]) : ObjectWrapper.wrap(camera[0])));
        GoogleMap map = new GoogleMap((IGoogleMapDelegate) Proxy.newProxyInstance(App.class.getClassLoader(), new Class<?>[]{IGoogleMapDelegate.class}, (p, m, a) -> {
            if (m.getName().equals("getCameraPosition")) return camera[0];
            if (m.getName().equals("getUiSettings")) return Proxy.newProxyInstance(App.class.getClassLoader(), new Class<?>[]{IUiSettingsDelegate.class}, (q, n, b) -> none(n.getReturnType()));
            if (m.getName().startsWith("moveCamera") || m.getName().startsWith("animateCamera")) camera[0] = (CameraPosition) ObjectWrapper.unwrap((com.google.android.gms.dynamic.IObjectWrapper) a[0]);
            return none(m.getReturnType());
        }));
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) if (f instanceof OnMapReadyCallback) ((OnMapReadyCallback) f).onMapReady(map);
        shadowOf(Looper.getMainLooper()).idle();
        camera[0] = CameraPosition.fromLatLngZoom(target, zoom);
        return map;
    }

    private static Object none(Class<?> type) {
        return type == boolean.class ? (Object) false : type == int.class ? (Object) 0 : type == float.class ? (Object) 0f : type == long.class ? (Object) 0L : type == double.class ? (Object) 0d : null;
    }
}
