/*
 * Plain data holder for one recorded position in a device's history: location, heading, altitude,
 * speed, address and fix time.
 */
package com.fenmenix.alkolarm.struct;

public class HistoryInfoStruct {
    public Integer iHistoryID;
    public Double dLatitude;
    public Double dLongitude;
    public Integer iCourse;
    public Double altitude;
    public String description; // general desc
    public String name;
    public String strAddress;
    public float speed;
    public String strFixTime;
}
