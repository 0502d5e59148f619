// A plain stand-in for the Baidu map renderer and location device, which can't run here:
// a position report. Address parts are empty strings: no address service answers here.
package com.baidu.location;

import java.util.ArrayList;
import java.util.List;

public class BDLocation {
    public static final int TypeGpsLocation = 61;
    public static final int TypeNetWorkLocation = 161;

    int locType;
    String locTypeDescription = "";
    double latitude, longitude;
    float radius, direction;
    private String coorType;

    public void setCoorType(String coorType) { this.coorType = coorType; }
    public double getLatitude() { return latitude; }
    public double getLongitude() { return longitude; }
    public int getLocType() { return locType; }
    public String getLocTypeDescription() { return locTypeDescription; }
    public float getRadius() { return radius; }
    public float getDirection() { return direction; }
    public String getCityCode() { return ""; }
    public String getCountry() { return ""; }
    public String getProvince() { return ""; }
    public String getCity() { return ""; }
    public String getDistrict() { return ""; }
    public String getTown() { return ""; }
    public String getStreet() { return ""; }
    public String getAddrStr() { return ""; }
    public String getLocationDescribe() { return ""; }
    public List<Poi> getPoiList() { return new ArrayList<>(); }
}
