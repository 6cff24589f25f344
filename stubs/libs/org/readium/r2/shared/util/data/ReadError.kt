// Stand-in for the Readium Kotlin toolkit (org.readium.r2, not served here): an error while reading a resource.
package org.readium.r2.shared.util.data

open class ReadError(val message: String, val cause: Throwable? = null) {
    override fun toString(): String = "ReadError($message)"
}
