package com.fenmenix.alkolarm.api.response;

/**
 * Description: This model is used in sign up.<br>
 *
 */

public class SignupResponse {

	public SignupResponse() {

	}

	public boolean bSuccess;
	public String  message;
}
