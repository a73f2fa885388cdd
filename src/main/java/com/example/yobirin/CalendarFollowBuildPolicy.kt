/*
 * Decides from the package name whether calendar following is supported and whether it turns
 * automatic: components are required, and PRODUCTION also needs approval.
 */
package com.example.yobirin

object CalendarFollowBuildPolicy {
    const val LAB = "com.example.yobirin.migrationtest"
    const val PRODUCTION = "com.example.yobirin"

    fun supported(packageName: String): Boolean =
        packageName == PRODUCTION || packageName == LAB

    /** componentsが揃っていれば、Labでは常に、製品buildでは承認済みの場合にだけ自動にする。 */
    fun automatic(packageName: String, components: Boolean, approved: Boolean): Boolean =
        components && (packageName == LAB || packageName == PRODUCTION && approved)
}
