/*
 * Holds one GPS reading as mutable fields, returned by AdasGps.getGpsInfo. Per AdasGpsTest, flag 1
 * needs enough satellites in the fix, lat and lon are float degrees, and speed may be the OBD
 * value set through setObdSpeed.
 */
package com.drarilio.data;

/**
 * GPS 定位信息：flag 1 为有效定位，speed 单位 m/s
 */
public class GpsInfo {
    private int flag;
    private float speed;
    private float lat;
    private float lon;
    /**
     * Seconds, not milliseconds: AdasGpsTest expects the location time divided by 1000.
     */
    private long time;
    private float heading;

    public int getFlag() {
        return flag;
    }

    public void setFlag(int flag) {
        this.flag = flag;
    }

    public float getSpeed() {
        return speed;
    }

    public void setSpeed(float speed) {
        this.speed = speed;
    }

    public float getLat() {
        return lat;
    }

    public void setLat(float lat) {
        this.lat = lat;
    }

    public float getLon() {
        return lon;
    }

    public void setLon(float lon) {
        this.lon = lon;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public void setHeading(float heading) {
        this.heading = heading;
    }
}
