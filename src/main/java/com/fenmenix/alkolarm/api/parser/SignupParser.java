/*
 * Turns a sign-up reply into a success flag plus a message.
 */
package com.fenmenix.alkolarm.api.parser;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.fenmenix.alkolarm.api.response.SignupResponse;

import java.lang.reflect.Type;

public class SignupParser implements JsonDeserializer<SignupResponse>{
	
	@Override
	public SignupResponse deserialize(JsonElement json, Type typeOfT,
			JsonDeserializationContext context) throws JsonParseException {
		JsonObject obj = json.getAsJsonObject();
		SignupResponse d = new SignupResponse();
		d.bSuccess = false;
		// A present "ok" key marks failure, and its string becomes the message.
		if (obj.has("ok")) {
			d.bSuccess = false;
			d.message = obj.get("ok").getAsString();
		} else {
			JsonElement el = obj.get("Succesful");
			// Only a "Succesful" value of true counts as success. A missing or false value leaves
			// bSuccess false and message unset.
			if (el != null && el.getAsBoolean()) {
				d.bSuccess = true;
				d.message = "Register successfully!";
			}
		}
		return d;
	}
	
	
}
