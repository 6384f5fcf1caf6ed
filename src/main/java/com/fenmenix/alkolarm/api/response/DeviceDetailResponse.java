/*
 * Holds one device's details as public fields. Any of three methods fills them from a Gson
 * JsonObject, and all three read the same sixteen keys into the same fields. updateDeviceInfo
 * merges a newer model for the same device in place, clone makes a separate copy, and getStatus
 * turns a missing status into offline. None of the JSON readers, clone, updateDeviceInfo or
 * toString touch isAddedInGeoFence; it changes only through its setter or the public field.
 */
package com.fenmenix.alkolarm.api.response;

import com.google.gson.JsonObject;
import com.fenmenix.alkolarm.util.DataUtils;

import java.util.Objects;

/**
 * Description: This model holds the details of a device.<br>
 *
 */

public class DeviceDetailResponse {

    /**
     * Text fields start as empty strings rather than null, so a model that is built with the
     * no-argument constructor and never filled reports its status as offline.
     */
    public String          strContact    = "";
    public String          strAttribute  = "";
    public String          strCategory   = "";
    public String          strlastupdate = "";
    /**
     * Coordinates are primitive doubles that start at 0.0 until a JSON reader, clone or
     * updateDeviceInfo sets them.
     */
    public double          latitude;
    public double          longitude;
    /**
     * Speed, speed limit and battery are kept as text, because they are read with the string
     * helper and not a numeric one.
     */
    public String          speed = "";
    public String address = "";
    /**
     * Geofence membership flag, which no method in this class derives from the JSON.
     */
    public boolean         isAddedInGeoFence;

    public String strPhone     = "";
    public String strPhotoLink = "";
    public String strStatus    = "";
    public String speedLimit   = "";
    public String Battery   = "";

    /**
     * The ID is a boxed Integer, so updateDeviceInfo can compare IDs with Objects.equals. It
     * starts at 0, so two unfilled models count as the same device.
     */
    public Integer iDeviceID      = 0;
    public String strDeviceName = "";
    public String strUniqueID   = "";

    public DeviceDetailResponse() {

    }
    public boolean isAddedInGeoFence(){
        return isAddedInGeoFence;
    }

    public void setAddedInGeoFence(boolean addedInGeoFence){
        this.isAddedInGeoFence = addedInGeoFence;
    }

    /**
     * Description: This method is used for get a copy of the device fields of this object<br>
     *
     * @return a copy of this object
     */
    @Override
    public DeviceDetailResponse clone() {
        // Builds the copy through the constructor rather than super.clone, so the class needs no
        // Cloneable and no CloneNotSupportedException can occur. Strings and the boxed ID are
        // immutable, so sharing their references keeps the copy independent. isAddedInGeoFence is
        // not copied, so it is false in the new object.
        DeviceDetailResponse newModel = new DeviceDetailResponse();
        newModel.iDeviceID = this.iDeviceID;
        newModel.strDeviceName = this.strDeviceName;
        newModel.strUniqueID = this.strUniqueID;
        newModel.strContact = this.strContact;
        newModel.strAttribute = this.strAttribute;
        newModel.strCategory = this.strCategory;
        newModel.strlastupdate = this.strlastupdate;
        newModel.latitude = this.latitude;
        newModel.longitude = this.longitude;
        newModel.speed = this.speed;
        newModel.address = this.address;
        newModel.strPhone = this.strPhone;
        newModel.strPhotoLink = this.strPhotoLink;
        newModel.strStatus = this.strStatus;
        newModel.speedLimit = this.speedLimit;
        newModel.Battery = this.Battery;

        return newModel;
    }

    public String getStatus(){

        // A null or empty status maps to offline. For example, "" gives "offline", while "online"
        // is returned unchanged.
        if( strStatus == null || strStatus.length() < 1){
            return "offline";
        }
        return strStatus;
    }

    /**
     * Description: This method fills the fields from the given JsonObject<br>
     *
     */
    public void initDeviceInfo(JsonObject jsonObject)
    {
        // JsonObject.get gives null for an absent key, so what the DataUtils helpers return for
        // null decides the field value in that case. Keys match case-sensitively, so PhotoLink and
        // Battery keep their capitals while uniqueid stays lowercase. The jsonObject argument must
        // not be null.
        iDeviceID = DataUtils.getIntSafely(jsonObject.get("id"));
        strDeviceName = DataUtils.getStringSafely(jsonObject.get("name"));
        strUniqueID = DataUtils.getStringSafely(jsonObject.get("uniqueid"));
        strContact = DataUtils.getStringSafely(jsonObject.get("contact"));
        strAttribute = DataUtils.getStringSafely(jsonObject.get("attributes"));
        strCategory = DataUtils.getStringSafely(jsonObject.get("category"));
        strlastupdate = DataUtils.getStringSafely(jsonObject.get("lastupdate"));
        latitude = DataUtils.getDoubleSafely(jsonObject.get("latitude"));
        longitude = DataUtils.getDoubleSafely(jsonObject.get("longitude"));
        speed = DataUtils.getStringSafely(jsonObject.get("speed"));
        address = DataUtils.getStringSafely(jsonObject.get("address"));
        strPhone = DataUtils.getStringSafely(jsonObject.get("phone"));
        strPhotoLink = DataUtils.getStringSafely(jsonObject.get("PhotoLink"));
        strStatus = DataUtils.getStringSafely(jsonObject.get("status"));
        speedLimit = DataUtils.getStringSafely(jsonObject.get("speedLimit"));
        Battery = DataUtils.getStringSafely(jsonObject.get("Battery"));

    }

