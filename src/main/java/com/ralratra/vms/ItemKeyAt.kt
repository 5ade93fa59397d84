/*
 * Maps a list index to the key that key returns for that DVR.
 */
package com.ralratra.vms

import com.ralratra.vms.data.Dvr

class ItemKeyAt(
    private val key: (Dvr) -> Any,
    private val items: List<Dvr>
) : (Int) -> Any {

    override fun invoke(index: Int): Any = key(items[index])
}
