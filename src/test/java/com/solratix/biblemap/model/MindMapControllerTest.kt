package com.solratix.biblemap.model

import androidx.compose.ui.geometry.Offset
import com.solratix.biblemap.loadBible
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class MindMapControllerTest {
    private val keys = (1..10).map { "Key|1|$it" }
    private val controller = MindMapController(loadBible()).apply { setTopic("T", keys) }

    private fun assertNear(expected: Offset, actual: Offset) {
        assertEquals(expected.x, actual.x, 0.01f)
        assertEquals(expected.y, actual.y, 0.01f)
    }

    @Test
    fun versesFanOnARingFromStraightUp_andTheFitShrinksOnly() {
        // Ten verses: radius 165 + 11 * 10.
        assertNear(Offset(0f, -275f), controller.positionOf(keys[0]))
        assertNear(Offset(0f, 275f), controller.positionOf(keys[5]))
        controller.setHomeOffset(Offset(200f, 400f))
        controller.fitToViewport(Offset(400f, 800f))
        assertEquals(Camera(Offset(200f, 400f), 200f / 405f), controller.camera)
        controller.fitToViewport(Offset(4000f, 4000f))
        assertEquals(1f, controller.camera.scale)
    }

    @Test
    fun zoomIsClampedAndKeepsThePointUnderTheFocus() {
        controller.zoom(2f, Offset(100f, 100f))
        assertEquals(Camera(Offset(-100f, -100f), 2f), controller.camera)
        controller.zoom(10f, Offset(100f, 100f))
        assertEquals(MindMapController.MAX_SCALE, controller.camera.scale)
        assertNear(Offset(-200f, -200f), controller.camera.offset)
        controller.zoom(0.01f, Offset.Zero)
        assertEquals(MindMapController.MIN_SCALE, controller.camera.scale)
    }

    @Test
    fun applySnapshot_movesOnlyLaidOutKeys() {
        val kept = controller.positionOf(keys[1])
        controller.applySnapshot(mapOf(keys[0] to Offset(1f, 2f), "Other|1|1" to Offset(5f, 5f)), Offset(3f, 4f))
        assertEquals(Offset(1f, 2f), controller.positionOf(keys[0]))
        assertEquals(kept, controller.positionOf(keys[1]))
        assertEquals(keys, controller.exportPositions().keys.toList())
        assertEquals(Offset(3f, 4f), controller.exportTopicPosition())
    }

    @Test
    fun resetLayout_reFansTheRingAndDropsTheSelection() {
        val ring = controller.exportPositions()
        controller.toggleSelected(keys[0])
        controller.moveNode(keys[1], Offset(50f, 50f))
        controller.moveTopic(Offset(9f, 9f))
        controller.resetLayout()
        assertEquals(ring, controller.exportPositions())
        assertEquals(Offset.Zero, controller.topicPosition)
        assertFalse(controller.isSelecting)
    }

    @Test
    fun selectionToggles_andMovesTogether() {
        controller.toggleSelected(keys[0])
        controller.toggleSelected(keys[1])
        controller.toggleSelected(keys[0])
        controller.toggleTopicSelected()
        assertEquals(listOf(keys[1]), controller.selectedKeys.toList())
        assertEquals(2, controller.selectionCount)
        val before = controller.exportPositions()
        controller.moveSelection(Offset(10f, 0f))
        assertEquals(before[keys[1]]!! + Offset(10f, 0f), controller.positionOf(keys[1]))
        assertEquals(before[keys[0]], controller.positionOf(keys[0]))
        assertEquals(Offset(10f, 0f), controller.topicPosition)
        controller.focus(keys[2])
        assertFalse(controller.isSelecting)
        assertTrue(controller.focusedKey == keys[2])
    }
}
