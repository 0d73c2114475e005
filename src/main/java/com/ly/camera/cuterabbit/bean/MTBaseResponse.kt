package com.ly.camera.cuterabbit.bean

/** The app API's answer: code 200 carries data, any other code a message. */
data class MTBaseResponse<T>(val code: Int, val message: String?, val data: T?)
