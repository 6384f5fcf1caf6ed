/*
 * Parses the account reply into a GetAccountResponse, saves it locally, then replaces the
 * application's shared accountInfo with a fresh instance reloaded from that storage. The reply is
 * expected as a two-element array: a user array first, then a list of statistics objects keyed by
 * "type". Each parse therefore overwrites both the stored account data and what
 * SweTruckApplication exposes.
 */
package com.fenmenix.alkolarm.api.parser;

import com.google.gson.JsonArray;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.fenmenix.alkolarm.api.response.GetAccountResponse;
import com.fenmenix.alkolarm.app.SweTruckApplication;
import com.fenmenix.alkolarm.util.DataUtils;

import java.lang.reflect.Type;
import java.util.ArrayList;

public class GetAccountParser implements JsonDeserializer<GetAccountResponse>{

	@Override
	public GetAccountResponse deserialize(JsonElement json, Type typeOfT,
			JsonDeserializationContext context) throws JsonParseException {
		GetAccountResponse data = new GetAccountResponse();
		// An object-shaped body returns an empty response at once, skipping the save and the
		// accountInfo refresh below.
		if(json != null && json.isJsonObject())return data;
		JsonArray arr = json.getAsJsonArray();
		// Any other array size leaves every field at its default, but the save and reload below
		// still run.
		if(arr.size() == 2){
			JsonArray userArray = arr.get(0).getAsJsonArray();
			// Only the first object of the user array is read.
			JsonObject userInfoObj = userArray.get(0).getAsJsonObject();
			data.strName = DataUtils.getStringSafely(userInfoObj.get("name"));
			data.strEmail = DataUtils.getStringSafely(userInfoObj.get("email"));
			data.strToken = DataUtils.getStringSafely(userInfoObj.get("token"));
			data.strExpirationTime = DataUtils.getStringSafely(userInfoObj.get("expirationtime"));
			data.strPermission = DataUtils.getStringSafely(userInfoObj.get("permission"));
			
			JsonArray statisticsArray = arr.get(1).getAsJsonArray();
			// Each name's position in this list is its case number in the switch below, so the
			// list and the switch must stay in the same order.
			ArrayList<String> strTypeArray = new ArrayList<String>();
			strTypeArray.add("deviceOnline");
			strTypeArray.add("deviceOffline");
			strTypeArray.add("deviceMoving");
			strTypeArray.add("deviceStopped");
			strTypeArray.add("deviceOverspeed");
			strTypeArray.add("alarm");
			strTypeArray.add("geofenceExit");
			strTypeArray.add("geofenceEnter");
			strTypeArray.add("ignitionOn");
			strTypeArray.add("ignitionOff");
			for(int i = 0; i < statisticsArray.size(); i++){
				JsonObject obj = statisticsArray.get(i).getAsJsonObject();
				for(int j = 0; j < strTypeArray.size(); j++){
					String strType = DataUtils.getStringSafely(obj.get("type"));
					if(strType.equals(strTypeArray.get(j))){
						// The count is the first number of web.data. For example,
						// {"type":"alarm","web":{"data":[3]}} matches index 5 and sets alarm to
						// "3". Types not in the list set nothing.
						int iValue = obj.getAsJsonObject("web").getAsJsonArray("data").get(0).getAsInt();
						switch(j){
						case 0:data.deviceOnline = String.valueOf(iValue);break;
						case 1:data.deviceOffline = String.valueOf(iValue);break;
						case 2:data.deviceMoving = String.valueOf(iValue);break;
						case 3:data.deviceStopped = String.valueOf(iValue);break;
						case 4:data.deviceOverspeed = String.valueOf(iValue);break;
						case 5:data.alarm = String.valueOf(iValue);break;
						case 6:data.geofenceExit = String.valueOf(iValue);break;
						case 7:data.geofenceEnter = String.valueOf(iValue);break;
						case 8:data.ignitionOn = String.valueOf(iValue);break;
						case 9:data.ignitionOff = String.valueOf(iValue);break;
						}
					}
				}
				
			}
			
			
			
		}
		// saveToLocal must run before loadLocalInfo, because the new accountInfo is filled only
		// from what was just stored.
		data.saveToLocal();
		SweTruckApplication.getInstance().accountInfo = new GetAccountResponse();
		SweTruckApplication.getInstance().accountInfo.loadLocalInfo();
		return data;
	}
	
}
