/*
 * Draws the mind-map board and routes all touch, mouse and drag input to the MindMapController,
 * which holds the camera, node positions, focus and selection. Node positions are world
 * coordinates in dp. Connector lines are projected to screen pixels on an unscaled Canvas, while
 * the bubbles sit in one graphicsLayer that applies the camera, so both end up at the same screen
 * points. Composition reads controller state, and every gesture callback writes back to it; the
 * controller's changes then redraw the board.
 */
package com.solratix.biblemap.ui

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.gestures.detectTransformGestures
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.wrapContentWidth
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.key
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clipToBounds
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.input.pointer.PointerEventType
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.dp
import com.solratix.biblemap.data.BibleRepository
import com.solratix.biblemap.model.MindMapController
import kotlin.math.roundToInt

/**
 * The interactive mind-map surface: the topic in the middle with verse nodes
 * around it, each linked to the topic by a connector line.
 */
@Composable
fun MindMapBoard(
    controller: MindMapController,
    repo: BibleRepository,
    modifier: Modifier = Modifier,
    onEditStart: () -> Unit = {},
) {
    val density = LocalDensity.current.density // dp -> px

    // Constraints give the viewport size in pixels, and the derived center is the pixel origin
    // that world positions are offset from.
    BoxWithConstraints(
        modifier
            .fillMaxSize()
            .clipToBounds()
            .background(boardBackground),
    ) {
        val width = constraints.maxWidth.toFloat()
        val height = constraints.maxHeight.toFloat()
        val center = Offset(width / 2f, height / 2f)

        // Re-home the camera when the topic or the viewport size changes.
        LaunchedEffect(controller.topic, width, height) {
            // Reruns only when one of its keys changes: the topic, the width or the height. The
            // home offset is given in pixels, while fitToViewport gets the viewport size in dp.
            controller.setHomeOffset(center)
            controller.fitToViewport(
                Offset(width / density, height / density),
            )
        }

        // Drag delta -> world units. Bubbles and the focus card sit inside the camera's
        // graphicsLayer, so their deltas arrive with the camera scale already undone: only
        // density is left.
        val worldDelta: (Offset) -> Offset = { layerDelta -> layerDelta / density }

        // ---- Background gestures: pan / pinch-zoom, wheel/trackpad zoom, tap to deselect ----
        Box(
            Modifier
                .fillMaxSize()
                .pointerInput(Unit) {
                    // A tap on empty board (one that no bubble consumed) dismisses both the focus
                    // card and any multi-selection.
                    detectTapGestures(onTap = {
                        controller.clearFocus(); controller.clearSelection()
                    })
                }
                .pointerInput(Unit) {
                    // Drag pans; pinch zooms around the gesture centroid.
                    detectTransformGestures(panZoomLock = false) { centroid, pan, zoom, _ ->
                        controller.pan(pan)
                        // Skips zoom on a pure one-finger drag, where the reported factor is
                        // exactly 1.
                        if (zoom != 1f) controller.zoom(zoom, centroid)
                    }
                }
                .pointerInput(Unit) {
                    // Mouse wheel / trackpad two-finger scroll = zoom (mouse users).
                    awaitPointerEventScope {
                        // The loop never exits by itself; it runs until the pointerInput coroutine
                        // is cancelled.
                        while (true) {
                            val event = awaitPointerEvent()
                            if (event.type == PointerEventType.Scroll) {
                                // Only the first change's vertical scroll is used. Horizontal-only
                                // scrolling is ignored and stays unconsumed.
                                val change = event.changes.firstOrNull()
                                if (change != null) {
                                    val dy = change.scrollDelta.y
                                    if (dy != 0f) {
                                        // Scrolling up (negative dy) zooms in by 1.12, and
                                        // scrolling down zooms out by 0.89, around the pointer
                                        // position.
                                        controller.zoom(if (dy < 0f) 1.12f else 0.89f, change.position)
                                        change.consume()
                                    }
                                }
                            }
                        }
                    }
                },
        )

        // ---- Connector lines, projected to screen space on the un-scaled layer ----
        Canvas(Modifier.fillMaxSize()) {
            val camera = controller.camera
            // Pixels per world unit: for example, scale 2 at density 3 gives 6.
            val world = camera.scale * density
            // Screen = world × scale × density + camera offset. For example, p = (10, 0) with
            // scale 2, density 3 and offset (540, 960) gives (600, 960).
            val topicScreen = controller.topicPosition * world + camera.offset
            // Stroke width grows with zoom but stays between 1 and 6 px. At density 3 it is 6 px
            // at scale 1, and at scale 0.1 it becomes 0.6, clamped to 1.
            val lw = (2.dp.toPx() * camera.scale).coerceIn(1f, 6f)
            controller.nodeKeys.forEach { nodeKey ->
                val p = controller.positionOf(nodeKey)
                val nodeScreen = p * world + camera.offset
                drawLine(ConnectorColor, topicScreen, nodeScreen, lw, StrokeCap.Round)
            }
        }

        // ---- Camera-transformed layer: nodes ----
        Box(
            Modifier
                .fillMaxSize()
                .graphicsLayer {
                    // The layer scales around its own center by default. Subtracting center from
                    // the offset makes a bubble at layer pixel center + p·density land on
                    // p·density·scale + offset, the same point the Canvas draws to. In the example
                    // above: 540 + 30 becomes 540 + 60 after scaling, and translation 0 leaves it
                    // at 600.
                    val cam = controller.camera
                    scaleX = cam.scale
                    scaleY = cam.scale
                    translationX = cam.offset.x - center.x
                    translationY = cam.offset.y - center.y
                },
        ) {
            // Each node's top-left is its position minus half the bubble size,
            // so the bubble is centered on its position.
            CenterContent(controller, repo, center, density, worldDelta, onEditStart)
            // Wrapping each bubble in key(nodeKey) ties its composition and gesture state to that
            // key rather than to list position. If nodeKeys is reordered or a node is removed,
            // another node does not take over its state.
            controller.nodeKeys.forEach { nodeKey ->
                key(nodeKey) { VerseNodeItem(controller, repo, nodeKey, center, density, worldDelta, onEditStart) }
            }
        }

        // ---- Selection action bar ----
        if (controller.isSelecting) {
            // Shown only while a selection is active, pinned to the bottom center over the board.
            SelectionBar(
                count = controller.selectionCount,
                onDone = { controller.clearSelection() },
                modifier = Modifier
                    .align(Alignment.BottomCenter)
                    .padding(16.dp),
            )
        }
    }
}

