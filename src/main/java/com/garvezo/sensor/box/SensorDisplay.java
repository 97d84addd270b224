/*
 * Shows live readings from one device sensor, picked by an intent extra, as text and as a
 * scrolling line chart. onCreate maps the extra to a sensor, title, unit labels and description
 * strings, registers this activity as its listener, then builds an empty chart and starts a
 * background ticker thread. Every 25 ms the ticker sets the volatile plotData flag;
 * onSensorChanged plots one event when the flag is set and clears it, so the chart gets at most
 * one point per tick, while the text is throttled separately by artificialDelay. onPause
 * interrupts the ticker and unregisters the listener, and onResume registers again and starts a
 * new ticker.
 */
package com.garvezo.sensor.box;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.github.mikephil.charting.utils.ColorTemplate;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.reward.RewardItem;
import com.garvezo.sensor.box.helper.MonetizationManager;
import com.garvezo.sensor.box.helper.SharedValues;

import java.util.Locale;

public class SensorDisplay extends AppCompatActivity implements SensorEventListener {

    /**
     * Intent extra key; its string value, such as "TYPE_LIGHT", is matched against the case labels
     * of the switch in onCreate.
     */
    public static String SENSOR_NAME = "sensor_name";

    private SensorManager sensorManager;
    private Sensor sensor;
    private TextView tvSensorInfoTitle, tvSensorInfoValue, tvUnitValue,
            tvSensorDelay, tvDigit;
    /**
     * artificialDelay is the minimum gap in ms between text refreshes, and digit is the number of
     * decimal places; the seek bars keep them in 0..1000 and 0..16.
     */
    private int artificialDelay = 50, digit = 6;
    /**
     * Time of the last text refresh; starting at 0 lets the first event refresh the text at once.
     */
    private long lastUpdate = 0;
    private String formatDigit, formatSpacing;
    private LineChart mGraph;
    private Thread thread;
    /**
     * Volatile because the ticker thread sets it while the thread delivering sensor events reads
     * and clears it.
     */
    private volatile boolean plotData = true;
    /**
     * True for scalar sensors, so addEntry keeps only one data set and reads only values[0].
     */
    private boolean oneValue = false;

