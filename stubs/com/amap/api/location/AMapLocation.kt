// Stand-in for the AMap location SDK's location result: coordinates plus address parts, filled from the system LocationManager and Geocoder.
package com.amap.api.location

class AMapLocation {
    /** 0 = OK, 4 = no fix available, 12 = no location permission. */
    var errorCode: Int = 0
    var province: String = ""
    var city: String = ""
    var district: String = ""
    var poiName: String = ""
    var aoiName: String = ""
    var adCode: String = ""
    var latitude: Double = 0.0
    var longitude: Double = 0.0

    override fun toString(): String =
        "AMapLocation(errorCode=$errorCode, province=$province, city=$city, district=$district, " +
            "poiName=$poiName, aoiName=$aoiName, adCode=$adCode, latitude=$latitude, longitude=$longitude)"
}
