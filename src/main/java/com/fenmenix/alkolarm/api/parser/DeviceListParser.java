/*
 * Flattens a JSON array of arrays into DeviceListResponse.arrayList, keeping input order. It
 * builds one DeviceDetailResponse per device object through initDeviceInfoNO.
 */
package com.fenmenix.alkolarm.api.parser;

import com.google.gson.JsonArray;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.fenmenix.alkolarm.api.response.DeviceDetailResponse;
import com.fenmenix.alkolarm.api.response.DeviceListResponse;

import java.lang.reflect.Type;

public class DeviceListParser implements JsonDeserializer<DeviceListResponse>{

	@Override
	public DeviceListResponse deserialize(JsonElement json, Type typeOfT,
			JsonDeserializationContext context) throws JsonParseException {
		DeviceListResponse data = new DeviceListResponse();
		JsonArray arr = json.getAsJsonArray();
		for(int i = 0; i < arr.size(); i++){
			// Top-level entries that are not arrays are skipped. For example,
			// [[{"id":1},{"id":2}], {"x":0}, [{"id":3}]] yields three devices, in that order.
			if(!(arr.get(i) instanceof JsonArray))continue;
			JsonArray subArr = arr.get(i).getAsJsonArray();
			for(int j = 0; j < subArr.size(); j++){
				JsonObject obj = subArr.get(j).getAsJsonObject();
				// Objects without "id" are dropped. Every inner entry must still be an object,
				// since getAsJsonObject runs before this check.
				if(obj.isJsonNull() || !obj.has("id"))continue;
				DeviceDetailResponse deviceInfo = new DeviceDetailResponse();
				deviceInfo.initDeviceInfoNO(obj);
				data.arrayList.add(deviceInfo);
			}
		}
		return data;
	}
	
}
