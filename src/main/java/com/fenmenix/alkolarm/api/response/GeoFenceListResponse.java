package com.fenmenix.alkolarm.api.response;

import com.fenmenix.alkolarm.struct.GeoFenceInfoStruct;

import java.util.ArrayList;

/**
 * Description: This model is used in Get GeoFence List.<br>
 *
 */

public class GeoFenceListResponse {

	public ArrayList<GeoFenceInfoStruct> arrayList = new ArrayList<GeoFenceInfoStruct>();

	public GeoFenceListResponse()
	{
	}
}
