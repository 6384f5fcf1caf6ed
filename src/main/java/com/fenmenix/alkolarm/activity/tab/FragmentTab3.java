/*
 * Shows the user's geofences both as a swipe-to-refresh list and as circles and polygons on a
 * Google map. createView sets up the views, centres the map on the GPS position and asks ApiHelper
 * for the list. The shared callback stores the response in arrResult, refreshes the adapter and
 * redraws the circle and polygon entries through refreshMapView. Tapping a polygon, or a point
 * inside a circle, matches that shape back to its arrResult entry and shows the entry's name in an
 * info window. The add button and each row's edit button open GeoFenceActivity, and a successful
 * result reloads the list the same way.
 */
package com.fenmenix.alkolarm.activity.tab;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.location.Location;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polygon;
import com.google.android.gms.maps.model.PolygonOptions;
import com.fenmenix.alkolarm.MainActivity;
import com.fenmenix.alkolarm.R;
import com.fenmenix.alkolarm.activity.sub.GeoFenceActivity;
import com.fenmenix.alkolarm.api.ApiHelper;
import com.fenmenix.alkolarm.api.response.GeoFenceListResponse;
import com.fenmenix.alkolarm.app.SweTruckApplication;
import com.fenmenix.alkolarm.constant.Constant;
import com.fenmenix.alkolarm.struct.GeoFenceInfoStruct;
import com.fenmenix.alkolarm.util.GPSTracker;
import com.fenmenix.alkolarm.util.MessageDialog;
import com.fenmenix.alkolarm.util.NetworkState;
import com.fenmenix.alkolarm.util.Utils;

import in.srain.cube.mints.base.TitleBaseFragment;

