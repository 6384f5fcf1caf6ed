package com.fenmenix.alkolarm.struct.api;

/**
 * Request body; Gson sends each field under its own name.
 */
public class UpdateDeviceApiStruct {
    public int DeviceID;
    public String Name;
    public long IMEI;
    public String Description;
    public String DevicePhonenumber;
    public String DeviceSpeedLimit;
    public String icon;
}
