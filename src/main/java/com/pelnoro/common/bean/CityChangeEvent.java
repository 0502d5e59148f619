/*
 * Carries a province and a city in two public fields set at construction.
 */
package com.pelnoro.common.bean;

public class CityChangeEvent {
    public String province;
    public String city;

    public CityChangeEvent(String province, String city) {
        this.province = province;
        this.city = city;
    }
}
