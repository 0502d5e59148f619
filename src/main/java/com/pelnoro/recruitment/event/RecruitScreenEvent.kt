package com.pelnoro.recruitment.event

/**
 * Posted by the filter screen: area, experience, salary range (as typed, may be empty) and time
 * requirement the recruitment lists filter by.
 */
class RecruitScreenEvent(
    var provinceName: String,
    var cityName: String,
    var exper_require: String,
    var min_number: String,
    var max_number: String,
    var time_require: String
)
