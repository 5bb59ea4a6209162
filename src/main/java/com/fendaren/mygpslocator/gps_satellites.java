package com.fendaren.mygpslocator;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.annotation.TargetApi;
import android.graphics.Color;
import android.location.Location;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

public class gps_satellites extends Fragment {

    private String TAG = "gps_satellites";



    private TextView inuse_sat_text,all_sat_text,lat_dec_view,lng_dec_view,gps_sat_acc_view,gps_sat_time_view;
    private satellite_view sat_view;
    private ImageView inuse_sat_view,all_sat_view;
    private int all_sat_no=0;
    private float currentDegree = 0f;
    private FragmentActivity activity;
    private int fix_sat_no = 0;
    private boolean show_all_sat_no = true;
    private View gps_sat_progress,gps_sat_satellites,gps_sat_progress_1,layout_sat_gps;

    int shortAnimTime;

    private RecyclerView sat_horizontal_view;
    private SatelliteBarGraph satelliteBarGraph;

    private View view = null;
    private ListView list;
    public gps_satellites() {

        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment.
     *
     * @param param1 Parameter 1 (unused).
     * @param param2 Parameter 2 (unused).
     * @return A new instance of fragment gps_satellites.
     */
    public static gps_satellites newInstance(String param1, String param2) {
        gps_satellites fragment = new gps_satellites();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // This is read here rather than in onViewCreated because showProgress needs it as soon as
        // the view is set up.
        shortAnimTime = getResources().getInteger(android.R.integer.config_shortAnimTime);
        activity = getActivity();
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {

        return inflater.inflate(R.layout.fragment_gps_satellites, container, false);

    }
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Log.i(TAG,"onViewCreated");
        this.view = view;


        gps_sat_progress = view.findViewById(R.id.gps_sat_progress);
        gps_sat_satellites = view.findViewById(R.id.gps_sat_satellites);
        gps_sat_progress_1 = view.findViewById(R.id.gps_sat_progress_1);
        layout_sat_gps = view.findViewById(R.id.layout_sat_gps);


        sat_view = view.findViewById(R.id.sat_view);
        inuse_sat_view = view.findViewById(R.id.inuse_sat_view);
        all_sat_view = view.findViewById(R.id.all_sat_view);
        inuse_sat_text = view.findViewById(R.id.inuse_sat_text);
        all_sat_text = view.findViewById(R.id.all_sat_text);
        lat_dec_view = view.findViewById(R.id.lat_dec_view);
        lng_dec_view = view.findViewById(R.id.lng_dec_view);
        gps_sat_acc_view = view.findViewById(R.id.gps_sat_acc_view);
        gps_sat_time_view = view.findViewById(R.id.gps_sat_time_view);

        sat_horizontal_view = view.findViewById(R.id.list_bar_graph);
        sat_horizontal_view.setLayoutManager(new LinearLayoutManager(getActivity(),LinearLayoutManager.HORIZONTAL, false));
        // A rebuilt view has a new list, which the next update gives a new adapter.
        satelliteBarGraph = null;

        // The pink tint marks the active mode and the white tint the inactive one. The two lines
        // must stay paired so that exactly one icon is pink.
        all_sat_view.setColorFilter(show_all_sat_no ? Color.rgb(255, 153, 153) : Color.WHITE);
        inuse_sat_view.setColorFilter(show_all_sat_no ? Color.WHITE : Color.rgb(255,153, 153));




        // Switching to the in-use mode shows the spinner and recolors both icons. The data itself
        // is not re-filtered until setSatelliteInfo is next called.
        view.findViewById(R.id.in_use_sat_view).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    showProgress(true);
                    show_all_sat_no = false;
                    all_sat_view.setColorFilter(show_all_sat_no ? Color.rgb(255, 153, 153) : Color.WHITE);
                    inuse_sat_view.setColorFilter(show_all_sat_no ? Color.WHITE : Color.rgb(255,153, 153));

                }
            });

        view.findViewById(R.id.all_sat_click_view).setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {

                showProgress(true);
                show_all_sat_no = true;
                all_sat_view.setColorFilter(show_all_sat_no ? Color.rgb(255, 153, 153) : Color.WHITE);
                inuse_sat_view.setColorFilter(show_all_sat_no ? Color.WHITE : Color.rgb(255,153, 153));


            }
        });


         // Both panels start hidden behind spinners. The satellite panel clears on the first
         // satellite update and the position panel on the first location fix.
         showProgress(true);
         showProgress_1(true);

    }

    /**
     * This rotates the sky view opposite to the heading so that north stays fixed on screen.
     * Heading 30 rotates the view to -30 degrees.
     */
    public void updateHeading(float heading) {
        // find how much to rotate in the opposite direction
        float toDegrees = -heading;
        // create a rotation animation to reverse the current rotation degree appropriately
        RotateAnimation ra = new RotateAnimation(
                currentDegree,
                toDegrees,
                Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF,
                0.5f);

        // how long the animation will take place
        ra.setDuration(50);

        // keep the final rotation after the animation ends
        ra.setFillAfter(true);

        // Start the animation
        if (sat_view != null)
            sat_view.startAnimation(ra);
        // The next animation starts from this angle, which avoids a jump back to zero. It is
        // recorded even when sat_view is null.
        currentDegree = toDegrees;

        if (sat_view != null){
            sat_view.setAzimuth(heading);
            sat_view.invalidate();
        }
    }


    public void setSatelliteInfo(List<String> getSatelliteList,int[] SatelliteId,float[] SatelliteSNR,float[] SatelliteElevation,float[] SatelliteAzimuth) {

        if(view != null){

            // A null list throws here, since only the view is checked for null; callers must pass
            // a list. The arrays must be at least as long as the list, and entry i in each array
            // describes the same satellite as list entry i.
            all_sat_no=getSatelliteList.size();
            all_sat_text.setText(""+all_sat_no);

            fix_sat_no=0;

            // A satellite counts as in use unless its entry is exactly the string "false". For
            // example, the list ["true","false","true"] gives 3 in total and 2 in use. Any other
            // text, including an empty string, counts as in use.
            for(int i=0;i<getSatelliteList.size();i++){
                if(!getSatelliteList.get(i).equals("false")){
                    fix_sat_no++;
                }
            }

            inuse_sat_text.setText(""+fix_sat_no);

            // The in-use arrays are sized from the count found above, so this second pass must
            // apply the very same "false" test. If the two tests differ, fix_id runs past the end
            // of the arrays.
            List<String> getFixSatelliteList = new ArrayList<>();
            int[] FixSatelliteId = new int[fix_sat_no];
            float[] FixSatelliteSNR = new float[fix_sat_no];
            float[] FixSatelliteElevation = new float[fix_sat_no];
            float[] FixSatelliteAzimuth = new float[fix_sat_no];

            int fix_id = 0;
            // This pass copies the in-use satellites in their original order, so the parallel
            // arrays stay aligned. With ["true","false","true"], source indices 0 and 2 become
            // indices 0 and 1.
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

            // The sky view is given either the full set or only the in-use subset, depending on
            // the mode the user chose.
            if (sat_view != null) {
                if (show_all_sat_no) {
                    sat_view.setSatelliteInfo(getSatelliteList, SatelliteId, SatelliteAzimuth, SatelliteElevation, SatelliteSNR);
                } else {
                    sat_view.setSatelliteInfo(getFixSatelliteList, FixSatelliteId, FixSatelliteAzimuth, FixSatelliteElevation, FixSatelliteSNR);
                }
                // Show satellite information on screen
                sat_view.invalidate();
            }

            // The adapter is built once per view, on the first update that arrives after it exists.
            // Later updates pass the new data to the same adapter and notify it, which keeps the
            // list's scroll position.
            if (satelliteBarGraph == null){
                satelliteBarGraph = new SatelliteBarGraph(activity);

                if (show_all_sat_no) {
                    satelliteBarGraph.SetData(getSatelliteList, SatelliteId, SatelliteSNR, SatelliteElevation, SatelliteAzimuth);
                } else {
                    satelliteBarGraph.SetData(getFixSatelliteList, FixSatelliteId, FixSatelliteSNR, FixSatelliteElevation, FixSatelliteAzimuth);
                }

                sat_horizontal_view.setAdapter(satelliteBarGraph);
            }else {
                if (show_all_sat_no) {
                    satelliteBarGraph.SetData(getSatelliteList, SatelliteId, SatelliteSNR, SatelliteElevation, SatelliteAzimuth);
                } else {
                    satelliteBarGraph.SetData(getFixSatelliteList, FixSatelliteId, FixSatelliteSNR, FixSatelliteElevation, FixSatelliteAzimuth);
                }

                satelliteBarGraph.notifyDataSetChanged();
            }

            // This hides the spinner shown by a mode toggle. Because the new mode only takes
            // effect here, the spinner stays up until the next satellite update arrives.
            showProgress(false);
        }
    }

    /**
     * A location fix that arrives before onViewCreated is ignored, since the panel does not exist
     * yet.
     */
    public void onLocationChanged(Location location) {

        DecimalFormat accuracyFormat = new DecimalFormat("#");
        DecimalFormat latlngformat = new DecimalFormat("#.#####");
        SimpleDateFormat nowdate = new SimpleDateFormat("EEE, d MMM yyyy HH:mm:ss Z");

        if(view != null) {

            lat_dec_view.setText(latlngformat.format(location.getLatitude()));
            lng_dec_view.setText(latlngformat.format(location.getLongitude()));
            gps_sat_acc_view.setText("My Location Accuracy is " + accuracyFormat.format(location.getAccuracy()) + " m.");
            // The formatting uses the device's default locale and time zone.
            gps_sat_time_view.setText(nowdate.format(location.getTime()));

            showProgress_1(false);
        }
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB_MR2)
    private void showProgress(final boolean show) {
        // On Honeycomb MR2 we have the ViewPropertyAnimator APIs, which allow
        // for very easy animations. If available, use these APIs to fade-in
        // the progress spinner.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
            // Visibility is set both before and after the fade. The first call makes the view show
            // or hide immediately, and the listener call reapplies the final state once the fade
            // ends.
            gps_sat_satellites.setVisibility(show ? View.INVISIBLE : View.VISIBLE);
            gps_sat_satellites.animate().setDuration(shortAnimTime).alpha(
                    show ? 0 : 1).setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    gps_sat_satellites.setVisibility(show ? View.INVISIBLE : View.VISIBLE);
                }
            });

            gps_sat_progress.setVisibility(show ? View.VISIBLE : View.GONE);
            gps_sat_progress.animate().setDuration(shortAnimTime).alpha(
                    show ? 1 : 0).setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    gps_sat_progress.setVisibility(show ? View.VISIBLE : View.GONE);
                }
            });
        } else {
            // The ViewPropertyAnimator APIs are not available, so simply show
            // and hide the relevant UI components.
            gps_sat_progress.setVisibility(show ? View.VISIBLE : View.GONE);
            gps_sat_satellites.setVisibility(show ? View.INVISIBLE : View.VISIBLE);
        }
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB_MR2)
    private void showProgress_1(final boolean show) {
        // On Honeycomb MR2 we have the ViewPropertyAnimator APIs, which allow
        // for very easy animations. If available, use these APIs to fade-in
        // the progress spinner.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
            layout_sat_gps.setVisibility(show ? View.INVISIBLE : View.VISIBLE);
            layout_sat_gps.animate().setDuration(shortAnimTime).alpha(
                    show ? 0 : 1).setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    layout_sat_gps.setVisibility(show ? View.INVISIBLE : View.VISIBLE);
                }
            });

            gps_sat_progress_1.setVisibility(show ? View.VISIBLE : View.GONE);
            gps_sat_progress_1.animate().setDuration(shortAnimTime).alpha(
                    show ? 1 : 0).setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    gps_sat_progress_1.setVisibility(show ? View.VISIBLE : View.GONE);
                }
            });
        } else {
            // The ViewPropertyAnimator APIs are not available, so simply show
            // and hide the relevant UI components.
            layout_sat_gps.setVisibility(show ? View.INVISIBLE : View.VISIBLE);
            gps_sat_progress_1.setVisibility(show ? View.VISIBLE : View.GONE);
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
