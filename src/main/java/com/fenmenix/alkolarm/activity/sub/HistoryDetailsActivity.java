/*
 * Shows one stored track on a Google map: the track points come from the application-wide history
 * list, and a background task turns them into a green polyline that is drawn with start and stop
 * markers on the UI thread. The history button switches between plain start/stop markers and a
 * mode that also puts a small dot on every point in between. Tapping a marker finds the track
 * point with that exact position and shows its name, description, fix time and speed in an info
 * window. The device position is read once when the views are built and is used for the first
 * camera move and for the current-location button.
 */
package com.fenmenix.alkolarm.activity.sub;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.fenmenix.alkolarm.R;
import com.fenmenix.alkolarm.app.SweTruckApplication;
import com.fenmenix.alkolarm.struct.HistoryInfoStruct;
import com.fenmenix.alkolarm.util.GPSTracker;

import java.util.ArrayList;

public class HistoryDetailsActivity extends Activity implements View.OnClickListener {

    /**
     * Log tag used by the info window adapter.
     */
    private static String TAG = "HistoryDetailsActivity";
    private ImageView ivBack;
    private TextView lblTitle;

    private MapView mapView;
    private GoogleMap map;
    GPSTracker gps;
    private ImageButton btnCurrentLocation;
    private ImageButton btnHistory;
    /**
     * Device position read once from GPSTracker in initView; it is not refreshed later, so the
     * current-location button always returns to this point.
     */
    double Latitude = 0.0;
    double Longitude = 0.0;
    Polyline polylineFinal;

    /**
     * Track points in drawing order: index 0 is the start, the last index is the stop. The list
     * comes from the application singleton and is read by both the background task and the UI
     * thread.
     */
    private ArrayList<HistoryInfoStruct> arrResult;
    /**
     * Written by the background task and read in onPostExecute, which runs after doInBackground
     * finishes.
     */
    PolylineOptions lineOptions = null;
    /**
     * True while the dotted view is active; it decides which marker method onPostExecute calls.
     */
    private Boolean isSelected = false;

