package com.pelnoro.recruitment.event

/**
 * Posted when a province and city are picked on the recruitment home (both empty for the whole
 * country).
 */
class RecruitCityEvent(var provinceName: String, var cityName: String)
