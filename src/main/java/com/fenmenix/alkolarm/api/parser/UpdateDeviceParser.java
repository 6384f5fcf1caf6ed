/*
 * Returns a fresh UpdateDeviceResponse without reading the reply at all. The result carries only
 * its own field defaults, whatever the server sends.
 */
package com.fenmenix.alkolarm.api.parser;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.fenmenix.alkolarm.api.response.UpdateDeviceResponse;

import java.lang.reflect.Type;

public class UpdateDeviceParser implements JsonDeserializer<UpdateDeviceResponse>{

	@Override
	public UpdateDeviceResponse deserialize(JsonElement json, Type typeOfT,
			JsonDeserializationContext context) throws JsonParseException {
		UpdateDeviceResponse data = new UpdateDeviceResponse();
		return data;
	}

}
