/*
 * Extracts the access token from a login reply. As a side effect, it stores the user ID and token
 * on the application's shared userinfo.
 */
package com.fenmenix.alkolarm.api.parser;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.fenmenix.alkolarm.api.response.LoginResponse;
import com.fenmenix.alkolarm.app.SweTruckApplication;
import com.fenmenix.alkolarm.util.DataUtils;

import java.lang.reflect.Type;

public class LoginParser implements JsonDeserializer<LoginResponse>{

	@Override
	public LoginResponse deserialize(JsonElement json, Type typeOfT,
			JsonDeserializationContext context) throws JsonParseException {
		JsonObject obj = json.getAsJsonObject();
		LoginResponse data = new LoginResponse();
		data.token = DataUtils.getStringSafely(obj.get("AccessToken"));
		// UserID is read as an int and turned back into text, so 42 becomes "42".
		SweTruckApplication.getInstance().userinfo.setStrUserId(String.valueOf(DataUtils.getIntSafely(obj.get("UserID"))));
		// The same token is kept both in the returned response and on the global userinfo, so
		// later requests can use it without the response.
		SweTruckApplication.getInstance().userinfo.setToken(data.token);
		return data;
	}

}
