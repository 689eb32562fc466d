/*
 * Draws the two draggable board items: a fixed-size verse card and a round topic bubble. Both
 * composables share the same input pattern: one pointerInput detects taps and long presses, and a
 * second detects drags. The gesture lambdas read the latest callbacks through
 * rememberUpdatedState. Drag deltas go out through onDragScreen, and the caller must move the item
 * by changing the modifier it passes in. Selection and highlight only change colours, border width
 * and a check badge, never the size.
 */
package com.solratix.biblemap.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.gestures.detectDragGestures
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Check
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.solratix.biblemap.data.Verse

/**
 * Fixed-size verse card. Drags report px deltas in the bubble's own layout space to the caller,
 * which does the moving.
 */
@Composable
fun VerseBubble(
    verse: Verse,
    redSpans: List<IntRange>,
    highlighted: Boolean,
    selected: Boolean,
    onTap: () -> Unit,
    onLongPress: () -> Unit,
    onDragStart: () -> Unit = {},
    onDragScreen: (Offset) -> Unit,
    modifier: Modifier = Modifier
) {
    // One shape is shared by shadow, clip and border so the three outlines line up.
    val shape = RoundedCornerShape(16.dp)
    // Rebuilt only when verse.key or the red spans change.
    val annotated = remember(verse.key, redSpans) {
        // remember compares keys by equality, so a new list holding the same ranges reuses the
        // cached string, and a verse whose key is unchanged keeps its old text even if other
        // fields differ.
        verse.verseAnnotatedString(redSpans, false)
    }
    // The gesture handlers outlive recompositions, so they call the latest callbacks through these.
    val tap by rememberUpdatedState(onTap)
    val longPress by rememberUpdatedState(onLongPress)
    val dragStart by rememberUpdatedState(onDragStart)
    val dragScreen by rememberUpdatedState(onDragScreen)

    // Only highlight changes the fill; a bubble that is selected but not highlighted keeps the
    // surface colour.
    val background = when {
        highlighted -> MaterialTheme.colorScheme.primaryContainer
        else -> MaterialTheme.colorScheme.surface
    }

    // Selected or highlighted bubbles get a thicker blue ring.
    val borderColor = when {
        // Both states use the same colour, so the check badge is what tells selected apart from
        // merely highlighted.
        selected -> primaryBlue
        highlighted -> primaryBlue
        else -> bubbleStroke
    }
    // For example, a plain bubble draws a 1.5dp ring, and one that is selected, highlighted or
    // both draws 2dp.
    val borderWidth = when {
        selected || highlighted -> 2.dp
        else -> 1.5.dp
    }

    // The outer Box fixes the size and stacks the badge over the column's top-right corner.
    Box(
        modifier = modifier
            .size(width = Board.verseBubbleWidth, height = Board.verseBubbleHeight)
    ) {
        // Order matters here: the shadow comes before the clip so it is not cut off, the border
        // comes after the background so it paints over the fill, and padding comes last so the
        // touch area covers the whole card.
        Column(
            modifier = Modifier
                .fillMaxSize()
                .shadow(6.dp, shape, clip = false)
                .clip(shape)
                .background(background)
                .border(borderWidth, borderColor, shape)
                // Tap and long-press on the bubble.
                .pointerInput(verse.key) {
                    // Keyed on verse.key, so the detector restarts only when the verse changes,
                    // not when callbacks change.
                    detectTapGestures(onLongPress = { longPress() }, onTap = { tap() })
                }
                // Drag reports each movement delta and consumes the change.
                .pointerInput(verse.key) {
                    // Consuming each change stops ancestors that check consumption from also
                    // acting on the same movement.
                    detectDragGestures(
                        onDragStart = { dragStart() },
                        onDrag = { change, dragAmount ->
                            change.consume()
                            dragScreen(dragAmount)
                        }
                    )
                }
                .padding(horizontal = 12.dp, vertical = 10.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            // The reference is kept to one line so the text below always starts at the same
            // height.
            Text(
                text = verse.reference,
                style = MaterialTheme.typography.labelLarge,
                fontWeight = FontWeight.Bold,
                color = primaryBlue,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis
            )
            Spacer(Modifier.height(4.dp))
            // Because the card height is fixed, long verses are cut to three lines with an
            // ellipsis.
            Text(
                text = annotated,
                style = MaterialTheme.typography.bodySmall,
                color = MaterialTheme.colorScheme.onSurface,
                maxLines = 3,
                overflow = TextOverflow.Ellipsis
            )
        }

        // Declared after the Column, so the badge draws on top of the card content.
        if (selected) {
            Box(
                modifier = Modifier
                    .align(Alignment.TopEnd)
                    .padding(6.dp)
                    .size(22.dp)
                    .clip(RoundedCornerShape(50))
                    .background(primaryBlue),
                contentAlignment = Alignment.Center
            ) {
                Icon(
                    imageVector = Icons.Filled.Check,
                    contentDescription = "Selected",
                    tint = Color.White,
                    modifier = Modifier.size(15.dp)
                )
            }
        }
    }
}

@Composable
fun TopicBubble(
    topic: String,
    highlighted: Boolean,
    onTap: () -> Unit,
    onLongPress: () -> Unit,
    onDragStart: () -> Unit = {},
    onDragScreen: (Offset) -> Unit,
    modifier: Modifier = Modifier
) {
    // A 50 percent corner radius on the square Board.topicBubbleSize gives a full circle.
    val shape = RoundedCornerShape(50)
    val tap by rememberUpdatedState(onTap)
    val longPress by rememberUpdatedState(onLongPress)
    val dragStart by rememberUpdatedState(onDragStart)
    val dragScreen by rememberUpdatedState(onDragScreen)

    // Unhighlighted topics get a transparent border (a 0.dp one would still draw a hairline), so
    // the ring vanishes without changing the modifier chain.
    Box(
        modifier = modifier
            .size(Board.topicBubbleSize)
            .shadow(10.dp, shape, clip = false)
            .clip(shape)
            .background(primaryBlue)
            .border(
                width = if (highlighted) 4.dp else 0.dp,
                color = if (highlighted) Color.White else Color.Transparent,
                shape = shape
            )
            // Tap and long-press on the topic.
            .pointerInput(topic) {
                // Keyed on the topic string, so renaming a topic restarts both gesture detectors.
                detectTapGestures(onLongPress = { longPress() }, onTap = { tap() })
            }
            // Drag reports each movement delta and consumes the change.
            .pointerInput(topic) {
                // This works the same way as the verse card: it reports raw deltas, and the caller
                // does the moving.
                detectDragGestures(
                    onDragStart = { dragStart() },
                    onDrag = { change, dragAmount ->
                        change.consume()
                        dragScreen(dragAmount)
                    }
                )
            }
            .padding(18.dp),
        contentAlignment = Alignment.Center
    ) {
        // The text is centred and limited to three lines, because the circle's fixed size and 18dp
        // padding leave little room.
        Text(
            text = topic,
            style = MaterialTheme.typography.headlineSmall,
            fontWeight = FontWeight.SemiBold,
            color = Color.White,
            textAlign = TextAlign.Center,
            maxLines = 3,
            overflow = TextOverflow.Ellipsis
        )
    }
}
