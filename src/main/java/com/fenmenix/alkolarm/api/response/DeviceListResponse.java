package com.fenmenix.alkolarm.api.response;

import java.util.ArrayList;

/**
 * Description: This model is used in Get Device List.<br>
 *
 */

public class DeviceListResponse {

	public ArrayList<DeviceDetailResponse> arrayList = new ArrayList<DeviceDetailResponse>();
	
	public DeviceListResponse()
	{
	}
}
