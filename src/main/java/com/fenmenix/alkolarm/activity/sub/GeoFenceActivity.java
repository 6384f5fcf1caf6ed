/*
 * Lets the user draw a circular or polygonal geofence on a Google map, attach it to a set of
 * devices, and save it to the server as a new fence, an update, or a deletion. On create, the
 * activity loads the device list from the server. The first non-empty reply runs initUIValue,
 * which reads the "editflag" extra and either redraws the stored fence from SweTruckApplication's
 * currentGeoInfo or starts a blank polygon. Map taps, the radius slider, the tab buttons and the
 * device dialog all change shared fields: geoFenceInfoStruct, the vertex list and counter, the
 * circle and its centre, and the isAddedInGeoFence flags in DevicesList. Save reads these fields
 * into an area string and a device list for ApiHelper. Each successful server call stores the
 * fence in the application object, sets a result code and finishes the activity.
 */
package com.fenmenix.alkolarm.activity.sub;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.text.InputType;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.Projection;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Polygon;
import com.google.android.gms.maps.model.PolygonOptions;
import com.kyleduo.switchbutton.SwitchButton;
import com.fenmenix.alkolarm.R;
import com.fenmenix.alkolarm.api.ApiHelper;
import com.fenmenix.alkolarm.api.response.AddGeoFenceResponse;
import com.fenmenix.alkolarm.api.response.DeviceDetailResponse;
import com.fenmenix.alkolarm.api.response.DeviceListResponse;
import com.fenmenix.alkolarm.api.response.RemoveGeoFenceResponse;
import com.fenmenix.alkolarm.api.response.UpdateGeoFenceResponse;
import com.fenmenix.alkolarm.app.SweTruckApplication;
import com.fenmenix.alkolarm.constant.Constant;
import com.fenmenix.alkolarm.struct.GeoFenceInfoStruct;
import com.fenmenix.alkolarm.struct.api.GeoFenceApiStruct;
import com.fenmenix.alkolarm.struct.api.RemoveGeoFenceApiStruct;
import com.fenmenix.alkolarm.struct.api.UpdateGeoFenceApiStruct;
import com.fenmenix.alkolarm.util.CircleTransform;
import com.fenmenix.alkolarm.util.GPSTracker;
import com.fenmenix.alkolarm.util.MessageDialog;
import com.fenmenix.alkolarm.util.NetworkState;
import com.fenmenix.alkolarm.util.Utils;
import com.fenmenix.alkolarm.util.VerticalSeekBar;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Single screen for both adding and editing a fence. It handles clicks for the tab buttons, edit
 * icons, Save, Cancel, Delete and the device label through onClick.
 */
public class GeoFenceActivity extends Activity implements View.OnClickListener{
    private static String TAG = "GeoFenceActivity";
    private MapView mapView;
    private GoogleMap map;
    private ImageButton btnMTabPolygon;
    private ImageButton btnMTabCircle;
    private ImageButton btnMTabLine;
    private ImageButton btnMTabRandom;
    private Button btnDelete;
    private Button btnSave,btnCancel;
    private LinearLayout llEditGeoFence;
    private ImageView ivEditGeoFanceName,ivEditDescription;
    private SwitchButton swiAlarm;
    private VerticalSeekBar SeekBarVertical;
    private SeekBar SeekBarHorizontal;
    /**
     * Current circle centre, which also centres the zoom slider. It starts at the GPSTracker fix,
     * then moves with each circle-mode tap or to the centre of a loaded circle. Save writes it
     * into the CIRCLE area string.
     */
    double Latitude = 0.0, Longitude = 0.0;
    /**
     * CircleRadius is in metres, the unit Google Maps circles use; 800 matches the slider's
     * starting progress of 40 times 20. polygonGeoFenceCount is the tap-state counter for polygon
     * drawing, normally the number of vertices placed so far.
     */
    int CircleRadius = 800,polygonGeoFenceCount=0;
    GPSTracker gps;

    private TextView lblGeoFanceName,lblDescription,lblAlarmType,
            lblSpecialDevice,txtChangeGeoFence;

    //helper
    private ApiHelper apiHelper;

    //data model
    private GeoFenceInfoStruct geoFenceInfoStruct;
    /**
     * One list shared by the all-devices switch, the device dialog's adapter and Save. Each
     * entry's isAddedInGeoFence flag records whether that device goes into the fence. It is
     * replaced wholesale each time a device list arrives from the server.
     */
    public ArrayList<DeviceDetailResponse> DevicesList;
    private DeviceListAdapter adapter;
    DeviceDetailResponse deviceDetailResponse;

    /**
     * Mirrors the all-devices switch. While it is true, tapping the device label shows a toast
     * instead of opening the device dialog.
     */
    private boolean isAllDeviceSelected=false;
    /**
     * Read from the "editflag" intent extra in initUIValue. It chooses update versus add on Save
     * and shows or hides Delete and the edit panel.
     */
    private boolean bEditMode = false;
    /**
     * True until the first non-empty device list arrives. That reply runs initUIValue; later
     * replies open the device dialog instead.
     */
    boolean isInitializeTime;

    //Polygon variable.
    Polygon polygonGeoFence;
    /**
     * Vertices in tap order, latitude and longitude as the map gives them. Save needs at least 3
     * of them for a polygon, and selectTab or a reset tap empties the list.
     */
    List<LatLng> polygonGeoFencePoint;

    //Circle variable.
    Circle circleGeoFence;


    //custom dialog
    Dialog deviceListBuilder;
    ListView deviceListView;
    Button btn_dialod_cancel;
    Projection projection;

