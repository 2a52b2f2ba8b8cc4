package com.melrera.companion.observation;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.melrera.companion.App;
import com.melrera.companion.activity.HomeActivity_;

/** The observation screens' tests: the way to the home screen, and a started screen's result handed back. */
final class Obs {

    private Obs() {
    }

    /** Home, signed in, from the app's start; HomeActivity's module is dropped as a new process would. */
    static HomeActivity_ home() throws Exception {
        java.lang.reflect.Field module = com.melrera.companion.activity.HomeActivity.class.getDeclaredField("CURRENT_MODULE");
        module.setAccessible(true);
        module.set(null, null);
        HomeActivity_ home = App.home();
        idle();
        return home;
    }

    static void idle() throws InterruptedException {
        for (int i = 0; i < 10; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(30);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The screen that the caller started, checked by class, opened as the system would. */
    static <T extends Activity> T opened(Activity caller, Class<T> type) throws Exception {
        Intent next = App.next(caller);
        assertEquals(type.getName(), next.getComponent().getClassName());
        return App.open(next);
    }

    /** Hands the finished screen's result back to the screen that started it for a result. */
    static void back(Activity caller, Activity started) throws InterruptedException {
        shadowOf(caller).receiveResult(started.getIntent(), shadowOf(started).getResultCode(), shadowOf(started).getResultIntent());
        idle();
    }
}
