/*
 * One DVR as listed and sent to the panel, with every field as text.
 */
package com.ralratra.vms.data

data class Dvr(
    val id: String,
    val nombre: String,
    val marca: String,
    val ip: String,
    val puerto: String,
    val usuario: String,
    val password: String,
    val canales: String,
    val sector: String
)
