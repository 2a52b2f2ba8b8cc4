/*
 * Follows the first launch as a chain of screens: it opens each intent the previous activity
 * started and asserts that intent's component class, so a change in the navigation order fails at
 * the first step that differs.
 */
package com.melrera.companion;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Intent;

import com.melrera.companion.activity.CountryChoiceActivity_;
import com.melrera.companion.activity.MainActivity_;
import com.melrera.companion.activity.WizardActivity_;
import com.melrera.companion.service.CropService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The start: first launch, country choice, synchronisation against the backend stand-in, wizard. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void firstLaunchGoesThroughCountryChoiceAndSyncToTheWizard() throws Exception {
        MainActivity_ main = App.firstLaunch();
        Intent next = App.next(main);
        assertEquals(CountryChoiceActivity_.class.getName(), next.getComponent().getClassName());

        CountryChoiceActivity_ choice = App.open(next);
        choice.findViewById(R.id.btnNextStep).performClick();
        next = App.next(choice);
        assertEquals(MainActivity_.class.getName(), next.getComponent().getClassName());

        // The second main screen is opened and passed on at once, and only where it leads is
        // checked; the stored crops for the current country code then show that synchronisation
        // ran before the wizard.
        next = App.next(App.open(next));
        assertEquals(WizardActivity_.class.getName(), next.getComponent().getClassName());
        assertFalse(CropService.getInstance(main).findAllByCountry(ApplicationContext.COUNTRY_CODE).isEmpty());
    }
}
