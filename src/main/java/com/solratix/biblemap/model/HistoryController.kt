/*
 * Keeps undo and redo stacks of board snapshots and mirrors canUndo and canRedo into Compose state
 * after every change. Callers record the state from before an edit. Undo and redo take the current
 * state and return the state to restore, pushing the current one onto the opposite stack.
 */
package com.solratix.biblemap.model

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue

/** Bounded undo/redo of [BoardSnapshot]s; a new record clears the redo branch. */
class HistoryController(private val limit: Int = 100) {
    private val undoStack = ArrayDeque<BoardSnapshot>()
    private val redoStack = ArrayDeque<BoardSnapshot>()
    var canUndo by mutableStateOf(false)
        private set
    var canRedo by mutableStateOf(false)
        private set

    fun record(before: BoardSnapshot) {
        undoStack.addLast(before)
        // The oldest entries are dropped first, so with a limit of 100 the 101st record discards
        // the earliest snapshot.
        while (undoStack.size > limit) undoStack.removeFirst()
        redoStack.clear()
        sync()
    }

    /** Returns the state to restore, stashing [current] on the redo stack. */
    fun undo(current: BoardSnapshot): BoardSnapshot? {
        val previous = undoStack.removeLastOrNull() ?: return null
        redoStack.addLast(current)
        sync()
        return previous
    }

    fun redo(current: BoardSnapshot): BoardSnapshot? {
        val next = redoStack.removeLastOrNull() ?: return null
        undoStack.addLast(current)
        sync()
        return next
    }

    fun clear() {
        undoStack.clear()
        redoStack.clear()
        sync()
    }

    private fun sync() {
        canUndo = undoStack.isNotEmpty()
        canRedo = redoStack.isNotEmpty()
    }
}
