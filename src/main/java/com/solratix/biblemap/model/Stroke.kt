package com.solratix.biblemap.model

import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color

/**
 * One freehand drawing stroke: the ordered points, plus the colour, width and
 * whether it is an eraser pass.
 */
data class Stroke(
    val points: List<Offset>,
    val color: Color,
    val width: Float,
    val erase: Boolean,
)
