package com.fendaren.mygpslocator;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

/**
 * The satellite table's rows. Row i shows satellite i of the parallel arrays, and list entry i
 * tells whether that satellite is used in the fix.
 */
public class SatelliteAdapter extends ArrayAdapter<String> {

    /**
     * The row layout that getView inflates.
     */
    private int resource;
    private int[] SatelliteId;
    private float[] SatelliteSNR;
    private float[] SatelliteElevation;
    private float[] SatelliteAzimuth;

    public SatelliteAdapter(Context context, int resource, List<String> getSatelliteList, int[] SatelliteId, float[] SatelliteSNR, float[] SatelliteElevation, float[] SatelliteAzimuth) {
        super(context, resource, getSatelliteList);
        this.resource = resource;
        // The list goes to ArrayAdapter, which owns it from here on. The arrays are kept by
        // reference and must be at least as long as the list, or getView fails on the later rows.
        dataChanged(getSatelliteList, SatelliteId, SatelliteSNR, SatelliteElevation, SatelliteAzimuth);
    }

    /**
     * Swaps the arrays only. The rows' list is the adapter's own, which gps_table clears before
     * this call and refills after it.
     */
    public void dataChanged(List<String> getSatelliteList, int[] SatelliteId, float[] SatelliteSNR, float[] SatelliteElevation, float[] SatelliteAzimuth) {
        this.SatelliteId = SatelliteId;
        this.SatelliteSNR = SatelliteSNR;
        this.SatelliteElevation = SatelliteElevation;
        this.SatelliteAzimuth = SatelliteAzimuth;
    }

    @NonNull
    @Override
    public View getView(int position, View convertView, @NonNull ViewGroup parent) {
        // A recycled row is reused as it is. Every field is set again below, so nothing from its
        // previous satellite stays on screen. The floats show as e.g. "15.0".
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(resource, parent, false);
        }
        ((TextView)convertView.findViewById(R.id.sat_id)).setText(""+SatelliteId[position]);
        ((TextView)convertView.findViewById(R.id.sat_snr)).setText(""+SatelliteSNR[position]);
        ((TextView)convertView.findViewById(R.id.sat_elevation)).setText(""+SatelliteElevation[position]);
        ((TextView)convertView.findViewById(R.id.sat_azimuth)).setText(""+SatelliteAzimuth[position]);
        ((TextView)convertView.findViewById(R.id.sat_in_use)).setText(getItem(position));
        return convertView;
    }
}
