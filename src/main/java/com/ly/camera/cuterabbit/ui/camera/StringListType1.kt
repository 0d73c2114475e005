/*
 * Gson type token capturing List<String?>? so the generic type survives erasure.
 */
package com.ly.camera.cuterabbit.ui.camera

import com.google.gson.reflect.TypeToken

class StringListType1 : TypeToken<List<String?>?>()
