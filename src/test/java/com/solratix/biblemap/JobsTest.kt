package com.solratix.biblemap

import androidx.activity.compose.setContent
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.SemanticsNodeInteraction
import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.assertIsEnabled
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.click
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasScrollAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.longClick
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.onRoot
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performImeAction
import androidx.compose.ui.test.performKeyInput
import androidx.compose.ui.test.performMouseInput
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.test.pinch
import androidx.compose.ui.test.pressKey
import androidx.compose.ui.test.swipe
import androidx.compose.ui.test.withKeyDown
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.layout.findRootCoordinates
import com.solratix.biblemap.data.Verse
import com.solratix.biblemap.ui.VerseBubble
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** One test a job, driven through MainActivity as a person would. */
@OptIn(ExperimentalTestApi::class)
@RunWith(RobolectricTestRunner::class)
class JobsTest {
    private val app = AppRule()
    private val ui get() = app.compose

    @get:Rule
    val rules: RuleChain = app.chain

    /** The board is shown and the autosave that follows opening it is written. */
    @Before
    fun boardShown() {
        waitForText("John 3:16")
        ui.waitUntil(5_000) { workspaceFile().isFile && "positions" in workspaceFile().readText() }
    }

    private fun waitForText(text: String) =
        ui.waitUntil(10_000) { ui.onAllNodes(hasText(text)).fetchSemanticsNodes().isNotEmpty() }

    /** The topic bubble, as opposed to the chip of the same name. */
    private fun topicBubble(name: String) = ui.onNode(hasText(name) and !hasClickAction())

    private fun chip(name: String) = ui.onNode(hasText(name) and hasClickAction())

    /** Where the node is drawn, camera included, even when it lies outside the window. */
    private fun bounds(node: SemanticsNodeInteraction): Rect =
        node.fetchSemanticsNode().layoutInfo.coordinates.let { it.findRootCoordinates().localBoundingBoxOf(it, false) }

    private fun verse(reference: String) = ui.onNodeWithText(reference)

    private fun drag(node: SemanticsNodeInteraction, by: Offset) =
        node.performTouchInput { swipe(center, center + by, 300) }

    /** An empty spot of the board, above the ring (robolectric.properties sets a phone's screen). */
    private val emptyBoard = Offset(40f, 200f)

    private fun workspaceFile() = File(ui.activity.filesDir, "workspace.json")

    /** Waits for the autosave that follows an edit to change workspace.json. */
    private fun edit(action: () -> Unit) {
        val before = workspaceFile().readText()
        action()
        ui.waitUntil(5_000) { workspaceFile().readText() != before }
    }

    @Test
    fun startAndLoad_showsTheBoard() {
        topicBubble("Love").assertIsDisplayed()
        verse("1 John 4:8").assertIsDisplayed()
    }

    @Test
    fun openStartTopic_showsTheCuratedVersesWithRedLetters() {
        for (ref in listOf("1 Corinthians 13:4", "1 Corinthians 13:13", "John 3:16", "1 John 4:8", "1 John 4:19",
            "Romans 5:8", "John 13:34", "Matthew 22:37", "1 Peter 4:8", "John 15:13")) verse(ref).assertIsDisplayed()
        val text = ui.onNode(hasText("For God so loved", substring = true)).fetchSemanticsNode()
            .config[SemanticsProperties.Text].first()
        assertTrue(text.spanStyles.any { it.start == 0 && it.item.color.red > 0.7f })
    }

    @Test
    fun pickCuratedTopic_opensIt() {
        chip("Faith").performClick()
        topicBubble("Faith").assertIsDisplayed()
        verse("Hebrews 11:1").assertIsDisplayed()
        verse("1 John 4:19").assertDoesNotExist()
    }

