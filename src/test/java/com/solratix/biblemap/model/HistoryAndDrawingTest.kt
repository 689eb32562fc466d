package com.solratix.biblemap.model

import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test

class HistoryAndDrawingTest {
    private fun snapshot(x: Float) = BoardSnapshot(mapOf("k" to Offset(x, 0f)), Offset.Zero, emptyList())

    @Test
    fun history_keepsTheNewestUpToItsLimit() {
        val history = HistoryController(limit = 2)
        (1..3).forEach { history.record(snapshot(it.toFloat())) }
        assertEquals(snapshot(3f), history.undo(snapshot(4f)))
        assertEquals(snapshot(2f), history.undo(snapshot(3f)))
        assertNull(history.undo(snapshot(2f)))
        assertFalse(history.canUndo)
    }

    @Test
    fun history_newRecordClearsRedo_andClearEmptiesBoth() {
        val history = HistoryController()
        history.record(snapshot(1f))
        assertEquals(snapshot(1f), history.undo(snapshot(2f)))
        assertTrue(history.canRedo)
        assertEquals(snapshot(2f), history.redo(snapshot(1f)))
        history.undo(snapshot(2f))
        history.record(snapshot(5f))
        assertFalse(history.canRedo)
        assertNull(history.redo(snapshot(6f)))
        history.clear()
        assertFalse(history.canUndo)
    }

    @Test
    fun drawing_aTapIsNoStroke_andAStrokeKeepsItsStartSettings() {
        val drawing = DrawingController()
        drawing.begin(Offset(1f, 1f))
        drawing.endStroke()
        assertTrue(drawing.isEmpty())
        assertEquals(0, drawing.inkRevision)
        drawing.select(DrawingTool.ERASER)
        drawing.selectWidth(14f)
        drawing.begin(Offset(1f, 1f))
        drawing.extend(Offset(2f, 2f))
        drawing.selectWidth(3f)
        drawing.endStroke()
        assertEquals(Stroke(listOf(Offset(1f, 1f), Offset(2f, 2f)), drawing.color, 14f, true), drawing.strokes.single())
        assertEquals(1, drawing.inkRevision)
    }

    @Test
    fun drawing_aColourSwitchesBackToThePen_andWipeClearsAll() {
        val drawing = DrawingController()
        drawing.select(DrawingTool.ERASER)
        drawing.selectColor(Color.Red)
        assertEquals(DrawingTool.PEN, drawing.tool)
        drawing.toggleEnabled()
        drawing.begin(Offset.Zero)
        drawing.extend(Offset(5f, 5f))
        drawing.toggleEnabled()
        assertEquals(Color.Red, drawing.strokes.single().color)
        drawing.wipe()
        assertTrue(drawing.isEmpty())
        assertEquals(2, drawing.inkRevision)
    }
}
