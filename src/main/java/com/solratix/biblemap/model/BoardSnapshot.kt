package com.solratix.biblemap.model

import androidx.compose.ui.geometry.Offset

/** An immutable capture of the board for undo/redo. */
data class BoardSnapshot(
    val positions: Map<String, Offset>,
    val topicPosition: Offset,
    val strokes: List<Stroke>,
)
