/*
 * Draws the drawing-mode controls: a round toggle button and a floating panel that read and update
 * a DrawingController's enabled flag, tool, color and width. Each highlight comes from comparing
 * the controller's current value with a fixed palette or width entry, so the panel holds no
 * selection state of its own. Undo, redo and clear-all are passed to the caller, and the caller
 * also supplies whether undo and redo are available. The panel never moves itself: the grip
 * reports drag deltas, and the caller changes the panel's position.
 */
package com.solratix.biblemap.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.gestures.detectDragGestures
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Brush
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp

import com.solratix.biblemap.model.DrawingController
import com.solratix.biblemap.model.DrawingTool

/**
 * The toolbar shows the first three entries in one row and the rest in a second row, so a color
 * added here lands in the second row.
 */
private val InkColors = listOf(
    primaryBlue, // the app's blue
    Color(0xFFE53935), // red
    Color(0xFF2E7D32), // green
    Color(0xFFF9A825), // amber
    Color(0xFF111111), // near-black
)
/**
 * These are matched against controller.widthPx by exact float equality, so a controller width not
 * listed here leaves every width dot unselected.
 */
private val InkWidths = listOf(3f, 7f, 14f)

/**
 * Round brush button that toggles drawing mode on and off.
 */
@Composable
fun DrawingToggleButton(
    controller: DrawingController,
    modifier: Modifier = Modifier,
) {
    // One flag drives the fill, the icon tint and the content description, so the active button
    // turns into a blue disc with a white icon and reads "Close drawing".
    val active = controller.enabled
    Surface(
        onClick = controller::toggleEnabled,
        modifier = modifier
            .size(52.dp)
            .shadow(8.dp, CircleShape),
        shape = CircleShape,
        color = if (active) primaryBlue else Color.White,
    ) {
        Box(contentAlignment = Alignment.Center) {
            Icon(
                imageVector = Icons.Filled.Brush,
                contentDescription = if (active) "Close drawing" else "Draw",
                tint = if (active) Color.White else primaryBlue,
            )
        }
    }
}

/**
 * The floating panel with tool, color, width, undo/redo and clear controls.
 */
@Composable
fun DrawingToolbar(
    controller: DrawingController,
    canUndo: Boolean,
    canRedo: Boolean,
    onUndo: () -> Unit,
    onRedo: () -> Unit,
    onWipe: () -> Unit,
    /** Called with each drag delta of the grip, to move the panel. */
    onDragPanel: (deltaPx: Offset) -> Unit,
    modifier: Modifier = Modifier,
) {
    // The same 16dp rounded shape goes to both the shadow and the surface, so the shadow follows
    // the panel's corners.
    Surface(
        modifier = modifier
            .shadow(10.dp, RoundedCornerShape(16.dp)),
        shape = RoundedCornerShape(16.dp),
        color = Color.White,
    ) {
        // The fixed 112dp width fits three 24dp color dots with 6dp gaps (84dp) inside the 8dp
        // horizontal padding.
        Column(
            modifier = Modifier
                .width(112.dp)
                .padding(horizontal = 8.dp, vertical = 6.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
            verticalArrangement = Arrangement.spacedBy(6.dp),
        ) {
            DragGrip(onDragPanel)
            // Each chip is highlighted by equality with controller.tool, so at most one of the two
            // chips shows as selected.
            ToolChip(
                label = "Pen",
                selected = controller.tool == DrawingTool.PEN,
                modifier = Modifier.fillMaxWidth(),
                onClick = { controller.select(DrawingTool.PEN) },
            )
            ToolChip(
                label = "Eraser",
                selected = controller.tool == DrawingTool.ERASER,
                modifier = Modifier.fillMaxWidth(),
                onClick = { controller.select(DrawingTool.ERASER) },
            )
            HorizontalDivider(color = Color(0x1A000000))
            Row(horizontalArrangement = Arrangement.spacedBy(6.dp), verticalAlignment = Alignment.Top) {
                // take(3) here and drop(3) in the next row together show every palette color
                // exactly once, in list order.
                InkColors.take(3).forEach { color ->
                    ColorDot(
                        color = color,
                        selected = controller.color == color && controller.tool == DrawingTool.PEN,
                        onClick = { controller.selectColor(color) },
                    )
                }
            }
            Row(horizontalArrangement = Arrangement.spacedBy(6.dp), verticalAlignment = Alignment.Top) {
                InkColors.drop(3).forEach { color ->
                    ColorDot(
                        color = color,
                        selected = controller.color == color && controller.tool == DrawingTool.PEN,
                        onClick = { controller.selectColor(color) },
                    )
                }
            }
            // The wider 10dp spacing suits three 26dp width dots, which come to 98dp in all and
            // fit the 96dp of usable width only loosely.
            Row(horizontalArrangement = Arrangement.spacedBy(10.dp), verticalAlignment = Alignment.Top) {
                InkWidths.forEach { width ->
                    WidthDot(
                        width = width,
                        selected = controller.widthPx == width,
                        onClick = { controller.selectWidth(width) },
                    )
                }
            }
            HorizontalDivider(color = Color(0x1A000000))
            // Undo and Redo are enabled from the caller's flags, while Clear all has no such flag
            // and is always clickable.
            TextButton(onClick = onUndo, enabled = canUndo, modifier = Modifier.fillMaxWidth()) {
                Text("Undo")
            }
            TextButton(onClick = onRedo, enabled = canRedo, modifier = Modifier.fillMaxWidth()) {
                Text("Redo")
            }
            TextButton(onClick = onWipe, modifier = Modifier.fillMaxWidth()) {
                Text("Clear all")
            }
        }
    }
}

/**
 * The key Unit never changes, so the pointerInput gesture coroutine starts once and is not
 * restarted by recomposition. Each change is consumed before the delta is forwarded, so detectors
 * that respect consumption do not also act on this drag.
 */
@Composable
private fun DragGrip(onDragPanel: (Offset) -> Unit) {
    // The drag handler outlives recompositions, so it calls the latest callback through this.
    val dragPanel by rememberUpdatedState(onDragPanel)
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .height(18.dp)
            .testTag("drawPanelGrip")
            .pointerInput(Unit) { detectDragGestures { change, drag -> change.consume(); dragPanel(drag) } },
        contentAlignment = Alignment.Center,
    ) {
        // This is the visible 40 by 4dp handle bar, centered in the 18dp-high full-width touch
        // strip that receives the drag.
        Box(
            Modifier
                .width(40.dp)
                .height(4.dp)
                .clip(RoundedCornerShape(2.dp))
                .background(Color(0xFFB9C3D6)),
        )
    }
}