    @Test
    fun typedTopic_opensByImeActionAndByEnter() {
        ui.onNode(hasSetTextAction()).performTextInput("shepherd")
        ui.onNode(hasSetTextAction()).performImeAction()
        topicBubble("shepherd").assertIsDisplayed()
        verse("Psalms 23:1").assertIsDisplayed()
        ui.onNode(hasSetTextAction()).performTextInput("wisdom")
        ui.onNode(hasSetTextAction()).performKeyInput { pressKey(Key.Enter) }
        topicBubble("wisdom").assertIsDisplayed()
    }

    @Test
    fun readVerse_focusCardOpensMovesAndCloses() {
        val full = "For God so loved the world, that he gave his only begotten Son, that whosoever believeth in him " +
            "should not perish, but have everlasting life."
        verse("John 3:16").performTouchInput { click() }
        val card = ui.onNode(hasText(full) and hasScrollAction())
        topicBubble("Love").assertDoesNotExist()
        val before = bounds(card)
        // The card comes before the bubbles, so its header holds the first "John 3:16".
        drag(ui.onAllNodesWithText("John 3:16")[0], Offset(0f, 60f))
        assertTrue(bounds(card).top > before.top + 20f)
        ui.onNodeWithText("×").performClick()
        card.assertDoesNotExist()
        verse("John 3:16").performTouchInput { click() }
        ui.onRoot().performTouchInput { click(emptyBoard) }
        card.assertDoesNotExist()
    }

    @Test
    fun readVerse_bubbleGesturesCallTheLatestCallbacks() {
        val john = Verse("John", 43, 3, 16, "For God so loved the world.")
        var round by mutableStateOf(1)
        val calls = mutableListOf<String>()
        ui.runOnUiThread {
            ui.activity.setContent {
                val r = round
                VerseBubble(john, emptyList(), highlighted = false, selected = false, onTap = { calls += "tap $r" },
                    onLongPress = {}, onDragScreen = { calls += "drag $r" })
            }
        }
        // The first gestures start the handlers, which must then see the callbacks of round 2.
        verse("John 3:16").performTouchInput { click() }
        drag(verse("John 3:16"), Offset(0f, 40f))
        round = 2
        verse("John 3:16").performTouchInput { click() }
        drag(verse("John 3:16"), Offset(0f, 40f))
        assertEquals(listOf("tap 1", "drag 1", "tap 2", "drag 2"), calls.distinct())
    }

    @Test
    fun selectAndMoveTogether() {
        verse("John 3:16").performTouchInput { longClick() }
        ui.onNodeWithText("1 selected · drag any to move together").assertIsDisplayed()
        verse("1 John 4:8").performTouchInput { click() }
        ui.onNodeWithText("2 selected · drag any to move together").assertIsDisplayed()
        val a = bounds(verse("John 3:16")); val b = bounds(verse("1 John 4:8"))
        verse("John 3:16").performTouchInput { down(center); moveBy(Offset(0f, 30f)) }
        val pastSlop = bounds(verse("John 3:16")).top
        verse("John 3:16").performTouchInput { moveBy(Offset(0f, 40f)); up() }
        val moved = bounds(verse("John 3:16")).top - a.top
        // Past the touch slop the bubble keeps to the finger, although the fitted board is zoomed out.
        assertEquals(pastSlop + 40f, a.top + moved, 0.5f)
        assertEquals(moved, bounds(verse("1 John 4:8")).top - b.top, 0.5f)
        ui.onNodeWithText("DONE").performClick()
        ui.onNodeWithText("DONE").assertDoesNotExist()
    }

    @Test
    fun arrange_dragAloneThenTidy() {
        val start = bounds(verse("John 3:16")); val other = bounds(verse("1 John 4:8"))
        drag(verse("John 3:16"), Offset(-40f, 50f))
        assertNotEquals(start, bounds(verse("John 3:16")))
        assertEquals(other, bounds(verse("1 John 4:8")))
        ui.onNodeWithText("Tidy").performClick()
        assertEquals(start, bounds(verse("John 3:16")))
    }

