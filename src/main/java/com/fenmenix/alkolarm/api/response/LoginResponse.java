package com.fenmenix.alkolarm.api.response;

/**
 * Description: This model is used in Login.<br>
 *
 */

public class LoginResponse {

	public String token;
	
	public LoginResponse()
	{
	}
}
