package com.ralratra.vms

import android.content.Context
import android.os.Looper
import org.json.JSONArray
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.net.ServerSocket
import java.net.URL

private fun puertoLibre() = ServerSocket(0).use { it.localPort }

// stubs/panel.py en un puerto libre, y la app apuntando a él.
class PanelDePrueba(vararg version: String) {
    val prefs = RuntimeEnvironment.getApplication().getSharedPreferences("nad_vms_panel_prefs", Context.MODE_PRIVATE)
    private val puerto = puertoLibre()
    private val proceso = ProcessBuilder("python3", "stubs/panel.py", "$puerto", *version).inheritIO().start()

    init {
        for (i in 1..100) if (runCatching { dvrs() }.isSuccess) break else Thread.sleep(50)
        conectar(true)
    }

    fun conectar(si: Boolean) = prefs.edit().putString("panel_url", "http://localhost:${if (si) puerto else puertoLibre()}").commit()

    fun dvrs() = JSONArray(URL("http://localhost:$puerto/dvrs").readText())

    // Lo que Compose deje en la cola principal, que Robolectric vacía, trabaría la prueba siguiente.
    fun detener() {
        shadowOf(Looper.getMainLooper()).idle()
        proceso.destroy()
    }
}
