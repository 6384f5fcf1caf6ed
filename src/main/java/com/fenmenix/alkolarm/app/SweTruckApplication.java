/*
 * Application subclass that holds process-wide state reachable through a static instance. It keeps
 * the account info and login data loaded from storage at startup, the selected device id, and the
 * current geofence and device details that other code fills in. Callers reach this state through
 * getInstance(), so the application must already be created before they use it.
 */
package com.fenmenix.alkolarm.app;

import android.app.Application;
import android.content.Context;
import android.support.multidex.MultiDex;

import com.bumptech.glide.Glide;
import com.fenmenix.alkolarm.api.response.DeviceDetailResponse;
import com.fenmenix.alkolarm.api.response.GetAccountResponse;
import com.fenmenix.alkolarm.struct.GeoFenceInfoStruct;
import com.fenmenix.alkolarm.struct.HistoryInfoStruct;
import com.fenmenix.alkolarm.struct.UserAuthInfoStruct;

import java.util.ArrayList;

public class SweTruckApplication extends Application {
    public GetAccountResponse accountInfo;
    public ArrayList<HistoryInfoStruct> historyInfoStructArrayList;
    public int iSelectedDeviceID;
    public GeoFenceInfoStruct currentGeoInfo;
    public DeviceDetailResponse currentDeviceInfo;

    public UserAuthInfoStruct userinfo;
    private static SweTruckApplication instance;


    @Override
    public void onCreate() {
        super.onCreate();
        // Set before anything else so that later callers of getInstance() find this object.
        instance = this;
        accountInfo = new GetAccountResponse();
        accountInfo.loadLocalInfo();
        userinfo = new UserAuthInfoStruct();
        userinfo.loadUserInfo(getApplicationContext());

        iSelectedDeviceID = 0;
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Must run here, before other classes load, so that classes in secondary dex files can be
        // found.
        MultiDex.install(this);
    }

    public static SweTruckApplication getInstance() {
        return instance;
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        Glide.get(this).clearMemory();
        System.gc();
    }
}
