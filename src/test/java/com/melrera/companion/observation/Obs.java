package com.melrera.companion.observation;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.melrera.companion.App;
import com.melrera.companion.R;
import com.melrera.companion.activity.CountryChoiceActivity_;
import com.melrera.companion.activity.HomeActivity_;
import com.melrera.companion.activity.MainActivity_;

/** The observation screens' tests: the way to the home screen, and a started screen's result handed back. */
final class Obs {

    private Obs() {
    }

    static HomeActivity_ home() throws Exception {
        org.robolectric.Robolectric.setupContentProvider(com.squareup.picasso.PicassoProvider.class, "com.melrera.companion.com.squareup.picasso");
        java.lang.reflect.Field module = com.melrera.companion.activity.HomeActivity.class.getDeclaredField("CURRENT_MODULE");
        module.setAccessible(true);
        module.set(null, null);
        MainActivity_ main = App.firstLaunch();
        CountryChoiceActivity_ choice = App.open(App.next(main));
        choice.findViewById(R.id.btnNextStep).performClick();
        App.next(App.open(App.next(choice)));
        java.util.Set<String> crops = new java.util.HashSet<>();
        for (com.melrera.companion.entity.Crop crop : com.melrera.companion.service.CropService.getInstance(main).findAllByCountry(com.melrera.companion.ApplicationContext.COUNTRY_CODE)) {
            if (crops.isEmpty()) crops.add(crop.getCode());
        }
        com.melrera.companion.ApplicationContext.farmerPreferences.edit().userCrops().put(crops).apply();
        HomeActivity_ home = App.open(new Intent(main, HomeActivity_.class));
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
