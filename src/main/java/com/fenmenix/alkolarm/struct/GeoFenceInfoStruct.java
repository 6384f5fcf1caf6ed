/*
 * Plain data holder for one geofence, with each text field defaulting to an empty string and the
 * ids to zero. It also has a copy helper that publishes a geofence as the app-wide current one,
 * and toString lists every field for logging.
 */
package com.fenmenix.alkolarm.struct;

import com.fenmenix.alkolarm.app.SweTruckApplication;

import java.util.ArrayList;

public class GeoFenceInfoStruct {
    public String name = "";
    public String description = "";
    public String area = "";
    public String attributes = "";
    public String calendarid = "";
    public int userid = 0;
    public int geofenceid = 0;
    public String type = "";
    public String radius = "";
    public String points = "";
    /**
     * Ids of the devices linked to this geofence; the list starts empty rather than null.
     */
    public ArrayList<Integer> deviceId = new ArrayList<>();
    public String strTime = "";

    public GeoFenceInfoStruct() {

    }

    /**
     * Replaces SweTruckApplication.currentGeoInfo with a new object whose fields come from info;
     * the receiver's own fields are not read. Strings are immutable, so sharing them has no side
     * effect. deviceId, however, is the same list object, so later changes to info.deviceId also
     * show up in the current geofence. A null info throws NullPointerException at the first field
     * read.
     */
    public void getGeoFance(GeoFenceInfoStruct info) {
        SweTruckApplication.getInstance().currentGeoInfo = new GeoFenceInfoStruct();
        SweTruckApplication.getInstance().currentGeoInfo.name = info.name;
        SweTruckApplication.getInstance().currentGeoInfo.description = info.description;
        SweTruckApplication.getInstance().currentGeoInfo.area = info.area;
        SweTruckApplication.getInstance().currentGeoInfo.attributes = info.attributes;
        SweTruckApplication.getInstance().currentGeoInfo.calendarid = info.calendarid;
        SweTruckApplication.getInstance().currentGeoInfo.userid = info.userid;
        SweTruckApplication.getInstance().currentGeoInfo.geofenceid = info.geofenceid;
        SweTruckApplication.getInstance().currentGeoInfo.type = info.type;
        SweTruckApplication.getInstance().currentGeoInfo.radius = info.radius;
        SweTruckApplication.getInstance().currentGeoInfo.points = info.points;
        SweTruckApplication.getInstance().currentGeoInfo.deviceId = info.deviceId;
        SweTruckApplication.getInstance().currentGeoInfo.strTime = info.strTime;

    }

    @Override
    public String toString() {
        return "GeoFenceInfoStruct{" +
                "name='" + name + '\'' +
                ", description='" + description + '\'' +
                ", area='" + area + '\'' +
                ", attributes='" + attributes + '\'' +
                ", calendarid='" + calendarid + '\'' +
                ", userid=" + userid +
                ", geofenceid=" + geofenceid +
                ", type='" + type + '\'' +
                ", radius='" + radius + '\'' +
                ", points='" + points + '\'' +
                ", deviceId=" + deviceId +
                ", strTime='" + strTime + '\'' +
                '}';
    }
}