    private MonetizationManager mm;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sensor_display);

        // Monetization
        AdView ad = findViewById(R.id.ad_view);
        // Pro status is read from SharedValues here, and the listener below writes any status
        // update back to it.
        mm = new MonetizationManager(this, ad, SharedValues.getSharedValues(this).isPro());
        mm.addMonetizationListener(new MonetizationManager.MonetizationListener() {
            @Override
            public void onUserPremiumStatusUpdate(boolean isPro, int code) {
                SharedValues.getSharedValues(SensorDisplay.this).setPro(isPro);
            }

            @Override
            public void onUserGotReward(RewardItem rewardItem) {

            }
        });

        sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);

        String sensorTypeName = getIntent().getStringExtra(SENSOR_NAME);
        tvSensorInfoTitle = findViewById(R.id.tvSensorInfoTitle);
        tvSensorInfoValue = findViewById(R.id.tvSensorInfoValue);
        tvUnitValue = findViewById(R.id.tvUnitValue);
        tvSensorDelay = findViewById(R.id.tvSensorDelay);
        tvDigit = findViewById(R.id.tvDigit);
        SeekBar sbSensorDelay = findViewById(R.id.sbSensorDelay);
        SeekBar sbDigit = findViewById(R.id.sbDigit);

        // The value is only stored and shown on the label here; onSensorChanged reads
        // artificialDelay on each event, so a change applies to the next refresh.
        sbSensorDelay.setMax(1000);
        sbSensorDelay.setProgress(artificialDelay);
        sbSensorDelay.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                artificialDelay = i;
                setTvSensorDelay();
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        // Rebuilding the formats right away makes the next three-axis text refresh use the new
        // precision.
        sbDigit.setMax(16);
        sbDigit.setProgress(digit);
        sbDigit.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                digit = i;
                setTvDigit();
                setFormat();
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        // Each case sets the title and sensor, and also unit labels for three-axis types or
        // oneValue for scalar types. An unmatched name leaves sensor null, which leads to the else
        // branch below.
        switch (sensorTypeName) {
            case "TYPE_ACCELEROMETER":
                setTitle("Accelerometer Sensor");
                sensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
                setUnitValue("m/s\u00B2");
                showSensorMoreInfo("des_accelerometer", "com_accelerometer");
                break;
            case "TYPE_LIGHT":
                setTitle("Light Sensor");
                oneValue = true;
                sensor = sensorManager.getDefaultSensor(Sensor.TYPE_LIGHT);
                showSensorMoreInfo("des_light", "com_light");
                break;
            case "TYPE_GYROSCOPE":
                setTitle("Gyroscope Sensor");
                sensor = sensorManager.getDefaultSensor(Sensor.TYPE_GYROSCOPE);
                setUnitValue("rad/s");
                showSensorMoreInfo("des_gyroscope", "com_gyroscope");
                break;
            case "TYPE_MAGNETIC_FIELD":
                setTitle("Magnetic Sensor");
                sensor = sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);
                setUnitValue("μT");
                showSensorMoreInfo("des_magnetic", "com_magnetic");
                break;
            case "TYPE_GRAVITY":
                setTitle("Gravity Sensor");
                sensor = sensorManager.getDefaultSensor(Sensor.TYPE_GRAVITY);
                setUnitValue("m/s\u00B2");
                showSensorMoreInfo("des_gravity", "com_gravity");
                break;
            case "TYPE_ROTATION_VECTOR":
                setTitle("Rotation Sensor");
                sensor = sensorManager.getDefaultSensor(Sensor.TYPE_ROTATION_VECTOR);
                setUnitValue("°");
                showSensorMoreInfo("des_rotation", "com_rotation");
                break;
            case "TYPE_LINEAR_ACCELERATION":
                setTitle("Acceleration Sensor");
                sensor = sensorManager.getDefaultSensor(Sensor.TYPE_LINEAR_ACCELERATION);
                setUnitValue("m/s\u00B2");
                showSensorMoreInfo("des_acceleration", "com_acceleration");
                break;
            case "TYPE_AMBIENT_TEMPERATURE":
                setTitle("Temperature Sensor");
                oneValue = true;
                sensor = sensorManager.getDefaultSensor(Sensor.TYPE_AMBIENT_TEMPERATURE);
                showSensorMoreInfo("des_temperature", "com_temperature");
                break;
            case "TYPE_RELATIVE_HUMIDITY":
                setTitle("Relative Humidity");
                oneValue = true;
                sensor = sensorManager.getDefaultSensor(Sensor.TYPE_RELATIVE_HUMIDITY);
                showSensorMoreInfo("des_relative_humidity", "com_relative_humidity");
                break;
            case "TYPE_PRESSURE":
                setTitle("Pressure Sensor");
                oneValue = true;
                sensor = sensorManager.getDefaultSensor(Sensor.TYPE_PRESSURE);
                showSensorMoreInfo("des_pressure", "com_pressure");
                break;
            case "TYPE_ORIENTATION":
                setTitle("Orientation Sensor");
                sensor = sensorManager.getDefaultSensor(Sensor.TYPE_ORIENTATION);
                setUnitValue("°");
                showSensorMoreInfo("des_orientation", "com_orientation");
                break;
            case "TYPE_PROXIMITY":
                setTitle("Proximity Sensor");
                oneValue = true;
                sensor = sensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY);
                // getDefaultSensor gives null when the device lacks the sensor. Otherwise the
                // maximum range is shown until the first event overwrites it.
                if (sensor != null) {
                    float max = sensor.getMaximumRange();
                    tvSensorInfoTitle.setText("value: ");
                    tvSensorInfoValue.setText(max + " cm");
                }
                showSensorMoreInfo("des_proximity", "com_proximity");
                break;
        }

        // With no sensor, the info card is hidden, but the labels, chart and ticker below are
        // still set up.
        if (sensor != null) {
            sensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_GAME);
            showSensorDetails();
        } else {
            findViewById(R.id.cardSensorInfo).setVisibility(View.GONE);
            Toast.makeText(this, "Your device is not supported this sensor", Toast.LENGTH_SHORT).show();
        }

        setTvSensorDelay();
        setTvDigit();
        setFormat();
        setupGraph();
        startPlot();
    }

    /**
     * The chart starts with no data sets; addEntry creates them lazily on the first event.
     */
    private void setupGraph() {
        Description description = new Description();
        description.setText("Sensor Graph");
        mGraph = findViewById(R.id.mGraph);
        mGraph.setDescription(description);

        // empty data
        LineData data = new LineData();
        data.setValueTextColor(Color.WHITE);
        mGraph.getXAxis().setTextColor(Color.WHITE);
        mGraph.getAxisLeft().setDrawGridLines(false);
        mGraph.getXAxis().setDrawGridLines(false);
        mGraph.setDrawBorders(false);
        mGraph.setData(data);
    }

    @SuppressLint("SetTextI18n")
    private void addEntry(SensorEvent event) {
        // getDataSetByIndex gives null for an index that doesn't exist yet, so the first call
        // creates the sets in order X, Y, Z at indexes 0, 1 and 2, which the addEntry calls below
        // rely on.
        LineData data = mGraph.getData();

        if (data != null) {
            ILineDataSet xSet = data.getDataSetByIndex(0);
            ILineDataSet ySet = data.getDataSetByIndex(1);
            ILineDataSet zSet = data.getDataSetByIndex(2);

            if (oneValue) {
                if (xSet == null) {
                    xSet = createSet(1);
                    data.addDataSet(xSet);
                }
            } else {
                // set it up
                if (xSet == null) {
                    xSet = createSet(1);
                    data.addDataSet(xSet);
                }
                if (ySet == null) {
                    ySet = createSet(2);
                    data.addDataSet(ySet);
                }
                if (zSet == null) {
                    zSet = createSet(3);
                    data.addDataSet(zSet);
                }
            }

            if (oneValue) {
                // The x value is the set's current entry count, so points are spaced by event
                // number, not by time: after three plotted events the next point lands at x = 3.
                Entry singleEntry = new Entry(xSet.getEntryCount(), event.values[0]);
                data.addEntry(singleEntry, 0);
            } else {
                Entry xEntry = new Entry(xSet.getEntryCount(), event.values[0]);
                data.addEntry(xEntry, 0);
                Entry yEntry = new Entry(ySet.getEntryCount(), event.values[1]);
                data.addEntry(yEntry, 1);
                Entry zEntry = new Entry(zSet.getEntryCount(), event.values[2]);
                data.addEntry(zEntry, 2);
            }

            // Both the data and the chart must be told of the change before the view range is set,
            // or the chart draws stale bounds.
            data.notifyDataChanged();

            mGraph.notifyDataSetChanged();
            // Keeps at most 150 x units visible, so older points scroll off to the left.
            mGraph.setVisibleXRangeMaximum(150f);
            mGraph.moveViewToX(data.getEntryCount());
        }

    }

    /**
     * type 1, 2 and 3 give the X, Y and Z label and colour; any other value keeps the "label" text
     * and the default colour. Circles and value labels are turned off so a dense stream draws as
     * one plain line.
     */
    private ILineDataSet createSet(int type) {
        LineDataSet set = new LineDataSet(null, "label");
        switch (type) {
            case 1:
                set.setLabel("X");
                set.setColor(ColorTemplate.getHoloBlue());
                break;
            case 2:
                set.setLabel("Y");
                set.setColor(Color.GREEN);
                break;
            case 3:
                set.setLabel("Z");
                set.setColor(Color.RED);
                break;
        }
        set.setAxisDependency(YAxis.AxisDependency.LEFT);
        set.setLineWidth(2f);
        set.setDrawCircles(false);
        set.setHighLightColor(Color.rgb(244, 117, 117));
        set.setValueTextColor(Color.WHITE);
        set.setValueTextSize(9f);
        set.setDrawValues(false);
        return set;
    }

    /**
     * Interrupting any earlier ticker first keeps a single thread setting plotData. With the 25 ms
     * sleep this allows about 40 plotted points per second at most.
     */
    private void startPlot() {
        if (thread != null) {
            thread.interrupt();
        }
        thread = new Thread(new Runnable() {
            @Override
            public void run() {
                do {
                    plotData = true;
                    try {
                        // lets the next sensor event be plotted
                        Thread.sleep(25);
                    } catch (InterruptedException e) {
                        // onPause or a newer startPlot interrupted this thread, so it ends here.
                        return;
                    }

                } while (true);
            }
        });
        thread.start();
    }

    private void showSensorDetails() {
        TextView sensorDetails = findViewById(R.id.tvSensorDetails);
        // %-20s left-aligns each label in a 20-character column, and %n adds the platform line
        // separator between rows.
        String details = String.format("%-20s %s %n", "Name", sensor.getName())
                + String.format("%-20s %s %n", "Vendor", sensor.getVendor())
                + String.format("%-20s %s %n", "Version", sensor.getVersion())
                + String.format("%-20s %s ", "Power", sensor.getPower());
        sensorDetails.setText(details);
    }

    /**
     * Resource ids are looked up at run time by name. getIdentifier returns 0 for a missing name,
     * and setText with id 0 throws Resources.NotFoundException, so each name passed must exist as
     * a string resource.
     */
    private void showSensorMoreInfo(String description, String common_uses) {
        String packageName = getPackageName();
        TextView tvSensorDescription = findViewById(R.id.tvSensorDescription);
        TextView tvSensorCommonUses = findViewById(R.id.tvSensorCommonUses);

        // GET THE ID for the strings in strings.xml and assign it to the TextViews
        int desID = getResources().getIdentifier(description, "string", packageName);
        int comID = getResources().getIdentifier(common_uses, "string", packageName);
        tvSensorDescription.setText(desID);
        tvSensorCommonUses.setText(comID);
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {

    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onSensorChanged(SensorEvent event) {

        // Plots only when the ticker has set the flag since the last plot; clearing it makes later
        // events wait for the next tick.
        if (plotData) {
            addEntry(event);
            plotData = false;
        }

        long curTime = System.currentTimeMillis();

        // The strict comparison means that with artificialDelay 50 and lastUpdate 1000, text
        // refreshes again only once curTime reaches 1051.
        if ((lastUpdate + artificialDelay) < curTime) {
            lastUpdate = curTime;
            float x, y, z;
            float[] values = event.values;
            // Scalar types show the raw float with its unit; any other type is taken to have three
            // values and is shown through formatValue, one axis per line.
            switch (sensor.getType()) {
                case Sensor.TYPE_LIGHT:
                    x = values[0];
                    tvSensorInfoTitle.setText("value: ");
                    tvSensorInfoValue.setText(x + " lx");
                    break;
                case Sensor.TYPE_PRESSURE:
                    x = values[0];
                    tvSensorInfoTitle.setText("value: ");
                    tvSensorInfoValue.setText(x + " hPa");
                    break;
                case Sensor.TYPE_RELATIVE_HUMIDITY:
                    x = values[0];
                    tvSensorInfoTitle.setText("value: ");
                    tvSensorInfoValue.setText(x + " %");
                    break;
                case Sensor.TYPE_AMBIENT_TEMPERATURE:
                    x = values[0];
                    tvSensorInfoTitle.setText("value: ");
                    tvSensorInfoValue.setText(x + " °C");
                    break;
                case Sensor.TYPE_PROXIMITY:
                    x = values[0];
                    tvSensorInfoTitle.setText("value: ");
                    tvSensorInfoValue.setText(x + " cm");
                    break;
                default:
                    x = values[0];
                    y = values[1];
                    z = values[2];
                    tvSensorInfoTitle.setText("X: " + "\nY: " + "\nZ: ");
                    tvSensorInfoValue.setText(formatValue(x) + "\n" + formatValue(y) + "\n" + formatValue(z));
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-registers after onPause unregistered the listener, and restarts the plot thread that
        // onPause ended.
        sensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_GAME);
        startPlot();
        mm.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Interrupting during the sleep ends the ticker; plotData may be left true, so one event
        // can still plot after resume.
        if (thread != null) {
            thread.interrupt();
        }
        sensorManager.unregisterListener(this);
        mm.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mm.onDestroy();
    }

    private void setUnitValue(String unit) {
        // The unit is repeated once per axis row, matching the three value lines set in
        // onSensorChanged.
        tvUnitValue.setText(" " + unit + "\n" + unit + "\n" + unit);
    }

    private void setTvSensorDelay() {
        tvSensorDelay.setText("Sensor Delay: " + artificialDelay + " ms");
    }

    private void setTvDigit() {
        tvDigit.setText("Digit: " + digit);
    }

    /**
     * With digit 6 this gives "%.6f" and "%11s"; the five extra columns leave room for a sign, the
     * decimal point and up to three integer digits before the width overflows. With digit 0 it
     * gives "%.0f" and "%5s".
     */
    private void setFormat() {
        formatDigit = "%." + digit + "f";
        formatSpacing = "%" + (digit + 5) + "s";
    }

    private String formatValue(float value) {
        // Locale.US keeps '.' as the decimal separator whatever the device locale. The outer
        // format right-aligns by padding with spaces and never truncates: with digit 2, 9.80665
        // becomes "9.81" padded to seven characters.
        return String.format(formatSpacing, String.format(Locale.US, formatDigit, value));
    }
}
