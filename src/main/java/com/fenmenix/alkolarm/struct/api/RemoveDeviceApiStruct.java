package com.fenmenix.alkolarm.struct.api;

/**
 * Request body; Gson sends each field under its own name.
 */
public class RemoveDeviceApiStruct {
    public int DeviceID;
}
