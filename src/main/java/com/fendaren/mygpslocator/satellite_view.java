/*
 * Draws a sky plot of satellites on top of this ImageView's own image. setSatelliteInfo stores
 * parallel arrays that onDraw reads on every pass: each satellite's azimuth and elevation become
 * an offset from the view centre, and drawSatellite draws a marker there, its colour set by SNR
 * band, its shape by svid range, with the svid as a label. setAzimuth's angle rotates the square
 * markers and labels on the next draw. getImagSat and its two helpers instead build a marker as a
 * bitmap from an inflated layout.
 */
package com.fendaren.mygpslocator;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

public class satellite_view extends ImageView{

    private String TAG = "satellite_view";

    private Paint p;

    private Context context;

    private float azimuth = 0;

    /**
     * Display density, used to turn dp sizes into pixels; the added 0.5f rounds. At density 2, the
     * 12dp text becomes 12*2+0.5 = 24.5px.
     */
    private final float scale;

    //Satellite data
    private List<String> satUsedInFix = new ArrayList<String>();
    private int[] satPRN_Svid;
    private float[] satAzimuth;
    private float[] satElevation;
    private float[] satSnr_CND;

    /**
     * Saves the context because getImagSat inflates with it and createDrawableFromView casts it to
     * an Activity.
     */
    public satellite_view(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        p = new Paint();
        scale = context.getResources().getDisplayMetrics().density;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        p.setColor(Color.WHITE);  //Text
        p.setTextAlign(Paint.Align.CENTER);
        p.setTextSize(12 * scale + 0.5f);

        // The list size sets the loop bound, so each array must have at least that many entries,
        // with index i in every array being the same satellite. Before setSatelliteInfo is called
        // the list is empty and the null arrays are never read.
        for (int i = 0; i < satUsedInFix.size(); i++) {
            // Subtracting 90 puts azimuth 0 at the top of the screen, because screen y grows
            // downward. Radius falls linearly with elevation: 90 maps to the centre and 0 to the
            // rim at 0.9142*width/2. With width 1000, azimuth 90 and elevation 45 this gives
            // cos(0)*0.5*457.1, so x = 228.55 and y = 0. Only the width sets the radius.
            double x = Math.cos(Math.toRadians(satAzimuth[i] - 90)) * ((90 - satElevation[i]) / 90) * ((canvas.getWidth() * 0.9142) / 2);
            double y = Math.sin(Math.toRadians(satAzimuth[i] - 90)) * ((90 - satElevation[i]) / 90) * ((canvas.getWidth() * 0.9142) / 2);

            drawSatellite(canvas, (float)x, (float)y, satPRN_Svid[i], satSnr_CND[i]);
        }


    }

    /**
     * Keeps the caller's references as given and starts no redraw, so the caller must invalidate
     * the view to see new data.
     */
    public void setSatelliteInfo(List<String> satelliteInfo, int[] satPrnSvid, float[] satelliteAzimuth, float[] satelliteElevation, float[] satelliteSnr){
        satUsedInFix = satelliteInfo;
        satPRN_Svid = satPrnSvid;
        satAzimuth = satelliteAzimuth;
        satElevation = satelliteElevation;
        satSnr_CND = satelliteSnr;
    }

    /**
     * Read by drawSatellite as the rotation for markers and labels; it takes effect on the next
     * onDraw.
     */
    public void setAzimuth(float value){
        this.azimuth = value;
    }

    /**
     * x and y are offsets from the canvas centre, not absolute positions.
     */
    private void drawSatellite(Canvas canvas, float x, float y, int svid, float snr){
        int width = canvas.getWidth();
        int height = canvas.getHeight();
        // SNR bands are lower-inclusive: 25 gives yellow and 50 gives green. A value below -100 or
        // above 100 matches no band and keeps this green default.
        int colorType = Color.GREEN;

        //Draw the dots of the satellite
        if (snr >= -100 && snr < 10)
            colorType = Color.RED;
        else if (snr >= 10 && snr < 20)
            colorType = Color.rgb(255, 128, 0);
        else if (snr >= 20 && snr < 30)
            colorType = Color.YELLOW;
        else if (snr >= 30 && snr < 50)
            colorType = Color.rgb(153, 255, 153);
        else if (snr >= 50 && snr < 100)
            colorType = Color.GREEN;
        else if (snr == 100)
            colorType = Color.GREEN;

        p.setColor(colorType);
        // GPS ids get an unrotated circle with an 8dp radius; every other range gets a 14dp
        // square.
        if (svid >= 1 && svid <= 32){ //GPS
            canvas.save();
            canvas.drawCircle((width / 2) + x, (height / 2) + y, 8 * scale + 0.5f, p);
            canvas.restore();
        }else if (svid >= 120 && svid <= 151){ //SBAS
            canvas.save();
            // save/rotate/restore keeps the rotation to this one marker. Adding 45 degrees about
            // the marker's centre makes the square a diamond when azimuth is 0.
            canvas.rotate(azimuth + 45f, (width / 2) + x, (height / 2) + y);
            canvas.drawRect((width / 2) + x - (7 * scale + 0.5f), (height / 2) + y - (7 * scale + 0.5f),
                    (width / 2) + x + (7 * scale + 0.5f),
                    (height / 2) + y + (7 * scale + 0.5f), p);
            canvas.restore();
        }else if (svid >= 65 && svid <= 96){ //GLONASS
            canvas.save();
            // Unlike the other square branches there is no 45-degree offset here, so GLONASS
            // squares stay upright at azimuth 0.
            canvas.rotate(azimuth, (width / 2) + x, (height / 2) + y);
            canvas.drawRect((width / 2) + x - (7 * scale + 0.5f), (height / 2) + y - (7 * scale + 0.5f),
                    (width / 2) + x + (7 * scale + 0.5f),
                    (height / 2) + y + (7 * scale + 0.5f), p);
            canvas.restore();
        }else if (svid >= 201 && svid <= 235){ //BEIDOU
            canvas.save();
            canvas.rotate(azimuth + 45f, (width / 2) + x, (height / 2) + y);
            canvas.drawRect((width / 2) + x - (7 * scale + 0.5f), (height / 2) + y - (7 * scale + 0.5f),
                    (width / 2) + x + (7 * scale + 0.5f),
                    (height / 2) + y + (7 * scale + 0.5f), p);
            canvas.restore();
        }else{ //Other systems
            canvas.save();
            canvas.rotate(azimuth + 45f, (width / 2) + x, (height / 2) + y);
            canvas.drawRect((width / 2) + x - (7 * scale + 0.5f), (height / 2) + y - (7 * scale + 0.5f),
                    (width / 2) + x + (7 * scale + 0.5f),
                    (height / 2) + y + (7 * scale + 0.5f), p);
            canvas.restore();
        }

        //Draw the prn number
        canvas.save();
        p.setColor(Color.LTGRAY);
        canvas.rotate(azimuth, (width / 2) + x, (height / 2) + y);
        canvas.drawText(svid + "", (width / 2) + x, (height / 2) + y + (5 * scale + 0.5f), p);
        canvas.restore();
    }

