package com.ly.camera.cuterabbit.bean

/** A mark drawn over the camera preview; type 0 shows the time, 1 the time and the city. */
data class MTMarkMode(val type: Int, val name: String)
