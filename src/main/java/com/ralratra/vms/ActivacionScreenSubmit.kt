/*
 * Runs one activation attempt as a suspend function. It sends the current codigo to
 * panelSyncService.activar and writes the outcome into shared Compose state: a success message
 * into listo or the error text into error. It then clears enviando.
 */
package com.ralratra.vms

import androidx.compose.runtime.MutableState
import com.ralratra.vms.data.ActivacionResultado
import com.ralratra.vms.data.PanelSyncService

internal class ActivacionScreenSubmit(
    private val panelSyncService: PanelSyncService,
    private val codigo: MutableState<String>,
    private val listo: MutableState<String?>,
    private val error: MutableState<String?>,
    private val enviando: MutableState<Boolean>
) : suspend () -> Unit {

    override suspend fun invoke() {
        when (val resultado = panelSyncService.activar(codigo.value)) {
            is ActivacionResultado.Ok -> {
                // A blank company name or objective adds no text. For example, a name of "X" with
                // a blank objective gives " para X" and an empty objective suffix.
                val empresa = resultado.nombreEmpresa.takeIf { it.isNotBlank() }?.let { " para $it" } ?: ""
                val objetivo = resultado.objetivo.takeIf { it.isNotBlank() }?.let { " (objetivo: $it)" } ?: ""
                listo.value = "Listo: este celular quedó activado$empresa$objetivo."
            }
            is ActivacionResultado.Error -> error.value = resultado.mensaje
        }
        // Reached after either branch, so enviando is reset whatever the result.
        enviando.value = false
    }
}
