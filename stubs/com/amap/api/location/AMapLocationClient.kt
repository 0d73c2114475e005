// Stand-in for the AMap location SDK client (device + server): takes the newest last known fix from the system LocationManager, fills the address with Geocoder, and delivers it once on the main thread.
package com.amap.api.location

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.location.Geocoder
import android.location.Location
import android.location.LocationManager
import android.os.Handler
import android.os.Looper
import androidx.core.content.ContextCompat
import java.io.IOException
import java.util.Locale

class AMapLocationClient(context: Context) {
    private val context: Context = context.applicationContext ?: context
    private val handler = Handler(Looper.getMainLooper())
    private var listener: AMapLocationListener? = null
    private var option = AMapLocationClientOption()
    private var pending: Runnable? = null

    fun setLocationListener(l: AMapLocationListener) {
        listener = l
    }

    fun setLocationOption(o: AMapLocationClientOption) {
        option = o
    }

    /**
     * Unlike the AMap client, this locates once and right away on the calling thread, from last
     * known fixes only. It ignores isOnceLocation, the mode and httpTimeOut, so there are no
     * repeated updates at an interval; each call to startLocation gives exactly one callback.
     */
    fun startLocation() {
        val result = locate()
        stopLocation()
        val delivery = Runnable {
            pending = null
            listener?.onLocationChanged(result)
        }
        pending = delivery
        handler.post(delivery)
    }

    /** Cancels a result that has been computed but not yet delivered. */
    fun stopLocation() {
        pending?.let { handler.removeCallbacks(it) }
        pending = null
    }

    private fun locate(): AMapLocation {
        val result = AMapLocation()
        val fix = newestLastKnown()
        if (fix == null) {
            result.errorCode = if (!granted(Manifest.permission.ACCESS_FINE_LOCATION) &&
                !granted(Manifest.permission.ACCESS_COARSE_LOCATION)) 12 else 4
            return result
        }
        result.latitude = fix.latitude
        result.longitude = fix.longitude
        if (option.isNeedAddress) {
            try {
                @Suppress("DEPRECATION")
                val address = Geocoder(context, Locale.CHINA)
                    .getFromLocation(fix.latitude, fix.longitude, 1)?.firstOrNull()
                if (address != null) {
                    result.province = address.adminArea ?: ""
                    result.city = address.locality ?: address.subAdminArea ?: ""
                    result.district = address.subLocality ?: ""
                    result.poiName = address.featureName ?: ""
                    result.aoiName = address.thoroughfare ?: ""
                    result.adCode = address.postalCode ?: ""
                }
            } catch (e: IOException) {
                // No address available; coordinates are still delivered.
            }
        }
        return result
    }

    private fun newestLastKnown(): Location? {
        val manager = context.getSystemService(Context.LOCATION_SERVICE) as? LocationManager
            ?: return null
        val providers = listOf(
            LocationManager.GPS_PROVIDER,
            LocationManager.NETWORK_PROVIDER,
            LocationManager.PASSIVE_PROVIDER
        )
        return providers.mapNotNull { provider ->
            try {
                manager.getLastKnownLocation(provider)
            } catch (e: SecurityException) {
                null
            } catch (e: IllegalArgumentException) {
                null
            }
        }.maxByOrNull { it.time }
    }

    private fun granted(permission: String): Boolean =
        ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED
}
