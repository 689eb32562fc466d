package com.solratix.biblemap.model

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateMapOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.geometry.Offset
import com.solratix.biblemap.data.BibleRepository
import com.solratix.biblemap.data.Verse
import kotlin.math.PI
import kotlin.math.cos
import kotlin.math.hypot
import kotlin.math.min
import kotlin.math.sin

/**
 * Mind-map interaction state: a pan/zoom camera (mapping the world to the screen),
 * the focused node, the selection and the node positions. Pure state holder
 * (Compose `mutableState*`) with no Android/ViewModel dependency.
 *
 * The map anchor is the Topic at the world origin; the verses are fanned out around
 * it on a single ring by [layoutRing].
 *
 * Camera behaviours:
 *  - [setHomeOffset] sets the home camera offset,
 *  - [fitToViewport]/[applyFit] fit the whole chart to the viewport,
 *  - [zoom] is clamped to the [MIN_SCALE]..[MAX_SCALE] range.
 *
 * Selection is separate from [focusedKey]: a list of selected verse keys plus a
 * `topicSelected` flag.
 *
 * Node positions can be exported as a key-addressed snapshot
 * ([exportPositions]/[exportTopicPosition]) and re-applied with [applySnapshot].
 * The only reshuffle is [resetLayout], which clears the selection, re-anchors the
 * Topic at the origin and re-fans every verse about it.
 */
class MindMapController(private val repo: BibleRepository) {

    /** Topic label (empty until a topic is set). */
    var topic by mutableStateOf(""); private set

    /** The tapped verse key, or null when nothing is focused. */
    var focusedKey by mutableStateOf<String?>(null); private set

    /** The pan/zoom camera. */
    var camera by mutableStateOf(Camera()); private set

    /** World position of the movable Topic node, relative to the anchor at the world
     *  origin. [Offset.Zero] means "still at the anchor". */
    var topicPosition by mutableStateOf(Offset.Zero); private set

    /**
     * Defines membership and order of the laid-out verses; positions may also hold keys moved by
     * moveNode that are not in this list.
     */
    private val orderedKeys = mutableStateListOf<String>()
    private val positions = mutableStateMapOf<String, Offset>()

    /**
     * The selected verse keys; the Topic's selection is the separate [topicSelected] flag.
     * [isSelecting] tells whether anything is selected.
     */
    val selectedKeys = mutableStateListOf<String>()

    /** Whether the Topic node is selected. Toggled independently of [selectedKeys]. */
    var topicSelected by mutableStateOf(false); private set

    /** Bumped on every position mutation so composables that read positions recompose. */
    var layoutRevision by mutableStateOf(0)
        private set

    /** The verse for [focusedKey], if focused. */
    val focusedVerse: Verse? get() = focusedKey?.let(repo::verse)

    /** The keys currently laid out, in arrangement order. */
    val nodeKeys: List<String> get() = orderedKeys

    val nodeCount: Int get() = orderedKeys.size

    /** True while anything is selected (verses and/or the Topic). */
    val isSelecting: Boolean get() = selectedKeys.isNotEmpty() || topicSelected

    /** Total selected items (verses + the topic, if selected). */
    val selectionCount: Int get() = selectedKeys.size + if (topicSelected) 1 else 0

    /** Whether [key] is currently selected. */
    fun isSelected(key: String): Boolean = key in selectedKeys

    /** World position of [key], or [Offset.Zero] if it is not laid out. */
    fun positionOf(key: String): Offset = positions[key] ?: Offset.Zero

    /**
     * Place a new topic's layout. Anchors the Topic at the world origin, fans the
     * verses on a ring about it, homes the camera at neutral zoom, and fits the chart
     * to the viewport.
     */
    fun setTopic(topic: String, verseKeys: List<String>) {
        this.topic = topic
        // The previous focus may name a verse that is not part of the new topic.
        focusedKey = null
        // A fresh topic starts with nothing selected and the Topic back at the anchor.
        clearSelection()
        topicPosition = Offset.Zero
        // Neutral home camera first, so the view is sensible even when applyFit returns early for
        // lack of a viewport or home offset.
        camera = Camera(homeCameraOffset ?: Offset.Zero, 1f)
        layoutRing(verseKeys)
        applyFit()
    }

