/*
 * Shows the satellites as a list, with counts of all satellites and of those in use, and lets the
 * user switch between the two sets. setSatelliteInfo handles each update: it counts and filters
 * the entries, gives the chosen set to one SatelliteAdapter kept across updates, and hides the
 * progress spinner. The two buttons wired in onViewCreated only flip show_all_sat_no and show the
 * spinner again, so a switch appears at the next update. Updates that arrive before onViewCreated
 * has stored the view are dropped.
 */
package com.fendaren.mygpslocator;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.annotation.TargetApi;
import android.app.Activity;
import android.graphics.Color;
import android.location.Location;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class gps_table extends Fragment {

    private String TAG = "gps_table";
    /**
     * Null until the first update after a view exists; after that the same adapter is refilled on
     * every update.
     */
    private SatelliteAdapter satelliteAdapter = null;
    private TextView all_sat_no_table,in_use_sat_no_table;
    private int all_sat_no=0;
    private int fix_sat_no = 0;
    /**
     * True shows every satellite and false shows only those in use; it starts true and keeps its
     * value when the view is rebuilt.
     */
    private boolean show_all_sat_no = true;
    private ImageView all_sat,fix_sat;
    private ListView list;
    private View view,gps_table_progress,gps_table_satellites;
    int shortAnimTime;

    public gps_table() {
        // Required empty public constructor
    }

    /**
     * Both parameters are ignored and the arguments bundle is left empty.
     */
    public static gps_table newInstance(String param1, String param2) {
        gps_table fragment = new gps_table();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Platform short animation length, used as the fade duration in showProgress.
        shortAnimTime = getResources().getInteger(android.R.integer.config_shortAnimTime);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_gps_table, container, false);

    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState){
        super.onViewCreated(view, savedInstanceState);
        Log.i(TAG,"onViewCreated");
        // Stored so setSatelliteInfo can tell whether the widgets below exist yet.
        this.view = view;

        gps_table_satellites = view.findViewById(R.id.gps_table_satellites);
        gps_table_progress = view.findViewById(R.id.gps_table_progress);

        list = view.findViewById(R.id.list_satellites);
        // A rebuilt view has a new list, which the next update gives a new adapter.
        satelliteAdapter = null;
        all_sat_no_table = view.findViewById(R.id.all_sat_no_table);
        in_use_sat_no_table = view.findViewById(R.id.in_use_sat_no_table);
        all_sat = view.findViewById(R.id.all_sat_button_table);
        fix_sat = view.findViewById(R.id.in_use_button_tabel);

        // The selected button is tinted pink and the other white, so the tints always mark the
        // current value of show_all_sat_no.
        all_sat.setColorFilter(show_all_sat_no ? Color.rgb(255, 153, 153) : Color.WHITE);
        fix_sat.setColorFilter(show_all_sat_no ? Color.WHITE : Color.rgb(255,153, 153));


        view.findViewById(R.id.in_use_sat_table).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Hides the table until the next setSatelliteInfo call, which is when the filter
                // change first takes effect.
                showProgress(true);

                show_all_sat_no = false;
                all_sat.setColorFilter(show_all_sat_no ? Color.rgb(255, 153, 153) : Color.WHITE);
                fix_sat.setColorFilter(show_all_sat_no ? Color.WHITE : Color.rgb(255,153, 153));

            }
        });

        view.findViewById(R.id.all_sat_table).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                showProgress(true);

                show_all_sat_no = true;
                all_sat.setColorFilter(show_all_sat_no ? Color.rgb(255, 153, 153) : Color.WHITE);
                fix_sat.setColorFilter(show_all_sat_no ? Color.WHITE : Color.rgb(255,153, 153));

            }
        });

        // The table stays hidden behind the spinner until the first satellite update arrives.
        showProgress(true);
    }

    /**
     * The table does not use the location.
     */
    public void onLocationChanged(Location location) {
    }

    /**
     * The list and the four arrays are parallel: index i of each describes one satellite, so each
     * array must be at least as long as the list.
     */
    public void setSatelliteInfo(Activity activity,List<String> getSatelliteList,int[] SatelliteId,float[] SatelliteSNR,float[] SatelliteElevation,float[] SatelliteAzimuth) {

        // An update that comes before onViewCreated changes nothing, and the spinner stays in its
        // last state.
        if(view != null){

            all_sat_no=getSatelliteList.size();
            all_sat_no_table.setText(""+all_sat_no);

            fix_sat_no=0;

            for(int i=0;i<getSatelliteList.size();i++){
                // Any entry other than the exact string "false" counts as in use; for example, a
                // list of "a", "false", "b" gives three in total and two in use.
                if(!getSatelliteList.get(i).equals("false")){
                    fix_sat_no++;
                }
            }

            in_use_sat_no_table.setText(""+fix_sat_no);

            // The first pass sized these arrays; this pass copies the in-use entries in order, so
            // the example above copies indexes 0 and 2 into slots 0 and 1.
            List<String> getFixSatelliteList = new ArrayList<>();
            int[] FixSatelliteId = new int[fix_sat_no];
            float[] FixSatelliteSNR = new float[fix_sat_no];
            float[] FixSatelliteElevation = new float[fix_sat_no];
            float[] FixSatelliteAzimuth = new float[fix_sat_no];

            int fix_id = 0;
            for(int i=0;i<getSatelliteList.size();i++){
                if(!getSatelliteList.get(i).equals("false")){
                    getFixSatelliteList.add(getSatelliteList.get(i));
                    FixSatelliteId[fix_id]= SatelliteId[i];
                    FixSatelliteSNR[fix_id]= SatelliteSNR[i];
                    FixSatelliteElevation[fix_id]= SatelliteElevation[i];
                    FixSatelliteAzimuth[fix_id]= SatelliteAzimuth[i];
                    fix_id++;
                }
            }

            // The same adapter serves both modes, so after a switch its existing rows are refilled
            // with the other set instead of being replaced by a new adapter.
            if(show_all_sat_no){

                if(satelliteAdapter == null){
                    satelliteAdapter = new SatelliteAdapter(activity,
                            R.layout.satellites, getSatelliteList,
                            SatelliteId, SatelliteSNR, SatelliteElevation, SatelliteAzimuth);

                    list.setAdapter(satelliteAdapter);
                }else {
                    // clear comes before addAll so the new entries replace the previous rows
                    // instead of following them, and dataChanged passes in the matching arrays
                    // before the rows are added and the list is told to redraw.
                    satelliteAdapter.clear();

                    satelliteAdapter.dataChanged(getSatelliteList,
                            SatelliteId, SatelliteSNR, SatelliteElevation, SatelliteAzimuth);

                    satelliteAdapter.addAll(getSatelliteList);
                    satelliteAdapter.notifyDataSetChanged();
                }

            }else {

                if(satelliteAdapter == null){
                    satelliteAdapter = new SatelliteAdapter(activity,
                            R.layout.satellites, getFixSatelliteList,
                            FixSatelliteId, FixSatelliteSNR, FixSatelliteElevation, FixSatelliteAzimuth);

                    list.setAdapter(satelliteAdapter);
                }else {
                    satelliteAdapter.clear();
                    satelliteAdapter.dataChanged(getFixSatelliteList,
                            FixSatelliteId, FixSatelliteSNR, FixSatelliteElevation, FixSatelliteAzimuth);

                    satelliteAdapter.addAll(getFixSatelliteList);
                    satelliteAdapter.notifyDataSetChanged();
                }
            }

            // Runs after every processed update, which also ends the spinner started by a button
            // press.
            showProgress(false);

        }
    }
    @TargetApi(Build.VERSION_CODES.HONEYCOMB_MR2)
    private void showProgress(final boolean show) {
        // On Honeycomb MR2 we have the ViewPropertyAnimator APIs, which allow
        // for very easy animations. If available, use these APIs to fade-in
        // the progress spinner.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
            // With show true the table goes GONE and fades to alpha 0 while the spinner becomes
            // VISIBLE and fades to alpha 1; with false the roles swap.
            gps_table_satellites.setVisibility(show ? View.GONE : View.VISIBLE);
            gps_table_satellites.animate().setDuration(shortAnimTime).alpha(
                    show ? 0 : 1).setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    // Sets the same visibility again when the fade ends, so the final state holds
                    // even if another fade started meanwhile.
                    gps_table_satellites.setVisibility(show ? View.GONE : View.VISIBLE);
                }
            });

            gps_table_progress.setVisibility(show ? View.VISIBLE : View.GONE);
            gps_table_progress.animate().setDuration(shortAnimTime).alpha(
                    show ? 1 : 0).setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    gps_table_progress.setVisibility(show ? View.VISIBLE : View.GONE);
                }
            });
        } else {
            // The ViewPropertyAnimator APIs are not available, so simply show
            // and hide the relevant UI components.
            gps_table_progress.setVisibility(show ? View.VISIBLE : View.GONE);
            // On older platforms the two views swap at once with no fade.
            gps_table_satellites.setVisibility(show ? View.GONE : View.VISIBLE);
        }
    }

    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity and potentially other fragments contained in that
     * activity.
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }
}
