/*
 * Update check data: a version with an optional url and content text.
 */
package com.ly.camera.cuterabbit.bean

data class MTUpdateBean(val version: String, val url: String?, val content: String?)
