/*
 * Opens drawer modules of the home screen by their code strings ("2", "6" and "5") through
 * Drawer.module and checks what each one shows or starts: the regional advice text and its example
 * picture, the product catalog link, and sending the contact form. Each test starts from
 * App.home(). The last test makes sure that switching modules while a contact message is still
 * being sent raises no uncaught exception on any thread.
 */
package com.melrera.companion.weekly;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.widget.EditText;
import android.widget.TextView;

import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;
import com.melrera.companion.App;
import com.melrera.companion.R;
import com.melrera.companion.activity.HomeActivity_;
import com.melrera.companion.activity.RegionalAdviceExampleActivity_;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The country's modules of the drawer: regional advice and its example, products, contact. */
@RunWith(RobolectricTestRunner.class)
public class ModulesTest {

    @Test
    public void regionalAdviceShowsTheCountryAdviceAndOpensItsExample() throws Exception {
        HomeActivity_ home = App.home();
        Drawer.module(home, "2");
        assertEquals("Le conseil de la semaine", ((TextView) home.findViewById(R.id.regional_advice_desc)).getText().toString());
        home.findViewById(R.id.regional_advice_example_card).performClick();
        Intent example = shadowOf(home).getNextStartedActivity();
        assertEquals(RegionalAdviceExampleActivity_.class.getName(), example.getComponent().getClassName());
        // The example activity is built from the captured intent, since Robolectric does not start
        // it on its own.
        SubsamplingScaleImageView picture = App.open(example).findViewById(R.id.regional_advice_example_picture);
        // Robolectric draws no frames, and the view loads its picture from its first draw (see the README).
        picture.draw(new Canvas(Bitmap.createBitmap(picture.getWidth(), picture.getHeight(), Bitmap.Config.ARGB_8888)));
        // The library decodes the picture on a background task, so up to 50 idle rounds wait for
        // it to report loaded.
        for (int i = 0; i < 50 && !picture.isImageLoaded(); i++) Drawer.idle();
        assertTrue(picture.isImageLoaded());
    }

    @Test
    public void productsOpenTheCountryCatalogOnline() throws Exception {
        HomeActivity_ home = App.home();
        Drawer.module(home, "6");
        home.findViewById(R.id.basf_product_card).performClick();
        Intent catalog = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, catalog.getAction());
        // The catalog opens outside the app as an ACTION_VIEW intent on this address.
        assertEquals("https://products.farmapp.example/fr", catalog.getDataString());
    }

    @Test
    public void contactShowsTheHelpdeskAndSendsTheMessage() throws Exception {
        HomeActivity_ home = App.home();
        Drawer.module(home, "5");
        assertEquals("01 02 03 04 05", ((TextView) home.findViewById(R.id.national_number)).getText().toString());
        ((EditText) home.findViewById(R.id.send_message_phone)).setText("0612345678");
        ((EditText) home.findViewById(R.id.send_message_textarea)).setText("Hello");
        home.findViewById(R.id.send_message_button).performClick();
        // The send ends with a toast; a null toast text means no answer has come yet, so the loop
        // keeps idling.
        for (int i = 0; i < 50 && ShadowToast.getTextOfLatestToast() == null; i++) Drawer.idle();
        assertEquals(home.getString(R.string.user_feedback_send_success), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void leavingTheContactBeforeTheAnswerKeepsTheAppRunning() throws Exception {
        HomeActivity_ home = App.home();
        Drawer.module(home, "5");
        ((EditText) home.findViewById(R.id.send_message_phone)).setText("0612345678");
        ((EditText) home.findViewById(R.id.send_message_textarea)).setText("Hello");
        // A one-slot array lets the lambda record the failure, because a lambda may only capture
        // effectively final locals.
        Throwable[] failure = new Throwable[1];
        Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
        // This catches exceptions from any thread, background senders included, which would
        // otherwise escape the assertions.
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> failure[0] = e);
        try {
            home.findViewById(R.id.send_message_button).performClick();
            // Switching to module 6 right after the click leaves the contact screen before the
            // send has answered.
            Drawer.module(home, "6");
            Drawer.idle();
        } finally {
            // Restored in finally, so a failure here does not leave the recording handler in place
            // for later tests.
            Thread.setDefaultUncaughtExceptionHandler(previous);
        }
        assertNull(failure[0]);
    }
}
