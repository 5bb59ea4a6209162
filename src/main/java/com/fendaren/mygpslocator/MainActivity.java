/*
 * Hosts the sky-view and table fragments and, while resumed with fine location granted, feeds them
 * GPS fixes, GNSS satellite status and compass headings. onCreate finds both fragments and the two
 * system services, and asks for the permission if it is missing. The feeds then start from
 * onResume, or from the permission result when the grant comes later, and onPause stops all three.
 * Each satellite status becomes a list and four parallel arrays indexed by satellite, with ids
 * renumbered per constellation, and the same objects go to both fragments.
 */
package com.fendaren.mygpslocator;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.location.GnssStatus;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * The launcher. It shows both fragments and feeds them from the GPS receiver and the compass
 * while it is resumed and the location permission is granted.
 */
public class MainActivity extends FragmentActivity implements LocationListener, SensorEventListener {

    /**
     * Matched in onRequestPermissionsResult; the tests pass the literal 1.
     */
    private static final int REQUEST_LOCATION = 1;

    /**
     * Both are found in onCreate from the layout and dereferenced by every feed callback, so the
     * feeds must not start before onCreate has run.
     */
    private gps_satellites gpsSatellites;
    private gps_table gpsTable;
    private LocationManager locationManager;
    private SensorManager sensorManager;

    /**
     * Kept in a field so that onPause unregisters the very instance that startFeeds registered.
     */
    private final GnssStatus.Callback gnssCallback = new GnssStatus.Callback() {
        @Override
        public void onSatelliteStatusChanged(@NonNull GnssStatus status) {
            // New list and arrays on every status: the views and adapters keep references, and
            // gps_table's adapter clears the list that it was first built with.
            int count = status.getSatelliteCount();
            // Entry i is "true" or "false" from usedInFix; SatelliteAdapter shows it as the row's
            // in-use text.
            List<String> getSatelliteList = new ArrayList<>();
            int[] SatelliteId = new int[count];
            float[] SatelliteSNR = new float[count];
            float[] SatelliteElevation = new float[count];
            float[] SatelliteAzimuth = new float[count];
            for (int i = 0; i < count; i++) {
                getSatelliteList.add(String.valueOf(status.usedInFix(i)));
                // For example, GLONASS svid 3 becomes 67 and BeiDou svid 7 becomes 207, as the
                // tests expect.
                SatelliteId[i] = satelliteId(status.getConstellationType(i), status.getSvid(i));
                // Carrier-to-noise density in dB-Hz, used as the SNR everywhere else.
                SatelliteSNR[i] = status.getCn0DbHz(i);
                SatelliteElevation[i] = status.getElevationDegrees(i);
                SatelliteAzimuth[i] = status.getAzimuthDegrees(i);
            }
            gpsSatellites.setSatelliteInfo(getSatelliteList, SatelliteId, SatelliteSNR, SatelliteElevation, SatelliteAzimuth);
            gpsTable.setSatelliteInfo(MainActivity.this, getSatelliteList, SatelliteId, SatelliteSNR, SatelliteElevation, SatelliteAzimuth);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        gpsSatellites = (gps_satellites)getSupportFragmentManager().findFragmentById(R.id.fragment_gps_satellites);
        gpsTable = (gps_table)getSupportFragmentManager().findFragmentById(R.id.fragment_gps_table);
        locationManager = (LocationManager)getSystemService(Context.LOCATION_SERVICE);
        sensorManager = (SensorManager)getSystemService(Context.SENSOR_SERVICE);

        // When the permission is already held, nothing is asked and onResume starts the feeds;
        // otherwise onResume finds it missing, and the grant arrives in
        // onRequestPermissionsResult.
        if (!hasLocationPermission()) {
            requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, REQUEST_LOCATION);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (hasLocationPermission()) {
            startFeeds();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Undoes each registration made by startFeeds, so the next onResume starts from nothing.
        locationManager.removeUpdates(this);
        locationManager.unregisterGnssStatusCallback(gnssCallback);
        sensorManager.unregisterListener(this);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Checks the permission itself rather than grantResults, so a denied result starts
        // nothing.
        if (requestCode == REQUEST_LOCATION && hasLocationPermission()) {
            startFeeds();
        }
    }

    private boolean hasLocationPermission() {
        return checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;
    }

    private void startFeeds() {
        // At most one fix per 1000 ms and no minimum distance, so a receiver standing still is
        // still updated each second.
        locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 1000, 0, this);
        locationManager.registerGnssStatusCallback(gnssCallback);
        // Orientation values[0] is the azimuth in degrees, which onSensorChanged passes on as the
        // heading.
        sensorManager.registerListener(this, sensorManager.getDefaultSensor(Sensor.TYPE_ORIENTATION), SensorManager.SENSOR_DELAY_UI);
    }

    /**
     * The numbering that satellite_view's ranges use: GPS 1-32, SBAS 120-151, GLONASS 65-96 and
     * BeiDou 201-235.
     */
    private static int satelliteId(int constellationType, int svid) {
        // GLONASS svid 1 maps to 65; GPS, SBAS and every other constellation keep the raw svid.
        if (constellationType == GnssStatus.CONSTELLATION_GLONASS) {
            return svid + 64;
        } else if (constellationType == GnssStatus.CONSTELLATION_BEIDOU) {
            return svid + 200;
        }
        return svid;
    }

    @Override
    public void onLocationChanged(@NonNull Location location) {
        gpsSatellites.onLocationChanged(location);
        gpsTable.onLocationChanged(location);
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        // Only the sky fragment is given the heading.
        gpsSatellites.updateHeading(event.values[0]);
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }
}
