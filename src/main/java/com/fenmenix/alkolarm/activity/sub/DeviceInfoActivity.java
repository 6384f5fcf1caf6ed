/*
 * Shows one device's name, IMEI, status, local time of its last update, speed, address and
 * battery, all read from the device stored in SweTruckApplication; the back arrow and the Back key
 * close it with a reverse slide.
 */
package com.fenmenix.alkolarm.activity.sub;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.fenmenix.alkolarm.R;
import com.fenmenix.alkolarm.api.response.DeviceDetailResponse;
import com.fenmenix.alkolarm.app.SweTruckApplication;
import com.fenmenix.alkolarm.util.Utils;

/**
 * Shows the device tapped on the map, stored in SweTruckApplication's currentDeviceInfo.
 */
public class DeviceInfoActivity extends Activity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sactivity_device_info);
        findViewById(R.id.ivBack).setOnClickListener(this);
        // The device must be set before this screen starts, because its fields are read with no
        // null check.
        DeviceDetailResponse device = SweTruckApplication.getInstance().currentDeviceInfo;
        setText(R.id.txtTitle, device.strDeviceName);
        setText(R.id.lblIMEI, getString(R.string.s_device_imei) + " : " + device.strUniqueID);
        setText(R.id.txtStatus, device.getStatus());
        // The server's UTC time is shown in the phone's zone; text that does not parse is shown as
        // it came.
        setText(R.id.txtDate, getString(R.string.s_time) + " : " + Utils.getDateAccordingToTimeZone(device.strlastupdate));
        setText(R.id.txtSpeed, device.speed + " km/h");
        setText(R.id.lblAddress, device.address);
        setText(R.id.lblBattery, device.Battery + " %");
    }

    private void setText(int id, String text) {
        ((TextView) findViewById(id)).setText(text);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.ivBack) {
            onBackPressed();
        }
    }

    @Override
    public void onBackPressed() {
        // The animation call comes straight after finish so that it applies to this closing.
        finish();
        overridePendingTransition(R.anim.slide_re_in, R.anim.slide_re_out);
    }
}
