package com.melrera.companion;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.melrera.companion.activity.CountryChoiceActivity_;
import com.melrera.companion.activity.MainActivity_;
import com.melrera.companion.activity.WizardActivity_;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import stub.backend.BackendServer;

/** The start: first launch, country choice, synchronisation against the backend stand-in, wizard. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @BeforeClass
    public static void startBackend() throws Exception {
        System.setProperty("companion.backend", BackendServer.start());
    }

    static Intent launcher() {
        return new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
    }

    /** Lets the main looper and the background tasks run until the activity starts another. */
    static Intent nextStarted(android.app.Activity activity) throws InterruptedException {
        for (int i = 0; i < 300; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Intent next = shadowOf(activity).getNextStartedActivity();
            if (next != null) return next;
            Thread.sleep(50);
        }
        throw new AssertionError("no activity started by " + activity.getClass().getSimpleName());
    }

    @Test
    public void firstLaunchGoesThroughCountryChoiceAndSyncToTheWizard() throws Exception {
        MainActivity_ main = Robolectric.buildActivity(MainActivity_.class, launcher()).setup().get();
        Intent next = nextStarted(main);
        assertEquals(CountryChoiceActivity_.class.getName(), next.getComponent().getClassName());

        CountryChoiceActivity_ choice = Robolectric.buildActivity(CountryChoiceActivity_.class, next).setup().get();
        choice.findViewById(R.id.btnNextStep).performClick();
        next = nextStarted(choice);
        assertEquals(MainActivity_.class.getName(), next.getComponent().getClassName());

        ActivityController<MainActivity_> again = Robolectric.buildActivity(MainActivity_.class, next).setup();
        next = nextStarted(again.get());
        assertEquals(WizardActivity_.class.getName(), next.getComponent().getClassName());
        assertEquals(false, ApplicationContext.skipSyncro);
    }
}
