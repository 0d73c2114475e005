/*
 * Text recognition result: a line count and the lines, which may be null.
 */
package com.ly.camera.cuterabbit.bean

data class SupScanBean(val words_result_num: Int, val words_result: List<WordsResultBean>?)
