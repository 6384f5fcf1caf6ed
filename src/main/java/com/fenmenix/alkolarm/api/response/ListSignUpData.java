/*
 * Carries a sign-up's name, password, email and list of IMEI codes, which Gson maps to the JSON
 * keys Name, Password, Email and IMEI. The list starts empty rather than null.
 */
package com.fenmenix.alkolarm.api.response;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public  class ListSignUpData {
    @SerializedName("Name")
    @Expose
    public String Name;

    @SerializedName("Password")
    @Expose
    public String Password;

    @SerializedName("Email")
    @Expose
    public String Email;

    @SerializedName("IMEI")
    @Expose
    public ArrayList<String> strIMEICodeArray = new ArrayList<>();

}
