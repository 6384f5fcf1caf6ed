/*
 * Copies the fields of a created geofence from the reply object into an AddGeoFenceResponse. Every
 * value goes through a DataUtils helper matching its type. UpdateGeoFenceParser uses the same key
 * mapping.
 */
package com.fenmenix.alkolarm.api.parser;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.fenmenix.alkolarm.api.response.AddGeoFenceResponse;
import com.fenmenix.alkolarm.util.DataUtils;

import java.lang.reflect.Type;

public class AddGeoFenceParser implements JsonDeserializer<AddGeoFenceResponse>{

	@Override
	public AddGeoFenceResponse deserialize(JsonElement json, Type typeOfT,
			JsonDeserializationContext context) throws JsonParseException {
		JsonObject obj = json.getAsJsonObject();
		AddGeoFenceResponse res= new AddGeoFenceResponse();
		res.id = DataUtils.getIntSafely(obj.get("id"));
		res.allDevices = DataUtils.getIntSafely(obj.get("allDevices"));
		
		res.color = DataUtils.getStringSafely(obj.get("color"));
		res.description = DataUtils.getStringSafely(obj.get("description"));
		res.name = DataUtils.getStringSafely(obj.get("name"));
		res.points = DataUtils.getStringSafely(obj.get("points"));
		// radius is read as an int here, whereas GeoFenceListParser keeps the radius of listed
		// geofences as a string.
		res.radius = DataUtils.getIntSafely(obj.get("radius"));
		res.type = DataUtils.getStringSafely(obj.get("type"));
		// The explicit has check makes an absent "device_id" key give 0 without depending on what
		// getIntSafely returns for a null element. A present key is still read through the helper.
		if(obj.has("device_id")){
			res.device_id = DataUtils.getIntSafely(obj.get("device_id"));
		}
		else{
			res.device_id = 0;
		}
		return res;
	}

	
}
