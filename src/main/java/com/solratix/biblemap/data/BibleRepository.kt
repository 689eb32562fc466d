/*
 * Parses the verse list and red-letter spans from bundled JSON into an in-memory store indexed by
 * key. Through load, per-book order, chapter and verse counts are derived in a single pass.
 * Lookups, chapter listing and search then read those collections without changing them.
 */
package com.solratix.biblemap.data

import com.solratix.biblemap.resources.Res
import kotlinx.serialization.json.Json

/**
 * 经文仓：全部经文只读常驻内存，按 key 索引。
 * 红字区间从 nkjv-red-letters.json 合并进来。
 */
class BibleRepository private constructor(
    val verses: List<Verse>,
    val books: List<BookInfo>,
    private val byKey: Map<String, Verse>,
    private val redSpans: Map<String, List<IntRange>>,
) {
    val verseCount: Int get() = verses.size

    fun verse(key: String): Verse? = byKey[key]
    /**
     * Builds the lookup key by joining book, chapter and number with pipes, for example
     * "John|3|16".
     */
    fun verse(book: String, chapter: Int, number: Int): Verse? = byKey["$book|$chapter|$number"]

    /**
     * Scans every verse on each call and returns them in file order.
     */
    fun chapter(book: String, chapter: Int): List<Verse> =
        verses.filter { it.book == book && it.chapter == chapter }

    /** 该节的红字区间（耶稣话）；无则空列表 */
    fun redLetterSpans(verse: Verse): List<IntRange> = redSpans[verse.key] ?: emptyList()

    /** 全文搜索（子串、大小写不敏感），限返回前 limit 条。 */
    fun search(query: String, limit: Int = 200): List<Verse> {
        val q = query.trim().lowercase()
        if (q.isEmpty()) return emptyList()
        // Both sides are lowercased, and the lazy sequence stops scanning once limit matches are
        // found.
        return verses.asSequence().filter { it.text.lowercase().contains(q) }.take(limit).toList()
    }

    companion object {
        private const val VERSE_FILE = "files/nkjv_full.json"
        private const val RED_LETTER_FILE = "files/nkjv-red-letters.json"

        @OptIn(kotlinx.serialization.ExperimentalSerializationApi::class)
        suspend fun load(): BibleRepository {
            val json = Json { ignoreUnknownKeys = true }
            val rawList: List<RawVerse> =
                json.decodeFromString(Res.readBytes(VERSE_FILE).decodeToString())

            val bookOrder = LinkedHashMap<String, Int>()
            val bookChapters = HashMap<String, MutableSet<Int>>()
            val bookVerseCount = HashMap<String, Int>()
            // Presized at twice the verse count to limit rehashing while filling.
            val byKey = HashMap<String, Verse>(rawList.size * 2)
            val verses = ArrayList<Verse>(rawList.size)

            for (r in rawList) {
                // Order is assigned on first appearance: the first book seen gets 0, the next new
                // book 1, and so on.
                val order = bookOrder.getOrPut(r.book) { bookOrder.size }
                val v = Verse(r.book, order, r.chapter, r.verse, r.text)
                verses.add(v)
                byKey[v.key] = v
                // A set is used so chapterCount counts distinct chapter numbers, not verses.
                bookChapters.getOrPut(r.book) { HashSet() }.add(r.chapter)
                bookVerseCount[r.book] = (bookVerseCount[r.book] ?: 0) + 1
            }

            // Sorting by the first-seen index keeps the books list in file order.
            val books = bookOrder.entries
                .sortedBy { it.value }
                .map { BookInfo(it.key, it.value, bookChapters[it.key]?.size ?: 0, bookVerseCount[it.key] ?: 0) }

            val red: RedLetterFile =
                json.decodeFromString(Res.readBytes(RED_LETTER_FILE).decodeToString())
            // Each pair is read as an end-exclusive range, so [3, 10] becomes 3 until 10, covering
            // 3 to 9. Pairs with fewer than two numbers are dropped.
            val redSpans = red.spans.mapValues { (_, ranges) ->
                ranges.mapNotNull { pair -> if (pair.size >= 2) pair[0] until pair[1] else null }
            }

            return BibleRepository(verses, books, byKey, redSpans)
        }
    }
}
