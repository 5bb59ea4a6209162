/*
 * Runs MainActivity under Robolectric with native graphics and drives it through shadow inputs.
 * Satellite status and fixes go to the shadow LocationManager and headings to the shadow
 * SensorManager, and the main looper is idled after each so the posted callbacks run before the
 * checks. Tests then read text, visibility, tints, adapter counts and pixels of the sky view drawn
 * into a bitmap. Most tests call start, which grants fine location before launching so the feeds
 * begin on resume; the permission test launches without it.
 */
package com.fendaren.mygpslocator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.GnssStatus;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/** Each job tried from MainActivity, fed by Robolectric's GPS receiver and compass. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MainActivityTest {

    /**
     * The tint of the selected mode button, with WHITE for the other.
     */
    static final int PINK = Color.rgb(255, 153, 153);
    /**
     * Marker colours of the 30-49.9 and 10-19.9 SNR bands that SatelliteRulesTest checks.
     */
    static final int LIGHT_GREEN = Color.rgb(153, 255, 153);
    static final int ORANGE = Color.rgb(255, 128, 0);

    private MainActivity activity;

    /**
     * Granting before setupActivity means onCreate asks for nothing and onResume starts the feeds.
     */
    private MainActivity start() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        activity = Robolectric.setupActivity(MainActivity.class);
        return activity;
    }

    /**
     * A GPS satellite, svid 5, due east on the horizon, SNR 35, used in the fix, and a GLONASS
     * satellite, svid 3, due south at elevation 45, SNR 15, not used in the fix.
     */
    private static GnssStatus.Builder gpsEastAndGlonassSouth() {
        // Arguments run constellation, svid, SNR, elevation and azimuth, then the ephemeris,
        // almanac and used-in-fix flags.
        return new GnssStatus.Builder()
                .addSatellite(GnssStatus.CONSTELLATION_GPS, 5, 35, 0, 90, true, true, true, false, 0, false, 0)
                .addSatellite(GnssStatus.CONSTELLATION_GLONASS, 3, 15, 45, 180, true, true, false, false, 0, false, 0);
    }

    private void send(GnssStatus.Builder builder) {
        shadowOf(activity.getSystemService(LocationManager.class)).simulateGnssStatus(builder.build());
        // Without idling, the status callback posted to the main looper would not yet have run
        // when the checks read the views.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void sendFix(double latitude, double longitude, float accuracy) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setAccuracy(accuracy);
        // A fixed time keeps the fix's time field the same on every run.
        location.setTime(1_000_000_000_000L);
        // The updates were asked for at most once a second.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // Stamped after the clock has moved, so each fix is a second newer than the one before.
        location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        shadowOf(activity.getSystemService(LocationManager.class)).simulateLocation(location);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private String text(int id) {
        return ((TextView)activity.findViewById(id)).getText().toString();
    }

    private void click(int id) {
        activity.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The sky view drawn on a 400 px canvas: its centre is (200, 200) and its horizon 182.84 px out. */
    private Bitmap drawSky() {
        Bitmap sky = Bitmap.createBitmap(400, 400, Bitmap.Config.ARGB_8888);
        activity.findViewById(R.id.sat_view).draw(new Canvas(sky));
        return sky;
    }

    /**
     * Hosts the fragment in the window on its own, as a pager or the back stack would, hands it
     * one satellite through feed, then destroys and rebuilds its view while the fragment lives on.
     */
    private View rebuildView(Fragment fragment, Runnable feed) {
        FragmentManager fragments = activity.getSupportFragmentManager();
        // commitNow runs each transaction at once, so the views exist, or are gone, when it
        // returns.
        fragments.beginTransaction().add(android.R.id.content, fragment).commitNow();
        feed.run();
        // Detach destroys the fragment's view and attach creates a new one, while the instance and
        // its fields remain.
        fragments.beginTransaction().detach(fragment).commitNow();
        fragments.beginTransaction().attach(fragment).commitNow();
        return fragment.getView();
    }

    private static List<String> oneInUse() {
        // A mutable copy, since the table's adapter clears and refills its list.
        return new ArrayList<>(Collections.singletonList("true"));
    }

    private static PorterDuffColorFilter tint(int color) {
        // An SRC_ATOP tint filter, compared with the buttons' getColorFilter by equals.
        return new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_ATOP);
    }

    @Test
    public void startAsksForLocationAndFeedsOnlyOnceGranted() {
        // No permission is granted here, so onCreate requests it.
        activity = Robolectric.setupActivity(MainActivity.class);
        assertNotNull(activity.findViewById(R.id.sat_view));
        assertNotNull(activity.findViewById(R.id.list_satellites));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.gps_sat_progress).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.gps_sat_progress_1).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.gps_table_progress).getVisibility());
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION,
                shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);

        // Refused: nothing is fed and the spinners stay.
        String[] permissions = {Manifest.permission.ACCESS_FINE_LOCATION};
        // Code 1 is the activity's request code, but the permission is still refused, so the
        // re-check fails and no feed starts.
        activity.onRequestPermissionsResult(1, permissions, new int[]{PackageManager.PERMISSION_DENIED});
        sendFix(51.5, -0.1, 4);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.gps_sat_progress_1).getVisibility());

        // The shadow grant must come first, because the activity re-checks the permission rather
        // than reading grantResults.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        activity.onRequestPermissionsResult(1, permissions, new int[]{PackageManager.PERMISSION_GRANTED});
        sendFix(51.5, -0.1, 4);
        assertEquals(View.GONE, activity.findViewById(R.id.gps_sat_progress_1).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.layout_sat_gps).getVisibility());
    }

    @Test
    public void skyViewDrawsEachSatelliteWhereItIsInItsSnrColour() {
        start();
        send(gpsEastAndGlonassSouth());

        assertEquals("2", text(R.id.all_sat_text));
        assertEquals("1", text(R.id.inuse_sat_text));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.gps_sat_satellites).getVisibility());
        Bitmap sky = drawSky();
        // GPS 5: straight right of the centre, light green; GLONASS 67: half way down, orange.
        assertEquals(LIGHT_GREEN, sky.getPixel(383, 194));
        // GLONASS 3 is drawn as 67 at elevation 45, half the horizon radius below the centre: 200
        // + 91.42 is about 291, sampled 6 px higher. SNR 15 is in the 10-19.9 band.
        assertEquals(ORANGE, sky.getPixel(200, 285));

        // A status with no satellites clears the counts and the sky.
        send(new GnssStatus.Builder());
        assertEquals("0", text(R.id.all_sat_text));
        // Zero is a fully transparent pixel: nothing was drawn there.
        assertEquals(0, drawSky().getPixel(383, 194));
    }

    @Test
    public void barGraphShowsOneBarPerSatelliteAsHighAsItsSnr() {
        start();
        send(gpsEastAndGlonassSouth());

        RecyclerView bars = activity.findViewById(R.id.list_bar_graph);
        assertEquals(2, bars.getChildCount());
        View first = bars.getChildAt(0);
        assertEquals("5", ((TextView)first.findViewById(R.id.bar_id)).getText().toString());
        // 35 dB-Hz gives a 35 px bar, since the display density is 1 here.
        assertEquals(35, first.findViewById(R.id.bar).getHeight());
        assertEquals(15, bars.getChildAt(1).findViewById(R.id.bar).getHeight());

        // A rebuilt view gets its own graph.
        gps_satellites satellites = new gps_satellites();
        Runnable feed = () -> satellites.setSatelliteInfo(oneInUse(), new int[]{5}, new float[]{35}, new float[]{0}, new float[]{90});
        RecyclerView rebuilt = rebuildView(satellites, feed).findViewById(R.id.list_bar_graph);
        // Feeding again after the rebuild checks that the rebuilt view's graph receives the data.
        feed.run();
        assertEquals(1, rebuilt.getAdapter().getItemCount());
    }

    @Test
    public void modeTogglesShowOnlyInUseSatellitesFromTheNextUpdate() {
        start();
        send(gpsEastAndGlonassSouth());

        // The mode changes at once in the tints and the spinner, but the data shown waits for the
        // next status.
        click(R.id.in_use_sat_view);
        assertEquals(tint(Color.WHITE), ((ImageView)activity.findViewById(R.id.all_sat_view)).getColorFilter());
        assertEquals(tint(PINK), ((ImageView)activity.findViewById(R.id.inuse_sat_view)).getColorFilter());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.gps_sat_progress).getVisibility());

        // Only GPS 5 is in use, so one bar remains and the GLONASS marker's pixel is empty.
        send(gpsEastAndGlonassSouth());
        RecyclerView bars = activity.findViewById(R.id.list_bar_graph);
        assertEquals(1, bars.getAdapter().getItemCount());
        Bitmap sky = drawSky();
        assertEquals(LIGHT_GREEN, sky.getPixel(383, 194));
        assertEquals(0, sky.getPixel(200, 285));

        click(R.id.all_sat_click_view);
        assertEquals(tint(PINK), ((ImageView)activity.findViewById(R.id.all_sat_view)).getColorFilter());
        send(gpsEastAndGlonassSouth());
        assertEquals(2, bars.getAdapter().getItemCount());
    }

    @Test
    public void positionPanelShowsEachFix() {
        start();
        sendFix(51.5073509, -0.1277583, 4.4f);
        // Five decimal places, rounded: -0.1277583 shows as -0.12776.
        assertEquals("51.50735", text(R.id.lat_dec_view));
        assertEquals("-0.12776", text(R.id.lng_dec_view));
        // Accuracy 4.4 is shown as a whole 4.
        assertEquals("My Location Accuracy is 4 m.", text(R.id.gps_sat_acc_view));
        assertFalse(text(R.id.gps_sat_time_view).isEmpty());

        sendFix(-33.8688, 151.2093, 12);
        // No trailing zero is added: -33.8688 is not padded to five decimals.
        assertEquals("-33.8688", text(R.id.lat_dec_view));
        assertEquals("My Location Accuracy is 12 m.", text(R.id.gps_sat_acc_view));
    }

    @Test
    public void compassTurnsTheSkyViewAgainstTheHeading() {
        // The orientation sensor is added before start, so getDefaultSensor finds it when the
        // feeds begin.
        SensorManager sensors = RuntimeEnvironment.getApplication().getSystemService(SensorManager.class);
        Sensor compass = ShadowSensor.newInstance(Sensor.TYPE_ORIENTATION);
        shadowOf(sensors).addSensor(compass);
        start();

        for (float heading : new float[]{30, 90}) {
            shadowOf(sensors).sendSensorEventToListeners(
                    SensorEventBuilder.newBuilder().setSensor(compass).setValues(new float[]{heading, 0, 0}).build());
            Animation rotation = activity.findViewById(R.id.sat_view).getAnimation();
            Transformation end = new Transformation();
            // Sampled at time 0 and again 1000 ms later, when the test expects the rotation to be
            // complete.
            rotation.getTransformation(0, end);
            rotation.getTransformation(1000, end);
            float[] matrix = new float[9];
            end.getMatrix().getValues(matrix);
            // A rotation by an angle has its sine in MSKEW_Y, so the view should turn by minus the
            // heading: 30 gives -0.5 and 90 gives -1.
            assertEquals(Math.sin(Math.toRadians(-heading)), matrix[Matrix.MSKEW_Y], 1e-4);
        }
    }

    @Test
    public void tableShowsARowPerSatelliteOfTheLatestUpdate() {
        start();
        send(gpsEastAndGlonassSouth());
        ListAdapter rows = ((ListView)activity.findViewById(R.id.list_satellites)).getAdapter();
        assertEquals(2, rows.getCount());
        assertEquals("2", text(R.id.all_sat_no_table));
        assertEquals("1", text(R.id.in_use_sat_no_table));
        View row = rows.getView(1, null, activity.findViewById(R.id.list_satellites));
        // Row 1 is the GLONASS satellite: id 67, float values printed with a decimal, and "false"
        // for not in use.
        assertEquals(Arrays.asList("67", "15.0", "45.0", "180.0", "false"), rowTexts(row));

        // BeiDou svid 7 shows as 207, and the same adapter object now holds one row.
        send(new GnssStatus.Builder().addSatellite(GnssStatus.CONSTELLATION_BEIDOU, 7, 42, 60, 270, true, true, true, false, 0, false, 0));
        assertEquals(1, rows.getCount());
        assertEquals(Arrays.asList("207", "42.0", "60.0", "270.0", "true"),
                rowTexts(rows.getView(0, null, activity.findViewById(R.id.list_satellites))));

        // A rebuilt view gets its own rows.
        gps_table table = new gps_table();
        Runnable feed = () -> table.setSatelliteInfo(activity, oneInUse(), new int[]{5}, new float[]{35}, new float[]{0}, new float[]{90});
        ListView rebuilt = rebuildView(table, feed).findViewById(R.id.list_satellites);
        // As with the bar graph, data sent after the rebuild must reach the new list's adapter.
        feed.run();
        assertEquals(1, rebuilt.getAdapter().getCount());
    }

    @Test
    public void tableTogglesShowOnlyInUseRowsFromTheNextUpdate() {
        start();
        send(gpsEastAndGlonassSouth());
        ListAdapter rows = ((ListView)activity.findViewById(R.id.list_satellites)).getAdapter();

        click(R.id.in_use_sat_table);
        assertEquals(tint(Color.WHITE), ((ImageView)activity.findViewById(R.id.all_sat_button_table)).getColorFilter());
        assertEquals(tint(PINK), ((ImageView)activity.findViewById(R.id.in_use_button_tabel)).getColorFilter());
        // Still two rows: the filter applies from the next status.
        assertEquals(2, rows.getCount());
        send(gpsEastAndGlonassSouth());
        assertEquals(1, rows.getCount());
        // The remaining row is GPS 5, the only satellite in use.
        assertEquals("5", ((TextView)rows.getView(0, null, null).findViewById(R.id.sat_id)).getText().toString());

        click(R.id.all_sat_table);
        send(gpsEastAndGlonassSouth());
        assertEquals(2, rows.getCount());
    }

    private static List<String> rowTexts(View row) {
        // In the order of the row's columns: id, SNR, elevation, azimuth, in use.
        return Arrays.asList(
                ((TextView)row.findViewById(R.id.sat_id)).getText().toString(),
                ((TextView)row.findViewById(R.id.sat_snr)).getText().toString(),
                ((TextView)row.findViewById(R.id.sat_elevation)).getText().toString(),
                ((TextView)row.findViewById(R.id.sat_azimuth)).getText().toString(),
                ((TextView)row.findViewById(R.id.sat_in_use)).getText().toString());
    }
}
