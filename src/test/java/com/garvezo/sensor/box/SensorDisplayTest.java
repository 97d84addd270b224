/*
 * Robolectric tests of the sensor screen, driven by readings handed to the screen's listener. They
 * cover the value, unit and axis texts, the chart's data sets, the facts text, the missing-sensor
 * case, the delay and digit sliders, listener and plot-thread lifecycle, and a paid store item
 * hiding the ads. Each test gets fresh sensors from StartApp.addSensors, and the paid item is
 * cleared afterwards.
 */
package com.garvezo.sensor.box;

import static org.junit.Assert.*;

import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.android.vending.billing.StorePaid;
import com.garvezo.sensor.box.helper.SharedValues;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.data.LineData;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.*;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class SensorDisplayTest {

    private ShadowSensorManager sensors;

    @Before
    public void device() {
        // Robolectric builds a new application for each test, so the sensors are added again every
        // time.
        sensors = StartApp.addSensors();
    }

    @After
    public void storeUnpaid() {
        StorePaid.set("sensor_purchased", false);
    }

    /**
     * The SENSOR_NAME extra chooses the sensor. setup runs through resume, so the listener is
     * already registered when a test sends readings.
     */
    private static ActivityController<SensorDisplay> open(String name) {
        return Robolectric.buildActivity(SensorDisplay.class, new Intent(RuntimeEnvironment.getApplication(),
                SensorDisplay.class).putExtra(SensorDisplay.SENSOR_NAME, name)).setup();
    }

    private static String text(SensorDisplay screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    @Test
    public void threeAxisReadingShowsXyzWithDigitsAndUnits() {
        SensorDisplay screen = open("TYPE_ACCELEROMETER").get();
        StartApp.sendReading(sensors, Sensor.TYPE_ACCELEROMETER, 0.1f, 9.8f, 0.3f);
        assertEquals("X: \nY: \nZ: ", text(screen, R.id.tvSensorInfoTitle));
        // With the default of six digits, each value fills a field of 11 characters: 0.1 gives
        // three spaces plus "0.100000".
        assertEquals("   0.100000\n   9.800000\n   0.300000", text(screen, R.id.tvSensorInfoValue));
        assertEquals(" m/s²\nm/s²\nm/s²", text(screen, R.id.tvUnitValue));
    }

    @Test
    public void chartGetsOneSetPerAxis() {
        SensorDisplay gyroscope = open("TYPE_GYROSCOPE").get();
        StartApp.sendReading(sensors, Sensor.TYPE_GYROSCOPE, 1f, 2f, 3f);
        LineData data = ((LineChart) gyroscope.findViewById(R.id.mGraph)).getData();
        // A three-axis sensor gets three sets, one per axis, and one reading adds one entry to
        // each: the set at index 2 holds 1 entry and all sets together hold 3.
        assertEquals(1, data.getDataSetByIndex(2).getEntryCount());
        assertEquals(3, data.getEntryCount());

        SensorDisplay pressure = open("TYPE_PRESSURE").get();
        StartApp.sendReading(sensors, Sensor.TYPE_PRESSURE, 1013f);
        data = ((LineChart) pressure.findViewById(R.id.mGraph)).getData();
        assertEquals(1, data.getEntryCount());
        // A one-value sensor gets a single set, so index 1 has none.
        assertNull(data.getDataSetByIndex(1));
    }

    @Test
    public void showsSensorFactsDescriptionAndCommonUses() {
        SensorDisplay screen = open("TYPE_MAGNETIC_FIELD").get();
        assertEquals("Magnetic Sensor", screen.getTitle().toString());
        String details = text(screen, R.id.tvSensorDetails);
        // addSensors names each sensor "Test sensor " followed by its type number, and sets its
        // vendor to Robolectric. The details text pads the labels into a column.
        assertTrue(details, details.startsWith("Name                 Test sensor " + Sensor.TYPE_MAGNETIC_FIELD));
        assertTrue(details, details.contains("Vendor               Robolectric"));
        assertEquals(screen.getString(R.string.des_magnetic), text(screen, R.id.tvSensorDescription));
        assertEquals(screen.getString(R.string.com_magnetic), text(screen, R.id.tvSensorCommonUses));
    }

    @Test
    public void missingSensorHidesInfoCardAndSaysSo() {
        SensorManager manager = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(SensorManager.class);
        // The sensor is removed before the screen opens, so the screen's lookup finds no sensor of
        // that type.
        sensors.removeSensor(manager.getDefaultSensor(Sensor.TYPE_RELATIVE_HUMIDITY));
        SensorDisplay screen = open("TYPE_RELATIVE_HUMIDITY").get();
        assertEquals(View.GONE, screen.findViewById(R.id.cardSensorInfo).getVisibility());
        assertEquals("Your device is not supported this sensor", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void delaySliderSetsDelayTextAndThrottle() {
        SensorDisplay screen = open("TYPE_AMBIENT_TEMPERATURE").get();
        ((SeekBar) screen.findViewById(R.id.sbSensorDelay)).setProgress(1000);
        assertEquals("Sensor Delay: 1000 ms", text(screen, R.id.tvSensorDelay));
        // The slider is set to 1000 ms, and both readings arrive well within one second, so the
        // test expects the second to be dropped and 21.0 to stay shown.
        StartApp.sendReading(sensors, Sensor.TYPE_AMBIENT_TEMPERATURE, 21f);
        StartApp.sendReading(sensors, Sensor.TYPE_AMBIENT_TEMPERATURE, 22f);
        assertEquals("21.0 °C", text(screen, R.id.tvSensorInfoValue));
    }

    @Test
    public void digitSliderSetsPrecision() {
        SensorDisplay screen = open("TYPE_LINEAR_ACCELERATION").get();
        ((SeekBar) screen.findViewById(R.id.sbDigit)).setProgress(2);
        assertEquals("Digit: 2", text(screen, R.id.tvDigit));
        StartApp.sendReading(sensors, Sensor.TYPE_LINEAR_ACCELERATION, 0.1f, -9.8f, 0.3f);
        // With two digits, each field is 7 characters wide (digits plus five, as 6 digits gave
        // 11): -9.8 gives "  -9.80".
        assertEquals("   0.10\n  -9.80\n   0.30", text(screen, R.id.tvSensorInfoValue));
    }

    @Test
    public void listenerOnlyWhileResumed() {
        ActivityController<SensorDisplay> controller = open("TYPE_PROXIMITY");
        // The activity itself is the registered listener: it must be there after resume and gone
        // after pause.
        assertTrue(sensors.hasListener(controller.get()));
        controller.pause();
        assertFalse(sensors.hasListener(controller.get()));
        controller.resume();
        assertTrue(sensors.hasListener(controller.get()));
    }

    @Test
    public void plotThreadEndsOnPauseAndChartGoesOnAfterResume() throws InterruptedException {
        ActivityController<SensorDisplay> controller = open("TYPE_PRESSURE");
        // The private field "thread" is read by reflection. Pausing must end that thread, which
        // join waits for up to one second.
        Thread plot = ReflectionHelpers.getField(controller.get(), "thread");
        controller.pause();
        plot.join(1000);
        assertFalse(plot.isAlive());
        controller.resume();
        for (int reading = 0; reading < 2; reading++) {
            // The sleeps give the restarted plot thread time between readings. The test expects
            // each of the two readings to become one chart entry, so an older entry must not have
            // been kept from before the pause.
            Thread.sleep(100);
            StartApp.sendReading(sensors, Sensor.TYPE_PRESSURE, 1013f);
        }
        assertEquals(2, ((LineChart) controller.get().findViewById(R.id.mGraph)).getData().getEntryCount());
    }

    @Test
    public void storePaidMakesUserProWithoutAds() {
        // The item is marked paid before opening, so the store answers owned during setup, and the
        // screen is expected to store pro and hide the banner.
        StorePaid.set("sensor_purchased", true);
        SensorDisplay screen = open("TYPE_ORIENTATION").get();
        assertTrue(SharedValues.getSharedValues(screen).isPro());
        assertEquals(View.GONE, screen.findViewById(R.id.ad_view).getVisibility());
    }
}
