/*
 * Maps a JSON array of geofence objects into GeoFenceInfoStruct entries appended to
 * GeoFenceListResponse.arrayList in input order. Text fields go through DataUtils.getStringSafely.
 * userid, geofenceid and the deviceId list are read directly from the JSON.
 */
package com.fenmenix.alkolarm.api.parser;

import com.google.gson.JsonArray;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.fenmenix.alkolarm.api.response.GeoFenceListResponse;
import com.fenmenix.alkolarm.struct.GeoFenceInfoStruct;
import com.fenmenix.alkolarm.util.DataUtils;

import java.lang.reflect.Type;
import java.util.ArrayList;

public class GeoFenceListParser implements JsonDeserializer<GeoFenceListResponse>{

	@Override
	public GeoFenceListResponse deserialize(JsonElement json, Type typeOfT,
			JsonDeserializationContext context) throws JsonParseException {
		JsonArray arr = json.getAsJsonArray();
		GeoFenceListResponse data = new GeoFenceListResponse();
		for(int i = 0; i < arr.size(); i++){
			JsonObject obj = arr.get(i).getAsJsonObject();
			// Entries lacking "geofenceid" are skipped, so the direct getAsInt on that key below
			// always has a member to read.
			if(obj.isJsonNull() || !obj.has("geofenceid"))continue;
			GeoFenceInfoStruct info = new GeoFenceInfoStruct();
			info.name = DataUtils.getStringSafely(obj.get("name"));
			info.description = DataUtils.getStringSafely(obj.get("description"));
			info.area = DataUtils.getStringSafely(obj.get("area"));
			info.attributes = DataUtils.getStringSafely(obj.get("attributes"));
			info.calendarid = DataUtils.getStringSafely(obj.get("calendarid"));
			// userid has no fallback: every kept entry must carry it as a number.
			info.userid = obj.get("userid").getAsInt();
			info.geofenceid = obj.get("geofenceid").getAsInt();
			info.type = DataUtils.getStringSafely(obj.get("type"));
			// radius and points stay as strings here, unlike the int radius read by
			// AddGeoFenceParser.
			info.radius = DataUtils.getStringSafely(obj.get("radius"));
			info.points = DataUtils.getStringSafely(obj.get("points"));
			// "deviceId" must be a JSON array of numbers, copied into a new list. For example,
			// [4,7] becomes deviceId = [4, 7], and an empty array gives an empty list.
			JsonArray deviceIds = obj.get("deviceId").getAsJsonArray();
			ArrayList<Integer> ids = new ArrayList<Integer>();
			for(int j = 0; j < deviceIds.size(); j++){
				ids.add(deviceIds.get(j).getAsInt());
			}
			info.deviceId = ids;
			data.arrayList.add(info);
		}
		return data;
	}

}
