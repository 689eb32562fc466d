/*
 * Builds the app's root Compose UI: it loads the Bible repository off the UI thread and shows a
 * centered message while loading or on failure, then the map board. The board screen wires a
 * mind-map controller, a drawing controller, an undo history and a workspace store together.
 * Opening a topic saves the topic being left, restores or resolves the new topic's nodes,
 * positions and ink, clears history and persists the workspace. Every edit path calls recordEdit
 * before changing state, so undo and redo swap whole board snapshots. A debounced effect keyed on
 * layout and ink revisions writes the workspace back to the store.
 */
package com.solratix.biblemap

import androidx.compose.foundation.focusable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.safeDrawingPadding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.isCtrlPressed
import androidx.compose.ui.input.key.isShiftPressed
import androidx.compose.ui.input.key.onPreviewKeyEvent
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.type
import androidx.compose.ui.layout.onSizeChanged
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.IntSize
import androidx.compose.ui.unit.dp
import com.solratix.biblemap.data.BibleRepository
import com.solratix.biblemap.data.CuratedTopics
import com.solratix.biblemap.data.TopicResolver
import com.solratix.biblemap.io.TopicLayout
import com.solratix.biblemap.io.Workspace
import com.solratix.biblemap.io.WorkspaceStore
import com.solratix.biblemap.io.toData
import com.solratix.biblemap.io.toStroke
import com.solratix.biblemap.model.BoardSnapshot
import com.solratix.biblemap.model.DrawingController
import com.solratix.biblemap.model.HistoryController
import com.solratix.biblemap.model.MindMapController
import com.solratix.biblemap.ui.BibleMapTheme
import com.solratix.biblemap.ui.DrawingLayer
import com.solratix.biblemap.ui.DrawingToggleButton
import com.solratix.biblemap.ui.DrawingToolbar
import com.solratix.biblemap.ui.MindMapBoard
import com.solratix.biblemap.ui.TopicBar
import com.solratix.biblemap.ui.boardBackground
import kotlin.math.roundToInt
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Debounce for autosave: the save effect restarts on each revision change, which cancels the
 * pending delay, so a save only happens once revisions stay unchanged for 600 ms.
 */
private const val AUTOSAVE_DELAY_MS = 600L

@Composable
fun App() {
    var repo by remember { mutableStateOf<BibleRepository?>(null) }
    var error by remember { mutableStateOf<String?>(null) }

    // Keyed on Unit, so the load runs once while App stays in composition; the work is moved to
    // Dispatchers.Default so it does not run on the UI thread.
    LaunchedEffect(Unit) {
        try {
            repo = withContext(Dispatchers.Default) { BibleRepository.load() }
        } catch (e: Throwable) {
            // Some throwables carry no message, so toString(), which includes the class name, is
            // shown instead.
            error = e.message ?: e.toString()
        }
    }

    BibleMapTheme {
        Surface(modifier = Modifier.fillMaxSize(), color = boardBackground) {
            // Copied into a local because a delegated state property cannot be smart-cast to
            // non-null in the else branch.
            val r = repo
            // The error check comes first, so a failed load shows the error rather than the
            // loading text.
            when {
                error != null -> CenterMessage("Couldn't load the Bible text:\n$error")
                r == null -> CenterMessage("Loading NKJV…")
                else -> BibleMapScreen(r)
            }
        }
    }
}

