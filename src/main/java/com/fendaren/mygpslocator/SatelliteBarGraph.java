/*
 * Adapts satellite data to a RecyclerView of bars. SetData stores the list and arrays,
 * getItemCount counts the list, and onBindViewHolder sizes each bar from its SNR and labels it
 * with its id. The arrays are indexed by list position, so they must be at least as long as the
 * list. SetData does not notify the RecyclerView, so the caller must do so for the bars to redraw.
 */
package com.fendaren.mygpslocator;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * The SNR bar graph: one bar per satellite, 1 dp high per dB-Hz of SNR, labelled with its id.
 */
public class SatelliteBarGraph extends RecyclerView.Adapter<SatelliteBarGraph.ViewHolder> {

    private Context context;
    /**
     * Pixels per dp of the display, read once at construction.
     */
    private final float scale;
    /**
     * Starts empty so the count is 0 before the first SetData, while the arrays are still null.
     */
    private List<String> getSatelliteList = new ArrayList<>();
    private int[] SatelliteId;
    private float[] SatelliteSNR;

    public SatelliteBarGraph(Context context) {
        this.context = context;
        scale = context.getResources().getDisplayMetrics().density;
    }

    /**
     * Keeps references, as satellite_view does. Elevation and azimuth are not shown by the bars.
     */
    public void SetData(List<String> getSatelliteList, int[] SatelliteId, float[] SatelliteSNR, float[] SatelliteElevation, float[] SatelliteAzimuth) {
        this.getSatelliteList = getSatelliteList;
        this.SatelliteId = SatelliteId;
        this.SatelliteSNR = SatelliteSNR;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.bar_graph_item, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        // Rounds to the nearest pixel: SNR 35 at density 1 gives 35 px, and at density 1.5 gives
        // 52.5 + 0.5, so 53 px.
        holder.bar.getLayoutParams().height = (int)(SatelliteSNR[position] * scale + 0.5f);
        // Changing the layout params in place does not lay the view out again on its own.
        holder.bar.requestLayout();
        holder.bar_id.setText(""+SatelliteId[position]);
    }

    @Override
    public int getItemCount() {
        return getSatelliteList.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final View bar;
        final TextView bar_id;

        ViewHolder(View itemView) {
            super(itemView);
            bar = itemView.findViewById(R.id.bar);
            bar_id = itemView.findViewById(R.id.bar_id);
        }
    }
}
