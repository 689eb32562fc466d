package com.solratix.biblemap.model

import androidx.compose.ui.geometry.Offset

/** Viewport state: pan offset and zoom scale. */
data class Camera(
    val offset: Offset = Offset.Zero,
    val scale: Float = 1f,
)
