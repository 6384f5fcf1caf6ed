/*
 * Turns the JSON object from an add-device call into an AddDeviceResponse. It reads the
 * "Succesful" flag and, only when that flag is true, the new device's "ID".
 */
package com.fenmenix.alkolarm.api.parser;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.fenmenix.alkolarm.api.response.AddDeviceResponse;

import java.lang.reflect.Type;

public class AddDeviceParser implements JsonDeserializer<AddDeviceResponse>{

	@Override
	public AddDeviceResponse deserialize(JsonElement json, Type typeOfT,
			JsonDeserializationContext context) throws JsonParseException {
		AddDeviceResponse data = new AddDeviceResponse();
		JsonObject obj = json.getAsJsonObject();
		// "Succesful" must be present and hold a boolean. Its value alone decides which branch
		// below fills the response.
		boolean bSuccess = Boolean.valueOf(obj.get("Succesful").getAsBoolean());
		if (bSuccess) {
			data.bSuccess = true;
			// "ID" is read only on success. On failure deviceId keeps the response's own default.
			data.deviceId = obj.get("ID").getAsInt();
		} else {
			data.bSuccess = false;
		}
		return data;
	}
}
