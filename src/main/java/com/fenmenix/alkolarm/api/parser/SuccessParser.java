/*
 * Reduces a reply to a single success flag based on its "ok" field.
 */
package com.fenmenix.alkolarm.api.parser;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.fenmenix.alkolarm.api.response.SuccessResponse;

import java.lang.reflect.Type;

public class SuccessParser implements JsonDeserializer<SuccessResponse>{

	@Override
	public SuccessResponse deserialize(JsonElement json, Type typeOfT,
			JsonDeserializationContext context) throws JsonParseException {
		JsonObject obj = json.getAsJsonObject();
		SuccessResponse data = new SuccessResponse();
		data.bSuccess = false;
		// Success needs "ok" to be a primitive whose text is exactly "OK". A lower-case "ok", a
		// missing key or an object value all leave bSuccess false.
		if (obj.has("ok") && obj.get("ok") != null
				&& obj.get("ok").isJsonPrimitive()
				&& "OK".equals(obj.get("ok").getAsString())) {
			data.bSuccess = true;
		}
		return data;
	}

}
