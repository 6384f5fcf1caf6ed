/*
 * Reads a single-device reply whose body is a JSON array and fills a SingleDeviceDetailResponse
 * from its first object through initDeviceInfo. It follows the same path as DeviceDetailParser but
 * builds the other response type.
 */
package com.fenmenix.alkolarm.api.parser;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.fenmenix.alkolarm.api.response.SingleDeviceDetailResponse;

import java.lang.reflect.Type;

public class SignleDeviceDetailParser implements JsonDeserializer<SingleDeviceDetailResponse>{

	@Override
	public SingleDeviceDetailResponse deserialize(JsonElement json, Type typeOfT,
			JsonDeserializationContext context) throws JsonParseException {
		// The array must hold at least one object, and elements after the first are not read.
		JsonObject obj = json.getAsJsonArray().get(0).getAsJsonObject();
		SingleDeviceDetailResponse data = new SingleDeviceDetailResponse();
		data.initDeviceInfo(obj);
		return data;
	}

}
