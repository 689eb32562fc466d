package com.solratix.biblemap.io

import kotlinx.serialization.json.Json

/** Persists the active board as JSON behind a [Storage] seam. */
class WorkspaceStore(
    private val storage: Storage = platformStorage(),
    private val fileName: String = "workspace.json",
) {
    private val json = Json { ignoreUnknownKeys = true }

    /**
     * A missing file and text that fails to decode both fall back to a fresh default Workspace.
     */
    fun load(): Workspace = storage.read(fileName)?.let { text ->
        runCatching { json.decodeFromString(Workspace.serializer(), text) }.getOrNull()
    } ?: Workspace()

    fun save(workspace: Workspace) {
        // Write failures are swallowed, so save never throws.
        runCatching { storage.write(fileName, json.encodeToString(Workspace.serializer(), workspace)) }
    }
}
