/*
 * Holds one result record as immutable fields, most of them paired as Cn and En variants.
 */
package com.ly.camera.cuterabbit.bean

import java.io.Serializable

/**
 * Serializable allows Java object serialization; all properties are non-null, so every field needs
 * a value at construction.
 */
data class ResultResponse(
    val classifyByColor: String,
    val subRegionCn: String,
    val wineNameCn: String,
    val subRegionEn: String,
    val regionEn: String,
    val color: String,
    val wineNameEn: String,
    val hasdetail: Int,
    val wineryCn: String,
    val classifyBySugar: String,
    val tasteTemperature: String,
    val regionCn: String,
    val wineryEn: String,
    val grapeCn: String,
    val grapeEn: String,
    val countryCn: String,
    val countryEn: String,
    val description: String
):Serializable
