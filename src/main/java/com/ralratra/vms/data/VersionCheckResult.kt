/*
 * Holds one update-check outcome; the defaults mean no update, with empty version name and URL.
 */
package com.ralratra.vms.data

data class VersionCheckResult(
    val updateAvailable: Boolean = false,
    val latestVersionName: String = "",
    val downloadUrl: String = ""
)
