/*
 * Robolectric tests of the main screen: its twelve cards, the options menu (remove ads, more apps,
 * about), the banner and interstitial ads, the pro purchase and the rate dialog. The billing
 * service answers through runnables posted on the main looper, so tests idle that looper wherever
 * they need an answer delivered. Ad loads are counted from the ads SDK's log lines. The store's
 * paid items sit in a static set, so they are cleared after each test.
 */
package com.garvezo.sensor.box;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.CardView;
import android.view.View;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.android.vending.billing.StorePaid;
import com.garvezo.sensor.box.helper.MonetizationManager;
import com.garvezo.sensor.box.helper.SharedValues;
import com.google.android.gms.ads.AdView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.*;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * CARDS and NAMES are paired by index: clicking card i must start a screen for "TYPE_" +
     * NAMES[i]. Reordering one array without the other breaks
     * eachCardOpensItsSensorScreenThenAsksForInterstitial.
     */
    private static final int[] CARDS = {R.id.btn_proximity_sensor, R.id.btn_gravity_sensor,
            R.id.btn_accelerometer_sensor, R.id.btn_light_sensor, R.id.btn_gyroscope_sensor,
            R.id.btn_orientation_sensor, R.id.btn_acceleration_sensor, R.id.btn_magnetic_sensor,
            R.id.btn_pressure_sensor, R.id.btn_temperature_sensor, R.id.btn_relative_humidity_sensor,
            R.id.btn_rotation_sensor};
    private static final String[] NAMES = {"PROXIMITY", "GRAVITY", "ACCELEROMETER", "LIGHT", "GYROSCOPE",
            "ORIENTATION", "LINEAR_ACCELERATION", "MAGNETIC_FIELD", "PRESSURE", "AMBIENT_TEMPERATURE",
            "RELATIVE_HUMIDITY", "ROTATION_VECTOR"};

    private final Context app = RuntimeEnvironment.getApplication();

    @After
    public void storeUnpaid() {
        // The paid set is static and outlives a test, so an item marked paid in one test would
        // otherwise make the next test's user pro.
        StorePaid.set("sensor_purchased", false);
    }

    private static MainActivity start() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /**
     * Clicks the Options text to open the popup, then fires the popup's click listener directly
     * with the chosen item.
     */
    private static void choose(MainActivity main, int itemId) {
        main.findViewById(R.id.txOptionDigit).performClick();
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(itemId));
    }

    /** The ads SDK logs each ad request, which it cannot serve as no Play services are here. */
    private static int adRequests() {
        // The count covers the whole test so far, so callers compare it before and after an action
        // rather than against a fixed number.
        int requests = 0;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Ads")) {
            requests += item.msg.contains("requires the latest Google Play services") ? 1 : 0;
        }
        return requests;
    }

    /**
     * Checks the stored flag and the banner together: GONE for a pro user, VISIBLE otherwise.
     */
    private void assertPro(boolean pro, MainActivity main) {
        assertEquals(pro, SharedValues.getSharedValues(app).isPro());
        assertEquals(pro ? View.GONE : View.VISIBLE, main.findViewById(R.id.ad_view).getVisibility());
    }

    @Test
    public void startShowsActionBarOptionsAndTwelveCards() {
        MainActivity main = start();
        assertTrue(main.getSupportActionBar().isShowing());
        assertEquals("Options", ((TextView) main.findViewById(R.id.txOptionDigit)).getText().toString());
        for (int card : CARDS) {
            assertTrue(main.findViewById(card) instanceof CardView);
        }
    }

    @Test
    public void eachCardOpensItsSensorScreenThenAsksForInterstitial() {
        // The sensors must exist before the screens open, or each SensorDisplay would find none
        // and hide its info card.
        StartApp.addSensors();
        MainActivity main = start();
        for (int i = 0; i < CARDS.length; i++) {
            int requests = adRequests();
            main.findViewById(CARDS[i]).performClick();
            // Each click must add exactly one ad request: the interstitial is not loaded, so
            // actionFillShowInterstitial asks it to load again.
            assertEquals(requests + 1, adRequests());
            Intent started = shadowOf(main).getNextStartedActivity();
            assertEquals("TYPE_" + NAMES[i], started.getStringExtra(SensorDisplay.SENSOR_NAME));
            SensorDisplay screen = Robolectric.buildActivity(SensorDisplay.class, started).setup().get();
            assertEquals(View.VISIBLE, screen.findViewById(R.id.cardSensorInfo).getVisibility());
        }
    }

    @Test
    public void removeAdsAsksFirstThenPurchaseEndsUnpaid() {
        MainActivity main = start();
        choose(main, R.id.menu_remove_ads);
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.getString(R.string.pro_content),
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        // Runs the posted dismissal so that isShowing reflects the click.
        shadowOf(getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        choose(main, R.id.menu_remove_ads);
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(getMainLooper()).idle();
        assertNull(ShadowToast.getLatestToast());
        assertPro(false, main);
    }

    @Test
    public void purchaseStartsOnlyWhenStoreReadyAndNothingPending() {
        MainActivity main = start();
        // This second manager sends its own query, and that answer is still only posted, so
        // storeReady is false and the first purchase call is refused.
        MonetizationManager manager = new MonetizationManager(main, (AdView) main.findViewById(R.id.ad_view), false);
        assertFalse(manager.purchase("sensor_purchased", "sensorpurchase"));
        // Delivers the posted query answer, which sets storeReady.
        shadowOf(getMainLooper()).idle();
        assertTrue(manager.purchase("sensor_purchased", "sensorpurchase"));
        // No idle happens in between, so the first purchase's answer is still pending and this
        // call is refused.
        assertFalse(manager.purchase("sensor_purchased", "sensorpurchase"));
        // Clears the pending flag without waiting for the store's answer, so the next purchase
        // call is accepted.
        manager.flagEndAsync();
        assertTrue(manager.purchase("sensor_purchased", "sensorpurchase"));
    }

    @Test
    public void storedProStartsWithoutAdsUntilStoreSaysUnpaid() {
        SharedValues.getSharedValues(app).setPro(true);
        // Only create is run, with the stored flag true. The manager hides the banner and loads no
        // ads before the store has answered, so zero requests are expected.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).create().get();
        assertEquals(View.GONE, main.findViewById(R.id.ad_view).getVisibility());
        assertEquals(0, adRequests());
        // Delivers the store's unpaid answer. It differs from the stored pro flag, so
        // showAds(false) brings the ads back, and the test expects the stored flag to be false as
        // well.
        shadowOf(getMainLooper()).idle();
        assertPro(false, main);
    }

    @Test
    public void bannerAndInterstitialLoadForUserWhoIsNotPro() {
        assertPro(false, start());
        // Two requests: the banner and the interstitial, both loaded by showAds(false) for a user
        // who is not pro.
        assertEquals(2, adRequests());
    }

    @Test
    public void moreAppsOpensMarketOrToastsWithoutOne() {
        MainActivity main = start();
        choose(main, R.id.menu_more_apps);
        assertEquals("market://search?q=pub:SampleDeveloper", shadowOf(main).getNextStartedActivity().getDataString());
        // From here on, starting an activity that nothing resolves throws, so the second choice
        // takes the path that has no Play Store.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        choose(main, R.id.menu_more_apps);
        assertEquals(" unable to find Play Store app", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aboutOpensAboutScreen() {
        MainActivity main = start();
        choose(main, R.id.menu_about);
        Intent started = shadowOf(main).getNextStartedActivity();
        assertEquals(AboutActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("About", Robolectric.buildActivity(AboutActivity.class, started).setup().get().getTitle().toString());
    }

    @Test
    public void rateDialogAfterTwentyDaysAndSevenLaunchesUntilNever() {
        // Seeds the rate preferences with an install 20 days ago and 5 launches. The test expects
        // no dialog after setup, but one after the second start.
        app.getSharedPreferences("rate_this_app", Context.MODE_PRIVATE).edit()
                .putLong("install_date", System.currentTimeMillis() - 20L * 24 * 60 * 60 * 1000)
                .putInt("launch_times", 5).commit();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        controller.pause().stop().start();
        AlertDialog rate = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        // The negative button is taken as "never": after the dialogs are reset, one more start
        // must show none.
        rate.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(getMainLooper()).idle();
        ShadowAlertDialog.reset();
        controller.stop().start();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }
}
