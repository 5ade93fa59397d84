/*
 * Starts MainActivity under Robolectric against a fresh stub panel for each test. A device with no
 * saved company gets the activation screen and a rejected code. A device with a company goes from
 * the offline screen to a blocked license after retrying.
 */
package com.ralratra.vms

import androidx.compose.ui.test.*
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import org.junit.After
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@OptIn(ExperimentalTestApi::class)
@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    @get:Rule val compose = createEmptyComposeRule()
    private val panel = PanelDePrueba()

    @After fun fin() = panel.detener()

    @Test fun unCelularSinActivarVeLaActivacionYElPanelRechazaElCodigo() {
        Robolectric.buildActivity(MainActivity::class.java).setup()
        compose.onNodeWithText("Activar este celular").assertExists()
        compose.onNodeWithText("Código de activación").performTextInput("ABC-123")
        compose.onNodeWithText("Activar").performClick()
        compose.waitUntilAtLeastOneExists(hasText("Código rechazado", substring = true), 5000)
        // A rejection must re-enable the button.
        compose.onNodeWithText("Activar").assertIsEnabled()
    }

    @Test fun sinConexionReintentaYElPanelBloquea() {
        panel.prefs.edit().putString("empresa", "Empresa").commit()
        // Points panel_url at another free port where nothing listens, so the first license check
        // fails.
        panel.conectar(false)
        Robolectric.buildActivity(MainActivity::class.java).setup()
        compose.waitUntilAtLeastOneExists(hasText("No hay conexión con el panel."), 5000)
        panel.conectar(true)
        compose.onNodeWithText("Reintentar").performClick()
        compose.waitUntilAtLeastOneExists(hasText("Licencia bloqueada", substring = true), 5000)
    }
}
