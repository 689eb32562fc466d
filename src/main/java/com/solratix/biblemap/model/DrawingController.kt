/*
 * Holds free-hand ink in Compose snapshot state: tool, colour and width settings, committed
 * strokes and the points of the stroke in progress. A drag calls begin, then extend for each move,
 * then endStroke. Colour, width and eraser mode are captured at begin, so changing them mid-stroke
 * affects only the next stroke.
 */
package com.solratix.biblemap.model

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color

import com.solratix.biblemap.ui.primaryBlue

/**
 * Free-hand ink: strokes are lists of points held in snapshot state lists,
 * so Compose sees every change.
 */
class DrawingController {
    var enabled by mutableStateOf(false)
        private set
    var tool by mutableStateOf(DrawingTool.PEN)
        private set
    var color by mutableStateOf(primaryBlue)
        private set
    var widthPx by mutableStateOf(4f)
        private set
    /** Incremented whenever strokes are committed, wiped or loaded. */
    var inkRevision by mutableStateOf(0)
        private set

    val strokes = mutableStateListOf<Stroke>()
    val currentPoints = mutableStateListOf<Offset>()
    private var currentColor: Color by mutableStateOf(color)
    private var currentWidth by mutableStateOf(widthPx)
    private var currentErase by mutableStateOf(false)

    fun toggleEnabled() {
        enabled = !enabled
        // Turning drawing off commits any stroke in progress instead of leaving it pending.
        if (!enabled) endStroke()
    }

    fun select(tool: DrawingTool) {
        this.tool = tool
    }

    fun selectColor(value: Color) {
        color = value
        // Choosing a colour implies inking, so the eraser switches back to the pen.
        if (tool == DrawingTool.ERASER) tool = DrawingTool.PEN
    }

    fun selectWidth(px: Float) {
        widthPx = px
    }

    fun begin(p: Offset) {
        currentPoints.clear()
        currentPoints.add(p)
        currentColor = color
        currentWidth = widthPx
        currentErase = tool == DrawingTool.ERASER
    }

    fun extend(p: Offset) {
        // Points that arrive without a prior begin are ignored.
        if (currentPoints.isNotEmpty()) currentPoints.add(p)
    }

    fun endStroke() {
        // A tap leaves only one point, which is discarded without bumping inkRevision.
        if (currentPoints.size >= 2) {
            // toList copies the points because currentPoints is cleared and reused for the next
            // stroke.
            strokes.add(Stroke(currentPoints.toList(), currentColor, currentWidth, currentErase))
            inkRevision++
        }
        currentPoints.clear()
    }

    fun wipe() {
        strokes.clear()
        currentPoints.clear()
        inkRevision++
    }

    fun loadStrokes(strokes: List<Stroke>) {
        this.strokes.clear()
        this.strokes.addAll(strokes)
        currentPoints.clear()
        inkRevision++
    }

    fun isEmpty(): Boolean = strokes.isEmpty() && currentPoints.isEmpty()
}