    /**
     * Picks the drawable by the same svid ranges as drawSatellite and tints it with the same SNR
     * bands. GLONASS and GPS icons are sized 25dp and all others 30dp, then the inflated view is
     * rendered to a bitmap.
     */
    private Bitmap getImagSat(int svid, float snr){
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View viewSat = inflater.inflate(R.layout.image_sat, null);
        TextView txtSvid = viewSat.findViewById(R.id.sat_prn_image);
        ImageView imgSat = viewSat.findViewById(R.id.sat_icon_image);

        txtSvid.setText(svid + "");

        //Decide image type
        int imgSrcID = R.drawable.ic_gpsother_icon;
        if (svid >= 1 && svid <= 32)
            imgSrcID = R.drawable.ic_gps_icon;
        else if (svid >= 120 && svid <= 151) //SBAS
            imgSrcID = R.drawable.ic_sbas_icon;
        else if (svid >= 65 && svid <= 96) //GLONASS
            imgSrcID = R.drawable.ic_glonass_icon;
        else if (svid >= 201 && svid <= 235) //BEIDOU
            imgSrcID = R.drawable.ic_beidou;

        //Decide image colour
        int colorType = Color.GREEN;
        if (snr >= -100 && snr < 10)
            colorType = Color.RED;
        else if (snr >= 10 && snr < 20)
            colorType = Color.rgb(255, 128, 0);
        else if (snr >= 20 && snr < 30)
            colorType = Color.YELLOW;
        else if (snr >= 30 && snr < 50)
            colorType = Color.rgb(153, 255, 153);
        else if (snr >= 50 && snr < 100)
            colorType = Color.GREEN;
        else if (snr == 100)
            colorType = Color.GREEN;

        //Set the icon size by image type
        if (imgSrcID == R.drawable.ic_glonass_icon){
            imgSat.getLayoutParams().height = (int)(25 * scale + 0.5f);
            imgSat.getLayoutParams().width = (int)(25 * scale + 0.5f);
        }else if (imgSrcID == R.drawable.ic_gps_icon){
            imgSat.getLayoutParams().height = (int)(25 * scale + 0.5f);
            imgSat.getLayoutParams().width = (int)(25 * scale + 0.5f);
        }else{
            imgSat.getLayoutParams().height = (int)(30 * scale + 0.5f);
            imgSat.getLayoutParams().width = (int)(30 * scale + 0.5f);
        }

        //Load with Picasso
        Picasso.with(getContext())
                .load(imgSrcID)
                .resize(20, 15)
                .centerInside()
                .into(imgSat);
        imgSat.setColorFilter(colorType);

        return createDrawableFromView(context, viewSat);


    }

    /**
     * The cast needs context to be an Activity, or it throws ClassCastException. The view is laid
     * out at full display size, and the bitmap takes the view's measured size before the view
     * draws into it.
     */
    private Bitmap createDrawableFromView(Context context, View viewSat) {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        ((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        viewSat.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        viewSat.measure(displayMetrics.widthPixels, displayMetrics.heightPixels);
        viewSat.layout(0, 0, displayMetrics.widthPixels, displayMetrics.heightPixels);
        viewSat.buildDrawingCache();
        Bitmap bitmap = Bitmap.createBitmap(viewSat.getMeasuredWidth(), viewSat.getMeasuredHeight(), Bitmap.Config.ARGB_8888);

        Canvas canvas = new Canvas(bitmap);
        viewSat.draw(canvas);

        return bitmap;
    }

    /**
     * postRotate turns the image about the origin. createBitmap then enlarges the output to hold
     * the rotated image, and the true flag turns on filtering.
     */
    private Bitmap RotateBitmap(Bitmap source, float angle)
    {
        Matrix matrix = new Matrix();
        matrix.postRotate(angle);
        return Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix, true);
    }
}
