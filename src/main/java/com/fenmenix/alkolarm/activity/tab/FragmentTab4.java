/*
 * Shows a map screen that draws a device's recorded position track for a chosen date and time
 * range. createView builds the view, wires the controls, centres the map on one GPS fix and
 * redraws any track already kept in the application singleton. The user picks a device in a
 * horizontal list and four date and time values, then Start sends them to ApiHelper.
 * callbackHistory stores the returned points, showHistoryOnMap turns them into a polyline off the
 * UI thread, and CreateMarker places start and stop markers. The host has to forward map lifecycle
 * calls through the process methods and call notifyUpdatedDeviceList when its device list changes.
 */
package com.fenmenix.alkolarm.activity.tab;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.fenmenix.alkolarm.MainActivity;
import com.fenmenix.alkolarm.R;
import com.fenmenix.alkolarm.activity.sub.HistoryDetailsActivity;
import com.fenmenix.alkolarm.api.ApiHelper;
import com.fenmenix.alkolarm.api.response.DeviceDetailResponse;
import com.fenmenix.alkolarm.api.response.GetPositionResponse;
import com.fenmenix.alkolarm.app.SweTruckApplication;
import com.fenmenix.alkolarm.library.HorizontalListView;
import com.fenmenix.alkolarm.struct.HistoryInfoStruct;
import com.fenmenix.alkolarm.util.CircleTransform;
import com.fenmenix.alkolarm.util.GPSTracker;
import com.fenmenix.alkolarm.util.MessageDialog;
import com.fenmenix.alkolarm.util.NetworkState;
import com.fenmenix.alkolarm.util.Utils;
import com.squareup.picasso.Picasso;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;
import com.wdullaer.materialdatetimepicker.time.RadialPickerLayout;
import com.wdullaer.materialdatetimepicker.time.TimePickerDialog;

import in.srain.cube.mints.base.TitleBaseFragment;

