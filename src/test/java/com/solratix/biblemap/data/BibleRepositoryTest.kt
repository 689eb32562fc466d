package com.solratix.biblemap.data

import com.solratix.biblemap.loadBible
import com.solratix.biblemap.resources.Res
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class BibleRepositoryTest {
    private val repo = loadBible()

    @Test
    fun bibleDataCalls_answerFromTheBundledFiles() {
        val psalm = repo.verse("Psalms|23|1")!!
        assertEquals("The LORD is my shepherd; I shall not want.", psalm.text)
        assertEquals(psalm, repo.verse("Psalms", 23, 1))
        assertEquals((1..13).toList(), repo.chapter("1 Corinthians", 13).map { it.number })
        assertEquals(listOf(psalm), repo.search("shepherd"))
        assertEquals(92, repo.verseCount)
        assertEquals(BookInfo("Psalms", 5, 7, 12), repo.books.first { it.name == "Psalms" })
        assertEquals(listOf("Exodus", "Numbers", "Deuteronomy"), repo.books.take(3).map { it.name })
        assertTrue(Res.getUri("files/nkjv_full.json").endsWith("composeResources/com.solratix.biblemap.resources/files/nkjv_full.json"))
        assertEquals(10, CuratedTopics.versesFor("Love").size)
        assertTrue(CuratedTopics.isCurated("Love"))
    }

    @Test
    fun redLetterSpans_areEndExclusiveRangesOfTheText() {
        val verse = repo.verse("Mark|11|22")!!
        assertEquals(listOf("Have faith in God."), repo.redLetterSpans(verse).map { verse.text.substring(it) })
        assertEquals(emptyList<IntRange>(), repo.redLetterSpans(repo.verse("Psalms|23|1")!!))
    }

    @Test
    fun search_ignoresCaseAndStopsAtTheLimit() {
        assertEquals(listOf("Psalms|23|1"), repo.search("  the lord is MY shepherd ").map { it.key })
        assertEquals(3, repo.search("the", 3).size)
        assertTrue(repo.search("the", 0).isEmpty())
        assertTrue(repo.search("   ").isEmpty())
    }

    @Test
    fun curatedTopics_matchIgnoringCaseAndSpaces() {
        assertEquals(CuratedTopics.versesFor("Love"), CuratedTopics.versesFor("  lOVE "))
        assertTrue(CuratedTopics.isCurated(" faith"))
        assertFalse(CuratedTopics.isCurated("shepherd"))
        assertEquals(emptyList<String>(), CuratedTopics.versesFor("shepherd"))
    }
}
