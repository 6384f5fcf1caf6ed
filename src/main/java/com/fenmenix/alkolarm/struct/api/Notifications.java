/*
 * Carries the on/off alarm flags of an account update; it has setters only, and Gson reads the
 * private fields directly when it writes the body.
 */
package com.fenmenix.alkolarm.struct.api;

/**
 * The ten alarm flags, 1 on and 0 off, sent under the names of the account settings' types.
 */
public class Notifications {
    /**
     * A flag never set stays 0 and is sent as off, so setting only setAlarm(0) sends all ten flags
     * as 0. Values other than 0 and 1 are stored as given, with no check.
     */
    private int deviceOnline;
    private int deviceOffline;
    private int deviceMoving;
    private int deviceStopped;
    private int deviceOverspeed;
    private int alarm;
    private int geofenceExit;
    private int geofenceEnter;
    private int ignitionOn;
    private int ignitionOff;

    public void setDeviceOnline(int deviceOnline) {
        this.deviceOnline = deviceOnline;
    }

    public void setDeviceOffline(int deviceOffline) {
        this.deviceOffline = deviceOffline;
    }

    public void setDeviceMoving(int deviceMoving) {
        this.deviceMoving = deviceMoving;
    }

    public void setDeviceStopped(int deviceStopped) {
        this.deviceStopped = deviceStopped;
    }

    public void setDeviceOverspeed(int deviceOverspeed) {
        this.deviceOverspeed = deviceOverspeed;
    }

    public void setAlarm(int alarm) {
        this.alarm = alarm;
    }

    public void setGeofenceExit(int geofenceExit) {
        this.geofenceExit = geofenceExit;
    }

    public void setGeofenceEnter(int geofenceEnter) {
        this.geofenceEnter = geofenceEnter;
    }

    public void setIgnitionOn(int ignitionOn) {
        this.ignitionOn = ignitionOn;
    }

    public void setIgnitionOff(int ignitionOff) {
        this.ignitionOff = ignitionOff;
    }
}
