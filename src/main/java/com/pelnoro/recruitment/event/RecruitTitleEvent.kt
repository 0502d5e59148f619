package com.pelnoro.recruitment.event

/**
 * Posted when the search text of the recruitment home changes; the lists search by title.
 */
class RecruitTitleEvent(var title: String)
