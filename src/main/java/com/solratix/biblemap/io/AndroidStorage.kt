/*
 * Implements Storage with plain files in the app's files directory; reads return null when the
 * file is absent or not a regular file.
 */
package com.solratix.biblemap.io

import java.io.File
import java.io.IOException

internal object AndroidStorage : Storage {
    private fun file(name: String): File {
        // Throws IllegalStateException until initAndroidStorage has set the context.
        val dir = appContext?.filesDir ?: error("initAndroidStorage() was not called")
        return File(dir, name)
    }
    override fun read(name: String): String? = file(name).takeIf { it.isFile }?.readText()

    @Throws(IOException::class)
    override fun write(name: String, content: String) { file(name).writeText(content) }
}
