/*
 * Reads a device-detail reply whose body is a JSON array and hands its first object to
 * DeviceDetailResponse.initDeviceInfo, which fills the response.
 */
package com.fenmenix.alkolarm.api.parser;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.fenmenix.alkolarm.api.response.DeviceDetailResponse;

import java.lang.reflect.Type;

public class DeviceDetailParser implements JsonDeserializer<DeviceDetailResponse>{

	@Override
	public DeviceDetailResponse deserialize(JsonElement json, Type typeOfT,
			JsonDeserializationContext context) throws JsonParseException {
		// The array must hold at least one object, and only element 0 is read; any further
		// elements are ignored.
		JsonObject obj = json.getAsJsonArray().get(0).getAsJsonObject();
		DeviceDetailResponse data = new DeviceDetailResponse();
		data.initDeviceInfo(obj);
		return data;
	}

}
