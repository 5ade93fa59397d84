/*
 * Shows the DVR list kept by DvrManager and swaps it for an add or edit form. A banner appears
 * when the panel offers a newer build. The list and the pending ids are collected from
 * DvrManager's flows, and saving the form calls addDvr or updateDvr and then closes it. On first
 * composition the app retries pending sends and then checks the version, in that order.
 */
package com.ralratra.vms

import android.content.Intent
import android.net.Uri
import androidx.compose.foundation.layout.*
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.Edit
import androidx.compose.material3.*
import androidx.compose.runtime.*
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.ralratra.vms.data.*

private val CAMPOS = listOf("Nombre", "Marca", "IP", "Puerto", "Usuario", "Contraseña", "Canales", "Sector")
private val MARCAS = listOf(DVR_MARCA_HIKVISION, DVR_MARCA_DAHUA, DVR_MARCA_ONVIF, DVR_MARCA_OTRA)

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun VmsApp(dvrManager: DvrManager) {
    val dvrs by dvrManager.dvrs.collectAsState()
    // Kept as State and handed to each row without being read here.
    val pendientes = dvrManager.pendientes.collectAsState()
    val editando = remember { mutableStateOf<Dvr?>(null) }
    var agregando by remember { mutableStateOf(false) }
    // No keys, so this runs once while VmsApp stays composed, and the version check waits until
    // reintentarPendientes returns.
    val version by produceState(VersionCheckResult()) {
        dvrManager.reintentarPendientes()
        value = dvrManager.panelSyncService.checkVersion()
    }
    val context = LocalContext.current
    // A local copy, so the null check smart-casts for actual.id below.
    val actual = editando.value
    val cerrar = { agregando = false; editando.value = null }
    Scaffold(
        topBar = { TopAppBar(title = { Text(stringResource(R.string.app_name)) }) },
        floatingActionButton = {
            FloatingActionButton(onClick = { agregando = true }) { Icon(Icons.Default.Add, "Agregar DVR") }
        }
    ) { padding ->
        Column(Modifier.padding(padding)) {
            if (version.updateAvailable) {
                ListItem(
                    headlineContent = { Text("Nueva versión ${version.latestVersionName}") },
                    trailingContent = {
                        Button(onClick = {
                            context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(version.downloadUrl)))
                        }) { Text("Descargar") }
                    }
                )
            }
            if (agregando || actual != null) {
                // c follows CAMPOS order: 0 Nombre, 1 Marca, 2 IP, 3 Puerto, 4 Usuario, 5
                // Contraseña, 6 Canales, 7 Sector. A null actual means adding.
                DvrForm(actual, cerrar) { c ->
                    if (actual == null) dvrManager.addDvr(c[0], c[1], c[2], c[3], c[4], c[5], c[6], c[7])
                    else dvrManager.updateDvr(actual.id, c[0], c[1], c[2], c[3], c[4], c[5], c[6], c[7])
                    cerrar()
                }
            } else {
                LazyColumn {
                    items(dvrs.size, ItemKeyAt({ it.id }, dvrs), ItemContentTypeAt(NullContentType, dvrs)) {
                        DvrItemContent(dvrs, dvrManager, pendientes, editando)(this, it)
                    }
                }
            }
        }
    }
}

@Composable
fun DvrRow(dvr: Dvr, pendiente: Boolean, onEditar: () -> Unit, onBorrar: () -> Unit) {
    ListItem(
        headlineContent = { Text(dvr.nombre) },
        overlineContent = if (pendiente) {
            { Text("Pendiente de envío", color = MaterialTheme.colorScheme.error) }
        } else null,
        supportingContent = {
            Text(listOf(dvr.marca, "${dvr.ip}:${dvr.puerto}", "${dvr.canales} canales", dvr.sector).filter { it.isNotBlank() }.joinToString(" · "))
        },
        trailingContent = {
            Row {
                IconButton(onClick = onEditar) { Icon(Icons.Default.Edit, "Editar") }
                IconButton(onClick = onBorrar) { Icon(Icons.Default.Delete, "Borrar") }
            }
        }
    )
}

// La contraseña de un DVR editado queda vacía: vacía conserva la guardada.
@Composable
private fun DvrForm(dvr: Dvr?, onCerrar: () -> Unit, onGuardar: (List<String>) -> Unit) {
    // Keyed on dvr, so opening another DVR resets the fields. A new DVR starts with the first
    // brand in MARCAS and every other field empty.
    val v = remember(dvr) {
        mutableStateListOf(
            *dvr?.run { arrayOf(nombre, marca, ip, puerto, usuario, "", canales, sector) }
                ?: arrayOf("", DVR_MARCA_HIKVISION, "", "", "", "", "", "")
        )
    }
    Column(Modifier.padding(16.dp).verticalScroll(rememberScrollState()), Arrangement.spacedBy(8.dp)) {
        CAMPOS.forEachIndexed { i, campo ->
            if (i == 1) {
                MARCAS.forEach { m ->
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        RadioButton(v[1] == m, { v[1] = m })
                        Text(m)
                    }
                }
            } else {
                OutlinedTextField(v[i], { v[i] = it }, label = { Text(campo) }, singleLine = true)
            }
        }
        Row {
            TextButton(onClick = onCerrar) { Text("Cancelar") }
            // Hands over the live state list, which the caller reads by index right away.
            Button(onClick = { onGuardar(v) }) { Text("Guardar") }
        }
    }
}
