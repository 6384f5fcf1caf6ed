package com.fenmenix.alkolarm.api.response;

/**
 * Description: This model is used when updating a device.<br>
 *
 */

public class UpdateDeviceResponse {

	public UpdateDeviceResponse() {

	}

	public boolean bSuccess;
}
