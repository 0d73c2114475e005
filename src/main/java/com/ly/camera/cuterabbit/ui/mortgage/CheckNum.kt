package com.ly.camera.cuterabbit.ui.mortgage

object CheckNum {
    // Digits, optionally followed by a point and more digits: "100", "4.9", "0.5". A sign, a
    // second point, a unit or an empty string does not match.
    private val NUMBER = Regex("\\d+(\\.\\d+)?")

    fun isNumber(str: String): Boolean {
        return NUMBER.matches(str)
    }
}
