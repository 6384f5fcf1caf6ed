/*
 * Shows a map tab with one marker per device, plus a dialog listing the same devices. Device data
 * comes from ApiHelper.getDevices into the shared MainActivity.arrResult. notifyUpdatedDeviceList
 * copies that list into arrResultDeviceList, redraws the markers and opens the info window of the
 * chosen index. Marker clicks, map clicks, dialog picks and the refresh all go through it, and it
 * moves the camera via setanimatcamera. createView must run first because it inflates the view,
 * stores the context and builds the map; processResume, processPause and processDestroy pass
 * lifecycle events to the MapView. Tapping an info window stores that device in the application
 * singleton and opens DeviceInfoActivity.
 */
package com.fenmenix.alkolarm.activity.tab;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.fenmenix.alkolarm.MainActivity;
import com.fenmenix.alkolarm.R;
import com.fenmenix.alkolarm.activity.sub.DeviceInfoActivity;
import com.fenmenix.alkolarm.api.ApiHelper;
import com.fenmenix.alkolarm.api.response.DeviceDetailResponse;
import com.fenmenix.alkolarm.api.response.DeviceListResponse;
import com.fenmenix.alkolarm.app.SweTruckApplication;
import com.fenmenix.alkolarm.util.GPSTracker;
import com.fenmenix.alkolarm.util.Utils;

import in.srain.cube.mints.base.TitleBaseFragment;