@Composable
private fun BibleMapScreen(repo: BibleRepository) {
    // Keyed on repo, so a different repository rebuilds the controller and resolver; the drawing,
    // history and store objects are not keyed and are kept.
    val controller = remember(repo) { MindMapController(repo) }
    val resolver = remember(repo) { TopicResolver(repo) }
    val drawing = remember { DrawingController() }
    val history = remember { HistoryController() }
    val store = remember { WorkspaceStore() }
    val keyFocus = remember { FocusRequester() }
    // store.load() runs once, at first composition; later changes go through the workspace state
    // and store.save.
    var workspace by remember { mutableStateOf(store.load()) }
    var currentTopic by remember { mutableStateOf<String?>(null) }
    // On start: take keyboard focus (for undo/redo shortcuts) and open the last or default topic.
    LaunchedEffect(repo) {
        keyFocus.requestFocus()
        // A null or blank lastTopic falls back to the first curated topic; first() requires that
        // order is not empty.
        val last = workspace.lastTopic?.takeIf { it.isNotBlank() } ?: CuratedTopics.order.first()
        // saveCurrent is false because no topic is open yet. The getter and setter lambdas let
        // openTopic read back the state it has just written within the same call.
        openTopic(resolver, controller, drawing, history, store,
            { currentTopic }, { currentTopic = it }, { workspace }, { workspace = it }, last, saveCurrent = false)
        // Warm the full resolver in the background.
        launch(Dispatchers.Default) { resolver.warmUp() }
    }
    // Save after an edit rests briefly — covers layout edits and ink alike.
    LaunchedEffect(controller.layoutRevision, drawing.inkRevision) {
        // The effect also runs at first composition, before any topic is open, and there is
        // nothing to save then.
        if (currentTopic == null) return@LaunchedEffect
        delay(AUTOSAVE_DELAY_MS)
        workspace = savedWorkspace(currentTopic, workspace, controller, drawing)
        store.save(workspace)
    }

    // focusRequester is placed before focusable so requestFocus targets this node;
    // onPreviewKeyEvent sees key events before the children do, and returning true consumes them.
    Column(Modifier.fillMaxSize().safeDrawingPadding()
        .focusRequester(keyFocus)
        .onPreviewKeyEvent { event ->
            if (event.type == KeyEventType.KeyDown && event.isCtrlPressed) {
                // The Shift branch must be tested before plain Z, since Ctrl+Shift+Z also matches
                // key == Z and would otherwise undo.
                when {
                    event.key == Key.Z && event.isShiftPressed -> { redo(history, controller, drawing); true }
                    event.key == Key.Z -> { undo(history, controller, drawing); true }
                    event.key == Key.Y -> { redo(history, controller, drawing); true }
                    else -> false
                }
            } else false
        }
        .focusable()) {
        // Choosing a topic saves the current one first (saveCurrent = true). Tidy records the
        // board before resetLayout so the reset can be undone.
        TopicBar(
            topic = controller.topic,
            onTopicSelected = { topic ->
                openTopic(resolver, controller, drawing, history, store,
                    { currentTopic }, { currentTopic = it }, { workspace }, { workspace = it }, topic, saveCurrent = true)
            },
            onTidy = {
                recordEdit(history, controller, drawing)
                controller.resetLayout()
            },
        )

        BoxWithConstraints(Modifier.fillMaxSize()) {
            // Constraint sizes are in pixels, which matches the pixel offsets used to clamp the
            // toolbar.
            val boxW = constraints.maxWidth.toFloat()
            val boxH = constraints.maxHeight.toFloat()
            val margin = LocalDensity.current.run { 10.dp.toPx() }
            // Stays zero until the toolbar is first measured, so a drag before that clamps as if
            // the toolbar had no size.
            var toolbarSize by remember { mutableStateOf(IntSize.Zero) }
            // Remembered outside the drawing.enabled branch, so the toolbar keeps its position
            // when drawing is toggled off and back on.
            var toolbarOffset by remember { mutableStateOf(Offset(margin, margin)) }

            // The drawing layer is composed after the board, so it sits above it. Both edit
            // callbacks record a snapshot before the edit lands.
            MindMapBoard(controller, repo, Modifier.fillMaxSize()) { recordEdit(history, controller, drawing) }
            DrawingLayer(drawing, Modifier.fillMaxSize()) { recordEdit(history, controller, drawing) }

            if (drawing.enabled) {
                // Drag clamping example: boxW 1000, toolbar width 300, margin 10 gives x in
                // 10..690. If the box is narrower than the toolbar plus both margins,
                // coerceAtLeast lifts the upper bound to the margin, which keeps coerceIn from
                // getting max < min, and x stays pinned at 10.
                DrawingToolbar(
                    controller = drawing,
                    canUndo = history.canUndo,
                    canRedo = history.canRedo,
                    onUndo = { undo(history, controller, drawing) },
                    onRedo = { redo(history, controller, drawing) },
                    onWipe = {
                        recordEdit(history, controller, drawing) // so clearing is undoable
                        drawing.wipe()
                    },
                    onDragPanel = { delta ->
                        toolbarOffset = Offset(
                            x = (toolbarOffset.x + delta.x).coerceIn(
                                margin,
                                (boxW - toolbarSize.width - margin).coerceAtLeast(margin),
                            ),
                            y = (toolbarOffset.y + delta.y).coerceIn(
                                margin,
                                (boxH - toolbarSize.height - margin).coerceAtLeast(margin),
                            ),
                        )
                    },
                    modifier = Modifier
                        .offset { IntOffset(toolbarOffset.x.roundToInt(), toolbarOffset.y.roundToInt()) }
                        .onSizeChanged { toolbarSize = it },
                )
            }

            // Composed last so it draws above the board, the ink and the toolbar.
            DrawingToggleButton(
                controller = drawing,
                modifier = Modifier.align(Alignment.BottomEnd).padding(16.dp),
            )
        }
    }
}

// ---- workspace snapshots ---------------------------------------------------

