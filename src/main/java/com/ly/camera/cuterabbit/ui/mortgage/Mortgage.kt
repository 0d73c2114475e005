package com.ly.camera.cuterabbit.ui.mortgage

import java.io.Serializable

/**
 * One calculation request from MortgageMTFragment. way is "等额本息" or "等额本金"; amounts are in
 * units of 10,000 yuan, rates in percent per year and years in whole years. The business page
 * leaves both fund fields null, the provident fund page both business fields, and the combination
 * page fills all four.
 */
data class Mortgage(
    val way: String,
    val businessAmount: String?,
    val businessRate: String?,
    val fundAmount: String?,
    val fundRate: String?,
    val years: String
) : Serializable
