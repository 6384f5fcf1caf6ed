package com.fenmenix.alkolarm.api.response;

/**
 * Description: This model is used when removing a device.<br>
 *
 */

public class RemoveDeviceResponse {

	public RemoveDeviceResponse() {

	}

	public boolean bSuccess;
}
