/*
 * Loads and saves a Workspace as JSON through a Storage. It also converts each Stroke to and from
 * StrokeData by flattening its points into consecutive x, y floats.
 */
package com.solratix.biblemap.io

import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.toArgb
import com.solratix.biblemap.model.Stroke
import kotlinx.serialization.json.Json

/** Persists the active board as JSON behind a [Storage] seam. */
class WorkspaceStore(
    private val storage: Storage = platformStorage(),
    private val fileName: String = "workspace.json",
) {
    private val json = Json { ignoreUnknownKeys = true }

    /**
     * A missing file and text that fails to decode both yield an empty Workspace, so bad data
     * never throws here.
     */
    fun load(): Workspace = storage.read(fileName)?.let { text ->
        runCatching { json.decodeFromString(Workspace.serializer(), text) }.getOrNull()
    } ?: Workspace()

    fun save(workspace: Workspace) {
        runCatching { storage.write(fileName, json.encodeToString(Workspace.serializer(), workspace)) }
    }
}

fun Stroke.toData() = StrokeData(
    points = buildList(points.size * 2) {
        points.forEach { p -> add(p.x); add(p.y) }
    },
    argb = color.toArgb(),
    width = width,
    erase = erase,
)

/**
 * Points are rebuilt in pairs, and a trailing odd value is dropped: [1, 2, 3] gives the single
 * point (1, 2).
 */
fun StrokeData.toStroke() = Stroke(
    points = points.chunked(2).mapNotNull { if (it.size == 2) Offset(it[0], it[1]) else null },
    color = Color(argb),
    width = width,
    erase = erase,
)
