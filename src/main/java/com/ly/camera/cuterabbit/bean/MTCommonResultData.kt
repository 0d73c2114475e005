/*
 * A result is either Success carrying its data or Error carrying its exception.
 */
package com.ly.camera.cuterabbit.bean

sealed class MTCommonResultData<out T> {
    data class Success<out T>(val data: T) : MTCommonResultData<T>()
    data class Error(val exception: Exception) : MTCommonResultData<Nothing>()
}
