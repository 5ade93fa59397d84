/*
 * Drives VmsApp on a bare ComponentActivity, so no license check stands in front. DvrManager talks
 * to a stub panel started with a newer version. enElPanel polls the stub until its DVR names match
 * exactly and in order, which lets each test wait for background sends. The tests cover adding,
 * editing without a password, deleting, resending after an outage and the update banner.
 */
package com.ralratra.vms

import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.ui.test.*
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import com.ralratra.vms.data.DVR_MARCA_DAHUA
import com.ralratra.vms.data.DvrManager
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@OptIn(ExperimentalTestApi::class)
@RunWith(RobolectricTestRunner::class)
class VmsAppTest {
    @get:Rule val compose = createEmptyComposeRule()
    private val panel = PanelDePrueba("6", "0.6.0", "https://descargas.invalid/vms.apk")
    private val actividad = Robolectric.buildActivity(ComponentActivity::class.java).setup().get()
    private val dvrManager = DvrManager(actividad)

    @After fun fin() = panel.detener()

    private fun abrir() = actividad.setContent { VmsApp(dvrManager) }

    /**
     * Fields are found by their label text, and Guardar may sit below the visible part of the
     * scrolling form.
     */
    private fun guardar(vararg campos: Pair<String, String>) {
        for ((campo, valor) in campos) compose.onNodeWithText(campo).performTextInput(valor)
        compose.onNodeWithText("Guardar").performScrollTo().performClick()
    }

    private fun enElPanel(vararg nombres: String) = compose.waitUntil(5000) {
        val dvrs = panel.dvrs()
        List(dvrs.length()) { dvrs.getJSONObject(it).getString("nombre") } == nombres.toList()
    }

    @Test fun agregaDvrsQueLleganAlPanelYQuedanGuardados() {
        abrir()
        // The third DVR has an empty name, and the checks below expect it neither on the panel nor
        // in the saved list.
        for (nombre in listOf("Entrada", "Patio || Sur", "")) {
            compose.onNodeWithContentDescription("Agregar DVR").performClick()
            guardar("Nombre" to nombre, "IP" to "10.0.0.5")
        }
        enElPanel("Entrada", "Patio || Sur")
        compose.waitUntilDoesNotExist(hasText("Pendiente", substring = true), 5000)
        compose.onNodeWithText("Patio || Sur").assertExists()
        // A second DvrManager on the same activity must read both DVRs back.
        assertEquals(listOf("Entrada", "Patio || Sur"), DvrManager(actividad).dvrs.value.map { it.nombre })
    }

    @Test fun editaSinContrasenaYBorra() {
        dvrManager.addDvr("Entrada", DVR_MARCA_DAHUA, "10.0.0.5", "", "admin", "clave", "4", "")
        abrir()
        compose.onNodeWithContentDescription("Editar").performClick()
        // Clears the name field, found by its current text, so guardar types into an empty one.
        // The password stays blank.
        compose.onNodeWithText("Entrada").performTextReplacement("")
        guardar("Nombre" to "Puerta")
        enElPanel("Puerta")
        assertEquals("clave", panel.dvrs().getJSONObject(0).getString("password"))
        compose.onNodeWithContentDescription("Borrar").performClick()
        compose.waitUntilDoesNotExist(hasText("Puerta"), 5000)
        enElPanel()
    }

    @Test fun loPendienteSeReenviaCuandoVuelveElPanel() {
        dvrManager.addDvr("Entrada", DVR_MARCA_DAHUA, "10.0.0.5", "", "", "", "", "")
        enElPanel("Entrada")
        dvrManager.addDvr("Patio", DVR_MARCA_DAHUA, "10.0.0.6", "", "", "", "", "")
        enElPanel("Entrada", "Patio")
        val (entrada, patio) = dvrManager.dvrs.value
        panel.conectar(false)
        dvrManager.updateDvr(entrada.id, "Puerta", DVR_MARCA_DAHUA, "10.0.0.5", "", "", "", "", "")
        dvrManager.deleteDvr(patio.id)
        // Gives the failing sends time to finish before pendientes is read.
        Thread.sleep(500)
        // Only the edited DVR is expected to be pending, not the deleted one.
        assertEquals(setOf(entrada.id), dvrManager.pendientes.value)
        panel.conectar(true)
        dvrManager.reintentarPendientes()
        enElPanel("Puerta")
        compose.waitUntil(5000) { dvrManager.pendientes.value.isEmpty() }
    }

    @Test fun avisaSoloDeUnaVersionMayor() {
        abrir()
        compose.waitUntilAtLeastOneExists(hasText("Nueva versión 0.6.0"), 5000)
        compose.onNodeWithText("Descargar").performClick()
        assertEquals("https://descargas.invalid/vms.apk", shadowOf(actividad).nextStartedActivity.dataString)
        // Built on the same preferences, this stub repoints panel_url at itself, so checkVersion
        // reaches an equal version code.
        val igual = PanelDePrueba("${BuildConfig.VERSION_CODE}", BuildConfig.VERSION_NAME, "")
        assertEquals(false, runBlocking { dvrManager.panelSyncService.checkVersion() }.updateAvailable)
        igual.detener()
    }
}
