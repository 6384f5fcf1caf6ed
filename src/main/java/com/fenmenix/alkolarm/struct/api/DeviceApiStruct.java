package com.fenmenix.alkolarm.struct.api;

/**
 * Request body; Gson sends each field under its own name.
 */
public class DeviceApiStruct {
    public String DeviceName;
    public long DeviceIMEINumber;
    public String DeviceDescription;
    public String DeviceMarker;
    public String DevicePhonenumber;
    public String DeviceSpeedLimit;
}
