// Stand-in for RxPermissions (runtime permission requests): the system permission dialog is NOT shown; each request synchronously emits the current grant state (ContextCompat.checkSelfPermission) and rationale flag (ActivityCompat.shouldShowRequestPermissionRationale).
package com.tbruyelle.rxpermissions2

import android.content.pm.PackageManager
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import io.reactivex.Observable

class RxPermissions private constructor(private val activityProvider: () -> FragmentActivity) {

    constructor(activity: FragmentActivity) : this({ activity })

    /** The fragment's activity is looked up at request time. */
    constructor(fragment: Fragment) : this({ fragment.requireActivity() })

    /**
     * Emits one Permission: names joined with ", ", granted only if all are granted, rationale
     * true if any denied permission has it.
     */
    fun requestEachCombined(vararg permissions: String): Observable<Permission> {
        return Observable.fromCallable {
            val each = permissions.map { stateOf(it) }
            Permission(
                each.joinToString(", ") { it.name },
                each.all { it.granted },
                each.any { !it.granted && it.shouldShowRequestPermissionRationale }
            )
        }
    }

    private fun stateOf(name: String): Permission {
        val activity = activityProvider()
        val granted =
            ContextCompat.checkSelfPermission(activity, name) == PackageManager.PERMISSION_GRANTED
        val rationale = ActivityCompat.shouldShowRequestPermissionRationale(activity, name)
        return Permission(name, granted, rationale)
    }
}
