package com.solratix.biblemap.ui

import androidx.compose.ui.unit.dp

/**
 * Canvas-object geometry, kept in one place so every user of these sizes
 * describes the same physical footprint.
 */
object Board {
    /** Verse index card. */
    val verseBubbleWidth = 192.dp
    /**
     * 192 by 106 gives roughly a 1.8:1 card.
     */
    val verseBubbleHeight = 106.dp

    /** Topic bubble, as wide as it is tall. */
    val topicBubbleSize = 154.dp

    /** Focus card. */
    val focusCardWidth = 380.dp
    val focusCardHeight = 264.dp
}
