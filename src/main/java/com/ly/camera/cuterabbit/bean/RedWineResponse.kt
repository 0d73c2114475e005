package com.ly.camera.cuterabbit.bean

/** result is absent when the label matched no wine. */
data class RedWineResponse(val log_id: Long, val result: ResultResponse?)
