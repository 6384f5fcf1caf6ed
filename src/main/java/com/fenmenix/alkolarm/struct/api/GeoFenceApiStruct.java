package com.fenmenix.alkolarm.struct.api;

import java.util.List;

/**
 * Request body; Gson sends each field under its own name.
 */
public class GeoFenceApiStruct {
    public String name;
    public String description;
    public String area;
    public List<List<String>> devices;
}
