/*
 * One recognised text line; IdentifyTextDialogMT shows one per page.
 */
package com.ly.camera.cuterabbit.bean

data class WordsResultBean(val words: String)
