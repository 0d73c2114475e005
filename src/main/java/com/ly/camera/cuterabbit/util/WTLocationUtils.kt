/*
 * Wraps the AMap location client in a lazily built singleton that fetches one high-accuracy fix
 * with address data and reports it as an MTCityBean. startLocation stores a callback and restarts
 * the client, and the location listener fills the shared bean and hands it to that callback once.
 * The listener then stops the client, so each fix needs a new startLocation call.
 */
package com.ly.camera.cuterabbit.util

import android.text.TextUtils
import android.util.Log
import com.amap.api.location.AMapLocationClient
import com.amap.api.location.AMapLocationClientOption
import com.amap.api.location.AMapLocationListener
import com.ly.camera.cuterabbit.app.MTMyApplication
import com.ly.camera.cuterabbit.bean.MTCityBean

class WTLocationUtils {

    lateinit var mLocationClient: AMapLocationClient
    lateinit var mLocationOption: AMapLocationClientOption
    /**
     * One bean is reused for every result, and a failure only sets state to 0. Province, city,
     * code and coordinates from an earlier success stay in it.
     */
    var MTCity = MTCityBean()
    /**
     * Holds a single pending callback, which is cleared after it is notified. A later result with
     * no new startLocation call reaches no one.
     */
    private var mListener: OnCityListener? = null

    companion object {
        /**
         * The synchronized lazy builds one instance, and its location client, on first access from
         * any thread.
         */
        val instance: WTLocationUtils by lazy(mode = LazyThreadSafetyMode.SYNCHRONIZED) {
            WTLocationUtils()
        }
    }

    var mLocationListener: AMapLocationListener = AMapLocationListener { amapLocation ->
        if (amapLocation != null) {
            if (amapLocation.errorCode == 0) {
                //可在其中解析amapLocation获取相应内容。
                Log.e(
                    "123:",
                    "province:" + amapLocation.province + "=city:" + amapLocation.city +
                            "=district" + amapLocation.district
                )
                Log.e("123:", "poiName:" + amapLocation.poiName + "=aoiName:" + amapLocation.aoiName)
                Log.e("123:", "amapLocation:$amapLocation")

                // A fix with errorCode 0 but an empty adCode still counts as failed and gets state
                // 0.
                if (TextUtils.isEmpty(amapLocation.adCode)) {
                    MTCity.state = 0
                } else {
                    // Hong Kong and Macau get fixed codes in place of adCode.
                    if (amapLocation.city.contains("香港")) {
                        MTCity.setProvince(amapLocation.province)
                        MTCity.setCity(amapLocation.city)
                        MTCity.setDistrict(amapLocation.district)
                        MTCity.setAoiName(amapLocation.aoiName)
                        MTCity.state = 1
                        MTCity.code = "810000"
                        MTCity.latitude = amapLocation.latitude
                        MTCity.longitude = amapLocation.longitude
                    } else if (amapLocation.city.contains("澳门")) {
                        MTCity.setProvince(amapLocation.province)
                        MTCity.setCity(amapLocation.city)
                        MTCity.setDistrict(amapLocation.district)
                        MTCity.setAoiName(amapLocation.aoiName)
                        MTCity.state = 1
                        MTCity.code = "820000"
                        MTCity.latitude = amapLocation.latitude
                        MTCity.longitude = amapLocation.longitude
                    } else {
                        MTCity.setProvince(amapLocation.province)
                        MTCity.setCity(amapLocation.city)
                        MTCity.setDistrict(amapLocation.district)
                        MTCity.setAoiName(amapLocation.aoiName)
                        MTCity.latitude = amapLocation.latitude
                        MTCity.longitude = amapLocation.longitude
                        MTCity.state = 1
                        MTCity.code = amapLocation.adCode
                    }
                }
            } else {
                MTCity.state = 0
            }
            // The callback is notified only when a location object arrives.
            if (mListener != null) {
                mListener!!.onCity(MTCity)
                mListener = null
            }
        }
        // This runs for every callback, success or failure, so the one-shot request ends here.
        if (mLocationClient != null) {
            mLocationClient.stopLocation()
        }
    }


    init {
        init()
    }

    private fun init() {
        mLocationClient = AMapLocationClient(MTMyApplication.context)
        mLocationClient.setLocationListener(mLocationListener)
        //初始化AMapLocationClientOption对象
        mLocationOption = AMapLocationClientOption()
        //设置定位模式为AMapLocationMode.Hight_Accuracy，高精度模式。
        mLocationOption.locationMode = AMapLocationClientOption.AMapLocationMode.Hight_Accuracy
        //获取一次定位结果：
        mLocationOption.isOnceLocation = true
        mLocationOption.isOnceLocationLatest = true
        //设置返回地址信息
        mLocationOption.isNeedAddress = true
        //设置定位请求超时时间，单位是毫秒
        mLocationOption.httpTimeOut = 10000L
        //给定位客户端对象设置定位参数
        mLocationClient.setLocationOption(mLocationOption)
    }

    /**
     * 定位
     */
    fun startLocation(listener: OnCityListener) {
        if (mLocationClient != null) {
            // Any earlier pending listener is replaced and will never be notified.
            mListener = listener
            // The client is stopped before it is started, so a request already running is
            // restarted rather than left running alongside.
            mLocationClient.stopLocation()
            mLocationClient.startLocation()
        }
    }

    /**
     * Receives the shared bean itself, so its fields can change on the next fix.
     */
    interface OnCityListener {
        fun onCity(city: MTCityBean)
    }
}
