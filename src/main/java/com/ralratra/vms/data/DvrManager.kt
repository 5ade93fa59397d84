/*
 * Keeps a list of Dvr records in SharedPreferences as one delimited string and publishes it
 * through the dvrs StateFlow. Each add, update or delete first rewrites that string and the flow,
 * then calls PanelSyncService on an IO coroutine. Ids whose call has not returned true stay in the
 * preference sets "pendientes_upsert" and "pendientes_borrar", so reintentarPendientes can replay
 * them later. Only the upsert set is mirrored in the pendientes flow.
 */
package com.ralratra.vms.data

import android.content.Context
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

class DvrManager(context: Context) {
    /**
     * This one preferences file holds the encoded list and both pending-id sets.
     */
    private val prefs = context.getSharedPreferences("nad_vms_dvrs_prefs", Context.MODE_PRIVATE)
    /**
     * SupervisorJob keeps one failed sync coroutine from cancelling the scope and every later
     * launch.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    val panelSyncService = PanelSyncService(context)

    /**
     * Property initializers run in order, so prefs must stay declared above this synchronous load.
     */
    private val _dvrs = MutableStateFlow(loadDvrs())
    val dvrs: StateFlow<List<Dvr>> = _dvrs.asStateFlow()

    /**
     * toSet copies the stored set, so the flow value is a separate instance from the one the
     * preferences returned.
     */
    private val _pendientes = MutableStateFlow((prefs.getStringSet("pendientes_upsert", emptySet()) ?: emptySet()).toSet())
    val pendientes: StateFlow<Set<String>> = _pendientes.asStateFlow()

    // Records are separated by ";;" and fields by "||"; the sector field is optional.
    private fun loadDvrs(): List<Dvr> {
        val texto = prefs.getString("dvrs_json", "") ?: ""
        // A missing or blank value means no records.
        if (texto.isBlank()) return emptyList()
        
        return texto.split(";;").mapNotNull { row ->
            val parts = row.split("||").map { it.replace("%7C", "|").replace("%3B", ";").replace("%25", "%") }
            // Rows with fewer than 8 fields are dropped silently; with exactly 8 fields, sector
            // becomes "".
            if (parts.size >= 8) {
                Dvr(
                    id = parts[0],
                    nombre = parts[1],
                    marca = parts[2],
                    ip = parts[3],
                    puerto = parts[4],
                    usuario = parts[5],
                    password = parts[6],
                    canales = parts[7],
                    sector = parts.getOrNull(8) ?: ""
                )
            } else null
        }
    }

    private fun persist(list: List<Dvr>) {
        // "%" is escaped first so the "%" added by later escapes stays unchanged; with "|" and ";"
        // escaped, no field can contain a separator, e.g. ip "a|b" is stored as "a%7Cb".
        val texto = list.joinToString(";;") { d ->
            listOf(d.id, d.nombre, d.marca, d.ip, d.puerto, d.usuario, d.password, d.canales, d.sector)
                .joinToString("||") { it.replace("%", "%25").replace("|", "%7C").replace(";", "%3B") }
        }
        // apply writes to disk in the background; the flow is set immediately afterwards, so
        // collectors see the new list without waiting for the write.
        prefs.edit().putString("dvrs_json", texto).apply()
        _dvrs.value = list
    }

    /**
     * Called from caller threads and IO coroutines; the lock keeps concurrent read-modify-write
     * calls from losing ids.
     */
    @Synchronized
    private fun marcar(clave: String, id: String, pendiente: Boolean) {
        val set = prefs.getStringSet(clave, emptySet())?.toMutableSet() ?: mutableSetOf()
        if (pendiente) {
            set.add(id)
        } else {
            set.remove(id)
        }
        prefs.edit().putStringSet(clave, set).apply()
        // The "pendientes_borrar" set exists only in preferences and has no flow.
        if (clave == "pendientes_upsert") {
            _pendientes.value = set.toSet()
        }
    }

    private fun enviar(dvr: Dvr) {
        // The id is marked before the launch, so a sync that returns false keeps it pending.
        marcar("pendientes_upsert", dvr.id, true)
        scope.launch {
            if (panelSyncService.syncDvr(dvr)) marcar("pendientes_upsert", dvr.id, false)
        }
    }

    fun reintentarPendientes() {
        scope.launch {
            // Retries send each record's current state, looked up by id at the moment the retry
            // starts.
            val mapa = _dvrs.value.associateBy { it.id }
            // toList iterates over a snapshot, while marcar rewrites the stored set.
            for (id in (prefs.getStringSet("pendientes_upsert", emptySet()) ?: emptySet()).toList()) {
                val d = mapa[id]
                // A pending id with no matching record is only cleared.
                if (d == null) {
                    marcar("pendientes_upsert", id, false)
                    continue
                }
                if (panelSyncService.syncDvr(d)) marcar("pendientes_upsert", id, false)
            }
            for (id in (prefs.getStringSet("pendientes_borrar", emptySet()) ?: emptySet()).toList()) {
                if (panelSyncService.deleteDvr(id)) marcar("pendientes_borrar", id, false)
            }
        }
    }

    fun addDvr(nombre: String, marca: String, ip: String, puerto: String, usuario: String, password: String, canales: String, sector: String) {
        // A blank nombre or ip means nothing is stored or sent; blank puerto and canales become
        // "80" and "1".
        if (nombre.isBlank() || ip.isBlank()) return
        val d = Dvr(
            id = System.currentTimeMillis().toString(),
            nombre = nombre.trim(),
            marca = marca,
            ip = ip.trim(),
            puerto = puerto.trim().ifBlank { "80" },
            usuario = usuario.trim(),
            password = password,
            canales = canales.trim().ifBlank { "1" },
            sector = sector.trim()
        )
        persist(_dvrs.value + d)
        enviar(d)
    }

    fun updateDvr(id: String, nombre: String, marca: String, ip: String, puerto: String, usuario: String, password: String, canales: String, sector: String) {
        // An unknown id is a no-op.
        val actual = _dvrs.value.find { it.id == id } ?: return
        if (nombre.isBlank() || ip.isBlank()) return
        // The copy keeps the id; an empty password keeps the stored one, but a whitespace-only one
        // replaces it.
        val d = actual.copy(
            nombre = nombre.trim(),
            marca = marca,
            ip = ip.trim(),
            puerto = puerto.trim().ifBlank { "80" },
            usuario = usuario.trim(),
            password = if (password.isNotEmpty()) password else actual.password,
            canales = canales.trim().ifBlank { "1" },
            sector = sector.trim()
        )
        persist(_dvrs.value.map { if (it.id == id) d else it })
        enviar(d)
    }

    fun deleteDvr(id: String) {
        // The record is removed locally whatever the server later returns.
        persist(_dvrs.value.filter { it.id != id })
        // Any pending upsert for this id is dropped and replaced by a pending delete.
        marcar("pendientes_upsert", id, false)
        marcar("pendientes_borrar", id, true)
        scope.launch {
            if (panelSyncService.deleteDvr(id)) marcar("pendientes_borrar", id, false)
        }
    }
}
