package com.solratix.biblemap.io

import kotlinx.serialization.Serializable

/** Persistence DTO for a stroke. */
@Serializable
data class StrokeData(
    val points: List<Float>,
    val argb: Int,
    val width: Float,
    val erase: Boolean,
)
