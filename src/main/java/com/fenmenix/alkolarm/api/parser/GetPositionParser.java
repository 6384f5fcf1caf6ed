/*
 * Builds a GetPositionResponse from a JSON array of position objects, adding one HistoryInfoStruct
 * per entry to arrResult in input order. Every field is read through the DataUtils helper for its
 * type, so the struct mixes ints, doubles, a float and strings.
 */
package com.fenmenix.alkolarm.api.parser;

import com.google.gson.JsonArray;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.fenmenix.alkolarm.api.response.GetPositionResponse;
import com.fenmenix.alkolarm.struct.HistoryInfoStruct;
import com.fenmenix.alkolarm.util.DataUtils;

import java.lang.reflect.Type;

public class GetPositionParser  implements JsonDeserializer<GetPositionResponse>{

	@Override
	public GetPositionResponse deserialize(JsonElement json, Type typeOfT,
			JsonDeserializationContext context) throws JsonParseException {
		JsonArray arr = json.getAsJsonArray();
		GetPositionResponse data= new GetPositionResponse();
		for(int i = 0; i < arr.size(); i++){
			JsonObject obj = arr.get(i).getAsJsonObject();
			// Entries without "id" are skipped. Each entry must still be a JSON object, because
			// getAsJsonObject runs before the check.
			if(obj.isJsonNull() || !obj.has("id"))continue;
			HistoryInfoStruct historyInfo = new HistoryInfoStruct();
			// The JSON key "id" fills iHistoryID and "address" fills strAddress. The struct names
			// differ from the JSON keys, so renaming either side needs care.
			historyInfo.iHistoryID = DataUtils.getIntSafely(obj.get("id"));
			historyInfo.name = DataUtils.getStringSafely(obj.get("name"));
			historyInfo.description = DataUtils.getStringSafely(obj.get("description"));
			historyInfo.strAddress = DataUtils.getStringSafely(obj.get("address"));
			// altitude, latitude and longitude are read as doubles, keeping fractional
			// coordinates, while course is read as an int.
			historyInfo.altitude = DataUtils.getDoubleSafely(obj.get("altitude"));
			historyInfo.iCourse = DataUtils.getIntSafely(obj.get("course"));
			historyInfo.dLatitude = DataUtils.getDoubleSafely(obj.get("latitude"));
			historyInfo.dLongitude = DataUtils.getDoubleSafely(obj.get("longitude"));
			// speed is read with getFloatSafely.
			historyInfo.speed = DataUtils.getFloatSafely(obj.get("speed"));
			// The raw fixtime string is stored without parsing.
			historyInfo.strFixTime = DataUtils.getStringSafely(obj.get("fixtime"));
			data.arrResult.add(historyInfo);
		}
		return data;
	}

}
