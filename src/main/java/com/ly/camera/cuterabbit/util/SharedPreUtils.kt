/*
 * A wrapper over the "share_data" preferences. getInstance builds a new wrapper on every call,
 * each reading the same file. A value is read in the type of the default: getParam("k", 0) answers
 * an Int, and getParam("k", "") a String.
 */
package com.ly.camera.cuterabbit.util

import android.content.Context
import com.ly.camera.cuterabbit.app.MTMyApplication

/** Typed preferences: getParam answers in the type of its default value. */
class SharedPreUtils private constructor() {
    private val prefs = MTMyApplication.context.getSharedPreferences("share_data", Context.MODE_PRIVATE)

    fun getParam(key: String, defaultObject: Any): Any = when (defaultObject) {
        is Int -> prefs.getInt(key, defaultObject)
        is Long -> prefs.getLong(key, defaultObject)
        is Boolean -> prefs.getBoolean(key, defaultObject)
        else -> prefs.getString(key, defaultObject.toString())!!
    }

    fun setParam(key: String, value: Any) = prefs.put(key, value)

    companion object {
        fun getInstance() = SharedPreUtils()
    }
}
