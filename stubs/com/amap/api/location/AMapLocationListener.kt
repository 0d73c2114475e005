// Stand-in for the AMap location SDK's result callback (device + server location service).
package com.amap.api.location

fun interface AMapLocationListener {
    fun onLocationChanged(location: AMapLocation?)
}
