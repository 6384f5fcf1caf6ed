/*
 * Holds one device's IMEI number and name, which Gson maps to the JSON keys DeviceIMEINumber and
 * DeviceName.
 */
package com.fenmenix.alkolarm.api.response;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public  class SignUpViaIMEI {
    @SerializedName("DeviceIMEINumber")
    @Expose
    public String DeviceIMEINumber;

    @SerializedName("DeviceName")
    @Expose
    public String DeviceName;

}
