package com.solratix.biblemap.data

/**
 * Resolves a topic into a concrete set of verse keys. Entirely local: curated
 * theme passages come first, then [RelevanceEngine] results, then plain
 * repository search results.
 */
class TopicResolver(private val repo: BibleRepository) {

    /**
     * The index is built on the first search or warmUp, not on construction.
     */
    private val engine = RelevanceEngine(repo)

    /** Prebuild the relevance index. */
    fun warmUp() = engine.warmUp()

    /** Verse keys best matching [topic], curated passages first. */
    fun resolve(topic: String, targetSize: Int = 12): List<String> {
        val q = topic.trim()
        if (q.isEmpty()) return emptyList()

        // 1) Curated passages come first when a theme matches.
        val curated = CuratedTopics.versesFor(q)

        // 2) The relevance engine fills the rest across the whole Bible.
        val out = linkedSetOf<String>()
        out.addAll(curated)
        // The target grows to fit every curated key, so curated passages are never cut. Example:
        // 15 curated with targetSize 12 gives target 15 and no engine results.
        val target = maxOf(targetSize, curated.size)
        if (out.size < target) {
            // Four extra results cover keys already added from the curated list.
            for (v in engine.rank(q, target + 4)) {
                // The linked set drops duplicates and keeps curated keys ahead of ranked ones.
                out.add(v.key)
                if (out.size >= target) break
            }
        }

        // 3) Last resort: the repository's own text search.
        if (out.size < target) {
            for (v in repo.search(q)) {
                out.add(v.key)
                if (out.size >= target) break
            }
        }
        return out.toList()
    }
}