import java.util.ArrayList;
import java.util.Calendar;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class FragmentTab4 extends TitleBaseFragment implements View.OnClickListener {

    View view;

    private ImageButton btnCurrentLocation;
    private ImageButton btnHistory;
    private ImageButton btnPrevUser;
    private ImageButton btnNextUser;
    private Button btnCancel;
    private Button btnStart;
    private TextView lblTitle;
    private LinearLayout viewStartDate;
    private LinearLayout viewEndDate;
    private LinearLayout viewStartTime;
    private LinearLayout viewEndTime;
    private LinearLayout viewHistoryOption;
    private TextView lblStartDate;
    private TextView lblEndDate;
    private TextView lblStartTime;
    private TextView lblEndTime;

    /**
     * Id of the highlighted device, mirrored in the application singleton so the choice outlives
     * this fragment. A value below 1 counts as no selection and blocks the Start request.
     */
    private int iSelectedDeviceID;
    private HorizontalListView lstUser;

    /**
     * Shared reference to MainActivity's device list, not a copy. notifyUpdatedDeviceList re-reads
     * it whenever the activity replaces that list.
     */
    private ArrayList<DeviceDetailResponse> arrDevices;

    /**
     * These four values stay null until their picker reports a value. Start refuses to query while
     * any of them is null.
     */
    private String strStartDate;
    private String strEndDate;
    private String strStartTime;
    private String strEndTime;

    private UserListAdapter adapter;
    /**
     * Track points of the last successful query, in server order. The first entry becomes the
     * start marker and the last entry becomes the stop marker.
     */
    private ArrayList<HistoryInfoStruct> arrResult;


    GPSTracker gps;
    private MapView mapView;
    private GoogleMap map;
    /**
     * Set when History is tapped before any devices exist, so the option panel opens once
     * notifyUpdatedDeviceList delivers them.
     */
    private boolean bNeedShowHistoryOption;

    /**
     * Built by the background step of showHistoryOnMap and read in its onPostExecute.
     */
    PolylineOptions lineOptions = null;
    Polyline polylineFinal;
    /**
     * Position read once in createView. The current-location button re-centres on these stored
     * values and does not read a new fix.
     */
    double Latitude = 0.0;
    double Longitude = 0.0;
    private String TAG = "FragmentTab4";

    private final ApiHelper apiHelper = new ApiHelper(getActivity());

    private Callback<GetPositionResponse> callbackHistory = new Callback<GetPositionResponse>() {

        // On an empty result the progress dialog is dismissed here and the map is cleared. On a
        // non-empty result the dialog stays up until showHistoryOnMap's onPostExecute closes it.
        @Override
        public void success(GetPositionResponse getPositionResponse, Response response) {
            if (getPositionResponse.arrResult == null || getPositionResponse.arrResult.size() == 0) {
                Utils.dismissDialog();
                Utils.showToastMessage(getActivity(), "Nothing to show Historik");
                if (map != null) {
                    map.clear();
                }
                return;
            }
            arrResult = getPositionResponse.arrResult;
            // Storing the points in the singleton lets createView redraw the track when the view
            // is rebuilt.
            SweTruckApplication.getInstance().historyInfoStructArrayList = arrResult;

            showHistoryOnMap();

            // The details screen opens right away, while the polyline is still being built in the
            // background.
            Intent i = new Intent(getActivity(), HistoryDetailsActivity.class);
            getActivity().startActivity(i);
            getActivity().overridePendingTransition(R.anim.slide_in, R.anim.slide_out);
        }

        @Override
        public void failure(RetrofitError error) {
            Utils.dismissDialog();
            Utils.showError(getActivity(), error);
            if (map != null) {
                map.clear();
            }
        }
    };

    /**
     * Returns the on-screen row for a visible position and a freshly built, unattached row for any
     * other position. For example, if the first visible position is 3 and 4 children are shown,
     * positions 3 to 6 are visible, and position 5 maps to child index 2.
     */
    public View getViewByPosition(int pos, HorizontalListView listView) {
        final int firstListItemPosition = listView.getFirstVisiblePosition();
        final int lastListItemPosition = firstListItemPosition + listView.getChildCount() - 1;
        if (pos < firstListItemPosition || pos > lastListItemPosition) {
            return listView.getAdapter().getView(pos, null, listView);
        } else {
            final int childIndex = pos - firstListItemPosition;
            return listView.getChildAt(childIndex);
        }
    }


    /**
     * Reapplies the highlight rule from getView to every device row: full opacity for the selected
     * device and half opacity for the rest. This lets a new selection show without rebuilding the
     * adapter.
     */
    private void refreshSelectedItem() {
        for (int iPos = 0; iPos < arrDevices.size(); iPos++) {
            DeviceDetailResponse deviceInfo = arrDevices.get(iPos);
            View v = getViewByPosition(iPos, lstUser);
            ViewHolder holder = (ViewHolder) v.getTag();
            if (deviceInfo.iDeviceID == iSelectedDeviceID) {
                holder.ivProfile.setAlpha(1.0f);
                holder.lblName.setAlpha(1.0f);
            } else {
                holder.ivProfile.setAlpha(0.5f);
                holder.lblName.setAlpha(0.5f);
            }
        }
    }

    private static class ViewHolder {
        TextView lblName;
        ImageView ivProfile;
    }

    /**
     * Count and items come from the fragment's arrDevices field rather than ArrayAdapter's own
     * storage. That is why notifyDataSetChanged is enough after the field is replaced.
     */
    class UserListAdapter extends ArrayAdapter {

        public UserListAdapter(Context context, int resourceId) {
            super(context, resourceId);
        }

        @Override
        public int getCount() {
            return (arrDevices == null) ? 0 : arrDevices.size();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Rows are inflated only when no recycled view is offered. A recycled view already
            // carries its ViewHolder as a tag, so the findViewById lookups are skipped.
            if (convertView == null) {
                convertView = ((Activity) getContext()).getLayoutInflater().inflate(
                        R.layout.item_historyuser, null);

                holder = new ViewHolder();
                holder.ivProfile = (ImageView) convertView.findViewById(R.id.ivProfile);
                holder.lblName = (TextView) convertView.findViewById(R.id.lblName);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            DeviceDetailResponse deviceInfo = arrDevices.get(position);
            // The device name is shown in brackets, so "Truck1" is displayed as "[Truck1]".
            holder.lblName.setText("[" + deviceInfo.strDeviceName + "]");

            if (deviceInfo.strPhotoLink != null && !deviceInfo.strPhotoLink.equalsIgnoreCase("")) {
                Picasso.with(getActivity())
                        .load("http://" + deviceInfo.strPhotoLink)
                        .placeholder(R.drawable.pin2)
                        .transform(new CircleTransform())
                        .into(holder.ivProfile);
            } else {
                holder.ivProfile.setImageResource(R.drawable.ic_marker_plane_offline);
            }
            holder.ivProfile.setTag(position);
            if (deviceInfo.iDeviceID == iSelectedDeviceID) {
                holder.ivProfile.setAlpha(1.0f);
                holder.lblName.setAlpha(1.0f);
            } else {
                holder.ivProfile.setAlpha(0.5f);
                holder.lblName.setAlpha(0.5f);
            }

            return convertView;
        }
    }

    /**
     * Create a new instance of the fragment
     */
    public static FragmentTab4 newInstance() {
        FragmentTab4 fragment = new FragmentTab4();
        return fragment;
    }

    @Override
    protected View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // initView has to run before initUI, because initUI sets the adapter on lstUser, which
        // initView looks up.
        view = inflater.inflate(R.layout.tab4, null);
        initView();
        initUI();

        gps = new GPSTracker(getActivity());
        Latitude = gps.getLatitude();
        Longitude = gps.getLongitude();
        // The MapView has to receive onCreate before getMap is asked for the map.
        mapView.onCreate(savedInstanceState);
        mapView.onResume();
        map = mapView.getMap();
        if (map != null) {
            // Enable the current location "blue dot"; only it needs a location permission
            if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED || ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                map.setMyLocationEnabled(true);
            }
            // Each call replaces the previous type, so the map starts in terrain mode.
            map.setMapType(GoogleMap.MAP_TYPE_NORMAL);     //일반
            map.setMapType(GoogleMap.MAP_TYPE_SATELLITE);  //위성
            map.setMapType(GoogleMap.MAP_TYPE_HYBRID);     //혼합
            map.setMapType(GoogleMap.MAP_TYPE_TERRAIN);    //지형
            map.setBuildingsEnabled(true);
            // Hide the built-in my-location button.
            map.getUiSettings().setMyLocationButtonEnabled(false);
            // Zoom level 13 centres on the single GPS fix taken above.
            map.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(Latitude, Longitude),13));
        }
        // A track kept from an earlier query is drawn again. arrResult is pointed at the
        // singleton's list, which replaces the empty list created just before.
        if (SweTruckApplication.getInstance().historyInfoStructArrayList != null && SweTruckApplication.getInstance().historyInfoStructArrayList.size() > 0) {
            arrResult = new ArrayList<>();
            arrResult = SweTruckApplication.getInstance().historyInfoStructArrayList;
            showHistoryOnMap();
        }
        return view;
    }

    private void initView() {
        lblTitle = (TextView) view.findViewById(R.id.lblTitle);

        mapView = (MapView) view.findViewById(R.id.mapView);
        btnCurrentLocation = (ImageButton) view.findViewById(R.id.btnCurrentLocation);
        btnCurrentLocation.setOnClickListener(this);

        btnHistory = (ImageButton) view.findViewById(R.id.btnHistory);
        btnHistory.setOnClickListener(this);

        btnCancel = (Button) view.findViewById(R.id.btnCancel);
        btnCancel.setOnClickListener(this);

        btnStart = (Button) view.findViewById(R.id.btnStart);
        btnStart.setOnClickListener(this);

        lstUser = (HorizontalListView) view.findViewById(R.id.lstUser);
        viewHistoryOption = (LinearLayout) view.findViewById(R.id.viewHistoryOption);

        btnPrevUser = (ImageButton) view.findViewById(R.id.btnPrevUser);
        btnPrevUser.setOnClickListener(this);
        btnNextUser = (ImageButton) view.findViewById(R.id.btnNextUser);
        btnNextUser.setOnClickListener(this);

        viewStartDate = (LinearLayout) view.findViewById(R.id.viewStartDate);
        viewEndDate = (LinearLayout) view.findViewById(R.id.viewEndDate);
        viewStartTime = (LinearLayout) view.findViewById(R.id.viewStartTime);
        viewEndTime = (LinearLayout) view.findViewById(R.id.viewEndTime);
        viewStartDate.setOnClickListener(this);
        viewEndDate.setOnClickListener(this);
        viewStartTime.setOnClickListener(this);
        viewEndTime.setOnClickListener(this);

        lblStartDate = (TextView) view.findViewById(R.id.lblStartDate);
        lblEndDate = (TextView) view.findViewById(R.id.lblEndDate);
        lblStartTime = (TextView) view.findViewById(R.id.lblStartTime);
        lblEndTime = (TextView) view.findViewById(R.id.lblEndTime);

        (view.findViewById(R.id.btnMapType)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setTitle(getActivity().getString(R.string.str_MapTitle));
                String selected[] = {
                        getActivity().getString(R.string.str_Map_NORMAL),
                        getActivity().getString(R.string.str_Map_HYBRID),
                        getActivity().getString(R.string.str_Map_SATELLITE),
                        getActivity().getString(R.string.str_Map_TERRAIN)
                };

                builder.setItems(selected, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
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
                builder.create().show();
            }
        });

    }

    private void initUI() {
        // The initial selection is restored from the singleton so the highlight matches the last
        // choice.
        iSelectedDeviceID = SweTruckApplication.getInstance().iSelectedDeviceID;

        arrDevices = ((MainActivity) getActivity()).arrResult;
        arrResult = new ArrayList<>();
        adapter = new UserListAdapter(getActivity(), R.layout.item_historyuser);
        lstUser.setAdapter(adapter);

        lstUser.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Ignores taps on positions past the end of the list, for example after the device
                // list has shrunk.
                if (arrDevices.size() <= position) return;
                DeviceDetailResponse deviceInfo = arrDevices.get(position);
                // The new id is written to both this fragment and the singleton. Afterwards every
                // row's opacity is refreshed.
                if (iSelectedDeviceID != deviceInfo.iDeviceID) {
                    iSelectedDeviceID = deviceInfo.iDeviceID;
                    SweTruckApplication.getInstance().iSelectedDeviceID = iSelectedDeviceID;
                }
                refreshSelectedItem();
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btnCurrentLocation) {
            if (map != null) {
                // Keeps the user's current zoom and only moves the centre back to the stored
                // position.
                Float zoom = map.getCameraPosition().zoom;
                map.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(Latitude, Longitude), zoom));
            }
        } else if (v.getId() == R.id.btnHistory) {
            // With no devices loaded, the fragment asks MainActivity to reload them and defers
            // opening the panel until notifyUpdatedDeviceList runs.
            if (arrDevices == null || arrDevices.size() < 1) {
                bNeedShowHistoryOption = true;
                MainActivity mainActivity = (MainActivity) getActivity();
                mainActivity.updateDeviceList();
                return;
            }
            viewHistoryOption.setVisibility(View.VISIBLE);
        } else if (v.getId() == R.id.btnPrevUser) {
            // Moves the list selection one step back. Any exception, for instance at the ends of
            // the list, is printed and ignored.
            try {
                lstUser.setSelection(lstUser.getSelectedItemPosition() - 1);
            } catch (Exception e) {
                e.printStackTrace();
            }

        } else if (v.getId() == R.id.btnNextUser) {
            try {
                // Moves the list selection one step forward, with the same exception handling as
                // the previous-user button.
                lstUser.setSelection(lstUser.getSelectedItemPosition() + 1);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (v.getId() == R.id.btnCancel) {
            viewHistoryOption.setVisibility(View.GONE);
        } else if (v.getId() == R.id.btnStart) {
            // Checks run in a fixed order (device, start date, end date, start time, end time),
            // and only the first missing value is reported.
            if (iSelectedDeviceID < 1) {
                Utils.showToastMessage(getActivity(), getString(R.string.s_msg_select_device));
                return;
            } else if (strStartDate == null) {
                Utils.showToastMessage(getActivity(), getString(R.string.s_msg_select_start_date));
                return;
            } else if (strEndDate == null) {
                Utils.showToastMessage(getActivity(), getString(R.string.s_msg_select_end_date));
                return;
            } else if (strStartTime == null) {
                Utils.showToastMessage(getActivity(), getString(R.string.s_msg_select_start_time));
                return;
            } else if (strEndTime == null) {
                Utils.showToastMessage(getActivity(), getString(R.string.s_msg_select_end_time));
                return;
            }

            if (NetworkState.networkAvailable(getActivity())) {
                viewHistoryOption.setVisibility(View.GONE);
                Utils.showProgressDialog(getActivity(), null);

                // The request sends date and time joined by a space, for example a start date and
                // time of 07:05:00 become "<date> 07:05:00".
                String strStartDateTime = strStartDate + " " + strStartTime;
                String strEndDateTime = strEndDate + " " + strEndTime;

                apiHelper.getPositionHistory(iSelectedDeviceID, strStartDateTime, strEndDateTime, callbackHistory);

            } else {
                MessageDialog.showAlarmAlert(getActivity(), getString(R.string.s_nointernet_connection));
            }
        } else if (v.getId() == R.id.viewStartDate) {
            Calendar now = Calendar.getInstance();
            com.wdullaer.materialdatetimepicker.date.DatePickerDialog dpd = new com.wdullaer.materialdatetimepicker.date.DatePickerDialog();
            // Dates after today cannot be picked.
            dpd.setMaxDate(now);
            dpd.show(getActivity().getFragmentManager(), "Datepiker");
            dpd.setOnDateSetListener(new com.wdullaer.materialdatetimepicker.date.DatePickerDialog.OnDateSetListener() {
                @Override
                public void onDateSet(com.wdullaer.materialdatetimepicker.date.DatePickerDialog dialog, int year, int monthOfYear, int dayOfMonth) {
                    // The picker's month is zero-based, so 1 is added. No zero padding is applied,
                    // so month index 2 and day 5 produce "year-3-5".
                    strStartDate = "" + year + "-" + (monthOfYear + 1) + "-" + dayOfMonth;
                    lblStartDate.setText(strStartDate);
                }
            });
        } else if (v.getId() == R.id.viewEndDate) {
            Calendar now = Calendar.getInstance();
            com.wdullaer.materialdatetimepicker.date.DatePickerDialog dpd = new com.wdullaer.materialdatetimepicker.date.DatePickerDialog();
            dpd.setMaxDate(now);
            dpd.show(getActivity().getFragmentManager(), "Datepiker");
            dpd.setOnDateSetListener(new com.wdullaer.materialdatetimepicker.date.DatePickerDialog.OnDateSetListener() {
                @Override
                public void onDateSet(com.wdullaer.materialdatetimepicker.date.DatePickerDialog dialog, int year, int monthOfYear, int dayOfMonth) {
                    strEndDate = "" + year + "-" + (monthOfYear + 1) + "-" + dayOfMonth;
                    lblEndDate.setText(strEndDate);
                }
            });
        } else if (v.getId() == R.id.viewStartTime) {
            Calendar now = Calendar.getInstance();
            TimePickerDialog tpd = TimePickerDialog.newInstance(
                    new TimePickerDialog.OnTimeSetListener() {
                        @Override
                        public void onTimeSet(RadialPickerLayout view, int hourOfDay, int minute, int second) {
                            String _hourOfDay = String.valueOf(hourOfDay);
                            String _minute = String.valueOf(minute);

                            // Hour and minute are padded to two digits and seconds are fixed at
                            // zero. Hour 7 and minute 5 give "07:05:00".
                            if (_hourOfDay.length() == 1)
                                _hourOfDay = "0" + _hourOfDay;

                            if (_minute.length() == 1)
                                _minute = "0" + _minute;

                            strStartTime = _hourOfDay + ":" + _minute + ":00";
                            Log.e(TAG, "strStartTime  : " + strStartTime);
                            lblStartTime.setText(strStartTime);
                        }
                    },
                    now.get(Calendar.HOUR_OF_DAY),
                    now.get(Calendar.MINUTE),
                    true
            );
            // The picker runs in 24-hour mode; on today's date it is capped at the current hour
            // and minute.
            if (("" + now.get(Calendar.YEAR) + "-" + (now.get(Calendar.MONTH) + 1) + "-" + now.get(Calendar.DAY_OF_MONTH)).equals(strStartDate))
                tpd.setMaxTime(now.get(Calendar.HOUR_OF_DAY),
                        now.get(Calendar.MINUTE), 0);
            tpd.show(getActivity().getFragmentManager(), "Timepiker");
        } else if (v.getId() == R.id.viewEndTime) {
            Calendar now = Calendar.getInstance();
            TimePickerDialog tpd = TimePickerDialog.newInstance(
                    new TimePickerDialog.OnTimeSetListener() {
                        @Override
                        public void onTimeSet(RadialPickerLayout view, int hourOfDay, int minute, int second) {
                            String _hourOfDay = String.valueOf(hourOfDay);
                            String _minute = String.valueOf(minute);

                            if (_hourOfDay.length() == 1)
                                _hourOfDay = "0" + _hourOfDay;

                            if (_minute.length() == 1)
                                _minute = "0" + _minute;

                            strEndTime = _hourOfDay + ":" + _minute + ":00";
                            Log.e(TAG, "strEndTime : " + strEndTime);
                            lblEndTime.setText(strEndTime);
                        }
                    },
                    now.get(Calendar.HOUR_OF_DAY),
                    now.get(Calendar.MINUTE),
                    true
            );
            // Builds today's date in the same unpadded format as the date pickers, so the cap
            // applies only when the chosen end date is today. A time picked before its date is not
            // capped.
            if (("" + now.get(Calendar.YEAR) + "-" + (now.get(Calendar.MONTH) + 1) + "-" + now.get(Calendar.DAY_OF_MONTH)).equals(strEndDate))
                tpd.setMaxTime(now.get(Calendar.HOUR_OF_DAY),
                        now.get(Calendar.MINUTE), 0);
            tpd.show(getActivity().getFragmentManager(), "Timepiker");
        }
    }

    /**
     * The point list is turned into PolylineOptions on a background thread. Everything that
     * touches the map runs in onPostExecute on the UI thread.
     */
    private void showHistoryOnMap() {
        new AsyncTask<Void, Void, String>() {

            @Override
            protected String doInBackground(Void... params) {
                lineOptions = null;
                lineOptions = new PolylineOptions();
                ArrayList<LatLng> points = new ArrayList<LatLng>();


                for (int jdx = 0; jdx < arrResult.size(); jdx++) {
                    double lati = arrResult.get(jdx).dLatitude;
                    double lang = arrResult.get(jdx).dLongitude;
                    LatLng newdata = new LatLng(lati, lang);
                    points.add(newdata);
                }
                lineOptions.addAll(points);
                lineOptions.width(5);
                // Each point becomes a vertex in query order, and the line is drawn 5 pixels wide
                // in a fixed green.
                lineOptions.color(Color.parseColor("#0a8446"));

                return null;
            }

            @Override
            protected void onPostExecute(String s) {
                super.onPostExecute(s);
                if (lineOptions != null) {
                    try {
                        Utils.dismissDialog();

                        // CreateMarker clears the map, so the polyline has to be added after it or
                        // it would be wiped along with the old markers.
                        CreateMarker();

                        polylineFinal = map.addPolyline(lineOptions);

                        // The camera ends on the last point of the track at zoom 16. Any exception
                        // from the map calls is printed and swallowed.
                        double lati = arrResult.get(arrResult.size() - 1).dLatitude;
                        double lang = arrResult.get(arrResult.size() - 1).dLongitude;

                        LatLng latLng = new LatLng(lati, lang);
                        map.animateCamera(CameraUpdateFactory.newLatLngZoom(latLng, 16));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }.execute();
    }

    /**
     * Requires a non-empty arrResult, which both callers of showHistoryOnMap check before calling.
     * With a single point, the start and stop markers sit on the same spot.
     */
    private void CreateMarker() {
        map.clear();
        double lat_start = arrResult.get(0).dLatitude;
        double lon_start = arrResult.get(0).dLongitude;

        LatLng old_position = new LatLng(lat_start, lon_start);
        Bitmap bmp = BitmapFactory.decodeResource(getResources(), R.drawable.ic_marker_start);
        // Both marker icons are scaled to 75 by 85 pixels before being handed to the map.
        Bitmap bmp_resize = Bitmap.createScaledBitmap(bmp, 75, 85, true);
        map.addMarker(new MarkerOptions()
                .position(old_position)
                .icon(BitmapDescriptorFactory.fromBitmap(bmp_resize)));

        double lat_end = arrResult.get(arrResult.size() - 1).dLatitude;
        double lon_end = arrResult.get(arrResult.size() - 1).dLongitude;

        LatLng new_position = new LatLng(lat_end, lon_end);
        Bitmap bmp_new = BitmapFactory.decodeResource(getResources(), R.drawable.ic_marker_stop);
        Bitmap bmp_new_resize = Bitmap.createScaledBitmap(bmp_new, 75, 85, true);
        map.addMarker(new MarkerOptions()
                .position(new_position)
                .icon(BitmapDescriptorFactory.fromBitmap(bmp_new_resize)));

    }

    /**
     * MapView needs its host's lifecycle events forwarded. These three methods pass destroy, pause
     * and resume through when the map view exists.
     */
    public void processDestroy() {
        if (mapView != null) {
            mapView.onDestroy();
        }
    }

    public void processPause() {
        if (mapView != null) {
            mapView.onPause();
        }
    }

    public void processResume() {
        if (mapView != null) {
            mapView.onResume();
        }
    }

    /**
     * Returns early if the view has not been created yet. Otherwise it opens the option panel when
     * a History tap was waiting, re-reads MainActivity's list and refreshes the adapter.
     */
    public void notifyUpdatedDeviceList() {
        if (viewHistoryOption == null) return;
        if (bNeedShowHistoryOption) {
            viewHistoryOption.setVisibility(View.VISIBLE);
        }
        MainActivity mainActivity = (MainActivity) getActivity();
        arrDevices = mainActivity.arrResult;
        adapter.notifyDataSetChanged();
    }
}
