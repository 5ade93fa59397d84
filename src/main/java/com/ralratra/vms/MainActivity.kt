/*
 * Starts the app. It builds one DvrManager from the application context and sets a Compose tree in
 * which LicenseGate, given the manager's panelSyncService, wraps VmsApp inside the app theme.
 */
package com.ralratra.vms

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge
import com.ralratra.vms.data.DvrManager
import com.ralratra.vms.ui.theme.RalraTraVmsTheme

class MainActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Called before setContent, so the content is laid out edge to edge.
        enableEdgeToEdge()
        // DvrManager expone el PanelSyncService.
        val dvrManager = DvrManager(applicationContext)
        setContent {
            RalraTraVmsTheme {
                LicenseGate(dvrManager.panelSyncService) {
                    VmsApp(dvrManager)
                }
            }
        }
    }
}
