package com.solratix.biblemap.data

import com.solratix.biblemap.loadBible
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class TopicResolverTest {
    private val resolver = TopicResolver(loadBible())
    private val love = CuratedTopics.versesFor("Love")

    @Test
    fun curatedKeysComeFirst_thenRankedOnesWithoutRepeats() {
        // The engine ranks the curated John 13:34 and 1 John 4:19 first; they are not added twice.
        assertEquals(love + listOf("Romans|5|5", "Romans|8|28"), resolver.resolve(" love "))
    }

    @Test
    fun theTargetGrowsToKeepEveryCuratedKey() {
        assertEquals(love, resolver.resolve("Love", targetSize = 5))
    }

    @Test
    fun searchFillsWhatTheEngineLeaves() {
        // The engine finds the word "son"; the text search adds "song" in Bible order.
        assertEquals(listOf("John|3|16", "Galatians|2|20", "Exodus|15|2", "Psalms|28|7"), resolver.resolve("son"))
        assertEquals(3, resolver.resolve("unto", targetSize = 3).size)
    }

    @Test
    fun aBlankTopicResolvesToNothing() {
        assertEquals(emptyList<String>(), resolver.resolve("  "))
    }
}
