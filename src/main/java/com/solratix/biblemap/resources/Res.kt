/*
 * Resolves resource paths under this module's composeResources folder, either reading a file's
 * bytes (suspending) or building its URI. It also declares empty internal objects for each
 * resource kind.
 */
package com.solratix.biblemap.resources

import org.jetbrains.compose.resources.ExperimentalResourceApi
import org.jetbrains.compose.resources.InternalResourceApi
import org.jetbrains.compose.resources.getResourceUri
import org.jetbrains.compose.resources.readResourceBytes

@OptIn(InternalResourceApi::class)
object Res {
    /**
     * The path is appended with no separator added, so "files/a.txt" becomes
     * composeResources/com.solratix.biblemap.resources/files/a.txt.
     */
    @ExperimentalResourceApi
    suspend fun readBytes(path: String): ByteArray =
        readResourceBytes("composeResources/com.solratix.biblemap.resources/" + path)

    @ExperimentalResourceApi
    fun getUri(path: String): String =
        getResourceUri("composeResources/com.solratix.biblemap.resources/" + path)

    @PublishedApi
    internal object drawable
    @PublishedApi
    internal object font
    @PublishedApi
    internal object string
    @PublishedApi
    internal object array
    @PublishedApi
    internal object plurals
}
