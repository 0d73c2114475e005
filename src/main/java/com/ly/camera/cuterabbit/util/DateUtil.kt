/*
 * Compares the year and the day of the year in the default time zone, so any moment on the current
 * calendar day counts.
 */
package com.ly.camera.cuterabbit.util

import java.util.Calendar
import java.util.Date

object DateUtil {
    fun isToday(date: Date): Boolean {
        val day = Calendar.getInstance().apply { time = date }
        val now = Calendar.getInstance()
        return day.get(Calendar.YEAR) == now.get(Calendar.YEAR) && day.get(Calendar.DAY_OF_YEAR) == now.get(Calendar.DAY_OF_YEAR)
    }
}
