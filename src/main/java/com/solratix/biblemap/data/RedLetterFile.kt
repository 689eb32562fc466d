package com.solratix.biblemap.data

import kotlinx.serialization.Serializable

/**
 * Red-letter sidecar data: the translation, its source, the books it covers, and per key a list
 * of integer spans.
 */
@Serializable
data class RedLetterFile(
    val translation: String = "",
    val source: String = "",
    val books: List<String> = emptyList(),
    val spans: Map<String, List<List<Int>>> = emptyMap(),
)
