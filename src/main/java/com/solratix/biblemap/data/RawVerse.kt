/*
 * Holds one verse; decoding requires all four fields, having no defaults.
 */
package com.solratix.biblemap.data

import kotlinx.serialization.Serializable

@Serializable
data class RawVerse(val book: String, val chapter: Int, val verse: Int, val text: String)