    /**
     * Description: This method copies the info of a response for the same device<br>
     *
     */
    public void updateDeviceInfo(DeviceDetailResponse model)
    {
        // Merges only when the IDs match, and Objects.equals also treats two null IDs as equal.
        // Merging a model with ID 7 into one with ID 5 returns at once and leaves this object
        // unchanged. The argument itself must not be null.
        if( !Objects.equals(model.iDeviceID, this.iDeviceID) ) {
            return;
        }
        // The ID is not copied because it already matches. Every other field except
        // isAddedInGeoFence is overwritten, including with empty values.
        this.strDeviceName = model.strDeviceName;
        this.strUniqueID = model.strUniqueID;
        this.strContact = model.strContact;
        this.strAttribute = model.strAttribute;
        this.strCategory = model.strCategory;
        this.strlastupdate = model.strlastupdate;
        this.latitude = model.latitude;
        this.longitude = model.longitude;
        this.speed = model.speed;
        this.address = model.address;
        this.strPhone = model.strPhone;
        this.strPhotoLink = model.strPhotoLink;
        this.strStatus = model.strStatus;
        this.speedLimit = model.speedLimit;
        this.Battery = model.Battery;
    }

    /**
     * Description: This method fills the fields from the given JsonObject.<br>
     *
     */
    public void addNewDevice(JsonObject jsonObject)
    {
        // Reads the same keys into the same fields as initDeviceInfo, so either method gives a new
        // model the same result.
        iDeviceID = DataUtils.getIntSafely(jsonObject.get("id"));
        strDeviceName = DataUtils.getStringSafely(jsonObject.get("name"));
        strUniqueID = DataUtils.getStringSafely(jsonObject.get("uniqueid"));
        strContact = DataUtils.getStringSafely(jsonObject.get("contact"));
        strAttribute = DataUtils.getStringSafely(jsonObject.get("attributes"));
        strCategory = DataUtils.getStringSafely(jsonObject.get("category"));
        strlastupdate = DataUtils.getStringSafely(jsonObject.get("lastupdate"));
        latitude = DataUtils.getDoubleSafely(jsonObject.get("latitude"));
        longitude = DataUtils.getDoubleSafely(jsonObject.get("longitude"));
        speed = DataUtils.getStringSafely(jsonObject.get("speed"));
        address = DataUtils.getStringSafely(jsonObject.get("address"));
        strPhone = DataUtils.getStringSafely(jsonObject.get("phone"));
        strPhotoLink = DataUtils.getStringSafely(jsonObject.get("PhotoLink"));
        strStatus = DataUtils.getStringSafely(jsonObject.get("status"));
        speedLimit = DataUtils.getStringSafely(jsonObject.get("speedLimit"));
        Battery = DataUtils.getStringSafely(jsonObject.get("Battery"));
    }



    /**
     * Description: This method fills the fields from the given JsonObject.<br>
     *
     */
    public void initDeviceInfoNO(JsonObject jsonObject)
    {
        // Uses the same key-to-field mapping as initDeviceInfo and addNewDevice, so a change to a
        // JSON key has to be made in all three.
        iDeviceID = DataUtils.getIntSafely(jsonObject.get("id"));
        strDeviceName = DataUtils.getStringSafely(jsonObject.get("name"));
        strUniqueID = DataUtils.getStringSafely(jsonObject.get("uniqueid"));
        strContact = DataUtils.getStringSafely(jsonObject.get("contact"));
        strAttribute = DataUtils.getStringSafely(jsonObject.get("attributes"));
        strCategory = DataUtils.getStringSafely(jsonObject.get("category"));
        strlastupdate = DataUtils.getStringSafely(jsonObject.get("lastupdate"));
        latitude = DataUtils.getDoubleSafely(jsonObject.get("latitude"));
        longitude = DataUtils.getDoubleSafely(jsonObject.get("longitude"));
        speed = DataUtils.getStringSafely(jsonObject.get("speed"));
        address = DataUtils.getStringSafely(jsonObject.get("address"));
        strPhone = DataUtils.getStringSafely(jsonObject.get("phone"));
        strPhotoLink = DataUtils.getStringSafely(jsonObject.get("PhotoLink"));
        strStatus = DataUtils.getStringSafely(jsonObject.get("status"));
        speedLimit = DataUtils.getStringSafely(jsonObject.get("speedLimit"));
        Battery = DataUtils.getStringSafely(jsonObject.get("Battery"));
    }


    @Override
    public String toString() {
        // The text has a comma straight after the opening brace, and it leaves out
        // isAddedInGeoFence.
        return "DeviceDetailResponse{" +
                ", id=" + iDeviceID +
                ", name='" + strDeviceName + '\'' +
                ", uniqueid='" + strUniqueID + '\'' +
                ", contact='" + strContact + '\'' +
                ", attributes='" + strAttribute + '\'' +
                ", category='" + strCategory + '\'' +
                ", strlastupdate='" + strlastupdate + '\'' +
                ", latitude=" + latitude +
                ", longitude=" + longitude +
                ", speed='" + speed + '\'' +
                ", address='" + address + '\'' +
                ", phone='" + strPhone + '\'' +
                ", PhotoLink='" + strPhotoLink + '\'' +
                ", status='" + strStatus + '\'' +
                ", speedLimit='" + speedLimit + '\'' +
                ", Battery='" + Battery + '\'' +
                '}';
    }
}
