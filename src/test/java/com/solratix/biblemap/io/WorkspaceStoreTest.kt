package com.solratix.biblemap.io

import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import com.solratix.biblemap.model.Stroke
import java.io.IOException
import org.junit.Assert.assertEquals
import org.junit.Test

class WorkspaceStoreTest {
    private class MemoryStorage(var text: String? = null) : Storage {
        var failWrites = false
        override fun read(name: String) = text
        override fun write(name: String, content: String) {
            if (failWrites) throw IOException("disk full")
            text = content
        }
    }

    @Test
    fun missingOrUnreadableFile_givesAFreshWorkspace() {
        assertEquals(Workspace(), WorkspaceStore(MemoryStorage()).load())
        assertEquals(Workspace(), WorkspaceStore(MemoryStorage("{\"topics\": [oops")).load())
    }

    @Test
    fun savedWorkspace_loadsBack_andAFailedWriteIsSwallowed() {
        val storage = MemoryStorage()
        val store = WorkspaceStore(storage)
        val stroke = StrokeData(listOf(1f, 2f, 3f, 4f), 0x7f1e5ac8, 3f, false)
        val workspace = Workspace(lastTopic = "Love", topics = mapOf(
            "Love" to TopicLayout(listOf("John|3|16"), mapOf("John|3|16" to listOf(5f, 6f)), 1f, 2f, listOf(stroke)),
        ))
        store.save(workspace)
        assertEquals(workspace, store.load())
        storage.failWrites = true
        store.save(Workspace())
        assertEquals(workspace, store.load())
    }

    @Test
    fun strokeConversion_flattensPoints_andDropsAnOddValue() {
        val stroke = Stroke(listOf(Offset(1f, 2f), Offset(3f, 4f)), Color(0xFFE53935), 7f, true)
        assertEquals(StrokeData(listOf(1f, 2f, 3f, 4f), 0xFFE53935.toInt(), 7f, true), stroke.toData())
        assertEquals(stroke, stroke.toData().toStroke())
        assertEquals(listOf(Offset(1f, 2f)), StrokeData(listOf(1f, 2f, 3f), 0, 1f, false).toStroke().points)
    }
}
