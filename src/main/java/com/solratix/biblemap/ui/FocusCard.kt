package com.solratix.biblemap.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.gestures.detectDragGestures
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.IconButton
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
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.solratix.biblemap.data.Verse

/**
 * The larger reading-focus card for a verse. The header row shows the reference and a close button and
 * acts as a drag handle: [onDragStart] fires when a drag begins and [onDragScreen] receives each drag
 * offset. The verse body scrolls when the text is longer than the card.
 */
@Composable
fun FocusCard(
    verse: Verse,
    redSpans: List<IntRange>,
    onClose: () -> Unit,
    onDragStart: () -> Unit = {},
    onDragScreen: (Offset) -> Unit,
    modifier: Modifier = Modifier,
) {
    val shape = RoundedCornerShape(24.dp)
    // Rebuilt only when verse.key or the red spans change, so the annotated body is not recomputed
    // on every recomposition.
    val body = remember(verse.key, redSpans) { verse.verseAnnotatedString(redSpans, highlightWords = true) }
    // The drag handler outlives recompositions, so it calls the latest callbacks through these.
    val dragStart by rememberUpdatedState(onDragStart)
    val dragScreen by rememberUpdatedState(onDragScreen)
    Box(
        modifier = modifier
            .size(Board.focusCardWidth, Board.focusCardHeight)
            .shadow(14.dp, shape)
            .clip(shape)
            .background(MaterialTheme.colorScheme.surface)
            .border(2.dp, primaryBlue, shape),
    ) {
        Column(Modifier.fillMaxSize().padding(20.dp)) {
            Row(
                Modifier
                    .fillMaxWidth()
                    .pointerInput(verse.key) {
                        // Keyed on verse.key, so gesture detection restarts for a new verse. Only
                        // the header row takes drags, which leaves vertical drags on the body free
                        // for scrolling.
                        detectDragGestures(
                            onDragStart = { dragStart() },
                            onDrag = { change, drag ->
                                change.consume()
                                dragScreen(drag)
                            },
                        )
                    },
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Text(verse.reference, color = primaryBlue, style = MaterialTheme.typography.titleLarge, fontWeight = FontWeight.Bold, modifier = Modifier.padding(end = 8.dp))
                // The weighted spacer pushes the close button to the row's end.
                Spacer(Modifier.weight(1f))
                IconButton(onClick = onClose) { Text("×", color = primaryBlue, fontWeight = FontWeight.Bold) }
            }
            Spacer(Modifier.height(8.dp))
            // weight(1f) gives the body the leftover height as a bounded limit, which
            // verticalScroll needs to scroll within the card.
            Text(
                body,
                color = MaterialTheme.colorScheme.onSurface,
                style = MaterialTheme.typography.bodyLarge,
                modifier = Modifier
                    .fillMaxWidth()
                    .weight(1f)
                    .verticalScroll(rememberScrollState()),
            )
        }
    }
}
