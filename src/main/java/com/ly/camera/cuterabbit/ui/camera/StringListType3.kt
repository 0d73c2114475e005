/*
 * A further token class for the same nullable list of nullable strings.
 */
package com.ly.camera.cuterabbit.ui.camera

import com.google.gson.reflect.TypeToken

class StringListType3 : TypeToken<List<String?>?>()
