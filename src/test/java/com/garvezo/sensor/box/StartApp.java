/*
 * Runs the app inside Robolectric as a command-line viewer, not as a check. It gives the device
 * twelve sensors, starts MainActivity and, if asked, taps a card and sends one reading to every
 * sensor. It then prints the title, the visible texts and the latest toast, and saves a PNG of the
 * window. addSensors and sendReading are also used by the real tests to build the device and to
 * feed readings.
 */
package com.garvezo.sensor.box;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The start: runs the app in Robolectric as its host. Not a test, so the plain test run leaves it.
 * -Dopen=btn_light_sensor taps that card; -Dreading=12.5 or 0.1,9.8,0.3 sends that reading.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h1000dp")
public class StartApp {

    /**
     * The same twelve sensor types as the main screen's cards.
     */
    static final int[] SENSOR_TYPES = {Sensor.TYPE_ACCELEROMETER, Sensor.TYPE_LIGHT, Sensor.TYPE_GYROSCOPE,
            Sensor.TYPE_MAGNETIC_FIELD, Sensor.TYPE_GRAVITY, Sensor.TYPE_ROTATION_VECTOR,
            Sensor.TYPE_LINEAR_ACCELERATION, Sensor.TYPE_AMBIENT_TEMPERATURE, Sensor.TYPE_RELATIVE_HUMIDITY,
            Sensor.TYPE_PRESSURE, Sensor.TYPE_ORIENTATION, Sensor.TYPE_PROXIMITY};

    /** The device's part: it has all twelve sensors. */
    static ShadowSensorManager addSensors() {
        ShadowSensorManager sensors = shadowOf((SensorManager)
                RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE));
        for (int type : SENSOR_TYPES) {
            Sensor sensor = ShadowSensor.newInstance(type);
            shadowOf(sensor).setName("Test sensor " + type);
            // Vendor, version and power are written straight into Sensor's private fields, so the
            // details text has values to show.
            ReflectionHelpers.setField(sensor, "mVendor", "Robolectric");
            ReflectionHelpers.setField(sensor, "mVersion", 1);
            ReflectionHelpers.setField(sensor, "mPower", 0.5f);
            sensors.addSensor(sensor);
        }
        return sensors;
    }

    /** Hands the reading to the listeners of the sensor of that type, as the device does. */
    static void sendReading(ShadowSensorManager sensors, int type, float... values) {
        // Uses the sensor registered by addSensors. After removeSensor the lookup finds none for
        // that type.
        Sensor sensor = ((SensorManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.SENSOR_SERVICE)).getDefaultSensor(type);
        sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(sensor)
                .setValues(values).setTimestamp(System.nanoTime()).build(), sensor);
    }

    @Test
    public void start() throws Exception {
        ShadowSensorManager sensors = addSensors();
        Activity shown = Robolectric.buildActivity(MainActivity.class).setup().get();
        String open = System.getProperty("open", "");
        if (!open.isEmpty()) {
            // The open property must be a view id name in the app's package, such as
            // btn_light_sensor. getIdentifier turns it into the id of the card to click.
            shown.findViewById(shown.getResources().getIdentifier(open, "id", shown.getPackageName())).performClick();
            shown = Robolectric.buildActivity(SensorDisplay.class, shadowOf(shown).getNextStartedActivity()).setup().get();
            String reading = System.getProperty("reading", "");
            if (!reading.isEmpty()) {
                String[] parts = reading.split(",");
                // There are always at least three values, so that three-axis screens get x, y and
                // z: "12.5" becomes [12.5, 0, 0], and "0.1,9.8,0.3" fills all three.
                float[] values = new float[Math.max(parts.length, 3)];
                for (int i = 0; i < parts.length; i++) {
                    values[i] = Float.parseFloat(parts[i].trim());
                }
                // The reading goes to every type, so the opened screen gets it whichever sensor it
                // listens to, with no need to map the card to a type.
                for (int type : SENSOR_TYPES) {
                    sendReading(sensors, type, values);
                }
            }
        }
        // Runs posted work, such as the store's answer and the ad visibility it sets, before
        // anything is printed or drawn.
        shadowOf(Looper.getMainLooper()).idle();

        System.out.println("== " + shown.getClass().getSimpleName() + ": " + shown.getTitle());
        View decor = shown.getWindow().getDecorView();
        printTexts(decor);
        if (ShadowToast.getLatestToast() != null) {
            System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
        }
        // The window size comes from the w360dp-h1000dp qualifiers. NATIVE graphics mode makes
        // draw produce real pixels, not a blank bitmap.
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        // The path is relative to the working directory, and the target folder must already exist
        // or the stream cannot be opened.
        File png = new File("target/screenshot.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screenshot: " + png.getAbsolutePath());
    }

    private static void printTexts(View view) {
        // Views that are INVISIBLE or GONE are skipped with all their children, so hidden cards
        // print nothing.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
