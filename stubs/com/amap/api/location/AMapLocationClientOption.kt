// Stand-in for the AMap location SDK's request options; only isNeedAddress changes what the stand-in client does.
package com.amap.api.location

class AMapLocationClientOption {
    enum class AMapLocationMode { Hight_Accuracy, Battery_Saving, Device_Sensors }

    var locationMode: AMapLocationMode = AMapLocationMode.Hight_Accuracy
    var isOnceLocation: Boolean = false
    var isOnceLocationLatest: Boolean = false
    var isNeedAddress: Boolean = true
    var httpTimeOut: Long = 30000L
}
