// Stand-in for the Umeng analytics service: onEvent only records the event id in memory and logs it; nothing is sent.
package com.umeng.analytics

import android.content.Context
import android.util.Log
import java.util.Collections

object MobclickAgent {
    private const val TAG = "MobclickAgent"
    private val recorded: MutableList<String> = Collections.synchronizedList(mutableListOf())

    /** Snapshot of the event ids recorded so far, oldest first. */
    @JvmStatic
    val events: List<String>
        get() = synchronized(recorded) { recorded.toList() }

    @JvmStatic
    fun onEvent(context: Context, eventId: String) {
        recorded.add(eventId)
        Log.d(TAG, "onEvent: $eventId")
    }
}
