package com.fenmenix.alkolarm.api.response;

import com.fenmenix.alkolarm.struct.GeoFenceInfoStruct;

/**
 * Description: This model is used when adding a geofence.<br>
 *
 */

public class AddGeoFenceResponse {

	public AddGeoFenceResponse() {

	}

	public int    id;
	public int    device_id;
	public String name;
	public String type;
	public String color;

	public String points;
	public int    radius;

	public String description;

	public int    allDevices;


	/**
	 * Description: This method returns a new, empty GeoFenceInfoStruct.<br>
	 *
	 */
	public GeoFenceInfoStruct getGeoFance()
	{
		GeoFenceInfoStruct geoFenceInfoStruct = new GeoFenceInfoStruct();

		return geoFenceInfoStruct;
	}
}
