package com.pelnoro.common.map;

/**
 * Receives one processed fix from LocationListener. Coordinates arrive as six-decimal strings, and
 * type is 1 GPS, 2 network, 3 cached, 4 offline, 0 failure, -1 server or unknown error.
 */
public interface LocationCallBack {


    /**
     * 定位回调
     * @param type
     * @param typeDescription
     * @param longitude
     * @param latitude
     * @param cityCode
     * @param city
     * @param address
     * @param locationDescribe
     */
     void locationAfter(int type, String typeDescription, String longitude,
                             String latitude, String cityCode, String city, String address,
                             String locationDescribe, float radius, float direction);
}
