/*
 * Body of the api/update call, carrying the client's version string.
 */
package com.ly.camera.cuterabbit.bean

data class MTUpdateRequest(val version: String)
