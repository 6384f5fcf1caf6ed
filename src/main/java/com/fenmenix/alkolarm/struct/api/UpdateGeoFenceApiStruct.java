package com.fenmenix.alkolarm.struct.api;

import java.util.List;

/**
 * Request body; Gson sends each field under its own name.
 */
public class UpdateGeoFenceApiStruct {
    public int geofenceID;
    public String newName;
    public String newDescription;
    public String newArea;
    public List<List<String>> newDevices;
}
