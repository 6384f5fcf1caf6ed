package com.fenmenix.alkolarm.api.response;

/**
 * Description: This model holds a success flag.<br>
 *
 */

public class SuccessResponse {

	public SuccessResponse() {

	}

	public boolean bSuccess;
}
