/*
 * Holds the same List<String?>? type as StringListType1, as a separate class.
 */
package com.ly.camera.cuterabbit.ui.camera

import com.google.gson.reflect.TypeToken

class StringListType2 : TypeToken<List<String?>?>()
