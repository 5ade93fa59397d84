/*
 * Content-type function that returns null for any item it is given.
 */
package com.ralratra.vms

object NullContentType : (Any?) -> Nothing? {

    override fun invoke(item: Any?): Nothing? = null
}
