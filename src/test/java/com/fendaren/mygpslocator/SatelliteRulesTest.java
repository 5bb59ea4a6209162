/*
 * Checks satellite_view's drawing rules directly and the in-use counting of both fragments.
 * drawOnAxes places synthetic satellites at known pixels by turning each chosen radius back into
 * an elevation, so each test can read a marker's shape or colour from single pixels. The last
 * tests check which in-use strings are counted as used, and that a fix sent to a fragment with no
 * view throws nothing.
 */
package com.fendaren.mygpslocator;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationManager;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The rules that the jobs rest on: in-use entries, satellite_view's id ranges and SNR bands. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SatelliteRulesTest {

    /**
     * Draws the satellites on a 400 px canvas, whose horizon lies 182.84 px from the centre, four
     * to a ring on the axes 40, 80, 120 and 160 px out, and returns each marker's centre. At
     * density 1 a circle's radius is 8.5 px and a square's half side 7.5 px.
     */
    private static Bitmap drawOnAxes(satellite_view view, int[] ids, float[] snr, int[][] centres) {
        List<String> used = new ArrayList<>();
        float[] azimuth = new float[ids.length];
        float[] elevation = new float[ids.length];
        for (int i = 0; i < ids.length; i++) {
            used.add("true");
            // Azimuth 0, 90, 180 and 270 in turn, with one ring of four per 40 px: satellite 5
            // sits at azimuth 90, 80 px out.
            azimuth[i] = 90 * (i % 4);
            int radius = 40 * (1 + i / 4);
            // The inverse of a linear elevation scale from 90 at the centre to 0 at the horizon:
            // 80 px gives 90 - 7200 / 182.84, about 50.6.
            elevation[i] = 90 - 90 * radius / 182.84f;
            // Azimuth 0 is straight up, hence the 90 degree shift: satellite 0 lands at (200, 160)
            // and satellite 1 at (240, 200).
            double angle = Math.toRadians(azimuth[i] - 90);
            centres[i] = new int[]{200 + (int)Math.round(Math.cos(angle) * radius), 200 + (int)Math.round(Math.sin(angle) * radius)};
        }
        // Both tests pass eleven satellites, which fill the rings at 40, 80 and 120 px, well
        // inside the horizon.
        view.setSatelliteInfo(used, ids, azimuth, elevation, snr);
        Bitmap sky = Bitmap.createBitmap(400, 400, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(sky));
        return sky;
    }

    private static boolean covered(Bitmap sky, int x, int y) {
        // Taking half coverage as the cut-off keeps anti-aliased edge pixels from deciding the
        // shape.
        return Color.alpha(sky.getPixel(x, y)) > 127;
    }

    @Test
    public void idRangesShapeTheMarkers() {
        satellite_view view = new satellite_view(Robolectric.setupActivity(MainActivity.class), null);
        // circle: GPS 1-32; square: GLONASS 65-96; diamond: SBAS 120-151, BeiDou 201-235, others.
        int[] ids = {1, 32, 33, 65, 96, 97, 120, 151, 201, 235, 236};
        String[] shapes = {"circle", "circle", "diamond", "square", "square", "diamond", "diamond", "diamond", "diamond", "diamond", "diamond"};
        float[] snr = new float[ids.length];
        Arrays.fill(snr, 40);
        int[][] centres = new int[ids.length][];
        Bitmap sky = drawOnAxes(view, ids, snr, centres);
        for (int i = 0; i < ids.length; i++) {
            int x = centres[i][0], y = centres[i][1];
            // The pixel at (6..7, -7..-6) from the centre lies inside the square alone, the one at
            // (0..1, -10..-9) inside the diamond alone.
            boolean corner = covered(sky, x + 6, y - 7);
            boolean tip = covered(sky, x, y - 10);
            String shape = corner ? "square" : tip ? "diamond" : "circle";
            assertEquals("id " + ids[i], shapes[i], shape);
        }
    }

    @Test
    public void snrBandsColourTheMarkers() {
        satellite_view view = new satellite_view(Robolectric.setupActivity(MainActivity.class), null);
        // Each band's ends, plus -100 and 101 to show that values far beyond either end take the
        // nearest band's colour.
        float[] snr = {-100, 9.9f, 10, 19.9f, 20, 29.9f, 30, 49.9f, 50, 100, 101};
        int[] colours = {Color.RED, Color.RED, Color.rgb(255, 128, 0), Color.rgb(255, 128, 0), Color.YELLOW, Color.YELLOW,
                Color.rgb(153, 255, 153), Color.rgb(153, 255, 153), Color.GREEN, Color.GREEN, Color.GREEN};
        int[] ids = new int[snr.length];
        // All ids are GPS, so every marker is a circle and the pixel 6 px above its centre lies
        // inside the 8.5 px radius.
        Arrays.fill(ids, 5);
        int[][] centres = new int[snr.length][];
        Bitmap sky = drawOnAxes(view, ids, snr, centres);
        for (int i = 0; i < snr.length; i++) {
            assertEquals("snr " + snr[i], colours[i], sky.getPixel(centres[i][0], centres[i][1] - 6));
        }
    }

    @Test
    public void onlyExactlyFalseIsNotInUse() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        // Only the exact string "false" counts as not in use; the empty string and "FALSE" count
        // as used, hence 3 of 4.
        List<String> list = Arrays.asList("true", "false", "", "FALSE");
        int[] ids = {1, 2, 3, 4};
        float[] values = {10, 20, 30, 40};

        gps_satellites satellites = (gps_satellites)activity.getSupportFragmentManager().findFragmentById(R.id.fragment_gps_satellites);
        satellites.setSatelliteInfo(list, ids, values, values, values);
        assertEquals("4", ((TextView)activity.findViewById(R.id.all_sat_text)).getText().toString());
        assertEquals("3", ((TextView)activity.findViewById(R.id.inuse_sat_text)).getText().toString());

        gps_table table = (gps_table)activity.getSupportFragmentManager().findFragmentById(R.id.fragment_gps_table);
        // A copy, because Arrays.asList is fixed-size and the table's adapter clears its list.
        table.setSatelliteInfo(activity, new ArrayList<>(list), ids, values, values, values);
        assertEquals("4", ((TextView)activity.findViewById(R.id.all_sat_no_table)).getText().toString());
        assertEquals("3", ((TextView)activity.findViewById(R.id.in_use_sat_no_table)).getText().toString());
    }

    @Test
    public void aFixBeforeTheViewExistsIsIgnored() {
        // Passes as long as no exception is thrown, since the fragment has no view.
        new gps_satellites().onLocationChanged(new Location(LocationManager.GPS_PROVIDER));
    }
}
