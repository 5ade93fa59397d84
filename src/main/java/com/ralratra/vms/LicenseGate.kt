/*
 * Decides what the app shows from the panel's license answer: the wrapped content when licensed,
 * an activation form when no company is stored, a message when blocked, and a retry screen on
 * network failure. LicenseGate asks PanelSyncService.checkLicense and asks again whenever its
 * attempt counter changes. Both a successful activation and the retry button bump that counter.
 * Pantalla gives each of these screens the same centered full-screen column.
 */
package com.ralratra.vms

import androidx.compose.foundation.layout.*
import androidx.compose.material3.*
import androidx.compose.runtime.*
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.ralratra.vms.data.LicenseCheckResult
import com.ralratra.vms.data.PanelSyncService
import kotlinx.coroutines.launch

@Composable
fun LicenseGate(panelSyncService: PanelSyncService, content: @Composable () -> Unit) {
    var intento by remember { mutableIntStateOf(0) }
    // Keyed on intento, so each increment cancels the running check and starts another. Resetting
    // to null first brings the spinner back, instead of leaving the previous screen up during the
    // new request.
    val resultado by produceState<LicenseCheckResult?>(null, intento) {
        value = null
        value = panelSyncService.checkLicense()
    }
    when (val r = resultado) {
        LicenseCheckResult.Licensed -> content()
        // Activation stores the company, so the bumped counter makes checkLicense reach the panel
        // instead of answering NotManaged again.
        LicenseCheckResult.NotManaged -> ActivacionScreen(panelSyncService) { intento++ }
        is LicenseCheckResult.Blocked -> Pantalla { Text(r.mensaje) }
        LicenseCheckResult.NetworkError -> Pantalla {
            Text("No hay conexión con el panel.")
            Button(onClick = { intento++ }) { Text("Reintentar") }
        }
        null -> Pantalla { CircularProgressIndicator() }
    }
}

@Composable
fun ActivacionScreen(panelSyncService: PanelSyncService, onActivado: () -> Unit) {
    val codigo = remember { mutableStateOf("") }
    val listo = remember { mutableStateOf<String?>(null) }
    val error = remember { mutableStateOf<String?>(null) }
    val enviando = remember { mutableStateOf(false) }
    val scope = rememberCoroutineScope()
    Pantalla {
        Text("Activar este celular", style = MaterialTheme.typography.titleLarge)
        val mensaje = listo.value
        if (mensaje != null) {
            Text(mensaje)
            Button(onClick = onActivado) { Text("Continuar") }
            // Once a success message is set, the form is no longer drawn.
            return@Pantalla
        }
        OutlinedTextField(codigo.value, { codigo.value = it }, label = { Text("Código de activación") }, singleLine = true)
        error.value?.let { Text(it, color = MaterialTheme.colorScheme.error) }
        Button(
            onClick = {
                enviando.value = true
                error.value = null
                scope.launch { ActivacionScreenSubmit(panelSyncService, codigo, listo, error, enviando)() }
            },
            enabled = !enviando.value
        ) { Text("Activar") }
    }
}

@Composable
private fun Pantalla(content: @Composable ColumnScope.() -> Unit) {
    Surface(Modifier.fillMaxSize()) {
        Column(
            Modifier.safeDrawingPadding().padding(24.dp),
            Arrangement.spacedBy(16.dp, Alignment.CenterVertically),
            Alignment.CenterHorizontally,
            content
        )
    }
}
