/*
 * Converts an IMEI sign-up reply into a status text stored in the response's Succesful field,
 * logging the raw payload first.
 */
package com.fenmenix.alkolarm.api.parser;

import android.util.Log;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.fenmenix.alkolarm.api.response.SignUpViaIMEIResponse;

import java.lang.reflect.Type;

public class SignupViaIMEIParser implements JsonDeserializer<SignUpViaIMEIResponse>{
	
	@Override
	public SignUpViaIMEIResponse deserialize(JsonElement json, Type typeOfT,
			JsonDeserializationContext context) throws JsonParseException {
		JsonObject obj = json.getAsJsonObject();
		Log.i("JsonObjectIMEI", "="+json);
		SignUpViaIMEIResponse d = new SignUpViaIMEIResponse();
		// When "ok" is present nothing is set, so Succesful keeps the response's default.
		if (!obj.has("ok")) {
			JsonElement el = obj.get("Succesful");

			// Only a true "Succesful" gives the success text. A missing key or a false value gives
			// the failure text.
			if (el != null && el.getAsBoolean()) {
				d.Succesful="Registered Successfully !";
			}else{
				d.Succesful="Unable to process your request ";
			}
		}
		return d;
	}
	
	
}