    /**
     * Becomes true after the first draw, so only the first draw zooms to the end of the track and
     * later redraws keep the user's camera.
     */
    Boolean isFirst = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sactivity_history_details);
        // initView must run first, because initMap reads mapView and the position set there.
        initView(savedInstanceState);
        initMap(savedInstanceState);
    }

    private void initView(Bundle savedInstanceState) {
        mapView = (MapView) findViewById(R.id.mapViewHistory);
        // MapView needs its lifecycle calls forwarded by hand; onCreate must be called before
        // getMap.
        mapView.onCreate(savedInstanceState);
        mapView.onResume();

        ivBack = (ImageView) findViewById(R.id.ivBack);
        ivBack.setOnClickListener(this);
        lblTitle = (TextView) findViewById(R.id.lblTitle);

        btnCurrentLocation = (ImageButton) findViewById(R.id.btnCurrentLocation);
        btnHistory = (ImageButton) findViewById(R.id.btnHistory);
        btnCurrentLocation.setOnClickListener(this);
        btnHistory.setOnClickListener(this);
        gps = new GPSTracker(this);
        Latitude = gps.getLatitude();
        Longitude = gps.getLongitude();
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }

    private void initMap(Bundle savedInstanceState) {

        map = mapView.getMap();
        if (map != null) {

            // Only the my-location layer asks for a location permission; the stored track is
            // shown without one.
            if (ActivityCompat.checkSelfPermission(HistoryDetailsActivity.this, Manifest.permission.ACCESS_FINE_LOCATION)
                    == PackageManager.PERMISSION_GRANTED || ActivityCompat.checkSelfPermission(HistoryDetailsActivity.this, Manifest.permission.ACCESS_COARSE_LOCATION)
                    == PackageManager.PERMISSION_GRANTED) {
                map.setMyLocationEnabled(false);
            }
            map.setMapType(GoogleMap.MAP_TYPE_NORMAL);
            map.setMapType(GoogleMap.MAP_TYPE_SATELLITE);
            map.setMapType(GoogleMap.MAP_TYPE_HYBRID);
            map.setMapType(GoogleMap.MAP_TYPE_TERRAIN);
            map.setBuildingsEnabled(true);
            // Starts at the device position; once the track is drawn for the first time, the
            // camera moves to the end of the track at zoom 16.
            map.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(Latitude, Longitude), 13.5f));
            map.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
                @Override
                public boolean onMarkerClick(Marker marker) {
                    // Linear search for the first point whose position equals the marker's
                    // exactly. If several points share a position, the earliest one wins. Dot
                    // markers match as well, because they are placed at these same coordinates.
                    for (int i = 0; i < arrResult.size(); i++) {
                        double Latitude = arrResult.get(i).dLatitude;
                        double Longitude = arrResult.get(i).dLongitude;
                        LatLng location = new LatLng(Latitude, Longitude);
                        Log.e("location", " :: " + location);
                        if (marker.getPosition().equals(location)) {
                            // The adapter is replaced on each tap, so the info window always shows
                            // the tapped point's data.
                            map.setInfoWindowAdapter(new MyInfoWindowAdapter(arrResult.get(i)));
                            marker.showInfoWindow();
                            break;
                        }
                    }
                    // Returning true consumes the tap, so the map's default marker handling does
                    // not also run.
                    return true;
                }
            });
            // Drawing happens only when the map is available; without a map, arrResult stays null
            // and the title stays unset.
            initUIValue();
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.ivBack) {
            onBackPressed();
        } else if (v.getId() == R.id.btnCurrentLocation) {
            // Keeps the current zoom and only moves the camera back to the stored device position.
            float zoom = map.getCameraPosition().zoom;
            map.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(Latitude, Longitude), zoom));
        } else if (v.getId() == R.id.btnHistory) {
            // Both branches flip the mode, swap the button icon and redraw the whole track in the
            // new mode.
            if (isSelected) {
                isSelected = false;
                btnHistory.setImageResource(R.drawable.btn_historyview);
                map.clear();
                showHistoryOnMap();
            } else {
                isSelected = true;
                btnHistory.setImageResource(R.drawable.ic_history_blue);
                map.clear();
                showHistoryOnMap();
            }
        }
    }

    private void initUIValue() {
        arrResult = new ArrayList<>();
        // The new list on the line above is replaced at once by the shared list. The shared list
        // must hold at least one point, because get(0) here and the marker methods read the first
        // and last entries.
        arrResult = SweTruckApplication.getInstance().historyInfoStructArrayList;
        lblTitle.setText("Historik [" + arrResult.get(0).name + "]");
        showHistoryOnMap();
    }

    private void showHistoryOnMap() {
        new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... params) {
                // Builds the polyline options off the UI thread. Only the options object is made
                // here; map calls happen in onPostExecute.
                lineOptions = null;
                lineOptions = new PolylineOptions();
                ArrayList<LatLng> points = new ArrayList<LatLng>();
                for (int i = 0; i < arrResult.size(); i++) {
                    double Latitude = arrResult.get(i).dLatitude;
                    double Longitude = arrResult.get(i).dLongitude;
                    points.add(new LatLng(Latitude, Longitude));
                }
                lineOptions.addAll(points);
                lineOptions.width(5f);
                lineOptions.color(Color.parseColor("#0a8446"));
                return null;
            }

            @Override
            protected void onPostExecute(String s) {
                super.onPostExecute(s);
                // The order matters: both marker methods call map.clear(), so the polyline must be
                // added after them or it would be wiped out.
                if (lineOptions != null) {
                    try {
                        if (isSelected) {
                            CreateMarker();
                        } else {
                            CreateMarkerwithoutdot();
                        }
                        polylineFinal = map.addPolyline(lineOptions);

                        // Last point of the track, used as the camera target for the first draw.
                        double Latitude = arrResult.get(arrResult.size() - 1).dLatitude;
                        double Longitude = arrResult.get(arrResult.size() - 1).dLongitude;
                        LatLng location = new LatLng(Latitude, Longitude);
                        float zoom = map.getCameraPosition().zoom;
                        if (!isFirst) {
                            map.animateCamera(CameraUpdateFactory.newLatLngZoom(location, 16f));
                            isFirst = true;
                        }
                    } catch (Exception e) {
                        // Any failure while drawing is printed and skipped, leaving the map as it
                        // is.
                        e.printStackTrace();
                    }
                }
            }
        }.execute();
    }

    /**
     * Draws only the start and stop markers. With a single point, both markers sit at the same
     * place.
     */
    private void CreateMarkerwithoutdot() {

        map.clear();
        double Latitude = arrResult.get(0).dLatitude;
        double Longitude = arrResult.get(0).dLongitude;
        LatLng location = new LatLng(Latitude, Longitude);
        Bitmap im = BitmapFactory
                .decodeResource(this.getResources(), R.drawable.ic_marker_start);
        // Scaled to 75x85 px with filtering, for a smooth marker icon.
        Bitmap image = Bitmap.createScaledBitmap(im, 75, 85, true);
        map.addMarker(new MarkerOptions()
                .position(location).icon(BitmapDescriptorFactory.fromBitmap(image)));

        Latitude = arrResult.get(arrResult.size() - 1).dLatitude;
        Longitude = arrResult.get(arrResult.size() - 1).dLongitude;
        location = new LatLng(Latitude, Longitude);
        Bitmap im1 = BitmapFactory
                .decodeResource(this.getResources(), R.drawable.ic_marker_stop);
        Bitmap image1 = Bitmap.createScaledBitmap(im1, 75, 85, true);
        map.addMarker(new MarkerOptions()
                .position(location).icon(BitmapDescriptorFactory.fromBitmap(image1)));

    }

    /**
     * Same start and stop markers as CreateMarkerwithoutdot, plus a dot on every point in between.
     */
    private void CreateMarker() {
        map.clear();
        double Latitude = arrResult.get(0).dLatitude;
        double Longitude = arrResult.get(0).dLongitude;
        LatLng location = new LatLng(Latitude, Longitude);
        Bitmap im = BitmapFactory
                .decodeResource(this.getResources(), R.drawable.ic_marker_start);
        Bitmap image = Bitmap.createScaledBitmap(im, 75, 85, true);
        map.addMarker(new MarkerOptions()
                .position(location).icon(BitmapDescriptorFactory.fromBitmap(image)));

        Latitude = arrResult.get(arrResult.size() - 1).dLatitude;
        Longitude = arrResult.get(arrResult.size() - 1).dLongitude;
        location = new LatLng(Latitude, Longitude);
        Bitmap im1 = BitmapFactory
                .decodeResource(this.getResources(), R.drawable.ic_marker_stop);
        Bitmap image1 = Bitmap.createScaledBitmap(im1, 75, 85, true);
        map.addMarker(new MarkerOptions()
                .position(location).icon(BitmapDescriptorFactory.fromBitmap(image1)));


        // Small dots for every point between start and stop
        for (int i = 0; i < arrResult.size(); i++) {
            // Skips the first and last index, which already have start and stop markers. With 5
            // points, dots go on indices 1, 2 and 3; with 1 or 2 points, no dots are drawn.
            if (i != 0 && i != arrResult.size() - 1) {
                Latitude = arrResult.get(i).dLatitude;
                Longitude = arrResult.get(i).dLongitude;
                location = new LatLng(Latitude, Longitude);
                Bitmap im_round = BitmapFactory
                        .decodeResource(this.getResources(), R.drawable.ic_marker_round);
                // Each dot is decoded and scaled to 15x15 px without filtering, once for every
                // point.
                Bitmap image_round = Bitmap.createScaledBitmap(im_round, 15, 15, false);
                map.addMarker(new MarkerOptions()
                        .position(location).icon(BitmapDescriptorFactory.fromBitmap(image_round)));
            }

        }

    }

    @Override
    public void onResume() {
        // Forwards resume to the MapView before the activity's own resume; pause and destroy are
        // forwarded after super.
        mapView.onResume();
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        mapView.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mapView.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // Closes the screen with the reverse slide animation.
        finish();
        overridePendingTransition(R.anim.slide_re_in, R.anim.slide_re_out);
    }

    /**
     * Gives a custom info window body for one track point. The layout is inflated once when the
     * adapter is made and then refilled on each call.
     */
    class MyInfoWindowAdapter implements GoogleMap.InfoWindowAdapter {
        private final View myContentsView = getLayoutInflater().inflate(R.layout.marker_info_window_for_history, null);
        private TextView txtDeviceName, txtDesc, txtDate, txtSpeed;
        HistoryInfoStruct historyInfoStruct;

        MyInfoWindowAdapter(HistoryInfoStruct historyInfoStruct) {
            this.historyInfoStruct = historyInfoStruct;
        }

        @Override
        public View getInfoContents(Marker marker) {
            // Looks up the views on each call and writes the current point's fields, each wrapped
            // in brackets; speed gets a km/h suffix.
            txtDeviceName = ((TextView) myContentsView.findViewById(R.id.txtDeviceName));
            txtDesc = ((TextView) myContentsView.findViewById(R.id.txtDesc));
            txtDate = ((TextView) myContentsView.findViewById(R.id.txtDate));
            txtSpeed = ((TextView) myContentsView.findViewById(R.id.txtSpeed));
            Log.e(TAG, " historyInfoStruct : " + historyInfoStruct.name);
            txtDeviceName.setTextColor(getResources().getColor(R.color.white));
            txtDeviceName.setText("[" + historyInfoStruct.name + "]");
            Log.e(TAG, " historyInfoStruct.name name: " + txtDeviceName.getText().toString());
            Log.e(TAG, " historyInfoStruct.namecolor: " + txtDeviceName.getTextColors());
            txtDesc.setText("[" + historyInfoStruct.description + "]");
            txtDate.setText("[" + historyInfoStruct.strFixTime + "]");
            txtSpeed.setText("[" + historyInfoStruct.speed + " km/h]");

            return myContentsView;
        }

        @Override
        public View getInfoWindow(Marker marker) {
            Log.e(TAG, "marker.getPosition() " + marker.getPosition());
            // Returning null keeps the default window frame, so the map then asks getInfoContents
            // for the body.
            return null;
        }
    }

}
