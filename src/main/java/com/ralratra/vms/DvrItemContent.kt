/*
 * Renders one row of a lazy DVR list. It marks the row pending when the DVR's id is in pendientes
 * and wires its edit and delete callbacks.
 */
package com.ralratra.vms

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import com.ralratra.vms.data.Dvr
import com.ralratra.vms.data.DvrManager

class DvrItemContent(
    private val items: List<Dvr>,
    private val dvrManager: DvrManager,
    private val pendientes: State<Set<String>>,
    private val editando: MutableState<Dvr?>
) {

    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        val dvr = items[index]
        val pendiente = dvr.id in pendientes.value
        // Remembered per dvr, so the lambda keeps its identity across recompositions until the
        // item changes.
        val onEditar: () -> Unit = remember(dvr) { { editando.value = dvr } }
        val onBorrar: () -> Unit = remember(dvrManager, dvr) { { dvrManager.deleteDvr(dvr.id) } }
        DvrRow(dvr, pendiente, onEditar, onBorrar)
    }
}
