package com.solratix.biblemap.data

import com.solratix.biblemap.loadBible
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class RelevanceEngineTest {
    private val engine = RelevanceEngine(loadBible())

    private fun keys(query: String, limit: Int = 14) = engine.rank(query, limit).map { it.key }

    @Test
    fun blankStopWordAndOneLetterQueries_findNothing() {
        assertEquals(emptyList<String>(), keys(""))
        assertEquals(emptyList<String>(), keys("the and of unto"))
        assertEquals(emptyList<String>(), keys("a I"))
    }

    @Test
    fun aQueryWordOutranksItsSynonyms() {
        // "rest" is a synonym of peace: Matthew 11:28 has it, John 14:27 has peace itself.
        val ranked = keys("peace")
        assertTrue(ranked.indexOf("John|14|27") in 0 until ranked.indexOf("Matthew|11|28"))
        assertEquals(listOf("Psalms|23|1", "1 Corinthians|13|3"), keys("shepherd"))
    }

    @Test
    fun theExactPhraseEarnsItsBonus() {
        // Hebrews 11:6 has faith, God and the synonym believe; Mark 11:22 has "faith in God".
        assertEquals(listOf("Mark|11|22", "Hebrews|11|6"), keys("faith in god", 2))
        assertEquals("1 Corinthians|13|13", keys("faith hope").first())
    }

    @Test
    fun tiesFollowBibleOrder_andEachVerseCountsOnce() {
        assertEquals(
            listOf("1 Corinthians|13|1", "1 Corinthians|13|2", "1 Corinthians|13|3", "1 Corinthians|13|4",
                "1 Corinthians|13|8", "1 Corinthians|13|13", "1 Peter|4|8"),
            keys("charity charity"),
        )
        assertEquals(3, keys("charity", 3).size)
    }
}
