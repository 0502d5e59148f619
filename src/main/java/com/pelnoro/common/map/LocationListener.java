/*
 * Receives each location result from the Baidu location SDK, turns it into strings and a status
 * code, and passes them to the LocationCallBack given at construction. Coordinates are formatted
 * to six decimals, and the SDK's numeric location type is mapped to a Chinese description and a
 * small code. Address text is read off the same result. The callback runs once for each non-null
 * result, inside the same call.
 */
package com.pelnoro.common.map;

import com.baidu.location.BDAbstractLocationListener;
import com.baidu.location.BDLocation;
import com.baidu.location.Poi;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * 定位结果监听，将结果转交给 LocationCallBack
 */
public class LocationListener extends BDAbstractLocationListener {
    /**
     * Must be non-null, because onReceiveLocation calls it without a check once a result arrives.
     */
    LocationCallBack callBack = null;

    public LocationListener(LocationCallBack callBack) {
        super();
        this.callBack = callBack;
    }

    @Override
    public void onReceiveLocation(BDLocation location) {
        // A null result ends the call without reaching the callback.
        if (location == null) {
            return;
        }
        /*
         * 将返回的坐标转换为gcj02
         */
        location.setCoorType("bd09ll2gcj");

        // The pattern always gives six decimals and drops a zero integer part, so 116.4 becomes
        // "116.400000" and 0.5 becomes ".500000"; the decimal separator follows the default
        // locale.
        DecimalFormat df = new DecimalFormat("#.000000");
        String longtitudeStr = "";// 经度
        String latilitudeStr = "";// 纬度

        latilitudeStr = df.format(location.getLatitude());
        longtitudeStr = df.format(location.getLongitude());

        // type groups the SDK codes: 1 for 61, 2 for 161, 3 for 65 and 4 for 66. It is 0 for the
        // device-side failures 62, 63, 67, 68 and 0, and -1 for 162, 505, 167 and every unlisted
        // code.
        int type = 0;// 定位类型
        String typeDescription = "";// 定位结果
        int locType = location.getLocType();// 定位类型
        String locTypeDescription = location.getLocTypeDescription();
        switch (locType) {
            case 61:
                typeDescription = "GPS定位成功";
                type = 1;
                break;
            case 162:
                typeDescription = "server解密定位请求失败";
                type = -1;
                break;
            case 161:
                typeDescription = "网络定位成功";
                type = 2;
                break;
            case 62:
                typeDescription = "飞行模式下无法定位";
                type = 0;
                break;
            case 63:
                typeDescription = "网络连接失败";
                type = 0;
                break;
            case 65:
                typeDescription = "缓存定位";
                type = 3;
                break;
            case 66:
                typeDescription = "离线定位成功";
                type = 4;
                break;
            case 67:
                typeDescription = "离线定位失败";
                type = 0;
                break;
            case 68:
                typeDescription = "离线网络定位失败";
                type = 0;
                break;
            case 505:
                typeDescription = "server校验KEY失败";
                type = -1;
                break;
            case 0:
                typeDescription = "无效定位";
                type = 0;
                break;
            case 167:
                typeDescription = "server定位失败";
                type = -1;
                break;
            default:
                typeDescription = "未知结果";
                type = -1;
                break;
        }

        String city = "";// 市
        String area = "";// 区
        String bdhcity = location.getCityCode();
        city = location.getCity();
        area = location.getDistrict();

        String street = "";// 村
        String townTemp = "";// 乡镇
        townTemp = location.getTown();
        street = location.getStreet();
        String fullAddress = location.getAddrStr();// 全地址信息，包括省、
        // 市、区、 街道、 门牌号

        String locationDescribe = location.getLocationDescribe();// 位置语义化信息
        List<String> poiList = new ArrayList<String>();// POI数据
        // Each POI becomes "name:tags", and a null or empty list leaves poiList empty.
        if (location.getPoiList() != null && !location.getPoiList().isEmpty()) {
            for (int i = 0; i < location.getPoiList().size(); i++) {
                Poi poi = location.getPoiList().get(i);
                poiList.add(new String(poi.getName() + ":" + poi.getTags()));
            }
        }
        float radius=location.getRadius();//获取定位精度，默认值为0.0f
        float direction=location.getDirection();//获取手机方向，【0~360°】,手机上面正面朝北为0°
        // Arguments follow locationAfter's order, so longitude goes before latitude; the SDK city
        // code fills the cityCode slot and fullAddress fills the address slot.
        callBack.locationAfter(type, typeDescription,
                longtitudeStr, latilitudeStr, bdhcity, city, fullAddress, locationDescribe,radius,direction);
    }
}
