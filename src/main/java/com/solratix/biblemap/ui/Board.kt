package com.solratix.biblemap.ui

import androidx.compose.ui.unit.dp

/**
 * Canvas-object geometry, kept in one place so every user of these sizes
 * describes the same physical footprint.
 */
object Board {
    /** Verse index card. */
    val VerseBubbleWidth = 192.dp
    /**
     * 192 by 106 gives roughly a 1.8:1 card.
     */
    val VerseBubbleHeight = 106.dp

    /** Topic bubble, as wide as it is tall. */
    val TopicBubbleSize = 154.dp

    /** Focus card. */
    val FocusCardWidth = 380.dp
    val FocusCardHeight = 264.dp
}
