package com.melrera.companion;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.melrera.companion.activity.MainActivity_;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import com.squareup.picasso.PicassoProvider;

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
        for (int i = 0; i < 300; i++) {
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
     * ApplicationContext's state, which outlive a test in Robolectric's class loader.
     */
    public static void newProcess() throws Exception {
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
        for (Field f : ApplicationContext.class.getDeclaredFields()) {
            if (Modifier.isStatic(f.getModifiers()) && !Modifier.isFinal(f.getModifiers())
                    && f.getName().matches("[A-Z_]+|skipSyncro|isFirstWeeklyProgramAccess|firstStartAppFlyer")) {
                f.set(null, f.getType().isPrimitive() ? (f.getType() == boolean.class ? (Object) false
                        : f.getType() == long.class ? (Object) 0L : (Object) 0) : null);
            }
        }
    }

    /** Starts the activity that an intent names, as the system would, up to resumed and visible. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T open(Intent intent) throws ClassNotFoundException {
        Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
        // The system installs the manifest's providers; Robolectric leaves them out (Picasso.get() needs its own).
        Robolectric.setupContentProvider(PicassoProvider.class);
        return Robolectric.buildActivity(type, intent).setup().get();
    }
}