/**
 * Renders whatever sits at the topic position: the topic bubble normally, or the focus card while
 * a verse is focused. Both are centered on controller.topicPosition.
 */
@Composable
private fun CenterContent(
    controller: MindMapController,
    repo: BibleRepository,
    center: Offset,
    density: Float,
    worldDelta: (Offset) -> Offset,
    onEditStart: () -> Unit,
) {
    val focus = controller.focusedVerse
    // World dp to layer pixels. The camera scale is left to the enclosing graphicsLayer.
    val topicOffsetPx = controller.topicPosition * density
    if (focus == null) {
        val size = Board.topicBubbleSize.value * density
        // With a 120 dp bubble at density 2, a topic at world (0, 0) and center (540, 960), the
        // top-left is (540 − 120, 960 − 120) = (420, 840).
        val topLeft = center + topicOffsetPx - Offset(size / 2f, size / 2f)
        // A tap changes selection only once a selection is already in progress. A long press
        // always toggles, so it is how a selection begins. A drag moves the whole selection when
        // the topic is part of it, and otherwise moves only the topic.
        TopicBubble(
            topic = controller.topic,
            highlighted = controller.topicSelected,
            onTap = { if (controller.isSelecting) controller.toggleTopicSelected() },
            onLongPress = { controller.toggleTopicSelected() },
            onDragStart = onEditStart,
            onDragScreen = { delta ->
                val wd = worldDelta(delta)
                if (controller.topicSelected) controller.moveSelection(wd) else controller.moveTopic(wd)
            },
            modifier = Modifier.offset { IntOffset(topLeft.x.roundToInt(), topLeft.y.roundToInt()) },
        )
    } else {
        val wPx = Board.focusCardWidth.value * density
        val hPx = Board.focusCardHeight.value * density
        val topLeft = center + topicOffsetPx - Offset(wPx / 2f, hPx / 2f)
        // Dragging the card always moves just the topic, whatever is selected, because the card
        // occupies the topic's place.
        FocusCard(
            verse = focus,
            redSpans = repo.redLetterSpans(focus),
            onClose = { controller.clearFocus() },
            onDragStart = onEditStart,
            onDragScreen = { delta -> controller.moveTopic(worldDelta(delta)) },
            modifier = Modifier.offset { IntOffset(topLeft.x.roundToInt(), topLeft.y.roundToInt()) },
        )
    }
}

