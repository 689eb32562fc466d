/*
 * Serializable layout of one topic; missing topic coordinates and strokes decode as zero and
 * empty.
 */
package com.solratix.biblemap.io

import kotlinx.serialization.Serializable

@Serializable
data class TopicLayout(
    val keys: List<String>,
    val positions: Map<String, List<Float>>,
    val topicX: Float = 0f,
    val topicY: Float = 0f,
    val strokes: List<StrokeData> = emptyList()
)
