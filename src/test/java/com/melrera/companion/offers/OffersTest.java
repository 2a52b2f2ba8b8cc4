/*
 * Exercises the offers module end to end under Robolectric: adding offers by code, scanning
 * products for them, level offers, product checks and the location gate. locate must run before
 * the module is opened so the gate lets it through; module clicks a drawer entry and returns the
 * fragment then shown. Scans are fed to ScanProductActivity_.handleResult as GS1 strings built by
 * matrix, and next waits for the resulting screen while advancing the main looper's clock. Because
 * Robolectric does not forward results, back and scanForLevel hand each result to the offer
 * detail's onActivityResult, using the request code taken from scanner.
 */
package com.melrera.companion.offers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.melrera.companion.App;
import com.melrera.companion.R;
import com.melrera.companion.activity.HomeActivity_;
import com.melrera.companion.activity.OfferDetailActivity_;
import com.melrera.companion.activity.OfferProductScanSuccessActivity_;
import com.melrera.companion.activity.OfferProductVerifierResultActivity_;
import com.melrera.companion.activity.ProductVerifierResultActivity_;
import com.melrera.companion.activity.ScanProductActivity_;
import com.melrera.companion.dto.OfferDTO;
import com.melrera.companion.dto.OfferRegularProductScanDTO;
import com.melrera.companion.dto.ProductVerifierDTO;
import com.melrera.companion.entity.Module;
import com.melrera.companion.fragment.MyOffersHomeFragment;
import com.melrera.companion.fragment.ProductVerifierMandatoryPermissionsFragment;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

/** Offers and product checks: my offers, adding one by code, its detail, scans and their results. */
@RunWith(RobolectricTestRunner.class)
public class OffersTest {

    /** The device as the offers module needs it: location allowed, GPS on, a position known. */
    static void locate() {
        Application app = RuntimeEnvironment.getApplication();
        // Camera permission and the camera feature are granted as well, and the scan tests below
        // rely on them.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.CAMERA);
        LocationManager locationManager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(47.2);
        location.setLongitude(-1.55);
        // The fix is stamped with the current time and delivered as a GPS update, so the location
        // manager reports a known position.
        location.setTime(System.currentTimeMillis());
        shadowOf(locationManager).simulateLocation(location);
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
    }

