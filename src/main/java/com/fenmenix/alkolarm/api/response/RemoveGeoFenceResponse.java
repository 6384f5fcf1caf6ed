package com.fenmenix.alkolarm.api.response;

/**
 * Description: This model is used when removing a geofence.<br>
 *
 */

public class RemoveGeoFenceResponse {

	public RemoveGeoFenceResponse() {

	}

	public boolean bSuccess;
}
