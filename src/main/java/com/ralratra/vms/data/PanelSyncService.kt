/*
 * Talks JSON over HTTP to the panel whose address sits in private shared preferences. The same
 * preferences hold a per-install device id and the company saved by activation. Every call goes
 * through pedir, which yields null on any failure, and each public method turns that null into its
 * own offline answer. checkLicense reports NotManaged until activar has saved a company.
 */
package com.ralratra.vms.data

import android.content.Context
import com.ralratra.vms.BuildConfig
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONObject
import java.net.HttpURLConnection
import java.net.URL
import java.util.UUID

class PanelSyncService(context: Context) {
    private val prefs = context.getSharedPreferences("nad_vms_panel_prefs", Context.MODE_PRIVATE)

    /**
     * First use reads the stored id or saves a new random UUID, so the id stays the same across
     * launches.
     */
    private val dispositivo: String by lazy {
        prefs.getString("dispositivo_id", null)
            ?: UUID.randomUUID().toString().also { prefs.edit().putString("dispositivo_id", it).apply() }
    }

    /**
     * Setting doOutput makes HttpURLConnection send a POST. A refused connection, an error status
     * or a reply that is not a JSON object all land in the catch and return null.
     */
    private suspend fun pedir(ruta: String, cuerpo: JSONObject? = null): JSONObject? = withContext(Dispatchers.IO) {
        try {
            val url = prefs.getString("panel_url", "http://localhost:8090")
            val con = URL(url + ruta).openConnection() as HttpURLConnection
            if (cuerpo != null) {
                con.doOutput = true
                con.outputStream.use { it.write(cuerpo.toString().toByteArray()) }
            }
            JSONObject(con.inputStream.bufferedReader().use { it.readText() })
        } catch (e: Exception) {
            null
        }
    }

    suspend fun activar(codigo: String): ActivacionResultado {
        val r = pedir("/activar", JSONObject().put("codigo", codigo.trim()).put("dispositivo", dispositivo))
            ?: return ActivacionResultado.Error("No hay conexión con el panel.")
        // A missing ok reads as false, so it counts as a rejection carrying the panel's message,
        // or an empty one.
        if (!r.optBoolean("ok")) return ActivacionResultado.Error(r.optString("mensaje"))
        val empresa = r.optString("empresa")
        val objetivo = r.optString("objetivo")
        prefs.edit().putString("empresa", empresa).putString("objetivo", objetivo).apply()
        return ActivacionResultado.Ok(empresa, objetivo)
    }

    suspend fun checkLicense(): LicenseCheckResult {
        val empresa = prefs.getString("empresa", null) ?: return LicenseCheckResult.NotManaged
        val r = pedir("/licencia", JSONObject().put("dispositivo", dispositivo).put("empresa", empresa))
            ?: return LicenseCheckResult.NetworkError
        return if (r.optBoolean("activa")) LicenseCheckResult.Licensed else LicenseCheckResult.Blocked(r.optString("mensaje"))
    }

    suspend fun syncDvr(dvr: Dvr): Boolean {
        val j = JSONObject().put("dispositivo", dispositivo).put("id", dvr.id).put("nombre", dvr.nombre)
            .put("marca", dvr.marca).put("ip", dvr.ip).put("puerto", dvr.puerto).put("usuario", dvr.usuario)
            .put("password", dvr.password).put("canales", dvr.canales).put("sector", dvr.sector)
        return pedir("/dvrs", j)?.optBoolean("ok") == true
    }

    suspend fun deleteDvr(id: String): Boolean =
        pedir("/dvrs/borrar", JSONObject().put("dispositivo", dispositivo).put("id", id))?.optBoolean("ok") == true

    suspend fun checkVersion(): VersionCheckResult {
        val r = pedir("/version") ?: return VersionCheckResult()
        // An update is reported only when the remote code is strictly greater, and a missing
        // versionCode reads as 0.
        return VersionCheckResult(r.optInt("versionCode") > BuildConfig.VERSION_CODE, r.optString("versionName"), r.optString("downloadUrl"))
    }
}
