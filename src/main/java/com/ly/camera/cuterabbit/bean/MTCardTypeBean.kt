/*
 * Holds one card type, known only by its display name.
 */
package com.ly.camera.cuterabbit.bean

data class MTCardTypeBean(val name: String)