    @Test
    fun panAndZoom() {
        // The ring's height on screen, from its top verse to its bottom one, grows with the zoom.
        fun ring() = bounds(verse("John 13:34")).top - bounds(verse("1 Corinthians 13:4")).top
        val start = bounds(verse("John 3:16")); val startRing = ring()
        ui.onRoot().performTouchInput { swipe(emptyBoard, emptyBoard + Offset(0f, 80f), 300) }
        assertTrue(bounds(verse("John 3:16")).top > start.top + 40f)
        assertEquals(startRing, ring(), 0.5f)
        ui.onRoot().performMouseInput { moveTo(emptyBoard); scroll(-1f) }
        assertEquals(startRing * 1.12f, ring(), 0.5f)
        ui.onRoot().performTouchInput {
            pinch(emptyBoard + Offset(10f, 10f), emptyBoard + Offset(2f, 2f),
                emptyBoard + Offset(30f, 30f), emptyBoard + Offset(60f, 60f))
        }
        assertTrue(ring() > startRing * 1.12f * 1.5f)
    }

    @Test
    fun draw_strokeIsKeptAndPanelMoves() {
        ui.onNodeWithContentDescription("Draw").performClick()
        ui.onNodeWithText("Eraser").assertIsDisplayed()
        val panel = bounds(ui.onNodeWithText("Pen"))
        drag(ui.onNodeWithTag("drawPanelGrip"), Offset(60f, 40f))
        assertTrue(bounds(ui.onNodeWithText("Pen")).left > panel.left + 20f)
        edit { ui.onRoot().performTouchInput { swipe(Offset(250f, 150f), Offset(310f, 160f), 300) } }
        assertTrue(workspaceFile().readText().contains("\"points\":["))
        edit { ui.onNodeWithText("Clear all").performClick() }
        assertFalse(workspaceFile().readText().contains("\"points\""))
        ui.onNodeWithContentDescription("Close drawing").performClick()
        ui.onNodeWithText("Eraser").assertDoesNotExist()
    }

    @Test
    fun undoAndRedo_byToolbarAndKeys() {
        val start = bounds(verse("John 3:16"))
        drag(verse("John 3:16"), Offset(0f, 50f))
        val moved = bounds(verse("John 3:16"))
        ui.onNodeWithContentDescription("Draw").performClick()
        ui.onNodeWithText("Redo").assertIsNotEnabled()
        ui.onNodeWithText("Undo").performClick()
        assertEquals(start, bounds(verse("John 3:16")))
        ui.onNodeWithText("Undo").assertIsNotEnabled()
        ui.onNodeWithText("Redo").assertIsEnabled().performClick()
        assertEquals(moved, bounds(verse("John 3:16")))
        ui.onRoot().performKeyInput { withKeyDown(Key.CtrlLeft) { pressKey(Key.Z) } }
        assertEquals(start, bounds(verse("John 3:16")))
        ui.onRoot().performKeyInput { withKeyDown(Key.CtrlLeft) { withKeyDown(Key.ShiftLeft) { pressKey(Key.Z) } } }
        assertEquals(moved, bounds(verse("John 3:16")))
        ui.onRoot().performKeyInput { withKeyDown(Key.CtrlLeft) { pressKey(Key.Z) } }
        ui.onRoot().performKeyInput { withKeyDown(Key.CtrlLeft) { pressKey(Key.Y) } }
        assertEquals(moved, bounds(verse("John 3:16")))
        chip("Faith").performClick()
        ui.onNodeWithText("Undo").assertIsNotEnabled()
    }

    @Test
    fun keepWorkspace_restartReopensLastTopicWithItsLayout() {
        // Dragged below its ring neighbour 1 John 4:8; the fit on reopening may rescale the board.
        edit { drag(verse("John 3:16"), Offset(0f, 80f)) }
        ui.activityRule.scenario.recreate()
        waitForText("John 3:16")
        topicBubble("Love").assertIsDisplayed()
        assertTrue(bounds(verse("John 3:16")).top > bounds(verse("1 John 4:8")).top)
        chip("Faith").performClick()
        ui.activityRule.scenario.recreate()
        waitForText("Hebrews 11:1")
        topicBubble("Faith").assertIsDisplayed()
    }
}