private fun snapshotCurrent(
    controller: MindMapController,
    drawing: DrawingController,
) = TopicLayout(
    keys = controller.nodeKeys.toList(),
    positions = controller.exportPositions().mapValues { listOf(it.value.x, it.value.y) },
    topicX = controller.exportTopicPosition().x,
    topicY = controller.exportTopicPosition().y,
    strokes = drawing.strokes.map { it.toData() },
)

/**
 * In-memory undo snapshot with Offsets and stroke objects, unlike snapshotCurrent's persistable
 * lists. toList() takes a shallow copy, so later changes to the strokes list do not alter it.
 */
private fun boardSnapshot(controller: MindMapController, drawing: DrawingController) =
    BoardSnapshot(
        positions = controller.exportPositions(),
        topicPosition = controller.exportTopicPosition(),
        strokes = drawing.strokes.toList(),
    )

private fun restoreSnapshot(
    controller: MindMapController,
    drawing: DrawingController,
    snapshot: BoardSnapshot,
) {
    // Node positions and the topic position are applied first, then the ink is replaced with the
    // snapshot's strokes.
    controller.applySnapshot(snapshot.positions, snapshot.topicPosition)
    drawing.loadStrokes(snapshot.strokes)
}

/** Records the board state before the edit about to be made. */
private fun recordEdit(history: HistoryController, controller: MindMapController, drawing: DrawingController) =
    history.record(boardSnapshot(controller, drawing))

/**
 * The current board is passed to history.undo; a null result means nothing is restored.
 */
private fun undo(history: HistoryController, controller: MindMapController, drawing: DrawingController) =
    history.undo(boardSnapshot(controller, drawing))?.let { restoreSnapshot(controller, drawing, it) }

private fun redo(history: HistoryController, controller: MindMapController, drawing: DrawingController) =
    history.redo(boardSnapshot(controller, drawing))?.let { restoreSnapshot(controller, drawing, it) }

private fun savedWorkspace(
    currentTopic: String?,
    workspace: Workspace,
    controller: MindMapController,
    drawing: DrawingController,
): Workspace {
    // With no open topic, the workspace is returned unchanged.
    val topic = currentTopic ?: return workspace
    // The map + replaces any earlier entry for this topic, so each topic keeps only its latest
    // layout.
    return workspace.copy(
        lastTopic = topic,
        topics = workspace.topics + (topic to snapshotCurrent(controller, drawing)),
    )
}

private fun openTopic(
    resolver: TopicResolver,
    controller: MindMapController,
    drawing: DrawingController,
    history: HistoryController,
    store: WorkspaceStore,
    currentTopic: () -> String?,
    setCurrentTopic: (String) -> Unit,
    workspace: () -> Workspace,
    updateWorkspace: (Workspace) -> Unit,
    topic: String,
    saveCurrent: Boolean,
) {
    // Snapshot the topic being left before anything is reset.
    if (saveCurrent && currentTopic() != null) {
        // This must run before setTopic and loadStrokes below, which replace the board that is
        // being captured.
        updateWorkspace(savedWorkspace(currentTopic(), workspace(), controller, drawing))
    }

    // Restore the target topic's saved layout if there is one; otherwise resolve it afresh.
    val saved = workspace().topics[topic]
    // A saved layout with an empty key list falls back to the resolver, but its positions and
    // strokes are still applied below.
    val nodes = saved?.keys?.takeIf { it.isNotEmpty() } ?: resolver.resolve(topic)
    controller.setTopic(topic, nodes)
    if (saved != null) {
        controller.applySnapshot(
            newPositions = saved.positions.mapValues { (_, xy) -> Offset(xy.getOrElse(0) { 0f }, xy.getOrElse(1) { 0f }) },
            newTopicPosition = Offset(saved.topicX, saved.topicY),
        )
        drawing.loadStrokes(saved.strokes.map { it.toStroke() })
    } else {
        drawing.loadStrokes(emptyList()) // never drawn here — would inherit the previous topic's ink
    }
    history.clear() // history is per-topic — a restored snapshot belongs to the previous topic

    setCurrentTopic(topic)
    // workspace() is read again so this copy includes any save made above.
    updateWorkspace(workspace().copy(lastTopic = topic))
    // Saved immediately instead of waiting for the autosave debounce, so the switch persists even
    // if no edit follows.
    store.save(workspace())
}

/**
 * Fills the screen and centers a single line or multi-line message both ways. It is used for the
 * loading and error states.
 */
@Composable
private fun CenterMessage(text: String) {
    Column(
        Modifier.fillMaxSize().padding(32.dp),
        verticalArrangement = Arrangement.spacedBy(8.dp, Alignment.CenterVertically),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Text(
            text = text,
            style = MaterialTheme.typography.bodyLarge,
            textAlign = TextAlign.Center,
        )
    }
}
