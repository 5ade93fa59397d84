/*
 * The outcome of activar: the saved company and target, or a message.
 */
package com.ralratra.vms.data

sealed class ActivacionResultado {
    data class Ok(val nombreEmpresa: String, val objetivo: String) : ActivacionResultado()
    data class Error(val mensaje: String) : ActivacionResultado()
}
