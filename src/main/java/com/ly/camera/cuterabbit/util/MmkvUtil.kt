package com.ly.camera.cuterabbit.util

import android.content.Context
import android.content.SharedPreferences
import com.ly.camera.cuterabbit.app.MTMyApplication

/** Small key-value settings kept in the app's preferences. */
object MmkvUtil {
    private val prefs get() = MTMyApplication.context.getSharedPreferences("mmkv", Context.MODE_PRIVATE)

    fun set(key: String, value: Any) = prefs.put(key, value)

    fun getBoolean(key: String): Boolean = prefs.getBoolean(key, false)

    fun getLong(key: String): Long = prefs.getLong(key, 0L)

    fun getString(key: String): String? = prefs.getString(key, null)
}

/** Stores the value under its own type: Boolean, Long, Int, else its text. */
fun SharedPreferences.put(key: String, value: Any) {
    val editor = edit()
    when (value) {
        is Boolean -> editor.putBoolean(key, value)
        is Long -> editor.putLong(key, value)
        is Int -> editor.putInt(key, value)
        else -> editor.putString(key, value.toString())
    }
    editor.apply()
}
