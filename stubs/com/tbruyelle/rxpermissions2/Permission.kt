// Stand-in for RxPermissions' Permission result: the name(s) asked for, whether granted, and whether the rationale should be shown.
package com.tbruyelle.rxpermissions2

class Permission(
    val name: String,
    val granted: Boolean,
    val shouldShowRequestPermissionRationale: Boolean
)
