/*
 * Holds the signed-in user's credentials in memory and mirrors them in the "userinfo" shared
 * preferences under the keys username, password, token and user_id. Setters and save methods write
 * through at once with commit(). loadUserInfo fills the fields back in at startup, and saveLogout
 * clears both copies. The write paths reach preferences through SweTruckApplication.getInstance(),
 * so they need the application to be created.
 */
package com.fenmenix.alkolarm.struct;

import android.content.Context;
import android.content.SharedPreferences;

import com.fenmenix.alkolarm.app.SweTruckApplication;

public class UserAuthInfoStruct {
    public String strPassword = "";
    public String strUsername = "";
    public String strAuthToken = "";
    public String strUserId = "";

    public String getStrUserId() {
        return strUserId;
    }

    public void setStrUserId(String strUserId) {
        this.strUserId = strUserId;
        saveUserId(strUserId);
    }

    /**
     * Returns an empty string instead of null when no token is set.
     */
    public String getAuthToken() {
        if ((strAuthToken == null) || (strAuthToken.length() < 1))
            return "";
        else
            return strAuthToken;
    }

    public void setToken(String strAuthToken) {
        this.strAuthToken = strAuthToken;
        saveToken(strAuthToken);
    }

    private void saveToken(String strTokem) {
        SharedPreferences preferences = SweTruckApplication.getInstance().getSharedPreferences("userinfo", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("token", strTokem);
        editor.commit();
    }

    private void saveUserId(String strUserId) {
        SharedPreferences preferences = SweTruckApplication.getInstance().getSharedPreferences("userinfo", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("user_id", strUserId);
        editor.commit();
    }

    /**
     * Persists only the username; the password is set on the object and any stored password key is
     * removed, so after a restart strPassword loads as an empty string.
     */
    public void saveUserInfo(String strName, String strPassword) {
        SharedPreferences preferences = SweTruckApplication.getInstance().getSharedPreferences("userinfo", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("username", strName);
        editor.remove("password");// kept in memory only, never stored
        strUsername = strName;
        this.strPassword = strPassword;
        editor.commit();
    }

    /**
     * Uses the given context rather than getInstance(), so it works while the application is still
     * in onCreate; missing keys fall back to empty strings.
     */
    public void loadUserInfo(Context ctx) {

        SharedPreferences preferences = ctx.getSharedPreferences("userinfo", Context.MODE_PRIVATE);
        strUsername = preferences.getString("username", "");
        strPassword = preferences.getString("password", "");
        strAuthToken = preferences.getString("token", "");
        strUserId = preferences.getString("user_id", "");

    }

    /**
     * Logged in means a token of at least two characters is held in memory; the user id is not
     * checked.
     */
    public boolean isLogined() {
        if ((strAuthToken == null) || (strAuthToken.length() <= 1)) {

            return false;
        } else
            return true;
    }

    /**
     * Clears memory first, then removes the four keys in one commit, so a later loadUserInfo reads
     * empty values.
     */
    public void saveLogout() {
        strAuthToken = "";
        strPassword = "";
        strUsername = "";
        strUserId = "";
        SharedPreferences preferences = SweTruckApplication.getInstance().getSharedPreferences("userinfo", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.remove("username");
        editor.remove("password");
        editor.remove("token");
        editor.remove("user_id");
        editor.commit();
    }
}
