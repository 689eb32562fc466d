/*
 * Draws freehand ink from a DrawingController and, only while drawing is enabled, turns drags into
 * stroke edits. Finished strokes are painted first, then the in-progress points using the
 * controller's current color, width and tool. A drag calls onEditStart before begin, then extend
 * on each move, and endStroke on both end and cancel. drawInk smooths each point list into a path,
 * and eraser strokes use BlendMode.Clear.
 */
package com.solratix.biblemap.ui

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.gestures.detectDragGestures
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.BlendMode
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.CompositingStrategy
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.StrokeJoin
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.input.pointer.pointerInput
import com.solratix.biblemap.model.DrawingController
import com.solratix.biblemap.model.DrawingTool

/**
 * The markup layer. It only *captures* input while [DrawingController.enabled],
 * so normal navigation is untouched when drawing is off.
 */
@Composable
fun DrawingLayer(
    controller: DrawingController,
    modifier: Modifier = Modifier,
    onEditStart: () -> Unit = {},
) {
    // When disabled, the modifier passes through without pointerInput handlers, so events fall
    // through to the content below.
    val gesture = if (controller.enabled) {
        modifier
            // Consume taps too, so they don't reach what lies underneath.
            .pointerInput(Unit) { detectTapGestures { } }
            .pointerInput(controller.tool) {
                // Keyed on controller.tool, so changing the tool restarts this detector; consuming
                // each move keeps the drag from reaching underlying handlers.
                detectDragGestures(
                    onDragStart = { p -> onEditStart(); controller.begin(p) },
                    onDrag = { change, _ -> change.consume(); controller.extend(change.position) },
                    onDragEnd = { controller.endStroke() },
                    onDragCancel = { controller.endStroke() },
                )
            }
    } else modifier

    // Offscreen compositing group so eraser (BlendMode.Clear) cuts the ink to
    // transparency instead of painting over it.
    Canvas(gesture.graphicsLayer { compositingStrategy = CompositingStrategy.Offscreen }) {
        // Saved strokes carry their own color, width and erase flag, so later tool changes don't
        // alter them.
        for (s in controller.strokes) drawInk(s.points, s.color, s.width, s.erase)
        // A one-point stroke is skipped here, and drawInk would reject it anyway.
        if (controller.currentPoints.size >= 2) {
            drawInk(
                controller.currentPoints.toList(),
                controller.color,
                controller.widthPx,
                controller.tool == DrawingTool.ERASER,
            )
        }
    }
}

/** Draw a smooth pen/eraser stroke through the points (quadratic midpoints). */
private fun DrawScope.drawInk(points: List<Offset>, color: Color, width: Float, erase: Boolean) {
    if (points.size < 2) return
    val path = Path().apply {
        moveTo(points[0].x, points[0].y)
        // Each previous point becomes the control point and the midpoint to the next point the
        // end; for (0,0),(10,0),(10,10) this gives control (0,0) ending at (5,0), then control
        // (10,0) ending at (10,5).
        for (i in 1 until points.size) {
            val p = points[i - 1]; val c = points[i]
            quadraticTo(p.x, p.y, (p.x + c.x) / 2f, (p.y + c.y) / 2f)
        }
        // The curves stop at midpoints, so this line reaches the real last point, (10,10) in the
        // example.
        val last = points.last(); lineTo(last.x, last.y)
    }
    // The width is in pixels with round caps and joins; Clear erases pixels only within the
    // offscreen layer.
    drawPath(
        path,
        color = color,
        style = Stroke(width = width, cap = StrokeCap.Round, join = StrokeJoin.Round),
        blendMode = if (erase) BlendMode.Clear else BlendMode.SrcOver,
    )
}