    /**
     * Set the home camera position ([offset]). Moves the camera to it (keeping the
     * current scale) only when there was no previous home offset or the camera still
     * sits at the previous home offset, i.e. the user has not panned or zoomed away.
     * Otherwise only the home value is updated.
     */
    fun setHomeOffset(offset: Offset) {
        val previousHome = homeCameraOffset
        homeCameraOffset = offset
        // Exact Float comparison: any pan or zoom away from the old home, however small, keeps the
        // camera where it is.
        if (previousHome == null || camera.offset == previousHome) {
            camera = camera.copy(offset = offset)
        }
    }

    /**
     * Fit the whole arrangement to the viewport: the scale is half the smaller viewport
     * side divided by the outermost node radius plus [FIT_MARGIN_DP], clamped to
     * [MIN_SCALE]..1 so the chart can shrink but is never magnified beyond neutral.
     */
    fun fitToViewport(viewportDp: Offset) {
        lastViewportDp = viewportDp
        applyFit()
    }

    /** Re-run the arrangement fit against [lastViewportDp]. Does nothing until both the
     *  viewport and the home offset are known. */
    private fun applyFit() {
        // Both values are needed; until then the camera set by setTopic or resetLayout (home or
        // origin, scale 1) is left untouched.
        val viewport = lastViewportDp ?: return
        val home = homeCameraOffset ?: return
        // No verses: nothing to fit around, keep the home view neutral.
        if (orderedKeys.isEmpty()) {
            camera = Camera(home, 1f)
            return
        }
        var maxRadius = 0f
        for (key in orderedKeys) {
            val position = positions[key] ?: continue
            val r = hypot(position.x, position.y)
            if (r > maxRadius) maxRadius = r
        }
        // Guards the division below when every laid-out key sits at the origin or none has a
        // position.
        if (maxRadius <= 0f) {
            camera = Camera(home, 1f)
            return
        }
        // Example: a 400x800 dp viewport with 10 verses on a 275 radius gives 200 / (275 + 130) ≈
        // 0.49.
        val fitScale = (min(viewport.x, viewport.y) / 2f / (maxRadius + FIT_MARGIN_DP))
            .coerceIn(MIN_SCALE, 1f)
        camera = Camera(home, fitScale)
    }

    private var homeCameraOffset: Offset? = null
    private var lastViewportDp: Offset? = null

    /**
     * Focusing a verse drops any selection, verses and Topic alike.
     */
    fun focus(key: String) { clearSelection(); focusedKey = key }
    fun clearFocus() { focusedKey = null }

    /**
     * Toggle [key] into / out of the selection. Preserves insertion order.
     */
    fun toggleSelected(key: String) {
        // remove returns false when the key was absent, so one call both removes and adds, and a
        // key never appears twice.
        if (!selectedKeys.remove(key)) selectedKeys.add(key)
    }

    /** Toggle the Topic's selection. */
    fun toggleTopicSelected() { topicSelected = !topicSelected }

    /** Clear the selection (drops both verses and the Topic). */
    fun clearSelection() {
        selectedKeys.clear()
        topicSelected = false
    }

    /**
     * Move one node by a world-space [deltaWorld] (drag). Tolerates a key not yet
     * seeded (starts from the origin).
     */
    fun moveNode(key: String, deltaWorld: Offset) {
        // A key not yet laid out gets a position but is not added to orderedKeys, so
        // exportPositions and the fit ignore it.
        positions[key] = (positions[key] ?: Offset.Zero) + deltaWorld
        layoutRevision++
    }

    /**
     * Move the whole selection by a world-space [deltaWorld] — the selected verses and
     * the Topic (when selected) shift together.
     */
    fun moveSelection(deltaWorld: Offset) {
        if (topicSelected) topicPosition += deltaWorld
        // A selected key with no position starts from the origin, as in moveNode.
        for (key in selectedKeys) positions[key] = (positions[key] ?: Offset.Zero) + deltaWorld
        layoutRevision++
    }

    /** Move the Topic node by a world-space [deltaWorld]. */
    fun moveTopic(deltaWorld: Offset) {
        topicPosition += deltaWorld
        layoutRevision++
    }

