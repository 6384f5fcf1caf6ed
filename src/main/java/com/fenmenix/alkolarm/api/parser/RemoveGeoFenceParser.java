/*
 * Reduces a remove-geofence reply to a success flag read from its "Succesful" field.
 */
package com.fenmenix.alkolarm.api.parser;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.fenmenix.alkolarm.api.response.RemoveGeoFenceResponse;

import java.lang.reflect.Type;

public class RemoveGeoFenceParser implements JsonDeserializer<RemoveGeoFenceResponse>{

	@Override
	public RemoveGeoFenceResponse deserialize(JsonElement json, Type typeOfT,
			JsonDeserializationContext context) throws JsonParseException {
		RemoveGeoFenceResponse data = new RemoveGeoFenceResponse();
		JsonObject obj = json.getAsJsonObject();
		// "Succesful" must exist and be boolean-valued. Its value passes straight into bSuccess
		// through the two branches below.
		boolean bSuccess = Boolean.valueOf(obj.get("Succesful").getAsBoolean());
		if (bSuccess) {
			data.bSuccess = true;
		} else {
			data.bSuccess = false;
		}
		return data;
	}

	
}
