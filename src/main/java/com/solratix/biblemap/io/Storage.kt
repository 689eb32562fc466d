/*
 * Defines storing and loading whole strings by name; writes may throw IOException.
 */
package com.solratix.biblemap.io

import java.io.IOException

/** Minimal named string storage. */
interface Storage {
    fun read(name: String): String?

    @Throws(IOException::class)
    fun write(name: String, content: String)
}
