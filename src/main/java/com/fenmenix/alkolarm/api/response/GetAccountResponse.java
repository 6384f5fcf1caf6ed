/*
 * Holds an account's name, password, email, token, expiry and permission, plus ten further strings
 * that default to "0", and persists them in the private preferences file accinfo. saveToLocal
 * writes every field except the password, removes any stored password, commits and then logs the
 * file's entries. loadLocalInfo reads the same keys back into the fields. A save followed by a
 * load therefore round-trips everything but leaves strPassword empty. clone copies all sixteen
 * fields, password included.
 */
package com.fenmenix.alkolarm.api.response;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.fenmenix.alkolarm.app.SweTruckApplication;

import java.util.Map;

/**
 *
 *
 * Description: This model is used in Get Account.<br>
 */
public class GetAccountResponse
{

	/**
	 * Name and password start empty, and saveToLocal never writes strPassword to storage.
	 */
	public String strName     = "";
	public String strPassword = "";

	public String strEmail          = "";
	public String strToken          = "";
	public String strExpirationTime = "";
	public String strPermission     = "";
	/**
	 * These ten values are written and read as strings, and here and in loadLocalInfo they default
	 * to "0", so a missing key reads back as "0", not as empty.
	 */
	public String deviceOnline      = "0";
	public String deviceOffline     = "0";
	public String deviceMoving      = "0";
	public String deviceStopped     = "0";
	public String deviceOverspeed   = "0";
	public String alarm             = "0";
	public String geofenceExit      = "0";
	public String geofenceEnter     = "0";
	public String ignitionOn        = "0";
	public String ignitionOff       = "0";


	/**
	 * Description: This method is used for get an exact copy of this object<br>
	 *
	 * @return a copy of this object
	 */
	@Override
	public GetAccountResponse clone()
	{
		// Copies field by field through the constructor. Every field is an immutable String, so
		// the copy shares no mutable state with this object.
		GetAccountResponse newModal = new GetAccountResponse();
		newModal.strName = this.strName;
		newModal.strPassword = this.strPassword;

		newModal.strEmail = this.strEmail;
		newModal.strToken = this.strToken;
		newModal.strExpirationTime = this.strExpirationTime;
		newModal.strPermission = this.strPermission;
		newModal.deviceOnline = this.deviceOnline;
		newModal.deviceOffline = this.deviceOffline;
		newModal.deviceMoving = this.deviceMoving;
		newModal.deviceStopped = this.deviceStopped;
		newModal.deviceOverspeed = this.deviceOverspeed;
		newModal.alarm = this.alarm;
		newModal.geofenceExit = this.geofenceExit;
		newModal.geofenceEnter = this.geofenceEnter;
		newModal.ignitionOn = this.ignitionOn;
		newModal.ignitionOff = this.ignitionOff;
		return newModal;
	}

	/**
	 * Description: This method is used for save the account info<br>
	 *
	 */
	public void saveToLocal(){
		// Saving and loading both use the file accinfo in private mode, so renaming it in only one
		// place would make the other method use a different file.
		SharedPreferences sharedPreferences = SweTruckApplication.getInstance().getSharedPreferences("accinfo",Context.MODE_PRIVATE);

		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putString("strName", strName);
		editor.putString("strEmail", strEmail);
		editor.remove("strPassword");// the password stays out of storage
		editor.putString("strToken", strToken);
		editor.putString("strExpirationTime", strExpirationTime);
		editor.putString("strPermission", strPermission);
		editor.putString("deviceOnline", deviceOnline);
		editor.putString("deviceOffline", deviceOffline);
		editor.putString("deviceMoving", deviceMoving);
		editor.putString("deviceStopped", deviceStopped);
		editor.putString("deviceOverspeed", deviceOverspeed);
		editor.putString("alarm", alarm);
		editor.putString("geofenceExit", geofenceExit);
		editor.putString("geofenceEnter", geofenceEnter);
		editor.putString("ignitionOn", ignitionOn);
		editor.putString("ignitionOff", ignitionOff);

		// commit writes synchronously before it returns, so the getAll read below already sees the
		// new values. Its boolean result is not checked.
		editor.commit();

		// getAll returns every key in the file, not only the ones written above, so the log can
		// include other entries.
		Map<String,?> keys = sharedPreferences.getAll();

		for(Map.Entry<String,?> entry : keys.entrySet()){
			// credentials stay out of the log
			if ("strPassword".equals(entry.getKey()) || "strToken".equals(entry.getKey())) {
				continue;
			}
			Log.d("map values",entry.getKey() + ": " +
					entry.getValue().toString());
		}
	}

	/**
	 * Description: This method is used to load the local info to object.<br>
	 *
	 */
	public void loadLocalInfo( )
	{
		SharedPreferences sharedPref;
		sharedPref = SweTruckApplication.getInstance().
				getSharedPreferences(
						"accinfo", Context.MODE_PRIVATE);

		// Each missing key falls back to "" for the six text fields and to "0" for the other ten.
		strName = sharedPref.getString("strName", "");
		strEmail = sharedPref.getString("strEmail", "");
		// After saveToLocal the strPassword key is absent, so this reads back "" and replaces any
		// password held in memory.
		strPassword = sharedPref.getString("strPassword", "");

		strToken = sharedPref.getString("strToken", "");
		strExpirationTime = sharedPref.getString("strExpirationTime", "");
		strPermission = sharedPref.getString("strPermission", "");
		deviceOnline = sharedPref.getString("deviceOnline", "0");
		deviceOffline = sharedPref.getString("deviceOffline", "0");
		deviceMoving = sharedPref.getString("deviceMoving", "0");
		deviceStopped = sharedPref.getString("deviceStopped", "0");
		deviceOverspeed = sharedPref.getString("deviceOverspeed", "0");
		alarm = sharedPref.getString("alarm", "0");
		geofenceExit = sharedPref.getString("geofenceExit", "0");
		geofenceEnter = sharedPref.getString("geofenceEnter", "0");
		ignitionOn = sharedPref.getString("ignitionOn", "0");
		ignitionOff = sharedPref.getString("ignitionOff", "0");

		// Logs under a different tag from saveToLocal, so the two dumps can be told apart in the
		// log.
		Map<String,?> keys = sharedPref.getAll();

		for(Map.Entry<String,?> entry : keys.entrySet()){
			// credentials stay out of the log
			if ("strPassword".equals(entry.getKey()) || "strToken".equals(entry.getKey())) {
				continue;
			}
			Log.d("GET map values",entry.getKey() + ": " +
					entry.getValue().toString());
		}

	}

	@Override
	public String toString() {
		// Unlike the logging loops, this text includes strPassword and strToken.
		return "GetAccountResponse{" +
				"strName='" + strName + '\'' +
				", strPassword='" + strPassword + '\'' +
				", strEmail='" + strEmail + '\'' +
				", strToken='" + strToken + '\'' +
				", strExpirationTime='" + strExpirationTime + '\'' +
				", strPermission='" + strPermission + '\'' +
				", deviceOnline='" + deviceOnline + '\'' +
				", deviceOffline='" + deviceOffline + '\'' +
				", deviceMoving='" + deviceMoving + '\'' +
				", deviceStopped='" + deviceStopped + '\'' +
				", deviceOverspeed='" + deviceOverspeed + '\'' +
				", alarm='" + alarm + '\'' +
				", geofenceExit='" + geofenceExit + '\'' +
				", geofenceEnter='" + geofenceEnter + '\'' +
				", ignitionOn='" + ignitionOn + '\'' +
				", ignitionOff='" + ignitionOff + '\'' +
				'}';
	}

}