    /**
     * Call order matters here. initView creates apiHelper, reads the GPS position and builds the
     * lists before initMap uses mapView and the position, and before getDevices uses apiHelper.
     * The progress dialog stays up until the device callback dismisses it or reports an error.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sactivity_geo_fence);
        isInitializeTime=true;
        initView(savedInstanceState);
        initMap(savedInstanceState);

        Utils.showProgressDialog(this, getString(R.string.s_progress_process));//to show loading
        apiHelper.getDevices(callback);

        /**
         * All Devices toggle button event.
         */
        swiAlarm.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Turning the switch sets or clears the flag on every device already in
                // DevicesList. Devices loaded later keep whatever flag the server reply gave them.
                isAllDeviceSelected=isChecked;
                for (int i=0;i<DevicesList.size();i++){
                    DevicesList.get(i).isAddedInGeoFence=isChecked;
                }

            }
        });

        SeekBarHorizontal.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Progress 0 is raised to 1, so the smallest radius is 20 m rather than 0. For
                // example, progress 40 gives 800 m and progress 100 gives 2000 m.
                if(progress==0){
                    progress=1;
                }
                CircleRadius=progress*20;//radius is 20 times of progress

                // Before the first circle tap only CircleRadius changes. The tap then draws the
                // circle with that radius and copies it into geoFenceInfoStruct.radius.
                if(map!=null && circleGeoFence!=null){
                    circleGeoFence.setRadius(CircleRadius);
                    geoFenceInfoStruct.radius=String.valueOf(CircleRadius);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        SeekBarVertical.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Progress 0 to 20 is passed straight through as the zoom level. The camera always
                // recentres on Latitude/Longitude, which is the last circle centre or the GPS fix.
                map.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(Latitude, Longitude), progress));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
    }

    /**
     * Binds views, sets slider ranges and starting values, and creates the data objects the other
     * methods read. The edit icons get FIELD_NAME and FIELD_DESCRIPTION as tags, and
     * EditDevicedetails later casts those tags back to Integer.
     */
    private void initView(Bundle savedInstanceState){
        mapView = (MapView) findViewById(R.id.mapViewAddGeoFance);

        // MapView needs its own lifecycle calls forwarded. onCreate here starts the map, and
        // onResume, onPause and onDestroy below pass along the rest.
        mapView.onCreate(savedInstanceState);
        mapView.onResume();// needed to get the map to display immediately
        btnMTabPolygon = (ImageButton) findViewById(R.id.btnMTabPolygon);
        btnMTabCircle = (ImageButton) findViewById(R.id.btnMTabCircle);
        btnMTabLine = (ImageButton) findViewById(R.id.btnMTabLine);
        btnMTabRandom = (ImageButton) findViewById(R.id.btnMTabRandom);
        btnMTabPolygon.setOnClickListener(this);
        btnMTabCircle.setOnClickListener(this);

        btnDelete = (Button) findViewById(R.id.btnDelete);
        btnCancel = (Button) findViewById(R.id.btnCancel);
        btnSave = (Button) findViewById(R.id.btnSave);
        btnDelete.setOnClickListener(this);
        btnSave.setOnClickListener(this);
        btnCancel.setOnClickListener(this);

        lblGeoFanceName = (TextView) findViewById(R.id.lblGeoFanceName);
        lblDescription = (TextView) findViewById(R.id.lblDescription);
        lblAlarmType = (TextView) findViewById(R.id.lblAlarmType);
        lblSpecialDevice = (TextView) findViewById(R.id.lblSpecialDevice);
        lblSpecialDevice.setOnClickListener(this);
        ivEditGeoFanceName = (ImageView) findViewById(R.id.ivEditGeoFanceName);
        ivEditDescription = (ImageView) findViewById(R.id.ivEditDescription);
        ivEditGeoFanceName.setTag(FIELD_NAME);
        ivEditDescription.setTag(FIELD_DESCRIPTION);
        ivEditGeoFanceName.setOnClickListener(this);
        ivEditDescription.setOnClickListener(this);

        llEditGeoFence=(LinearLayout)findViewById(R.id.llEditGeoFence);
        txtChangeGeoFence=(TextView)findViewById(R.id.txtChangeGeoFence);

        swiAlarm = (SwitchButton) findViewById(R.id.swiAlarm);

        SeekBarVertical = (VerticalSeekBar) findViewById(R.id.SeekBarVertical);
        SeekBarVertical.setMax(20);//Zoom level range up to 20
        SeekBarVertical.setProgress(13);
        SeekBarHorizontal = (SeekBar) findViewById(R.id.SeekBarHorizontal);
        SeekBarHorizontal.setMax(100);//Circle radius up to 2 km
        SeekBarHorizontal.setProgress(40);

        //Init geoFence var
        geoFenceInfoStruct=new GeoFenceInfoStruct();
        // New fences start as polygons; initUIValue sets this again for insert mode and replaces
        // the struct in edit mode.
        geoFenceInfoStruct.type="POLYGON";
        DevicesList = new ArrayList<DeviceDetailResponse>();
        deviceDetailResponse=new DeviceDetailResponse();
        polygonGeoFencePoint=new ArrayList<LatLng>();

        // The starting position is read once from GPSTracker. It feeds the first camera move in
        // initMap, the zoom slider, and a circle's centre only until the user taps.
        gps = new GPSTracker(GeoFenceActivity.this);
        Latitude = gps.getLatitude();
        Longitude = gps.getLongitude();

        apiHelper=new ApiHelper(this);
        //keep the soft keyboard hidden
        this.getWindow().setSoftInputMode(WindowManager.LayoutParams.
                SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }

    /**
     * Gets the GoogleMap synchronously from the MapView. All setup, including the tap listener, is
     * skipped when getMap returns null, and in that case map taps do nothing.
     */
    private void initMap(Bundle savedInstanceState){
        map = mapView.getMap();//gets the GoogleMap from the MapView and does initialization
        if (map != null) {
            // The GoogleMap object is ready to go.

            // Only the my-location layer needs a location permission; fences are drawn without one.
            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED || ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                map.setMyLocationEnabled(true);
            }

            map.setMapType(GoogleMap.MAP_TYPE_NORMAL);
            map.setMapType(GoogleMap.MAP_TYPE_SATELLITE);
            map.setMapType(GoogleMap.MAP_TYPE_HYBRID);
            map.setMapType(GoogleMap.MAP_TYPE_TERRAIN);
            map.setBuildingsEnabled(true);
            map.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(Latitude, Longitude), 13.5f));//default zoom level=13.5

            map.setOnMapClickListener(new GoogleMap.OnMapClickListener() {
                @Override
                public void onMapClick(LatLng point) {

                    // Taps are read according to the current fence type. Type strings other than
                    // CIRCLE and POLYGON ignore taps.
                    String type=geoFenceInfoStruct.type;
                    Log.e(TAG," type : "+type);

                    if(type.equalsIgnoreCase("CIRCLE")){
                        // Only one circle exists at a time: the map is cleared, and the new circle
                        // centred on the tap replaces circleGeoFence. Its centre is what Save
                        // sends.
                        map.clear();
                        Latitude=point.latitude;//get Center point
                        Longitude=point.longitude;

                        circleGeoFence = map.addCircle(new CircleOptions()
                                .strokeWidth(3)
                                .strokeColor(Color.parseColor("#4d89b9"))
                                .center(new LatLng(Latitude, Longitude))
                                .radius(CircleRadius)
                                .fillColor(Color.parseColor("#510da85a")));
                        geoFenceInfoStruct.radius=String.valueOf(CircleRadius);
                    }
                    else if (type.equalsIgnoreCase("POLYGON")){
                        //draw Polygon.
                        if(polygonGeoFenceCount==0){
                            // Polygon taps follow the counter. For example, taps 1 and 2 store
                            // points without drawing anything. Tap 3 creates the polygon with 3
                            // points, and taps 4 to 6 extend it to 6. Tap 7 wipes everything
                            // without keeping its point, and tap 8 starts a new polygon.
                            map.clear();
                            polygonGeoFencePoint = new ArrayList<LatLng>();
                            polygonGeoFenceCount=1;
                            polygonGeoFencePoint.add(point);

                        }else if(polygonGeoFenceCount==6){//restart, and clear..
                            // This tap only resets. Its point is discarded, so the next tap takes
                            // the count-0 branch.
                            polygonGeoFenceCount=0;
                            polygonGeoFencePoint = new ArrayList<LatLng>();
                            map.clear();
                        }
                        else if(polygonGeoFenceCount==2){
                            // The third vertex is the first moment a closed shape exists, so the
                            // polygon object is created here and only updated afterwards.
                            polygonGeoFenceCount++;
                            polygonGeoFencePoint.add(point);
                            polygonGeoFence=map.addPolygon(new PolygonOptions()
                                    .addAll(polygonGeoFencePoint)
                                    .strokeWidth(3)
                                    .strokeColor(Color.parseColor("#4d89b9"))
                                    .fillColor(Color.parseColor("#510da85a")));

                        }else
                        {
                            polygonGeoFenceCount++;
                            polygonGeoFencePoint.add(point);
                            // This runs for the 4th to 6th taps. polygonGeoFence was created on
                            // the 3rd tap, so setPoints replaces its outline with the whole list.
                            if(polygonGeoFenceCount>2){
                                polygonGeoFence.setPoints(polygonGeoFencePoint);
                            }
                        }
                    }
                }
            });
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btnMTabPolygon:
            case R.id.btnMTabCircle:
            case R.id.btnMTabLine:
            case R.id.btnMTabRandom:
                selectTab(view.getId());
                break;

            case R.id.ivEditGeoFanceName:
                EditDevicedetails(view);
                break;
            case R.id.ivEditDescription:
                EditDevicedetails(view);
                break;
            case R.id.btnSave:
                // Each selected device becomes a one-element list holding its id as a string. For
                // example, devices 12 and 40 flagged give [["12"], ["40"]]. Both the add request
                // and the update request send this list.
                List<List<String>> devicesList = new ArrayList<List<String>>();
                for (int i=0;i<DevicesList.size();i++) {
                    if(DevicesList.get(i).isAddedInGeoFence){
                        List<String> deviceInfo = new ArrayList<String>();
                        deviceInfo.add(String.valueOf(DevicesList.get(i).iDeviceID));
                        devicesList.add(deviceInfo);
                    }
                }
                // In both modes the checks run in the same order: name, description, at least one
                // device, then a drawn shape. The first check that fails shows a toast and returns
                // without any request.
                if(bEditMode){

                    if(geoFenceInfoStruct.name==null || geoFenceInfoStruct.name.equalsIgnoreCase("")){
                        Toast.makeText(this,"Please enter Namn",Toast.LENGTH_SHORT).show();
                        return;
                    }
                    if(geoFenceInfoStruct.description==null || geoFenceInfoStruct.description.equalsIgnoreCase("")){
                        Toast.makeText(this,"Please enter Beskrivning",Toast.LENGTH_SHORT).show();
                        return;
                    }


                    if(devicesList.size()==0){//no device
                        Toast.makeText(this,"Please select device",Toast.LENGTH_SHORT).show();
                        return;
                    }

                    if(geoFenceInfoStruct.type.equalsIgnoreCase("POLYGON")){
                        //Please draw Polygon Geo-Fence
                        if(polygonGeoFencePoint!=null && polygonGeoFencePoint.size()>=3){
                            // The vertices are joined latitude first, separated by ", ". For
                            // example, (59.3, 18.0), (59.4, 18.1), (59.35, 18.2) give
                            // "POLYGON((59.3 18.0, 59.4 18.1, 59.35 18.2))". The first point is
                            // not repeated at the end.
                            String strPolygon="POLYGON((";
                            for (int i=0;i<polygonGeoFencePoint.size();i++) {
                                String strPoint=polygonGeoFencePoint.get(i).latitude+" "+polygonGeoFencePoint.get(i).longitude;
                                if(i==0) { }else { strPolygon+=", "; }
                                strPolygon+=strPoint;
                            }
                            strPolygon+="))";
                            // The progress dialog is shown only when a request is actually sent.
                            // callbackUpdate dismisses it on success; on failure the callback
                            // calls Utils.showError instead.
                            if(NetworkState.networkAvailable(this)){
                                UpdateGeoFenceApiStruct updateGeoFenceApiStruct = new UpdateGeoFenceApiStruct();
                                updateGeoFenceApiStruct.geofenceID=geoFenceInfoStruct.geofenceid;
                                updateGeoFenceApiStruct.newArea=strPolygon;
                                updateGeoFenceApiStruct.newDevices=devicesList;
                                updateGeoFenceApiStruct.newDescription=geoFenceInfoStruct.description;
                                updateGeoFenceApiStruct.newName=geoFenceInfoStruct.name;

                                Utils.showProgressDialog(GeoFenceActivity.this, getString(R.string.s_progress_process));
                                apiHelper.updateGeoFence(updateGeoFenceApiStruct, callbackUpdate);
                            }else {
                                MessageDialog.showAlarmAlert(GeoFenceActivity.this,
                                        getString(R.string.s_nointernet_connection));
                            }

                        }else{
                            Toast.makeText(this,"Please draw Polygon Geo-Fence",Toast.LENGTH_SHORT).show();
                            return;
                        }
                    }else if(geoFenceInfoStruct.type.equalsIgnoreCase("CIRCLE")){
                        if(circleGeoFence==null){//Please draw Circle Geo-Fence
                            Toast.makeText(this,"Please draw Circle Geo-Fence",Toast.LENGTH_SHORT).show();
                            return;
                        }else{
                            //Here area: CIRCLE (37.389572 -121.973150, 1000)
                            String strCircle=("CIRCLE ("+Latitude+" "+Longitude+", "+geoFenceInfoStruct.radius+")");
                            // The centre comes from Latitude/Longitude and the radius from
                            // geoFenceInfoStruct.radius. For example, slider progress 50 gives
                            // "CIRCLE (59.3 18.0, 1000)".
                            if(NetworkState.networkAvailable(this)){
                                UpdateGeoFenceApiStruct updateGeoFenceApiStruct = new UpdateGeoFenceApiStruct();
                                updateGeoFenceApiStruct.geofenceID=geoFenceInfoStruct.geofenceid;
                                updateGeoFenceApiStruct.newArea=strCircle;
                                updateGeoFenceApiStruct.newDevices=devicesList;
                                updateGeoFenceApiStruct.newDescription=geoFenceInfoStruct.description;
                                updateGeoFenceApiStruct.newName=geoFenceInfoStruct.name;

                                Utils.showProgressDialog(GeoFenceActivity.this, getString(R.string.s_progress_process));
                                apiHelper.updateGeoFence(updateGeoFenceApiStruct, callbackUpdate);
                            }else {
                                MessageDialog.showAlarmAlert(GeoFenceActivity.this,
                                        getString(R.string.s_nointernet_connection));
                            }
                        }
                    }

                }else{//Non-edit mode
                    if(geoFenceInfoStruct.name==null || geoFenceInfoStruct.name.equalsIgnoreCase("")){
                        Toast.makeText(this,"Please enter Namn",Toast.LENGTH_SHORT).show();
                        return;
                    }
                    if(geoFenceInfoStruct.description==null || geoFenceInfoStruct.description.equalsIgnoreCase("")){
                        Toast.makeText(this,"Please enter Beskrivning",Toast.LENGTH_SHORT).show();
                        return;
                    }
                    //Now step to add the GeoFence
                    geoFenceInfoStruct.deviceId=new ArrayList<Integer>();
                    // Add mode also collects the selected ids as Integers into
                    // geoFenceInfoStruct.deviceId. The device check that follows uses this list,
                    // while the request itself still sends the string list built above.
                    for (int i=0;i<DevicesList.size();i++) {
                        if(DevicesList.get(i).isAddedInGeoFence){
                            geoFenceInfoStruct.deviceId.add(DevicesList.get(i).iDeviceID);
                        }
                    }
                    if(geoFenceInfoStruct.deviceId.size()==0){//no device
                        Toast.makeText(this,"Please select device",Toast.LENGTH_SHORT).show();
                        return;
                    }

                    if(geoFenceInfoStruct.type.equalsIgnoreCase("POLYGON")){
                        //Please draw Polygon Geo-Fence
                        if(polygonGeoFencePoint!=null && polygonGeoFencePoint.size()>=3){
                            //Here POLYGON
                            String strPolygon="POLYGON((";

                            // This builds the same polygon string as in edit mode. It is sent as
                            // area in a GeoFenceApiStruct, with no fence id, through addGeoFence.
                            for (int i=0;i<polygonGeoFencePoint.size();i++) {
                                String strPoint=polygonGeoFencePoint.get(i).latitude+" "+polygonGeoFencePoint.get(i).longitude;
                                if(i==0) { }else { strPolygon+=", "; }
                                strPolygon+=strPoint;
                            }

                            strPolygon+="))";
                            if(NetworkState.networkAvailable(this)){
                                GeoFenceApiStruct geoFenceApiStruct = new GeoFenceApiStruct();
                                geoFenceApiStruct.area=strPolygon;
                                geoFenceApiStruct.devices=devicesList;
                                geoFenceApiStruct.description=geoFenceInfoStruct.description;
                                geoFenceApiStruct.name=geoFenceInfoStruct.name;

                                Utils.showProgressDialog(GeoFenceActivity.this, getString(R.string.s_progress_process));
                                apiHelper.addGeoFence(geoFenceApiStruct, callbackAdd);
                            }else {
                                MessageDialog.showAlarmAlert(GeoFenceActivity.this,
                                        getString(R.string.s_nointernet_connection));
                            }

                        }else{
                            Toast.makeText(this,"Please draw Polygon Geo-Fence",Toast.LENGTH_SHORT).show();
                            return;
                        }
                    }else if(geoFenceInfoStruct.type.equalsIgnoreCase("CIRCLE")){
                        if(circleGeoFence==null){//Please draw Circle Geo-Fence
                            Toast.makeText(this,"Please draw Circle Geo-Fence",Toast.LENGTH_SHORT).show();
                            return;
                        }else{
                            //Here area: CIRCLE (37.389572 -121.973150, 1000)
                            String strCircle=("CIRCLE ("+Latitude+" "+Longitude+", "+geoFenceInfoStruct.radius+")");

                            if(NetworkState.networkAvailable(this)){
                                GeoFenceApiStruct geoFenceApiStruct = new GeoFenceApiStruct();
                                geoFenceApiStruct.area=strCircle;
                                geoFenceApiStruct.devices=devicesList;
                                geoFenceApiStruct.description=geoFenceInfoStruct.description;
                                geoFenceApiStruct.name=geoFenceInfoStruct.name;

                                Utils.showProgressDialog(GeoFenceActivity.this, getString(R.string.s_progress_process));
                                apiHelper.addGeoFence(geoFenceApiStruct, callbackAdd);
                            }else {
                                MessageDialog.showAlarmAlert(GeoFenceActivity.this,
                                        getString(R.string.s_nointernet_connection));
                            }
                        }
                    }
                }
                break;

            case R.id.btnCancel:
                onBackPressed();
                break;
            case R.id.btnDelete:
                // Asks for confirmation before deleting. The confirm button sends the fence's
                // geofenceid to removeGeoFence only while a network is available; otherwise it
                // shows the no-connection alert.
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle("Radera \""+geoFenceInfoStruct.name+"\"");
                builder.setMessage("Är du säker på att du vill radera det aktuella larmet ?");
                builder
                        .setCancelable(false)
                        .setPositiveButton("Delete", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,int id) {
                                //Delete That geo device
                                if(NetworkState.networkAvailable(GeoFenceActivity.this)){
                                    Utils.showProgressDialog(GeoFenceActivity.this, getString(R.string.s_progress_process));//to show loading
                                    RemoveGeoFenceApiStruct removeGeoFenceApiStruct = new RemoveGeoFenceApiStruct();
                                    removeGeoFenceApiStruct.GeoFenceID=geoFenceInfoStruct.geofenceid;

                                    apiHelper.removeGeoFence(removeGeoFenceApiStruct, callbackRemoveGeo);
                                    dialog.cancel();
                                }else {
                                    MessageDialog.showAlarmAlert(GeoFenceActivity.this,
                                            getString(R.string.s_nointernet_connection));
                                }
                            }
                        })

                        .setNegativeButton("Avbryt", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,int id) {
                                dialog.cancel();
                            }
                        });

                AlertDialog alertDialog = builder.create();
                alertDialog.show();
                break;

            case R.id.lblSpecialDevice:
                // If the device list has not loaded yet, it is requested again. isInitializeTime
                // is normally false by then, so the callback opens the dialog once the list
                // arrives.
                if(!isAllDeviceSelected){
                    if(DevicesList.size()>0){
                        createDeviceListDialog();
                    }else{
                        Utils.showProgressDialog(GeoFenceActivity.this, getString(R.string.s_progress_process));//to show loading
                        apiHelper.getDevices(callback);
                    }
                }else {
                    Toast.makeText(this, "Alla larm is on",Toast.LENGTH_SHORT).show();
                }

                break;
        }
    }

    /**
     * Runs once, after the first non-empty device list arrives, so that stored device ids can be
     * matched against DevicesList. Everything happens inside a try block: a malformed points or
     * radius string stops the setup where it fails and only prints the stack trace.
     */
    private void initUIValue(){
        try {
            //Incase of from edit activity.,
            bEditMode=getIntent().getBooleanExtra("editflag",false);
            // With no map, no mode-specific setup happens at all, including the tab and button
            // visibility.
            if(map!=null){
                if(bEditMode){
                    btnDelete.setVisibility(View.VISIBLE);
                    llEditGeoFence.setVisibility(View.VISIBLE);

                    geoFenceInfoStruct = new GeoFenceInfoStruct();
                    // From here on, geoFenceInfoStruct is the application-wide currentGeoInfo
                    // object itself, so name, description and type edits on this screen change
                    // that object.
                    geoFenceInfoStruct=SweTruckApplication.getInstance().currentGeoInfo;
                    int nCount=0;

                    // Each stored id flags the first loaded device with the same id. nCount counts
                    // the matches; for example, stored [3, 7] against loaded [3, 5, 7] gives 2 of
                    // 3, so the switch is left off.
                    for (int i=0;i<geoFenceInfoStruct.deviceId.size();i++) {
                        for (int j=0;j<DevicesList.size();j++) {
                            if(geoFenceInfoStruct.deviceId.get(i).intValue()==DevicesList.get(j).iDeviceID.intValue()){
                                DevicesList.get(j).isAddedInGeoFence=true;
                                nCount++;
                                break;
                            }
                        }
                    }
                    if(nCount==DevicesList.size()){
                        swiAlarm.setChecked(true);//Toggle
                    }else{
                        swiAlarm.setChecked(false);
                    }

                    //Now take points..
                    setDataInUI();

                    // selectTab runs first because it clears the map and resets the vertex list,
                    // the counter and the circle. Drawing before it would be erased.
                    if(geoFenceInfoStruct.type.equals("POLYGON")){
                        selectTab(R.id.btnMTabPolygon);
                        //STEP1: Filter the points
                        PolygonOptions rectOptions = new PolygonOptions();
                        ArrayList<LatLng> polylinePointList = new ArrayList<LatLng>();

                        // Points are expected as "lat lon, lat lon, ...": the string is split on
                        // commas, then each pair on whitespace, with latitude first, the same
                        // order Save writes.
                        String strPoints[]=geoFenceInfoStruct.points.split(",");
                        for (int i=0;i<strPoints.length;i++) {
                            String strPoint=strPoints[i].trim();
                            String strPoint2[]=strPoint.split("\\s+");
                            LatLng polylinePoint = new LatLng(Double.parseDouble(strPoint2[0]),Double.parseDouble(strPoint2[1]));
                            polylinePointList.add(polylinePoint);
                        }


                        // The counter ends up equal to the number of loaded points. Further taps
                        // then continue the tap rules from that count; for example, 4 loaded
                        // points plus two taps reach 6, and the next tap clears.
                        for (int i = 0; i < strPoints.length; i++) {//For all locations in the array
                            rectOptions.add(polylinePointList.get(i));
                            polygonGeoFenceCount=i+1;
                            polygonGeoFencePoint.add(polylinePointList.get(i));
                        }

                        polygonGeoFence=map.addPolygon(new PolygonOptions()
                                .addAll(polygonGeoFencePoint)
                                .strokeWidth(3)
                                .strokeColor(Color.parseColor("#4d89b9"))
                                .fillColor(Color.parseColor("#510da85a")));

                        if(polylinePointList.size()>0){//bring focus to start point.
                            CameraUpdate zoom=CameraUpdateFactory.newLatLngZoom(polylinePointList.get(0), 13.5f);
                            map.animateCamera(zoom);
                        }

                    }else if(geoFenceInfoStruct.type.equals("CIRCLE")){
                        selectTab(R.id.btnMTabCircle);

                        // A circle's points field holds just "lat lon" for the centre, while the
                        // radius comes separately as an integer string in metres.
                        String strPoints[]=geoFenceInfoStruct.points.trim().split("\\s+");
                        LatLng strCenterPoint = new LatLng(Double.parseDouble(strPoints[0]),Double.parseDouble(strPoints[1]));
                        circleGeoFence = map.addCircle(new CircleOptions()
                                .strokeWidth(3)
                                .strokeColor(Color.parseColor("#4d89b9"))
                                .center(strCenterPoint)
                                .radius(Integer.parseInt(geoFenceInfoStruct.radius))
                                .fillColor(Color.parseColor("#510da85a")));

                        // Latitude/Longitude must become the loaded centre, because Save builds
                        // the CIRCLE string from these fields and not from the circle object.
                        CircleRadius=Integer.parseInt(geoFenceInfoStruct.radius);
                        Latitude=strCenterPoint.latitude;//the stored centre stays until a tap moves it
                        Longitude=strCenterPoint.longitude;
                        // The slider is set to the radius divided by 20, using integer division;
                        // for example, 1000 m gives 50. If this changes the progress, the slider
                        // listener fires and sets the radius to progress times 20, so 1010 m would
                        // become 1000.
                        SeekBarHorizontal.setProgress(CircleRadius/20);//radius is 20 times of progress

                        CameraUpdate zoom=CameraUpdateFactory.newLatLngZoom(strCenterPoint, 13.5f);
                        map.animateCamera(zoom);
                    }


                }else{
                    // Insert mode: a fresh struct with no name, description or devices, drawn as a
                    // polygon by default.
                    llEditGeoFence.setVisibility(View.GONE);
                    btnDelete.setVisibility(View.GONE);
                    //Insert Case.
                    geoFenceInfoStruct = new GeoFenceInfoStruct();
                    geoFenceInfoStruct.type="POLYGON";

                    selectTab(R.id.btnMTabPolygon);

                }
            }
        }
        catch(Exception ex) {
            ex.printStackTrace();
        }
    }

    private final int FIELD_NAME = 0;
    private final int FIELD_DESCRIPTION = 1;

    /**
     * Maps an edit-icon tag to the label used in the prompt's title. Any other value gives the
     * plain word "field".
     */
    private String getInputField(int field){
        String fieldName;
        switch (field){
            case FIELD_NAME:
                fieldName = getString(R.string.s_name);
                break;
            case FIELD_DESCRIPTION:
                fieldName = getString(R.string.s_description);
                break;
            default:
                fieldName = "field";
                break;
        }
        return fieldName;
    }

    /**
     * The clicked icon's tag picks which field the prompt edits. The prompt is prefilled with the
     * current value, all of it selected so typing replaces it.
     */
    private void EditDevicedetails(View v) {
        final int idx = ((Integer)v.getTag()).intValue();
        LayoutInflater li = LayoutInflater.from(this);
        View promptsView = li.inflate(R.layout.prompts_dialog, null);
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
        alertDialog.setView(promptsView);

        final EditText txtInput = (EditText) promptsView.findViewById(R.id.txtInput);
        TextView lblTitle = (TextView) promptsView.findViewById(R.id.lblTitle);
        lblTitle.setText("Please input " + getInputField(idx));

        txtInput.setInputType(InputType.TYPE_CLASS_TEXT);
        switch (idx){
            case FIELD_NAME:
                txtInput.setText(geoFenceInfoStruct.name);
                break;
            case FIELD_DESCRIPTION:
                txtInput.setText(geoFenceInfoStruct.description);
                break;
        }
        txtInput.selectAll();

        alertDialog.setCancelable(false)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,int id) {
                        // The trimmed input replaces the field even when empty, and Save will then
                        // reject the empty value. The labels are refreshed straight away.
                        String str = txtInput.getText().toString().trim();
                        switch (idx){
                            case FIELD_NAME:
                                geoFenceInfoStruct.name = str;
                                break;
                            case FIELD_DESCRIPTION:
                                geoFenceInfoStruct.description = str;
                                break;
                        }
                        setDataInUI();
                    }
                })
                .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,int id) {
                        dialog.cancel();
                    }
                });
        AlertDialog alertD = alertDialog.create();
        // The soft input mode is set on the dialog's window before show, so the keyboard opens
        // with the prompt even though the activity keeps it hidden.
        alertD.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        alertD.show();
    }
    /**
     * Copies name, description and alarm type into their labels. A null or empty value is shown as
     * is. A non-empty description is displayed through Utils.getDateAccordingToTimeZone.
     */
    private void setDataInUI() {
        if (geoFenceInfoStruct.name == null || geoFenceInfoStruct.name.equalsIgnoreCase("")) {
            lblGeoFanceName.setText(geoFenceInfoStruct.name);
        } else {
            String fullName = geoFenceInfoStruct.name;
            lblGeoFanceName.setText("" + fullName);
        }

        if (geoFenceInfoStruct.description == null || geoFenceInfoStruct.description.equalsIgnoreCase("")) {
            lblDescription.setText(geoFenceInfoStruct.description);
        } else {
            String descr = geoFenceInfoStruct.description;
            lblDescription.setText("" +  Utils.getDateAccordingToTimeZone(descr));
        }

        //Map the alarm type to its display text.
        if (geoFenceInfoStruct.calendarid == null ||
        geoFenceInfoStruct.calendarid.equalsIgnoreCase("")) {
            lblAlarmType.setText(geoFenceInfoStruct.calendarid);
        } else {
            // The mapped display text is written back into calendarid itself, so a later call sees
            // the display text, matches no case, and keeps it unchanged.
            switch (geoFenceInfoStruct.calendarid){
                case "ignitionOff":
                    geoFenceInfoStruct.calendarid = getString(R.string.s_positive_sample);
                    break;
                case "alarmPowerOff":
                    geoFenceInfoStruct.calendarid = getString(R.string.s_positive_sample);
                    break;
                case "alarmBypass":
                    geoFenceInfoStruct.calendarid = getString(R.string.s_positive_bypass);
                    break;
                default:
                    geoFenceInfoStruct.calendarid = geoFenceInfoStruct.calendarid;
                    break;
            }
            lblAlarmType.setText("" + geoFenceInfoStruct.calendarid);
        }
    }
    /**
     * Highlights exactly the tab whose id is passed and switches the fence type for the polygon
     * and circle tabs. After any call, Save requires a shape to be drawn again. The line and
     * random tabs only change the highlight, not the type.
     */
    public void selectTab(int id){
        btnMTabPolygon.setSelected(id == R.id.btnMTabPolygon ? true : false);
        btnMTabCircle.setSelected(id == R.id.btnMTabCircle ? true : false);
        btnMTabLine.setSelected(id == R.id.btnMTabLine ? true : false);
        btnMTabRandom.setSelected(id == R.id.btnMTabRandom ? true : false);
        // The radius slider shows whenever the circle tab is selected.
        SeekBarHorizontal.setVisibility(id == R.id.btnMTabCircle ? View.VISIBLE : View.GONE);

        // The type changes only when the shape type actually changes; any tap, the current tab's
        // too, clears the map and the shape drawn so far below.
        if(id==R.id.btnMTabPolygon && geoFenceInfoStruct.type.equals("CIRCLE")){
            //clicked on Polygon Button..
            geoFenceInfoStruct.type="POLYGON";


        }else if(id==R.id.btnMTabCircle && geoFenceInfoStruct.type.equals("POLYGON")){
            //clicked on Circle
            geoFenceInfoStruct.type="CIRCLE";

        }

        // The shape is discarded even when the tab did not change. Re-tapping the current tab
        // therefore starts the drawing over.
        if(map!=null){
            map.clear();
        }
        polygonGeoFenceCount=0;
        polygonGeoFencePoint=new ArrayList<LatLng>();
        circleGeoFence=null;
    }

    private Callback<UpdateGeoFenceResponse> callbackUpdate =new Callback<UpdateGeoFenceResponse>() {
        @Override
        public void success(UpdateGeoFenceResponse updateGeoFenceResponse, Response response) {
            // The server's copy of the added or updated fence goes into the application-wide
            // currentGeoInfo. The calling screen can read it once it sees RESULT_FIRST_USER.
            Utils.dismissDialog();
            SweTruckApplication.getInstance().currentGeoInfo =
                    updateGeoFenceResponse.getGeoFance();
            setResult(Activity.RESULT_FIRST_USER);
            onBackPressed();

        }
        @Override
        public void failure(RetrofitError error) {
            Utils.showError(GeoFenceActivity.this,error);
        }
    };

    private Callback<AddGeoFenceResponse> callbackAdd =new Callback<AddGeoFenceResponse>() {
        @Override
        public void success(AddGeoFenceResponse addGeoFenceResponse, Response response) {
            Utils.dismissDialog();
            SweTruckApplication.getInstance().currentGeoInfo =
                    addGeoFenceResponse.getGeoFance();
            setResult(Activity.RESULT_FIRST_USER);
            onBackPressed();
        }
        @Override
        public void failure(RetrofitError error) {
            Utils.showError(GeoFenceActivity.this,error);
        }
    };

    private Callback<RemoveGeoFenceResponse> callbackRemoveGeo =new Callback<RemoveGeoFenceResponse>() {
        @Override
        public void success(RemoveGeoFenceResponse response, Response responsePayload) {
            // Only a successful removal closes the screen. TYPE_RESULT_DELETE_OK lets the caller
            // tell removal apart from add or update (RESULT_FIRST_USER).
            if(response.bSuccess){
                // The deleted fence's local struct is left in currentGeoInfo for the calling
                // screen. The progress dialog is dismissed whether or not the server reported
                // success.
                SweTruckApplication.getInstance().currentGeoInfo
                        =geoFenceInfoStruct;
                setResult(Constant.TYPE_RESULT_DELETE_OK);
                onBackPressed();
            }
            Utils.dismissDialog();
        }
        @Override
        public void failure(RetrofitError error) {
            Utils.showError(GeoFenceActivity.this,error);
        }
    };

    private Callback<DeviceListResponse> callback = new
            Callback<DeviceListResponse>() {
                @Override
                public void success(DeviceListResponse deviceListResponse, Response response) {
                    Utils.dismissDialog();
                    // The reply's list replaces DevicesList, including any flags set before. An
                    // empty reply leaves isInitializeTime unchanged, so the next non-empty reply
                    // still runs initUIValue instead of opening the dialog.
                    DevicesList = deviceListResponse.arrayList;
                    if (DevicesList.size() > 0) {
                        if(isInitializeTime){
                            initUIValue();
                        }else{
                            createDeviceListDialog();
                        }
                        isInitializeTime=false;
                    } else {
                        Toast.makeText(GeoFenceActivity.this, "Inga larm noterade", Toast.LENGTH_SHORT).show();
                    }
                }
                @Override
                public void failure(RetrofitError error) {
                    Utils.showError(GeoFenceActivity.this,error);
                }
            };


    /**
     * Shows one row per device with a switch bound to that device's isAddedInGeoFence flag.
     * createDeviceListDialog always passes DevicesList, so switch clicks update the same objects
     * Save reads.
     */
    class DeviceListAdapter extends BaseAdapter {
        private ArrayList<DeviceDetailResponse> deviceDetailResponses;
        public DeviceListAdapter(Context context, ArrayList<DeviceDetailResponse> deviceDetailResponses) {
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
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Rows are reused: a new row is inflated and its child views cached in a ViewHolder
            // tag only when convertView is null. Otherwise the cached views are reused.
            ViewHolder holder = null;
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.row_item_devicelist, null);
                holder = new ViewHolder();
                holder.lblContent = (TextView) convertView.findViewById(R.id.lblContent);
                holder.lblDeviceName = (TextView) convertView.findViewById(R.id.lblDeviceName);
                holder.ivprofile = (ImageView) convertView.findViewById(R.id.ivprofile);
                holder.llDeviceItem = (RelativeLayout) convertView.findViewById(R.id.llDeviceItem);
                holder.deviceSwitch = (SwitchButton) convertView.findViewById(R.id.device_switchOnOff);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            //recycled rows must point at their current position
            holder.deviceSwitch.setTag(position);
            holder.lblDeviceName.setText(deviceDetailResponses.get(position).strDeviceName);
            // The checked state must be set on every bind. Otherwise a reused row would keep the
            // previous device's switch position.
            if(DevicesList.get(position).isAddedInGeoFence){
                holder.deviceSwitch.setChecked(true);
            }else {
                holder.deviceSwitch.setChecked(false);
            }

            try {
                if (deviceDetailResponses.get(position).strPhotoLink != null
                        ) {
                    Picasso.with(GeoFenceActivity.this)
                            .load("http://" + deviceDetailResponses.get(position).strPhotoLink)
                            .transform(new CircleTransform()).into(holder.ivprofile);
                }else {
                    holder.ivprofile.setImageResource(R.drawable.icon_username);
                }
            }catch (Exception e){
                e.printStackTrace();
            }

            final ViewHolder finalHolder1 = holder;
            // The click reads the position from the switch's tag rather than capturing it, so a
            // reused row updates the device it currently shows.
            holder.deviceSwitch.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int operationDetailSelectedIndex = (int) v.getTag();
                    if (finalHolder1.deviceSwitch.isChecked()) {
                        DevicesList.get(operationDetailSelectedIndex).isAddedInGeoFence=true;
                    } else {
                        DevicesList.get(operationDetailSelectedIndex).isAddedInGeoFence=false;
                    }
                }
            });
            return convertView;

        }
    }

    /**
     * Per-row cache of the views found in row_item_devicelist, stored as the row's tag.
     */
    private static class ViewHolder {
        public RelativeLayout llDeviceItem;
        public TextView lblContent;
        public TextView lblDeviceName;
        public ImageView ivprofile;
        public SwitchButton deviceSwitch;

    }

    /**
     * A new dialog and adapter are built on every call. Flags changed through it are already in
     * DevicesList, so closing with the cancel button keeps the changes.
     */
    private void createDeviceListDialog() {
        deviceListBuilder = new Dialog(this);
        deviceListBuilder.setTitle("Device List");
        deviceListBuilder.setCancelable(true);
        deviceListBuilder.setContentView(R.layout.layout_device_list);
        deviceListView = (ListView) deviceListBuilder.findViewById(R.id.lv_device);
        btn_dialod_cancel  = (Button) deviceListBuilder.findViewById(R.id.btn_dialod_cancel);
        adapter = new DeviceListAdapter(GeoFenceActivity.this, DevicesList);
        deviceListView.setAdapter(adapter);

        deviceListBuilder.show();

        btn_dialod_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deviceListBuilder.cancel();
            }
        });
    }

    /**
     * Forwards the lifecycle to the MapView, which draws only when it receives these calls.
     */
    @Override
    public void onResume() {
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

    /**
     * Touches that no view consumes hide the soft keyboard when a focused window exists. Returning
     * true marks the event as handled.
     */
    @Override
    public boolean onTouchEvent(MotionEvent m) {
        InputMethodManager imm = (InputMethodManager) getSystemService(
                Context.INPUT_METHOD_SERVICE);
        if (imm != null && getCurrentFocus() != null && getCurrentFocus().getWindowToken() != null) {
            imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
                    0);
        }
        return true;
    }
    /**
     * Cancel and all three success callbacks close the screen through this method. It finishes the
     * activity with the reverse slide animation and leaves any result already set in place.
     */
    @Override
    public void onBackPressed() {
        finish();
        overridePendingTransition(R.anim.slide_re_in, R.anim.slide_re_out);
    }
}