import java.util.ArrayList;
import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class FragmentTab3 extends TitleBaseFragment implements View.OnClickListener{

    private String TAG = "FragmentTab3 ";
    private SwipeRefreshLayout RefreshView;
    /**
     * Latest non-empty geofence list from the server, shared by the list adapter, the map drawing
     * and both click handlers; null until the first successful response with entries.
     */
    private ArrayList<GeoFenceInfoStruct> arrResult;
    private GeoFenceListAdapter adapter;
    private ListView lstResult;
    private ImageView btnAdd;

    private GoogleMap map;
    private MapView mapView;
    /**
     * Start as the GPS fix read in createView and are later overwritten by refreshMapView with
     * each circle centre it draws.
     */
    double Latitude = 0, Longitude = 0;

    Polygon polygonGeoFence;
    Circle circleGeoFence;
    /**
     * The single helper marker that carries the info window; each click handler removes the
     * previous one before adding a new one.
     */
    Marker marker;

    /**
     * Circles drawn by the last refreshMapView, in arrResult order but holding only CIRCLE
     * entries, so its indices do not line up with arrResult; onnMapClick hit-tests against it.
     */
    ArrayList<Circle> listOFCircleGeoFence;

    public static FragmentTab3 newInstance() {
        FragmentTab3 fragment = new FragmentTab3();
        return fragment;
    }

    public Context getContext() {
        return super.getContext();
    }

    @Override
    protected View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.tab3, null);
        Log.e(TAG, "createView");

        btnAdd=(ImageView)rootView.findViewById(R.id.btnAdd);
        btnAdd.setOnClickListener(this);

        RefreshView = (SwipeRefreshLayout) rootView.findViewById(R.id.RefreshView);
        mapView = (MapView)rootView.findViewById(R.id.mapView);
        lstResult = (ListView) rootView.findViewById(R.id.lstResult);

        adapter = new GeoFenceListAdapter(getActivity(), R.layout.item_geofencelist);


        lstResult.setAdapter(adapter);

        // The GPS position is read once here, only to centre the camera before any geofence is
        // loaded.
        gps = new GPSTracker(getActivity());
        Latitude = gps.getLatitude();
        Longitude = gps.getLongitude();

        // MapView needs its lifecycle calls forwarded; onCreate and onResume run here, and
        // processPause, processResume and processDestroy forward the rest.
        mapView.onCreate(savedInstanceState);
        mapView.onResume();

        map = mapView.getMap();
        // When getMap returns null, no listeners are set and refreshMapView returns early, so only
        // the list shows data.
        if (map != null) {

            // Check if we have at least one permission; without one only the my-location layer
            // stays off, and the shapes, the list and its refresh work as before.
            if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                || ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                // Enable MyLocation Button in the Map
                map.setMyLocationEnabled(true);
            }

            // Map type
            map.setMapType(GoogleMap.MAP_TYPE_NORMAL);
            // Each call replaces the previous type, so the map ends up in terrain mode.
            map.setMapType(GoogleMap.MAP_TYPE_SATELLITE);
            map.setMapType(GoogleMap.MAP_TYPE_HYBRID);
            map.setMapType(GoogleMap.MAP_TYPE_TERRAIN);

            // Show 3D buildings
            map.setBuildingsEnabled(true);

            // Zoom 13.5 is the same level refreshMapView uses when it later moves the camera to
            // the first fence.
            CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngZoom(new LatLng(Latitude, Longitude), 13.5f);
            map.animateCamera(cameraUpdate);

            map.setOnPolygonClickListener(new GoogleMap.OnPolygonClickListener() {
                @Override
                public void onPolygonClick(Polygon polygon) {

                    // Points arrive as comma-separated "lat lng" pairs, for example "59.3 18.0,
                    // 59.4 18.1" becomes (59.3,18.0) and (59.4,18.1). Each polygon entry is parsed
                    // again, and the first whose points all occur in the clicked polygon's points
                    // is taken as the clicked fence.
                    for(int i=0;i<arrResult.size();i++){
                        if (arrResult.get(i).type.equalsIgnoreCase("POLYGON")){
                            ArrayList<LatLng> list = new ArrayList<>();
                            String[] aPointStr = arrResult.get(i).points.split(",");
                            for (int j = 0; j < aPointStr.length; j++) {
                                String[] aPoint = aPointStr[j].trim().split("\\s+");

                                LatLng point = new LatLng(Double.parseDouble(aPoint[0]), Double.parseDouble(aPoint[1]));
                                list.add(point);
                            }

                            if(polygon.getPoints().containsAll(list)){

                                Bitmap icon = BitmapFactory.decodeResource(getResources(), R.drawable.ic_marker_plane_offline);
                                // Scaling the icon to one pixel makes the marker itself
                                // practically invisible, so only its info window shows, anchored
                                // at the centroid.
                                icon = Bitmap.createScaledBitmap(icon, 1, 1, true);

                                if(marker!=null){
                                    marker.remove();
                                }

                                marker = map.addMarker(new MarkerOptions()
                                        .position(computeCentroid(polygon.getPoints()))
                                        .icon(BitmapDescriptorFactory.fromBitmap(icon)));

                                map.setInfoWindowAdapter(null);
                                // A new adapter is bound to the matched entry, because
                                // MyInfoWindowAdapter shows a fixed entry's name rather than
                                // reading it from the marker.
                                map.setInfoWindowAdapter(new MyInfoWindowAdapter(arrResult.get(i)));

                                marker.showInfoWindow();

                                break;
                            }
                        }
                    }

                }
            });
            map.setOnMapClickListener(new GoogleMap.OnMapClickListener() {
                @Override
                public void onMapClick(LatLng point) {
                    onnMapClick(point);
                }
            });
        }

        if(NetworkState.networkAvailable(getActivity())){
            apiHelper.getGeoFences(callback);
            // The progress dialog is shown only while tab 3 is the selected tab; the success
            // callback dismisses it under the same check.
            if(((MainActivity) getActivity()).isSelectedTab3()) {
                Utils.showProgressDialog(getActivity(), null);
            }
        }else {
            MessageDialog.showAlarmAlert(getActivity(), getString(R.string.s_nointernet_connection));
        }

        if(RefreshView!=null) {
            RefreshView.setProgressBackgroundColorSchemeResource(R.color.white);
            RefreshView.setColorSchemeResources(R.color.app_green_color, R.color.app_green_color, R.color.app_green_color);
        }

        // A pull to refresh reuses the shared callback, which stops the spinner on success or
        // failure; without a network connection the spinner is stopped here instead.
        RefreshView.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                Log.e("::", " Refresh");

                if(NetworkState.networkAvailable(getActivity())){
                    apiHelper.getGeoFences(callback);
                }else {
                    RefreshView.setRefreshing(false);
                    MessageDialog.showAlarmAlert(getActivity(), getString(R.string.s_nointernet_connection));
                }
            }
        });

        return rootView;
    }
    GPSTracker gps;
    /**
     * Compute the centroid of the polygonal region.
     *
     * @param vertices List of vertices
     * @return centroid position
     */
    private LatLng computeCentroid(List<LatLng> vertices) {
        double xAverage = 0;
        double yAverage = 0;
        int elements = vertices.size();
        for (LatLng pos : vertices) {
            xAverage += pos.latitude;
            yAverage += pos.longitude;
        }
        xAverage = xAverage / elements;
        yAverage = yAverage / elements;
        return new LatLng(xAverage,yAverage);
    }

    /**
     * Finds the first drawn circle whose centre lies closer to the tap than its radius, both
     * measured in metres. For example, a tap 80 m from the centre of a 100 m circle counts as a
     * hit. The circle's index in listOFCircleGeoFence is then used to find the matching CIRCLE
     * entry in arrResult.
     */
    private void onnMapClick(LatLng point) {
        try {
            boolean markerClicked = false;
            int i = 0;
            for (; i < listOFCircleGeoFence.size(); i++) {
                LatLng center = listOFCircleGeoFence.get(i).getCenter();
                double radius = listOFCircleGeoFence.get(i).getRadius();
                float[] distance = new float[1];
                Location.distanceBetween(point.latitude, point.longitude, center.latitude, center.longitude, distance);
                markerClicked = distance[0] < radius;
                if (markerClicked) {
                    break;
                }
            }
            // After the loop i equals the list size when nothing was hit, so it is reset to -1 to
            // mark a miss.
            i = markerClicked == true ? i : -1;

            if (markerClicked && i != -1) {
                for (int j = 0; j < arrResult.size(); j++) {
                    if (arrResult.get(j).type.equalsIgnoreCase("CIRCLE")) {

                        // Circle points hold a single "lat lng" pair; the entry is matched by
                        // comparing the LatLng string form of the parsed centre with that of the
                        // drawn circle's centre.
                        String[] aPoint = arrResult.get(j).points.split(" ");

                        LatLng point1 = new LatLng(Double.parseDouble(aPoint[0]), Double.parseDouble(aPoint[1]));
                        if (point1.toString().equalsIgnoreCase(listOFCircleGeoFence.get(i).getCenter().toString())) {
                            Bitmap icon = BitmapFactory.decodeResource(getResources(), R.drawable.ic_marker_plane_offline);
                            icon = Bitmap.createScaledBitmap(icon, 1, 1, true);
                            if (marker != null) {
                                marker.remove();
                            }
                            marker = map.addMarker(new MarkerOptions()
                                    .position(point1)
                                    .icon(BitmapDescriptorFactory.fromBitmap(icon)));

                            map.setInfoWindowAdapter(null);
                            map.setInfoWindowAdapter(new MyInfoWindowAdapter(arrResult.get(j)));

                            marker.showInfoWindow();
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onClick(View view) {
        if(view.getId()==R.id.btnAdd){
            // Clearing the shared current geofence tells GeoFenceActivity, together with editflag
            // false, that a new fence is being created.
            SweTruckApplication.getInstance().currentGeoInfo=null;

            Intent i = new Intent(getActivity(),GeoFenceActivity.class);
            i.putExtra("editflag",false);
            startActivityForResult(i, Constant.TYPE_ADD);
            getActivity().overridePendingTransition(R.anim.slide_in, R.anim.slide_out);
        }else if(view.getId()==R.id.btnEdit){

            // The tag is the row position, stored by GeoFenceListAdapter.getView on every bind, so
            // a recycled row reports its current position.
            int position = (int)view.getTag();

            GeoFenceInfoStruct info = arrResult.get(position);
            // The selected entry is passed to getGeoFance before GeoFenceActivity is opened in
            // edit mode with request code TYPE_EDIT.
            info.getGeoFance(arrResult.get(position));
            Intent i = new Intent(getActivity(),GeoFenceActivity.class);

            i.putExtra("editflag",true);
            startActivityForResult(i, Constant.TYPE_EDIT);
            getActivity().overridePendingTransition(R.anim.slide_in, R.anim.slide_out);

        }
    }

    private final ApiHelper apiHelper = new ApiHelper(getActivity());

    /**
     * Shared by the initial load, pull to refresh and the reload after GeoFenceActivity returns,
     * so all three update the list and the map the same way.
     */
    private Callback<GeoFenceListResponse> callback = new Callback<GeoFenceListResponse>() {
        @Override
        public void success(GeoFenceListResponse t, Response response) {
            if(((MainActivity) getActivity()).isSelectedTab3()) {
                Utils.dismissDialog();
            }
            if(RefreshView!=null)
                RefreshView.setRefreshing(false);

            try {
                // An empty or missing list leaves arrResult, the list and the map showing the
                // previous data.
                if (t.arrayList != null && !t.arrayList.isEmpty() && t.arrayList.size() > 0) {
                    arrResult = t.arrayList;
                    // getCount and getView read arrResult directly, so this notification is enough
                    // for the list to show the new data.
                    adapter.notifyDataSetChanged();
                   refreshMapView();
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        @Override
        public void failure(RetrofitError error) {
            if(RefreshView!=null)
                RefreshView.setRefreshing(false);
            Utils.showError(getContext(), error);
        }
    };

    /**
     * Rebuilds every shape from arrResult. clear() also removes the info-window marker, and the
     * camera moves only to the first fence drawn, whether a circle centre or a polygon's first
     * point.
     */
    private void refreshMapView() {

        if (map == null) {
            return;
        }
        map.clear();

        listOFCircleGeoFence = new ArrayList<>();
        listOFCircleGeoFence.clear();

        CameraUpdate cameraUpdate;
        boolean isSet=true;

        for (GeoFenceInfoStruct info : arrResult) {
            if (info.type.equalsIgnoreCase("CIRCLE")) {

                String[] geoPoint = info.points.trim().split("\\s+");
                if (geoPoint.length > 0) {

                    Latitude = Double.parseDouble(geoPoint[0]);
                    Longitude = Double.parseDouble(geoPoint[1]);

                    if(isSet){
                        isSet=false;
                        cameraUpdate = CameraUpdateFactory.newLatLngZoom(new LatLng(Latitude, Longitude), 13.5f);
                        map.animateCamera(cameraUpdate);
                    }

                    try {
                        // The radius string is parsed as metres; when it fails to parse, this
                        // entry's circle is skipped and the rest are still drawn.
                        circleGeoFence = map.addCircle(new CircleOptions()
                            .strokeWidth(3)
                            .strokeColor(Color.parseColor("#4d89b9"))
                            .center(new LatLng(Latitude, Longitude))
                            .radius(Double.parseDouble(info.radius))
                            .fillColor(Color.parseColor("#510da85a")));

                        listOFCircleGeoFence.add(circleGeoFence);

                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            }
            else if (info.type.equalsIgnoreCase("POLYGON")) {
                List<LatLng> list = new ArrayList<>();
                String[] aPointStr = info.points.split(",");
                for (int i = 0; i < aPointStr.length; i++) {
                    String[] pointStr1 = aPointStr[i].trim().split("\\s+");
                    LatLng latLng = new LatLng(Double.parseDouble(pointStr1[0]), Double.parseDouble(pointStr1[1]));
                    list.add(latLng);
                }

                if(aPointStr.length > 0 ){
                    if(isSet){
                        isSet=false;
                        cameraUpdate = CameraUpdateFactory.newLatLngZoom(list.get(0), 13.5f);
                        map.animateCamera(cameraUpdate);
                    }
                }
                try {
                    polygonGeoFence = map.addPolygon(new PolygonOptions()
                            .addAll(list)
                            .strokeWidth(3)
                            .strokeColor(Color.parseColor("#4d89b9"))
                            .fillColor(Color.parseColor("#510da85a")));
                    // Polygons must be made clickable, or the polygon click listener set in
                    // createView never fires.
                    polygonGeoFence.setClickable(true);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode,int resultCode, Intent data) {
        super.onActivityResult(requestCode,resultCode, data);
        // RESULT_OK is -1, whose bits are all set, so it passes this low-bit test and triggers a
        // reload; RESULT_CANCELED (0) does not. Both request codes (TYPE_ADD, TYPE_EDIT) are
        // handled alike.
        if((resultCode & 1) == 1) {

            // Reloading through the shared callback redraws the map and the list with the added or
            // edited fence.
            if (NetworkState.networkAvailable(getActivity())) {
                apiHelper.getGeoFences(callback);
                Utils.showProgressDialog(getActivity(), null);
            }else {
                MessageDialog.showAlarmAlert(getActivity(), getString(R.string.s_nointernet_connection));
            }

        }
    }

    /**
     * Returning null from getInfoWindow keeps the default window frame and fills it with
     * getInfoContents; the contents view is inflated once for each adapter instance.
     */
    class MyInfoWindowAdapter implements GoogleMap.InfoWindowAdapter {

        private final View myContentsView = getActivity().getLayoutInflater().inflate(R.layout.geo_fence_info_window, null);

        private TextView lblDeviceName;
        GeoFenceInfoStruct geoFenceInfoStruct;

        MyInfoWindowAdapter(GeoFenceInfoStruct geoFenceInfoStruct){
            this.geoFenceInfoStruct=geoFenceInfoStruct;
        }

        @Override
        public View getInfoWindow(Marker marker) {
            return null;
        }

        @Override
        public View getInfoContents(Marker marker) {

            lblDeviceName = (TextView) myContentsView.findViewById(R.id.lblDeviceName);

            lblDeviceName.setText(geoFenceInfoStruct.name + "");

            return myContentsView;
        }
    }

    /**
     * Built with no items of its own: the row count and row data come from arrResult, which the
     * callback swaps in.
     */
    class GeoFenceListAdapter extends ArrayAdapter {
        public GeoFenceListAdapter(Context context, int textViewResourceId) {
            super(context, textViewResourceId);
        }

        @Override
        public int getCount() {
            return arrResult == null ? 0 : arrResult.size();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;

            if (convertView == null) {
                convertView = ((Activity) getContext()).getLayoutInflater().inflate(R.layout.item_geofencelist, null);
                holder = new ViewHolder();
                holder.btnEdit = (ImageView)convertView.findViewById(R.id.btnEdit);

                // The fragment handles edit clicks, which it tells apart from the add button by
                // view id and locates through the position tag.
                holder.btnEdit.setOnClickListener(FragmentTab3.this);

                holder.lblTitle = (TextView) convertView.findViewById(R.id.lblTitle);
                holder.lblContent = (TextView) convertView.findViewById(R.id.lblContent);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            GeoFenceInfoStruct geoFenceInfoStruct = arrResult.get(position);
            holder.lblTitle.setText(geoFenceInfoStruct.name+"");
            holder.btnEdit.setTag(position);

            // The description field is shown as a time, converted by
            // Utils.getDateAccordingToTimeZone and prefixed with the localised time label.
            String timeStr = geoFenceInfoStruct.description;
            holder.lblContent.setText(getString(R.string.s_time) + " : " + Utils.getDateAccordingToTimeZone(timeStr));

            return convertView;
        }
    }

    private static class ViewHolder {
        TextView lblTitle;
        TextView lblContent;
        ImageView btnEdit;
    }

    /**
     * The null check lets the host call this before createView has run.
     */
    public void processDestroy(){
        if(mapView!=null)
            mapView.onDestroy();
    }

    public void processPause(){
        if(mapView!=null)
            mapView.onPause();
    }

    public void processResume(){
        if(mapView!=null)
            mapView.onResume();
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.e(TAG, "onResume");

    }
}
