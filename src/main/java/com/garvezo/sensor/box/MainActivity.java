/*
 * Shows the home screen of sensor cards and routes taps from it. onCreate starts crash reporting,
 * builds a MonetizationManager around the banner view using the stored pro flag, and makes this
 * activity the click listener for every card and for the options label. onClick maps a card's view
 * id to a sensor type name passed to SensorDisplay, while the options label opens a popup leading
 * to the pro offer, the store search or the about screen. The pro flag lives in SharedValues: the
 * listener writes it whenever the manager reports a status, and the next onCreate reads it back.
 * Lifecycle callbacks are forwarded to the manager, so onCreate must run before any of them.
 */
package com.garvezo.sensor.box;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.view.MenuItem;
import android.view.View;
import android.widget.PopupMenu;
import android.widget.TextView;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.reward.RewardItem;
import com.kobakei.ratethisapp.RateThisApp;
import com.garvezo.sensor.box.helper.MonetizationManager;
import com.garvezo.sensor.box.helper.SharedValues;

import io.fabric.sdk.android.Fabric;

public class MainActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Created in onCreate and used by the lifecycle methods and askPro; it is null until onCreate
     * has run.
     */
    private MonetizationManager monetizationManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Crash reporting is started before setContentView so that failures while inflating the
        // layout are also reported.
        Fabric.with(MainActivity.this, new Crashlytics());
        setContentView(R.layout.activity_main);

        AdView adView = findViewById(R.id.ad_view);

        // The stored flag lets a user who was pro on an earlier run start in that state before the
        // manager reports anything.
        monetizationManager = new MonetizationManager(this, adView, SharedValues.getSharedValues(this).isPro());
        monetizationManager.addMonetizationListener(new MonetizationManager.MonetizationListener() {
            @Override
            public void onUserPremiumStatusUpdate(boolean isPremium, int purchaseState) {
                // Both branches together amount to setPro(isPremium), so every report overwrites
                // the stored flag; purchaseState is not used here.
                if (isPremium) {
                    SharedValues.getSharedValues(MainActivity.this).setPro(true);
                } else {
                    SharedValues.getSharedValues(MainActivity.this).setPro(false);
                }
            }

            @Override
            public void onUserGotReward(RewardItem rewardItem) {

            }
        });


        // The options label shares onClick with the cards, and onClick tells them apart only by
        // view id.
        TextView txOptions = findViewById(R.id.txOptionDigit);
        txOptions.setOnClickListener(this);

        CardView proximity = findViewById(R.id.btn_proximity_sensor);
        CardView gravity = findViewById(R.id.btn_gravity_sensor);

        CardView accelerometer = findViewById(R.id.btn_accelerometer_sensor);
        CardView light = findViewById(R.id.btn_light_sensor);

        CardView gyroscope = findViewById(R.id.btn_gyroscope_sensor);
        CardView orientation = findViewById(R.id.btn_orientation_sensor);

        CardView linear_acceleration = findViewById(R.id.btn_acceleration_sensor);
        CardView magnetic = findViewById(R.id.btn_magnetic_sensor);

        CardView pressure = findViewById(R.id.btn_pressure_sensor);
        CardView temperature = findViewById(R.id.btn_temperature_sensor);

        CardView relative_humidity = findViewById(R.id.btn_relative_humidity_sensor);
        CardView rotation = findViewById(R.id.btn_rotation_sensor);


        // All twelve cards share this listener; a card whose id has no case in onClick would do
        // nothing when tapped.
        proximity.setOnClickListener(this);
        gravity.setOnClickListener(this);

        accelerometer.setOnClickListener(this);
        light.setOnClickListener(this);

        gyroscope.setOnClickListener(this);
        orientation.setOnClickListener(this);

        linear_acceleration.setOnClickListener(this);
        magnetic.setOnClickListener(this);

        pressure.setOnClickListener(this);
        temperature.setOnClickListener(this);

        relative_humidity.setOnClickListener(this);
        rotation.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {

        final Intent i;
        // Every sensor case builds the same intent and differs only in the extra string; for
        // example, tapping btn_light_sensor sends "TYPE_LIGHT" under SensorDisplay.SENSOR_NAME. A
        // new card needs both a listener in onCreate and a case here.
        switch (v.getId()) {
            case R.id.btn_proximity_sensor:
                i = new Intent(MainActivity.this, SensorDisplay.class);
                i.putExtra(SensorDisplay.SENSOR_NAME, "TYPE_PROXIMITY");
                startActivity(i);
                // The interstitial hook is called statically on the class after the new screen has
                // been started, not through the monetizationManager field.
                MonetizationManager.actionFillShowInterstitial();
                break;
            case R.id.btn_gravity_sensor:
                i = new Intent(MainActivity.this, SensorDisplay.class);
                i.putExtra(SensorDisplay.SENSOR_NAME, "TYPE_GRAVITY");
                startActivity(i);
                MonetizationManager.actionFillShowInterstitial();
                break;
            case R.id.btn_accelerometer_sensor:
                i = new Intent(MainActivity.this, SensorDisplay.class);
                i.putExtra(SensorDisplay.SENSOR_NAME, "TYPE_ACCELEROMETER");
                startActivity(i);
                MonetizationManager.actionFillShowInterstitial();
                break;
            case R.id.btn_light_sensor:
                i = new Intent(MainActivity.this, SensorDisplay.class);
                i.putExtra(SensorDisplay.SENSOR_NAME, "TYPE_LIGHT");
                startActivity(i);
                MonetizationManager.actionFillShowInterstitial();
                break;
            case R.id.btn_gyroscope_sensor:
                i = new Intent(MainActivity.this, SensorDisplay.class);
                i.putExtra(SensorDisplay.SENSOR_NAME, "TYPE_GYROSCOPE");
                startActivity(i);
                MonetizationManager.actionFillShowInterstitial();
                break;
            case R.id.btn_orientation_sensor:
                i = new Intent(MainActivity.this, SensorDisplay.class);
                i.putExtra(SensorDisplay.SENSOR_NAME, "TYPE_ORIENTATION");
                startActivity(i);
                MonetizationManager.actionFillShowInterstitial();
                break;
            case R.id.btn_acceleration_sensor:
                i = new Intent(MainActivity.this, SensorDisplay.class);
                i.putExtra(SensorDisplay.SENSOR_NAME, "TYPE_LINEAR_ACCELERATION");
                startActivity(i);
                MonetizationManager.actionFillShowInterstitial();
                break;
            case R.id.btn_magnetic_sensor:
                i = new Intent(MainActivity.this, SensorDisplay.class);
                i.putExtra(SensorDisplay.SENSOR_NAME, "TYPE_MAGNETIC_FIELD");
                startActivity(i);
                MonetizationManager.actionFillShowInterstitial();
                break;
            case R.id.btn_pressure_sensor:
                i = new Intent(MainActivity.this, SensorDisplay.class);
                i.putExtra(SensorDisplay.SENSOR_NAME, "TYPE_PRESSURE");
                startActivity(i);
                MonetizationManager.actionFillShowInterstitial();
                break;
            case R.id.btn_temperature_sensor:
                i = new Intent(MainActivity.this, SensorDisplay.class);
                i.putExtra(SensorDisplay.SENSOR_NAME, "TYPE_AMBIENT_TEMPERATURE");
                startActivity(i);
                MonetizationManager.actionFillShowInterstitial();
                break;
            case R.id.btn_relative_humidity_sensor:
                i = new Intent(MainActivity.this, SensorDisplay.class);
                i.putExtra(SensorDisplay.SENSOR_NAME, "TYPE_RELATIVE_HUMIDITY");
                startActivity(i);
                MonetizationManager.actionFillShowInterstitial();
                break;
            case R.id.btn_rotation_sensor:
                i = new Intent(MainActivity.this, SensorDisplay.class);
                i.putExtra(SensorDisplay.SENSOR_NAME, "TYPE_ROTATION_VECTOR");
                startActivity(i);
                MonetizationManager.actionFillShowInterstitial();
                break;

            case R.id.txOptionDigit:
                // The popup is shown before its listener is set, which still works because item
                // clicks arrive later on the main thread.
                PopupMenu popup = new PopupMenu(MainActivity.this, v);
                popup.inflate(R.menu.option_menu);
                popup.show();

                popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {

                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        switch (item.getItemId()) {
                            case R.id.menu_remove_ads:
                                askPro();
                                break;

                            case R.id.menu_more_apps:

                                // The market scheme resolves only when a store app is installed;
                                // otherwise startActivity throws ActivityNotFoundException, which
                                // is caught below and shown as a toast.
                                Uri uri = Uri.parse("market://search?q=pub:SampleDeveloper");
                                Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);

                                try {
                                    startActivity(goToMarket);
                                } catch (ActivityNotFoundException e) {
                                    Toast.makeText(MainActivity.this, " unable to find Play Store app", Toast.LENGTH_SHORT).show();
                                }
                                break;

                            case R.id.menu_about:

                                Intent intent = new Intent(MainActivity.this, AboutActivity.class);
                                startActivity(intent);
                                break;
                        }
                        // Returning false reports the item as unhandled to the popup, but the
                        // chosen action above has already run.
                        return false;
                    }
                });
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Each lifecycle forward runs after the super call, so the activity is in its new state
        // before the manager reacts.
        monetizationManager.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        monetizationManager.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        monetizationManager.onDestroy();
    }

    @Override
    protected void onStart() {
        super.onStart();

        // This runs on every onStart, so setup and launch counting repeat each time the activity
        // becomes visible again, including on returns from SensorDisplay.
        setupRateThisApp();
    }

    public void setupRateThisApp() {

        // The two numbers are the library's thresholds: 20 days since install and 7 launches
        // before the rating dialog may appear.
        RateThisApp.Config config = new RateThisApp.Config(20, 7);
        RateThisApp.init(config);

        // The launch must be recorded before showRateDialogIfNeeded checks the thresholds, so this
        // call order matters.
        RateThisApp.onCreate(this);
        RateThisApp.showRateDialogIfNeeded(this);
    }

    public void askPro() {

        // The dialog is final so the button listeners below can dismiss it.
        final AlertDialog alert = new AlertDialog.Builder(MainActivity.this).create();

        alert.setTitle(R.string.pro_title);
        alert.setMessage(getString(R.string.pro_content));
        alert.setCancelable(false);
        // On an Android Dialog, enabling cancel-on-touch-outside also makes the dialog cancelable,
        // so the false set just above no longer holds and the back key also closes it.
        alert.setCanceledOnTouchOutside(true);

        alert.setButton(AlertDialog.BUTTON_POSITIVE, getString(R.string.yes_string), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                alert.dismiss();
                // flagEndAsync is called right before purchase; when purchase returns false, the
                // user only sees the retry toast and the stored pro flag stays unchanged.
                monetizationManager.flagEndAsync();
                if (!monetizationManager.purchase("sensor_purchased", "sensorpurchase")) {
                    Toast.makeText(MainActivity.this, "Please try again later", Toast.LENGTH_SHORT).show();
                }
            }
        });


        alert.setButton(AlertDialog.BUTTON_NEGATIVE, getString(R.string.no_string), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                // Declining only closes the dialog and leaves the monetization state untouched.
                alert.dismiss();
            }
        });
        alert.show();
    }
}
