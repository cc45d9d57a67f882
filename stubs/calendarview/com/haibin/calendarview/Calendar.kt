// Stand-in for CalendarView's Calendar (com.haibin.calendarview): one day, with an optional scheme mark.
package com.haibin.calendarview

import java.io.Serializable

class Calendar : Serializable {
    var year = 0
    var month = 0
    var day = 0
    var scheme: String? = null
    var schemeColor = 0

    override fun toString(): String = year.toString() + (if (month < 10) "0$month" else "$month") + (if (day < 10) "0$day" else "$day")

    override fun equals(other: Any?): Boolean = other is Calendar && other.year == year && other.month == month && other.day == day

    override fun hashCode(): Int = (year * 100 + month) * 100 + day
}
