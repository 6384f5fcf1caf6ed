package com.fenmenix.alkolarm.api.response;

/**
 * Description: This model is used when adding a device.<br>
 *
 */

public class AddDeviceResponse {

	public AddDeviceResponse() {

	}

	public boolean bSuccess;
	public Integer  deviceId;
}
