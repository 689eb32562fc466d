/*
 * Serializable root that maps topic keys to layouts; every field has a default, so each may be
 * omitted.
 */
package com.solratix.biblemap.io

import kotlinx.serialization.Serializable

@Serializable
data class Workspace(
    val version: Int = 1,
    val lastTopic: String? = null,
    val topics: Map<String, TopicLayout> = emptyMap()
)