import java.io.ByteArrayOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class FragmentTab1 extends TitleBaseFragment {

    public static FragmentTab1 newInstance() {
        return new FragmentTab1();
    }

    @Override
    public Context getContext() {
        return getContext_2();
    }

    private MapView mapView;
    /**
     * Set from mapView.getMap() in initMap. The map type dialog, marker redraws and camera moves
     * all use it directly.
     */
    private GoogleMap map;
    private Bundle savedInstanceState;
    View view;
    GPSTracker gps;
    private Context context;
    private ApiHelper apiHelper;
    private DeviceListAdapter adapter;
    /**
     * Rebuilt as a new copy of MainActivity.arrResult on every notifyUpdatedDeviceList call, so
     * its indices match the marker loop and the dialog rows. It stays null until the first such
     * call, and the device list click handler treats null as nothing to show.
     */
    private ArrayList<DeviceDetailResponse> arrResultDeviceList;
    /**
     * Set only by a dialog row pick so that setanimatcamera keeps the current zoom.
     * setanimatcamera clears it after each move, so the next move uses the fixed zoom again.
     */
    private boolean isSelectFromDialog;

    private ImageView imgMapType;
    /**
     * Starts at 0.0 and is filled from GPSTracker in setMap to aim the first camera move.
     */
    double Latitude = 0.0;
    double Longitude = 0.0;
    private String SelectedDeviceName = "";
    private String TAG = "FragmentTab1 ";

    @Override
    protected View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.tab1, null);
        // On API levels above 9 this lifts every StrictMode thread check for the UI thread, so
        // blocking work done there is not flagged.
        if (Build.VERSION.SDK_INT > 9) {
            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
            StrictMode.setThreadPolicy(policy);
        }
        // Kept for the dialogs, for the drawable lookups in notifyUpdatedDeviceList, and for
        // getting the LocationManager again in onDestroyView.
        context = getActivity();

        this.savedInstanceState = savedInstanceState;
        llDeviceList = (LinearLayout) view.findViewById(R.id.llDeviceList);

        imgMapType = (ImageView) view.findViewById(R.id.tab1MapType);
        imgMapType.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                builder.setTitle(context.getString(R.string.str_MapTitle));
                // The dialog index follows this array's order. For example, picking the third
                // entry gives index 2 in the switch below, which sets the satellite type.
                final String items[] = {context.getString(R.string.str_Map_NORMAL), context.getString(R.string.str_Map_HYBRID)
                        , context.getString(R.string.str_Map_SATELLITE), context.getString(R.string.str_Map_TERRAIN)};
                builder.setItems(items, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int item) {
                        switch (item) {
                            case 0:
                                map.setMapType(GoogleMap.MAP_TYPE_NORMAL);
                                break;
                            case 1:
                                map.setMapType(GoogleMap.MAP_TYPE_HYBRID);
                                break;
                            case 2:
                                map.setMapType(GoogleMap.MAP_TYPE_SATELLITE);
                                break;
                            case 3:
                                map.setMapType(GoogleMap.MAP_TYPE_TERRAIN);
                                break;
                        }

                    }
                });
                AlertDialog alert = builder.create();
                alert.show();
            }
        });
        // Must come after the inflate above, because initMap finds the MapView inside view.
        initMap(savedInstanceState);
        LocationManager locationManager = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);
        mLocationListener = new MyLocationListener();
        // Only the network updates need a location permission; the device list click handler
        // below is attached either way.
        // Updates every 10000 ms with no minimum distance; the listener only logs them.
        if ((ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED || ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED)
                && locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER))

            locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 10000, 0, mLocationListener);
        new GoogleMap.OnMyLocationButtonClickListener() {

            @Override
            public boolean onMyLocationButtonClick() {

                View locationButton = ((View) FragmentTab1.this.mapView.findViewById(Integer.parseInt("1")).getParent()).findViewById(
                        Integer.parseInt("2"));
                locationButton.setBackgroundColor(getResources().getColor(R.color.app_green_color));
                RelativeLayout.LayoutParams rlp = (RelativeLayout.LayoutParams) locationButton.getLayoutParams();
                // align to parent top
                rlp.addRule(RelativeLayout.ALIGN_PARENT_TOP, 0);
                rlp.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
                rlp.setMargins(0, 180, 180, 0);
                Log.e(TAG, "rlp");
                return true;
            }
        };
        // A null list does nothing, an empty list shows a toast, and any other list opens a
        // dialog. The dialog's adapter reads the current arrResultDeviceList directly.
        llDeviceList.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (arrResultDeviceList == null) {
                } else if (arrResultDeviceList.size() > 0) {
                    // A new dialog is built on each click and kept in a field so the cancel button
                    // and row listeners below can close it.
                    deviceListBuilder = new Dialog(getActivity());
                    deviceListBuilder.setTitle(context.getString(R.string.s_my_devices));
                    deviceListBuilder.setCancelable(true);
                    deviceListBuilder.setContentView(R.layout.layout_device_list);
                    deviceListView = (ListView) deviceListBuilder.findViewById(R.id.lv_device);
                    btn_dialod_cancel = (Button) deviceListBuilder.findViewById(R.id.btn_dialod_cancel);
                    adapter = new DeviceListAdapter(getContext(), arrResultDeviceList);
                    deviceListView.setAdapter(adapter);
                    deviceListBuilder.show();
                    btn_dialod_cancel.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            deviceListBuilder.cancel();
                        }
                    });
                    deviceListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            // Closes the dialog, sets the zoom-keeping flag and redraws with the
                            // picked row index. Rows and markers both come from the same list
                            // order, so the matching marker's info window opens.
                            deviceListBuilder.cancel();
                            isSelectFromDialog = true;
                            LatLng mLatLng = new LatLng(arrResultDeviceList.get(position).latitude, arrResultDeviceList.get(position).longitude);
                            notifyUpdatedDeviceList(position);
                        }
                    });

                } else {
                    Toast.makeText(getActivity(), "No device available", Toast.LENGTH_SHORT).show();
                }
            }
        });

        return view;
    }

    private LocationListener mLocationListener;
    /**
     * The last device list dialog shown; it is replaced on every click of llDeviceList.
     */
    Dialog deviceListBuilder;
    private LinearLayout llDeviceList;
    ListView deviceListView;
    Button btn_dialod_cancel;

    /**
     * MapsInitializer runs before the MapView is used. The fragment's onCreate and onResume are
     * passed to the MapView at once here. If getMap returns null, setMap is skipped and no markers
     * or listeners are set. Any exception is printed and swallowed, which leaves map null.
     */
    private void initMap(Bundle savedInstanceState) {
        MapsInitializer.initialize(this.getActivity());
        mapView = (MapView) view.findViewById(R.id.mapView);
        try {
            mapView.onCreate(savedInstanceState);
            mapView.onResume();

            map = mapView.getMap();

            if (map != null) {
                setMap();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Without location permission only the my-location layer stays off; markers and listeners
     * are set either way.
     */
    private void setMap() {
        if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED || ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            map.setMyLocationEnabled(true);
        }
        map.setMapType(GoogleMap.MAP_TYPE_NORMAL);
        map.setBuildingsEnabled(true);
        // The first camera position is whatever GPSTracker reports, at zoom 15. The map is cleared
        // before markers are drawn.
        gps = new GPSTracker(getActivity());
        Latitude = gps.getLatitude();
        Longitude = gps.getLongitude();
        map.clear();
        map.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(Latitude, Longitude), 15f));
        // Looks for the device whose exact coordinates equal the marker's position; when several
        // devices share a position, the lowest index wins. Returning true for an unmatched marker
        // consumes the tap, so the map does not move or open a window. Returning false after the
        // redraw lets the map run its default behaviour of centring on the marker and showing its
        // info window.
        map.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
            @Override
            public boolean onMarkerClick(Marker marker) {
                int positionIndex = -1;
                for (int i = 0; i < arrResultDeviceList.size(); i++) {
                    LatLng mLatLng = new LatLng(arrResultDeviceList.get(i).latitude, arrResultDeviceList.get(i).longitude);
                    if (marker.getPosition().equals(mLatLng)) {
                        marker.showInfoWindow();
                        positionIndex = i;
                        break;
                    }
                }
                if (positionIndex == -1) {
                    return true;
                } else {
                    notifyUpdatedDeviceList(positionIndex);
                    return false;
                }
            }
        });
        // Any tap on empty map redraws all markers and opens the info window of device index 0.
        map.setOnMapClickListener(new GoogleMap.OnMapClickListener() {
            @Override
            public void onMapClick(LatLng latLng) {
                notifyUpdatedDeviceList(0);
            }
        });
        // First draw. If MainActivity.arrResult is still null, the copy is empty and the map stays
        // without markers until updateDeviceList fills it.
        notifyUpdatedDeviceList(0);
    }

    /**
     * A pick from the dialog keeps the current zoom; any other call zooms to 15. For example, at
     * zoom 11 a dialog pick centres the device at 11, while a marker click moves to zoom 15.
     */
    private void setanimatcamera(LatLng mLatLng, int positionIndex) {
        if (isSelectFromDialog) {
            float currentZoom = map.getCameraPosition().zoom;
            map.animateCamera(CameraUpdateFactory.newLatLngZoom(mLatLng, currentZoom));
        } else {
            map.animateCamera(CameraUpdateFactory.newLatLngZoom(mLatLng, 15f));
        }
        isSelectFromDialog = false;
    }

    /**
     * Shows a progress dialog and fetches the device list asynchronously. On success it stores the
     * list in MainActivity, asks MainActivity to refresh its other tabs, copies the list and
     * redraws with index 0 opened. Exceptions in that path, such as a null list in the response,
     * are printed and swallowed. On failure Utils.showError reports the error.
     */
    public void updateDeviceList(final Marker marker) {
        Utils.showProgressDialog(getActivity(), null);
        Log.e(TAG, "Update Device List");
        apiHelper = new ApiHelper(getActivity());
        apiHelper.getDevices(new Callback<DeviceListResponse>() {
            @Override
            public void success(DeviceListResponse devicesList, Response response) {
                Utils.dismissDialog();
                try {
                    ArrayList<DeviceDetailResponse> arrResult = devicesList.arrayList;
                    ((MainActivity) getActivity()).arrResult = arrResult;
                    ((MainActivity) getActivity()).refreshDeviceListTab2Tab4();
                    arrResultDeviceList = new ArrayList<DeviceDetailResponse>();
                    for (int i = 0; i < arrResult.size(); i++) {
                        arrResultDeviceList.add(arrResult.get(i));
                    }
                    notifyUpdatedDeviceList(0);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void failure(RetrofitError error) {
                Utils.showError(getActivity(), error);
            }
        });
    }

    /**
     * These three forward host lifecycle events to the MapView. The null checks cover calls made
     * before createView has built it.
     */
    public void processResume() {
        if (mapView != null) {
            mapView.onResume();
        }
    }

    public void processPause() {
        if (mapView != null) {
            mapView.onPause();
        }
    }

    public void processDestroy() {
        if (mapView != null) {
            mapView.onDestroy();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The updates asked for in createView end with its view.
        ((LocationManager) context.getSystemService(Context.LOCATION_SERVICE)).removeUpdates(mLocationListener);
    }

    /**
     * Builds dialog rows from the marker info window layout. It holds the list it is given rather
     * than a copy, and the mContext argument is not stored.
     */
    class DeviceListAdapter extends BaseAdapter {
        private ArrayList<DeviceDetailResponse> deviceDetailResponses;

        public DeviceListAdapter(Context mContext, ArrayList<DeviceDetailResponse> deviceDetailResponses) {
            this.deviceDetailResponses = deviceDetailResponses;
        }

        @Override
        public int getCount() {
            return deviceDetailResponses.size();
        }

        @Override
        public Object getItem(int position) {
            return deviceDetailResponses.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Row ids are just positions, so they change if the list order changes.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            // Inflates and caches child views only for new rows. Recycled rows reuse the
            // ViewHolder stored in their tag.
            if (convertView == null) {
                convertView = getActivity().getLayoutInflater().inflate(R.layout.marker_info_window, null);
                viewHolder = new ViewHolder();
                viewHolder.txtActiveDactive = (TextView) convertView.findViewById(R.id.txtActiveDactive);
                viewHolder.txtStatus = (TextView) convertView.findViewById(R.id.txtStatus);
                viewHolder.txtDate = (TextView) convertView.findViewById(R.id.txtDate);
                viewHolder.lblDeviceName = (TextView) convertView.findViewById(R.id.lblDeviceName);
                viewHolder.ivNext = (ImageView) convertView.findViewById(R.id.ivNext);
                viewHolder.llDeviceItem = (LinearLayout) convertView.findViewById(R.id.llDeviceItem);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            String strlastupdate;
            // The arrow icon from the shared layout is hidden in list rows.
            viewHolder.ivNext.setVisibility(View.GONE);
            // Only the status "online", in any letter case, gets the active label; any other value
            // gets the inactive label. The raw status text is shown in both cases.
            if (deviceDetailResponses.get(position).getStatus().equalsIgnoreCase("online")) {
                viewHolder.txtActiveDactive.setText(getResources().getString(R.string.str_Active_Marker));
                viewHolder.txtStatus.setText(deviceDetailResponses.get(position).getStatus());
            } else {
                viewHolder.txtActiveDactive.setText(getResources().getString(R.string.str_Dactive_Marker));
                viewHolder.txtStatus.setText(deviceDetailResponses.get(position).getStatus());
            }
            viewHolder.lblDeviceName.setText(deviceDetailResponses.get(position).strDeviceName);
            // A missing last update shows the never-connected text; otherwise
            // Utils.getDateAccordingToTimeZone formats the stored value.
            if (deviceDetailResponses.get(position).strlastupdate != null) {
                strlastupdate = deviceDetailResponses.get(position).strlastupdate;
                viewHolder.txtDate.setText(Utils.getDateAccordingToTimeZone(strlastupdate));
            } else {
                viewHolder.txtDate.setText(getString(R.string.str_never_connect));
            }
            return convertView;
        }
    }

    private static class ViewHolder {
        public TextView txtActiveDactive;
        public TextView txtStatus;
        public TextView lblDeviceName;
        public TextView txtDate;
        public ImageView ivNext;
        public LinearLayout llDeviceItem;
    }

    /**
     * Bound to one device. The map keeps a single InfoWindowAdapter, so each setInfoWindowAdapter
     * call in notifyUpdatedDeviceList replaces the previous one. For the chosen index,
     * showInfoWindow runs right after that device's adapter is set.
     */
    class MyInfoWindowAdapter implements GoogleMap.InfoWindowAdapter {
        private final View myContentsView;
        private TextView lblDeviceName, txtActiveDactive, txtStatus, txtDate;
        private ImageView ivNext;
        LinearLayout llClickDevice;
        DeviceDetailResponse deviceDetailResponse;

        MyInfoWindowAdapter(DeviceDetailResponse deviceDetailResponse) {
            // One view is inflated per adapter and refilled on each render.
            myContentsView = getActivity().getLayoutInflater().inflate(R.layout.marker_info_window, null);
            this.deviceDetailResponse = deviceDetailResponse;
        }

        /**
         * Called by the map because getInfoWindow returns null. Fills the cached view from the
         * bound device, not from the marker. A missing last update shows the not-connected text,
         * which differs from the list row's never-connected text.
         */
        @Override
        public View getInfoContents(final Marker marker) {
            txtActiveDactive = (TextView) myContentsView.findViewById(R.id.txtActiveDactive);
            lblDeviceName = (TextView) myContentsView.findViewById(R.id.lblDeviceName);
            txtStatus = (TextView) myContentsView.findViewById(R.id.txtStatus);
            txtDate = (TextView) myContentsView.findViewById(R.id.txtDate);
            ivNext = (ImageView) myContentsView.findViewById(R.id.ivNext);
            llClickDevice = (LinearLayout) myContentsView.findViewById(R.id.llClickDevice);
            if (deviceDetailResponse.getStatus().equalsIgnoreCase("online")) {
                txtActiveDactive.setText(getResources().getString(R.string.str_Active_Marker));
                txtStatus.setText("" + deviceDetailResponse.getStatus());
            } else {
                txtActiveDactive.setText(getResources().getString(R.string.str_Dactive_Marker));
                txtStatus.setText("" + deviceDetailResponse.getStatus());
            }
            lblDeviceName.setText("" + deviceDetailResponse.strDeviceName);
            if (deviceDetailResponse.strlastupdate != null) {
                String strlastupdate = deviceDetailResponse.strlastupdate;
                txtDate.setText("" + Utils.getDateAccordingToTimeZone(strlastupdate));
            } else {
                txtDate.setText(getString(R.string.str_not_connect));
            }

            llClickDevice.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Log.e(TAG, "Click on Device" + deviceDetailResponse.strDeviceName);
                }
            });
            // This is registered on the whole map each time a window renders, so the most recently
            // rendered device decides what the next info window tap opens.
            map.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {
                @Override
                public void onInfoWindowClick(Marker marker) {
                    // The device reaches DeviceInfoActivity through the application singleton; no
                    // intent extras are set.
                    SweTruckApplication.getInstance().currentDeviceInfo = deviceDetailResponse;
                    Log.e(TAG, "marker Position!! " + marker.getPosition());
                    Intent intent = new Intent(getActivity(), DeviceInfoActivity.class);
                    startActivity(intent);
                    getActivity().overridePendingTransition(R.anim.slide_in, R.anim.slide_out);
                }
            });

            return myContentsView;
        }

        /**
         * Returning null keeps the map's default window frame, with getInfoContents supplying the
         * content.
         */
        @Override
        public View getInfoWindow(Marker marker) {
            Log.e(TAG, "marker.getPosition() " + marker.getPosition());
            return null;
        }
    }

    /**
     * Copies MainActivity.arrResult, clears the map and adds a marker for each device whose
     * latitude is not 0.0. A device at latitude 0.0 gets no marker even with a nonzero longitude.
     * If that device is the one at positionIndex, no window opens and the camera does not move.
     * Any exception, such as a null activity or map, is printed and swallowed.
     */
    public void notifyUpdatedDeviceList(int positionIndex) {
        MainActivity mainActivity = (MainActivity) getActivity();
        try {
            arrResultDeviceList = new ArrayList<DeviceDetailResponse>();
            if (mainActivity.arrResult != null) {
                for (int i = 0; i < mainActivity.arrResult.size(); i++) {
                    arrResultDeviceList.add(mainActivity.arrResult.get(i));
                }
            }
            map.clear();
            if (arrResultDeviceList != null) {
                for (int i = 0; i < arrResultDeviceList.size(); i++) {
                    if (arrResultDeviceList.get(i).latitude != 0.0) {
                        LatLng mLatLng = new LatLng(arrResultDeviceList.get(i).latitude, arrResultDeviceList.get(i).longitude);
                        // For example, category "truck" with status "online" looks up drawable
                        // device_marker_truck_online.
                        String namedotImage = "device_marker_" + arrResultDeviceList.get(i).strCategory + "_" + arrResultDeviceList.get(i).strStatus;
                        System.out.println("Image for Data" + "===========" + namedotImage);
                        // A pair with no drawable takes the default icon of its status, and any
                        // other status the default offline icon.
                        int resID = context.getResources().getIdentifier(namedotImage, "drawable", "com.fenmenix.alkolarm");
                        if (resID == 0)
                            resID = context.getResources().getIdentifier("device_marker_default_" + arrResultDeviceList.get(i).strStatus, "drawable", "com.fenmenix.alkolarm");
                        if (resID == 0)
                            resID = R.drawable.device_marker_default_offline;
                        Bitmap extendedIcon = BitmapFactory.decodeResource(getResources(), resID);
                        // Every icon is scaled to 100 by 110 pixels, whatever the source
                        // drawable's size.
                        Bitmap smaller = Bitmap.createScaledBitmap(extendedIcon, 100, 110, true);
                        if (map != null) {
                            Marker mMarker = map.addMarker(new MarkerOptions().position(mLatLng).icon(BitmapDescriptorFactory.fromBitmap(smaller)));
                            map.setInfoWindowAdapter(new MyInfoWindowAdapter(arrResultDeviceList.get(i)));
                            // Only the device at the requested index opens its window and moves
                            // the camera; other markers are just added.
                            if (positionIndex == i) {
                                mMarker.showInfoWindow();
                                setanimatcamera(mLatLng, positionIndex);
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {

            e.printStackTrace();
        }
    }

    /**
     * Does a blocking GET on the calling thread, with 10-second connect and read timeouts. It
     * decodes the response as a bitmap and re-encodes it as JPEG at quality 100. Any failure,
     * including a response that does not decode, is printed. The method then returns whatever
     * bytes were written, which is an empty array when nothing was.
     */
    public byte[] downloadImage(URL url) throws Exception {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        try {
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            conn.setRequestMethod("GET");
            conn.setReadTimeout(10000);// milliseconds
            conn.setConnectTimeout(10000);// milliseconds
            try {
                Bitmap bitmap = BitmapFactory.decodeStream(conn.getInputStream());
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bos);
            } finally {
                // Runs whether or not decoding succeeds, so the connection is closed before the
                // buffer is returned.
                conn.disconnect();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bos.toByteArray();
    }

    /**
     * Receives the network location updates registered in createView. It logs the updates and
     * provider changes but changes no field or map state.
     */
    public class MyLocationListener implements LocationListener {
        private String TAG = "MyLocationListener";

        @Override
        public void onLocationChanged(Location location) {
            LatLng loc = new LatLng(location.getLatitude(), location
                    .getLongitude());
            Log.e(TAG, " onLocationChanged " + loc);
        }

        @Override
        public void onProviderDisabled(String provider) {
            Log.e(TAG, " onProviderDisabled ");
        }

        @Override
        public void onProviderEnabled(String provider) {
            Log.e(TAG, " onProviderEnabled ");
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
            Log.e(TAG, " onStatusChanged ");
        }

    }

}