    /**
     * Reset the layout to a clean, deterministic fan. Keeps the same verse set; clears
     * the selection, re-anchors the Topic at the world origin, discards every drag and
     * re-fans the verses about it via [layoutRing], then re-homes and re-fits the camera.
     */
    fun resetLayout() {
        // Copy first: layoutRing clears orderedKeys before adding the keys back, so passing
        // orderedKeys itself would empty it and leave no nodes.
        val keys = orderedKeys.toList()
        clearSelection()
        // Re-anchor the Topic at the world origin, then re-fan the verses about it.
        topicPosition = Offset.Zero
        layoutRing(keys)
        // Same fan as a fresh topic, so re-home + re-fit.
        camera = Camera(homeCameraOffset ?: Offset.Zero, 1f)
        applyFit()
        layoutRevision++
    }

    /**
     * The current arrangement as a key-addressed snapshot, in arrangement order; a key
     * without a position maps to [Offset.Zero].
     */
    fun exportPositions(): Map<String, Offset> =
        orderedKeys.associateWith { key -> positions[key] ?: Offset.Zero }

    /** The movable topic node's world position. */
    fun exportTopicPosition(): Offset = topicPosition

    /**
     * Re-apply previously saved [newPositions] onto the current arrangement. Sparse by
     * key: a saved key that is not laid out is ignored, and a laid-out verse without a
     * saved position keeps its current slot. The Topic is moved to [newTopicPosition].
     * The camera is not changed.
     */
    fun applySnapshot(newPositions: Map<String, Offset>, newTopicPosition: Offset) {
        // Only laid-out keys are read, so saved keys for other verses are dropped and missing ones
        // keep their slot.
        for (key in orderedKeys) newPositions[key]?.let { positions[key] = it }
        topicPosition = newTopicPosition
        layoutRevision++
    }

    /** Pan the camera by a screen-space [deltaScreen] (drag). */
    fun pan(deltaScreen: Offset) {
        camera = camera.copy(offset = camera.offset + deltaScreen)
    }

    /**
     * Zoom the camera about the screen-space [focusScreen] point by [factor] (pinch).
     * Scale is clamped to [MIN_SCALE]..[MAX_SCALE]; the offset is compensated so the
     * point under the pinch stays fixed.
     */
    fun zoom(factor: Float, focusScreen: Offset) {
        // If the clamp bites, applied is the ratio actually reached, not factor; at a bound
        // applied is 1 and the offset stays put. Example: scale 1, factor 2, focus (100,100),
        // offset (0,0) gives scale 2, applied 2 and offset (-100,-100), so the world point at the
        // focus stays under it.
        val newScale = (camera.scale * factor).coerceIn(MIN_SCALE, MAX_SCALE)
        val applied = newScale / camera.scale
        // Keep the point under the pinch fixed: offset' = focus − (focus − offset) * applied.
        val newOffset = focusScreen - (focusScreen - camera.offset) * applied
        camera = Camera(newOffset, newScale)
    }

    /**
     * Place every verse in [keys] evenly on one ring about the world origin (the Topic
     * anchor), starting straight up. The ring radius grows with the verse count. An
     * empty list leaves no nodes. Does not consult the camera.
     */
    private fun layoutRing(keys: List<String>) {
        // Both are cleared before the empty check, so an empty list removes every earlier node and
        // drag.
        orderedKeys.clear()
        positions.clear()
        orderedKeys.addAll(keys)
        val n = keys.size
        if (n == 0) return

        // Example: 10 verses sit on a radius of 165 + 11 * 10 = 275.
        val innerRadius = RING_BASE + RING_STEP * n.toDouble()
        keys.forEachIndexed { i, key ->
            // Angle: start straight up (-π/2) and fan around evenly.
            val angle = -PI / 2.0 + 2.0 * PI * i / n
            positions[key] = Offset(
                (innerRadius * cos(angle)).toFloat(),
                (innerRadius * sin(angle)).toFloat(),
            )
        }
    }

    companion object {
        // Margin added to the outermost node radius when fitting to the viewport.
        private const val FIT_MARGIN_DP = 130f

        // Ring layout. RING_BASE is the base ring radius about the Topic; RING_STEP grows
        // it per verse so a larger set gets a wider ring.
        private const val RING_BASE = 165.0
        private const val RING_STEP = 11.0

        // Zoom clamp range.
        const val MIN_SCALE = 0.35f
        const val MAX_SCALE = 3f
    }
}