/**
 * Places one verse bubble centered on its world position and wires its taps and drags to the
 * controller.
 */
@Composable
private fun VerseNodeItem(
    controller: MindMapController,
    repo: BibleRepository,
    key: String,
    center: Offset,
    density: Float,
    worldDelta: (Offset) -> Offset,
    onEditStart: () -> Unit,
) {
    // A key the repository cannot resolve composes nothing for that node.
    val verse = repo.verse(key) ?: return
    val pos = controller.positionOf(key)
    val wPx = Board.verseBubbleWidth.value * density
    val hPx = Board.verseBubbleHeight.value * density
    val topLeft = center + (pos * density) - Offset(wPx / 2f, hPx / 2f)
    // Outside selection mode, a tap focuses the verse, which swaps the center into a FocusCard and
    // highlights this bubble through focusedKey. Inside selection mode, a tap toggles membership
    // instead. A drag on a selected bubble moves the whole selection together.
    VerseBubble(
        verse = verse,
        redSpans = repo.redLetterSpans(verse),
        highlighted = controller.focusedKey == key,
        selected = controller.isSelected(key),
        onTap = { if (controller.isSelecting) controller.toggleSelected(key) else controller.focus(key) },
        onLongPress = { controller.toggleSelected(key) },
        onDragStart = onEditStart,
        onDragScreen = { delta ->
            val wd = worldDelta(delta)
            if (controller.isSelected(key)) controller.moveSelection(wd) else controller.moveNode(key, wd)
        },
        modifier = Modifier.offset { IntOffset(topLeft.x.roundToInt(), topLeft.y.roundToInt()) },
    )
}

/** "N selected · drag any to move together" with a button that ends the selection. */
@Composable
private fun SelectionBar(count: Int, onDone: () -> Unit, modifier: Modifier = Modifier) {
    // The shadow and the surface use the same 24 dp rounded shape, so the shadow follows the pill
    // outline.
    Surface(
        modifier = modifier
            .wrapContentWidth()
            .shadow(8.dp, RoundedCornerShape(24.dp)),
        shape = RoundedCornerShape(24.dp),
        color = MaterialTheme.colorScheme.primary,
    ) {
        Row(
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.spacedBy(4.dp),
            modifier = Modifier.padding(start = 18.dp, end = 6.dp),
        ) {
            Text(
                "$count selected · drag any to move together",
                color = Color.White,
                style = MaterialTheme.typography.labelLarge,
                fontWeight = FontWeight.Medium,
            )
            // This button is the only control in the bar; it calls onDone, which the board wires
            // to clearSelection and so hides the bar.
            TextButton(onClick = onDone) {
                Text("DONE", color = Color.White, fontWeight = FontWeight.Black)
            }
        }
    }
}