/**
 * A selected chip gets a blue fill with bold white text, and an unselected chip uses the theme's
 * surfaceVariant colors with a medium font weight.
 */
@Composable
private fun ToolChip(label: String, selected: Boolean, modifier: Modifier = Modifier, onClick: () -> Unit) {
    Surface(
        onClick = onClick,
        modifier = modifier,
        shape = RoundedCornerShape(10.dp),
        color = if (selected) primaryBlue else MaterialTheme.colorScheme.surfaceVariant,
    ) {
        Text(
            text = label,
            modifier = Modifier.padding(horizontal = 8.dp, vertical = 6.dp),
            style = MaterialTheme.typography.labelLarge,
            color = if (selected) Color.White else MaterialTheme.colorScheme.onSurfaceVariant,
            fontWeight = if (selected) FontWeight.Bold else FontWeight.Medium,
            textAlign = TextAlign.Center,
        )
    }
}

/**
 * The clip comes before background, border and clickable, so the fill, the ring and the click
 * ripple all stay circular. A selected dot gets a 3dp AccentBlue ring in place of the faint 1dp
 * outline.
 */
@Composable
private fun ColorDot(color: Color, selected: Boolean, onClick: () -> Unit) {
    Box(
        modifier = Modifier
            .size(24.dp)
            .clip(CircleShape)
            .background(color)
            .border(
                width = if (selected) 3.dp else 1.dp,
                color = if (selected) AccentBlue else Color(0x33000000),
                shape = CircleShape,
            )
            .clickable(onClick = onClick),
    )
}

@Composable
private fun WidthDot(width: Float, selected: Boolean, onClick: () -> Unit) {
    // The inner dot's size previews the stroke width.
    Box(
        modifier = Modifier
            .size(26.dp)
            .clip(CircleShape)
            .background(if (selected) MaterialTheme.colorScheme.primaryContainer else Color.Transparent)
            .clickable(onClick = onClick),
        contentAlignment = Alignment.Center,
    ) {
        // The inner diameter is the width plus 3, read as dp: 3f gives 6dp, 7f gives 10dp and 14f
        // gives 17dp. All of these fit inside the 26dp outer circle, and the added 3 keeps even
        // the thinnest width visible.
        Box(
            modifier = Modifier
                .size((3f + width).dp)
                .clip(CircleShape)
                .background(if (selected) primaryBlue else Color(0xFF9AA3B2)),
        )
    }
}
