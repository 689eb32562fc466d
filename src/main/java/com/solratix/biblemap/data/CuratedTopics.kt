/*
 * Maps a fixed set of topic names to hand-picked verse references kept as pipe-joined strings. A
 * lookup first tries the exact name and then a trimmed, lowercased form. The references are never
 * checked against the loaded verses here.
 */
package com.solratix.biblemap.data

/**
 * 主题→经文引用的小型编辑清单：固定、可读、确定
 * （每个引用为 `book|chapter|verse` 格式）。
 */
object CuratedTopics {
    /**
     * Display sequence of the topics, holding the same names as the map keys.
     */
    val order = listOf("Love", "Faith", "Hope", "Grace", "Peace", "Prayer", "Strength", "Fear")

    /**
     * A reference may appear under several topics, such as Ephesians|2|8 under both Faith and
     * Grace.
     */
    private val map: Map<String, List<String>> = mapOf(
        "Love" to listOf(
            "1 Corinthians|13|4", "1 Corinthians|13|13", "John|3|16", "1 John|4|8",
            "1 John|4|19", "Romans|5|8", "John|13|34", "Matthew|22|37",
            "1 Peter|4|8", "John|15|13",
        ),
        "Faith" to listOf(
            "Hebrews|11|1", "Hebrews|11|6", "Romans|10|17", "Ephesians|2|8",
            "James|2|17", "Mark|11|22", "2 Corinthians|5|7", "Matthew|17|20",
            "Romans|1|17", "Galatians|2|20",
        ),
        "Hope" to listOf(
            "Jeremiah|29|11", "Romans|15|13", "Romans|8|28", "Proverbs|23|18",
            "Hebrews|6|19", "1 Peter|1|3", "Lamentations|3|24", "Psalms|42|11",
            "Romans|5|5", "Titus|2|13",
        ),
        "Grace" to listOf(
            "Ephesians|2|8", "2 Corinthians|12|9", "Titus|2|11", "Romans|6|14",
            "Hebrews|4|16", "John|1|16", "2 Timothy|1|9", "Romans|11|6",
            "Ephesians|1|7", "James|4|6",
        ),
        "Peace" to listOf(
            "John|14|27", "Philippians|4|6", "Philippians|4|7", "Isaiah|26|3",
            "Romans|5|1", "Colossians|3|15", "Matthew|11|28", "John|16|33",
            "Psalms|4|8", "Numbers|6|24",
        ),
        "Prayer" to listOf(
            "Philippians|4|6", "Matthew|6|9", "1 Thessalonians|5|17", "James|5|16",
            "Jeremiah|33|3", "Matthew|7|7", "Luke|18|1", "1 John|5|14",
            "Romans|8|26", "Mark|11|24",
        ),
        "Strength" to listOf(
            "Philippians|4|13", "Isaiah|40|31", "Psalms|46|1", "2 Corinthians|12|9",
            "Nehemiah|8|10", "Ephesians|6|10", "Psalms|28|7", "Isaiah|41|10",
            "Exodus|15|2", "Habakkuk|3|19",
        ),
        "Fear" to listOf(
            "Isaiah|41|10", "Joshua|1|9", "Psalms|23|4", "2 Timothy|1|7",
            "Deuteronomy|31|6", "Psalms|34|4", "Isaiah|43|1", "1 John|4|18",
            "Psalms|56|3", "Proverbs|29|25",
        ),
    )

    /**
     * Lowercased copy of the map that serves case-insensitive lookups.
     */
    private val byLower = map.entries.associate { (k, v) -> k.lowercase() to v }

    /**
     * An exact match wins first. Otherwise " love " is trimmed and lowercased to "love" and finds
     * the Love list. An unknown topic yields an empty list.
     */
    fun versesFor(topic: String): List<String> =
        map[topic] ?: byLower[topic.trim().lowercase()] ?: emptyList()

    /**
     * Applies the same two-step match as versesFor, so it is true exactly when versesFor would
     * return a curated list.
     */
    fun isCurated(topic: String): Boolean =
        topic in map || topic.trim().lowercase() in byLower
}
