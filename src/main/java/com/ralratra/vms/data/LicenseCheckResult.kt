/*
 * Sealed result type with four cases; only Blocked carries data, a message string.
 */
package com.ralratra.vms.data

sealed class LicenseCheckResult {
    object Licensed : LicenseCheckResult()
    data class Blocked(val mensaje: String) : LicenseCheckResult()
    object NetworkError : LicenseCheckResult()
    object NotManaged : LicenseCheckResult()
}