    /** As App.next, with the clock going on: the scanner shows its result two seconds after the scan at the earliest. */
    static Intent next(Activity activity) throws InterruptedException {
        // Each round moves the main looper's clock 100 ms and sleeps 50 ms of real time, so 200
        // rounds cover 20 simulated seconds; a result shown two seconds after the scan is seen
        // around round 20.
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Intent next = shadowOf(activity).getNextStartedActivity();
            // Returns null when the activity finishes without starting anything; scanForLevel
            // relies on this.
            if (next != null || activity.isFinishing()) return next;
            Thread.sleep(50);
        }
        throw new AssertionError("nothing started by " + activity.getClass().getSimpleName());
    }

    /** The offer's scan button: the scanner for that offer, started for its result. */
    static IntentForResult scanner(OfferDetailActivity_ detail) {
        detail.findViewById(R.id.btn_scan_product).performClick();
        // startActivityForResult is also recorded as a plain started activity; draining that
        // record keeps a later getNextStartedActivity from returning it.
        shadowOf(detail).getNextStartedActivity();
        IntentForResult scan = shadowOf(detail).getNextStartedActivityForResult();
        assertEquals(ScanProductActivity_.class.getName(), scan.intent.getComponent().getClassName());
        return scan;
    }

    /**
     * A screen closed by back hands its result to the offer detail's scan request, as FORWARD_RESULT
     * has the system do (Robolectric does not forward results).
     */
    static void back(Activity screen, OfferDetailActivity_ detail, IntentForResult scan) {
        screen.onBackPressed();
        // Passes the request code of the original scan, so the detail treats the result as the
        // answer to its own scan.
        detail.onActivityResult(scan.requestCode, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
    }

    /** The drawer's entry of a module, clicked. */
    static Fragment module(HomeActivity_ home, String code) throws Exception {
        ListView modules = home.findViewById(R.id.modules_list);
        // Every entry whose code matches is clicked; with no match nothing is clicked, and
        // whatever fragment is already in place is returned.
        for (int i = 0; i < modules.getAdapter().getCount(); i++) {
            if (code.equals(((Module) modules.getAdapter().getItem(i)).getCode())) {
                // No row view is passed; the position and id select the module.
                modules.performItemClick(null, i, i);
            }
        }
        // Twenty idle rounds, about a second of real time, let the module's fragment be committed
        // and loaded.
        idle(20);
        return home.getSupportFragmentManager().findFragmentById(R.id.content);
    }

    /**
     * Each round runs the main looper's pending tasks, then sleeps 50 ms so work on other threads
     * can finish and post back before the next round.
     */
    static void idle(int times) throws InterruptedException {
        for (int i = 0; i < times; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
    }

    /** My offers, then the code typed and added: the offer detail opens on the "subscribed" pop-up. */
    static OfferDetailActivity_ addOffer(HomeActivity_ home, String code) throws Exception {
        Fragment offers = module(home, "3");
        // Fails early if the location gate or another fragment is shown instead of my offers.
        assertTrue(offers instanceof MyOffersHomeFragment);
        ((TextView) offers.getView().findViewById(R.id.offer_code)).setText(code);
        offers.getView().findViewById(R.id.btn_add_offer).performClick();
        Intent detail = App.next(home);
        assertEquals(OfferDetailActivity_.class.getName(), detail.getComponent().getClassName());
        return App.open(detail);
    }

    static Result matrix(String gtin, String serial) {
        // Builds a GS1 element string: AI 01 with the 14-digit GTIN, AI 21 with the serial, a
        // group separator (U+001D) ending the variable-length serial, then AI 10 with batch LOT7.
        // For example "03453120000011" and "A1001" give "0103453120000011" + "21A1001" + GS +
        // "10LOT7"; the checking test reads LOT7 back as the batch.
        return new Result("01" + gtin + "21" + serial + "\u001d10LOT7", null, null, BarcodeFormat.DATA_MATRIX);
    }

    @Test
    public void addingAnOfferByCodeListsItAndOpensItsDetail() throws Exception {
        HomeActivity_ home = App.home();
        locate();
        View offers = module(home, "3").getView();
        ((TextView) offers.findViewById(R.id.offer_code)).setText("NOPE26");
        offers.findViewById(R.id.btn_add_offer).performClick();
        idle(20);
        // An unknown code shows the add error in the snackbar's subtitle and starts no activity.
        assertEquals(home.getString(R.string.my_offers_add_error), ((TextView) offers.findViewById(R.id.snackbar_subtitle)).getText().toString());
        assertEquals(null, shadowOf(home).getNextStartedActivity());

        OfferDetailActivity_ detail = addOffer(home, "SPRING26");
        assertEquals("SPRING26", OfferDetailActivity_.getOffer().getUserCode());
        assertNotNull(detail.getSupportFragmentManager().findFragmentByTag("offer_subscribed_dialog"));

        detail.onBackPressed();
        // Delivers the detail's result to the home by hand, so the offers list refreshes with the
        // new offer.
        shadowOf(home).receiveResult(detail.getIntent(), Activity.RESULT_OK, shadowOf(detail).getResultIntent());
        idle(20);
        RecyclerView list = home.findViewById(R.id.offers_list);
        assertEquals(View.VISIBLE, list.getVisibility());
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals(View.GONE, list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.product3).getVisibility()); // one product, one line
        // An offer opened from the list, rather than added by code, shows no subscribed pop-up.
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        detail = App.open(App.next(home));
        assertEquals("SPRING26", OfferDetailActivity_.getOffer().getUserCode());
        assertEquals(null, detail.getSupportFragmentManager().findFragmentByTag("offer_subscribed_dialog"));
    }

    @Test
    public void scanningAProductForAnOfferShowsItsProgressThenTheDetailCountsIt() throws Exception {
        HomeActivity_ home = App.home();
        locate();
        OfferDetailActivity_ detail = addOffer(home, "SPRING26");
        IntentForResult scan = scanner(detail);
        ScanProductActivity_ scanner = App.open(scan.intent);
        // Gives the scanner a few rounds to start before the scan is handed in.
        idle(5);
        scanner.handleResult(matrix("03453120000011", "A1001"));
        Intent result = next(scanner);
        assertEquals(OfferProductScanSuccessActivity_.class.getName(), result.getComponent().getClassName());
        // FORWARD_RESULT makes the success screen answer the detail's scan request in place of the
        // scanner.
        assertTrue((result.getFlags() & Intent.FLAG_ACTIVITY_FORWARD_RESULT) != 0);

        OfferProductScanSuccessActivity_ success = App.open(result);
        assertEquals(View.GONE, success.findViewById(R.id.completed_offer_layout).getVisibility());
        // Back on the detail, this one scan gives the first product a scanned quantity of 5, shown
        // as 50%.
        back(success, detail, scan);
        assertEquals("50%", ((TextView) detail.findViewById(R.id.completion_percentage_text)).getText().toString());
        assertEquals(5, (int) OfferDetailActivity_.getOffer().getProducts().get(0).getScannedQuantity());

        // A product that the offer does not hold is refused; back at the offer, its progress stands.
        scanner = App.open((scan = scanner(detail)).intent);
        idle(5);
        // A GTIN that the offer does not list.
        scanner.handleResult(matrix("03453120000028", "A1003"));
        // The refusal screen is opened and left by back at once; its result reaches the detail
        // like any other.
        back(App.open(next(scanner)), detail, scan);
        assertEquals("50%", ((TextView) detail.findViewById(R.id.completion_percentage_text)).getText().toString());

        // The same box scanned again is refused; the next scan, from the refusal, completes the offer.
        scanner = App.open((scan = scanner(detail)).intent);
        idle(5);
        // Same GTIN and serial as the first scan, so the result code is I_SCANNED.
        scanner.handleResult(matrix("03453120000011", "A1001"));
        OfferProductVerifierResultActivity_ refused = App.open(next(scanner));
        assertEquals("I_SCANNED", ((OfferRegularProductScanDTO) refused.getIntent().getSerializableExtra("verifierResult")).getResultCode());
        // Scanning again from the refusal starts a new scanner directly, without going back to the
        // detail.
        refused.findViewById(R.id.btn_scan_product).performClick();
        Intent again = App.next(refused);
        // That scanner forwards too, so the success screen further on still answers the detail's
        // third scan request.
        assertTrue((again.getFlags() & Intent.FLAG_ACTIVITY_FORWARD_RESULT) != 0);
        scanner = App.open(again);
        idle(5);
        // A new serial, A1002, for the same GTIN counts as another box.
        scanner.handleResult(matrix("03453120000011", "A1002"));
        success = App.open(next(scanner));
        assertEquals(View.VISIBLE, success.findViewById(R.id.completed_offer_layout).getVisibility());
        // scan still holds the third request, the one the refusal's scanner forwarded to.
        back(success, detail, scan);
        assertEquals("100%", ((TextView) detail.findViewById(R.id.completion_percentage_text)).getText().toString());
        assertEquals(View.GONE, detail.findViewById(R.id.btn_scan_product).getVisibility());

        // The same code added again is the same offer, with its progress
        detail = addOffer(home, "SPRING26");
        // Adding the same code again reopens the offer with the progress stored for it.
        assertEquals("100%", ((TextView) detail.findViewById(R.id.completion_percentage_text)).getText().toString());
    }

    @Test
    public void anExpiredOfferSaysSoAndCannotBeScanned() throws Exception {
        HomeActivity_ home = App.home();
        locate();
        OfferDetailActivity_ detail = addOffer(home, "WINTER25");
        assertNotNull(detail.getSupportFragmentManager().findFragmentByTag("offer_expired_dialog"));
        assertEquals(null, detail.getSupportFragmentManager().findFragmentByTag("offer_subscribed_dialog"));
        assertEquals(View.GONE, detail.findViewById(R.id.btn_scan_product).getVisibility());
    }

    /** Adds a level offer, scans one product for it and hands the scan's result back to the offer. */
    static OfferDetailActivity_ scanForLevel(String offerCode, String serial) throws Exception {
        HomeActivity_ home = App.home();
        locate();
        OfferDetailActivity_ detail = addOffer(home, offerCode);
        IntentForResult scan = scanner(detail);
        ScanProductActivity_ scanner = App.open(scan.intent);
        idle(5);
        scanner.handleResult(matrix("03453120000011", serial));
        // No further screen starts: next returns null only because the scanner finished, carrying
        // RESULT_OK for the detail.
        assertEquals(null, next(scanner));
        assertEquals(Activity.RESULT_OK, shadowOf(scanner).getResultCode());
        // The scanner's own result is handed over, since no screen in between forwards it.
        detail.onActivityResult(scan.requestCode, Activity.RESULT_OK, shadowOf(scanner).getResultIntent());
        return detail;
    }

    @Test
    public void scanningForALevelOfferBringsTheOfferBackWithTheLevelReached() throws Exception {
        OfferDetailActivity_ detail = scanForLevel("LEVELS26", "L2001");
        // Two simulated seconds let the delayed level updates and the pop-up run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals("5L", ((TextView) detail.findViewById(R.id.completion_percentage_text)).getText().toString());
        assertEquals("Veste", ((TextView) detail.findViewById(R.id.nextRewardName)).getText().toString());
        // The reached level's reward has no picture: its name is shown all the same
        Fragment reached = detail.getSupportFragmentManager().findFragmentByTag("offer_level_reached");
        assertNotNull(reached);
        assertEquals("Level reached: Casquette", ((TextView) reached.getView().findViewById(R.id.rewardName)).getText().toString());
    }

    @Test
    public void turningTheScreenWhileANewLevelIsAddedKeepsTheAppRunning() throws Exception {
        OfferDetailActivity_ detail = scanForLevel("STEPS26", "L2101");
        // The new entry and the popup wait on the progress list of the screen that is gone
        detail.recreate();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    @Test
    public void checkingAProductShowsItGenuineThenSuspiciousWhenSeenAgain() throws Exception {
        HomeActivity_ home = App.home();
        locate();
        // The module's home screen has its own scan button, used here to check a product outside
        // any offer.
        module(home, "3").getView().findViewById(R.id.btn_scan_product).performClick();
        Intent scan = App.next(home);
        ScanProductActivity_ scanner = App.open(scan);
        idle(5);
        scanner.handleResult(matrix("03453120000028", "P3001"));
        ProductVerifierResultActivity_ result = App.open(next(scanner));
        // GTIN and batch are read back from the element string built by matrix.
        assertEquals("03453120000028", ((TextView) result.findViewById(R.id.gtin)).getText().toString());
        assertEquals("LOT7", ((TextView) result.findViewById(R.id.batch)).getText().toString());
        assertEquals(View.GONE, result.findViewById(R.id.product_infos_rqe).getVisibility());

        result.findViewById(R.id.btn_scan_product).performClick();
        scanner = App.open(App.next(result));
        idle(5);
        // The same GTIN and serial P3001 are checked a second time.
        scanner.handleResult(matrix("03453120000028", "P3001"));
        result = App.open(next(scanner));
        assertEquals(View.VISIBLE, result.findViewById(R.id.product_infos_rqe).getVisibility());
        // The second check returns result code "S" with the product_infos_rqe block shown.
        assertEquals("S", ((ProductVerifierDTO) result.getIntent().getSerializableExtra("verifierResult")).getResultCode());
    }

    @Test
    public void offersWaitForTheLocationPermissionAndGpsThenOpen() throws Exception {
        HomeActivity_ home = App.home();
        Application app = RuntimeEnvironment.getApplication();
        // With location denied and GPS off, opening the module lands on the permissions gate.
        shadowOf(app).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager locationManager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        Fragment gate = module(home, "3");
        assertTrue(gate instanceof ProductVerifierMandatoryPermissionsFragment);
        // The GPS settings row stays hidden while the permission is missing.
        assertEquals(View.GONE, gate.getView().findViewById(R.id.mandatory_location_settings).getVisibility());

        gate.getView().findViewById(R.id.mandatory_location_permission_settings).performClick();
        Intent settings = App.next(home);
        // The permission is granted while the settings screen is notionally open; the result is
        // RESULT_CANCELED, so the gate must recheck on return whatever the result.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        shadowOf(home).receiveResult(settings, Activity.RESULT_CANCELED, null);
        assertEquals(View.VISIBLE, gate.getView().findViewById(R.id.mandatory_location_settings).getVisibility());

        gate.getView().findViewById(R.id.mandatory_location_settings).performClick();
        settings = App.next(home);
        // GPS is switched on before the return from the location settings.
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(home).receiveResult(settings, Activity.RESULT_CANCELED, null);
        idle(5);
        // With both conditions met, the gate gives way to the offers list.
        assertTrue(home.getSupportFragmentManager().findFragmentById(R.id.content) instanceof MyOffersHomeFragment);
    }
}
