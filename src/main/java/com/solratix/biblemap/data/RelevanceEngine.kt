/*
 * Scores every verse against a free-text query through a word-to-verse index that is built lazily
 * from repo.verses on first use, or earlier through warmUp. rank tokenizes the query with the same
 * tokenize used for the index, adds weights for direct words and their dictionary synonyms, then
 * adds coverage and exact-phrase bonuses. Verse ids are positions in repo.verses, so the index and
 * the ranking both assume that list keeps its order and size after the build. Ties in score are
 * broken by canonical book, chapter and verse order, so equal inputs always give the same list.
 */
package com.solratix.biblemap.data

/**
 * Ranks verses of the whole corpus by relevance to a free-text query, using only
 * the verse text.
 *
 * How it works:
 *  - An inverted index (word → verse ids) is built once, lazily.
 *  - A query is expanded with a hand-made synonym/theme dictionary.
 *  - Each query word found in a verse adds a fixed weight, each synonym a smaller
 *    one; verses covering every query term and verses containing the exact
 *    multi-word phrase get extra bonuses. Function words ("the", "and"…) are
 *    stop-listed.
 */
class RelevanceEngine(private val repo: BibleRepository) {

    /** word → verse ids where it appears. Built once, then shared. */
    private val postings: Map<String, IntArray> by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
        // With SYNCHRONIZED, threads that hit the index at the same moment wait on one build
        // instead of each scanning the whole corpus.
        buildPostings()
    }

    /** Force the inverted index to build now, so the first search is instant. */
    fun warmUp() {
        // Reading size is enough to run the lazy initializer; the value itself is discarded.
        postings.size
    }

    // Scoring weights. A word that is in the query counts more than one of its
    // synonyms.
    private val PRIMARY_WEIGHT = 3.0f
    /**
     * Example for the query "love faith": a verse with "love" and "believe" scores 3 + 1 = 4,
     * while a verse with both "love" and "faith" scores 3 + 3 + 5 coverage = 11.
     */
    private val SYNONYM_WEIGHT = 1.0f
    private val COVERAGE_BONUS = 5.0f   // bonus for verses containing EVERY query term
    private val PHRASE_BONUS   = 4.0f   // bonus for verses containing the whole multi-word query

    /** Top `limit` verses most relevant to [query], best first. Deterministic. */
    fun rank(query: String, limit: Int = 14): List<Verse> {
        // distinct stops a repeated query word from being counted twice per verse, which would
        // also distort the coverage test.
        val terms = tokenize(query).distinct()
        // A query made only of stopwords, one-letter words or punctuation ends here.
        if (terms.isEmpty()) return emptyList()
        val termSet = terms.toSet()

        // Synonyms of the query words that are not query words themselves.
        val synSet = LinkedHashSet<String>()
        // Synonyms are taken only from entries keyed by a query term. For "grace mercy",
        // "merciful" comes from both entries but is stored once, and "grace" and "mercy" are
        // dropped as synonyms because they are already primary terms.
        for (t in terms) SYNONYMS[t]?.forEach { s -> if (s !in termSet) synSet.add(s) }

        val score = HashMap<Int, Float>()
        val primaryHits = HashMap<Int, Int>()
        for (t in terms) {
            // Terms that occur in no verse add nothing but still count toward the coverage
            // threshold.
            val ids = postings[t] ?: continue
            for (id in ids) {
                score[id] = (score[id] ?: 0f) + PRIMARY_WEIGHT
                // Postings hold each verse at most once per word, so this counts the distinct
                // query terms present in the verse.
                primaryHits[id] = (primaryHits[id] ?: 0) + 1
            }
        }
        for (s in synSet) {
            val ids = postings[s] ?: continue
            for (id in ids) score[id] = (score[id] ?: 0f) + SYNONYM_WEIGHT
        }
        // No primary or synonym hit anywhere leaves nothing to sort.
        if (score.isEmpty()) return emptyList()

        // The phrase test uses the raw trimmed query, stopwords and punctuation included, so "the
        // good shepherd" must appear as that exact lowercase substring in the verse text.
        val q = query.trim().lowercase()
        val multiWord = q.contains(' ')
        val full = termSet.size
        return score.mapValues { (id, s) ->
            var v = s
            // full counts distinct tokenized terms, so a verse earns this bonus only when it
            // contains every one of them.
            if ((primaryHits[id] ?: 0) >= full) v += COVERAGE_BONUS
            // Requiring a space and at least five characters keeps the substring scan off
            // single-word and very short queries; the scan runs only for verses that already
            // scored.
            if (multiWord && q.length >= 5 && repo.verses[id].text.lowercase().contains(q)) {
                v += PHRASE_BONUS
            }
            v
        }.entries
            .sortedWith(
                compareByDescending<Map.Entry<Int, Float>> { it.value }
                    .thenBy { repo.verses[it.key].bookOrder }
                    .thenBy { repo.verses[it.key].chapter }
                    .thenBy { repo.verses[it.key].number },
            )
            .take(limit)
            .map { repo.verses[it.key] }
    }

    // ---- index -----------------------------------------------------------

    private fun buildPostings(): Map<String, IntArray> {
        // The map is presized because every distinct word in the corpus becomes a key.
        val map = HashMap<String, MutableList<Int>>(131_072)
        val verses = repo.verses
        for (i in verses.indices) {
            // seen keeps a verse from being listed twice under a word it repeats. Because ids are
            // added in ascending order, each posting array ends up sorted.
            val seen = HashSet<String>()
            for (w in tokenize(verses[i].text)) {
                if (seen.add(w)) map.getOrPut(w) { ArrayList() }.add(i)
            }
        }
        // The lists are converted to primitive arrays so the shared, read-only index does not keep
        // boxed Integers.
        return map.mapValues { it.value.toIntArray() }
    }

    /**
     * Text is lowercased and split on runs of characters outside a-z and 0-9, so "Love, the Lord!"
     * becomes ["love", "lord"]. Empty pieces and one-letter pieces fail the length check. Index
     * and query go through this same function, so their tokens line up.
     */
    private fun tokenize(text: String): List<String> =
        text.lowercase()
            .split(NON_WORD)
            .filter { it.length >= 2 && it !in STOPWORDS }

    /**
     * These tables are shared by every engine instance and are only read after they are built.
     */
    companion object {
        /**
         * Matching runs after lowercasing, so uppercase letters never reach this class. Accented
         * letters do act as separators.
         */
        private val NON_WORD = Regex("[^a-z0-9]+")

        /**
         * Words dropped from queries and from the index: pronouns, articles,
         * connectors and other frequent, topic-neutral words.
         */
        private val STOPWORDS = setOf(
            "the", "and", "for", "that", "with", "was", "were", "are", "unto",
            "his", "her", "him", "she", "they", "them", "their", "thee", "thou",
            "thy", "thine", "ye", "you", "your", "yours",
            "but", "not", "all", "any", "who", "whom", "which", "what", "when",
            "then", "than", "this", "these", "those", "from", "into", "out",
            "upon", "shall", "will", "would", "could", "should", "may", "might",
            "have", "has", "had", "been", "being", "be", "am", "is", "it", "its",
            "of", "in", "on", "as", "at", "by", "to", "so", "if", "or", "no",
            "nor", "do", "did", "done", "does", "also", "even", "yet", "there",
            "here", "us", "we", "our", "ours", "me", "my", "mine", "he",
            "one", "own", "among", "before", "after", "over", "under", "again",
            "against", "because", "about", "up", "down", "more",
            "most", "such", "how", "why", "where",
            // Frequent but topic-neutral words.
            "let", "make", "made", "come", "came", "go", "went", "say", "said",
            "saying", "every", "many", "much", "very", "too", "only", "both",
            "each", "other", "same", "these", "but", "now",
        )

        /** Topical synonym/theme bridge. Lowercase keys and lowercase words. */
        private val SYNONYMS: Map<String, List<String>> = mapOf(
            "love" to listOf("loved", "loves", "loving", "charity", "beloved"),
            "faith" to listOf("believe", "believed", "believeth", "trust", "trusted", "faithful"),
            "hope" to listOf("hoped", "hopeth", "expectation", "confidence"),
            "grace" to listOf("gracious", "favor", "favour", "mercy", "merciful"),
            "mercy" to listOf("merciful", "mercies", "compassion", "compassionate", "pity", "grace"),
            "peace" to listOf("peaceful", "rest", "quiet", "calm", "comfort"),
            "fear" to listOf("afraid", "feared", "frightened", "dread", "terrified"),
            "strength" to listOf("strong", "strengthen", "mighty", "power", "powerful", "weak"),
            "prayer" to listOf("pray", "prayed", "praying", "supplication", "intercession"),
            "joy" to listOf("rejoice", "joyful", "joyfully", "gladness", "glad", "delight"),
            "peace" to listOf("peaceful", "rest", "quiet", "calm", "comfort", "still"),
            "wisdom" to listOf("wise", "understanding", "knowledge", "counsel", "discernment", "prudent"),
            "sin" to listOf("sins", "sinned", "sinner", "transgression", "iniquity", "wicked", "evil"),
            "forgiveness" to listOf("forgive", "forgiven", "forgave", "pardon", "blot", "remission"),
            "salvation" to listOf("saved", "save", "savior", "saviour", "redeem", "redeemer", "deliver"),
            "holy" to listOf("holiness", "sanctify", "sanctified", "consecrate", "pure", "righteous"),
            "righteousness" to listOf("righteous", "just", "justice", "upright", "holy"),
            "worship" to listOf("worshipped", "worshiping", "adore", "bow", "praise", "glorify"),
            "praise" to listOf("praised", "praising", "thanksgiving", "thank", "bless", "glory", "sing"),
            "shepherd" to listOf("shepherds", "flock", "sheep", "pasture", "feed"),
            "light" to listOf("lighten", "brightness", "shine", "lamp", "day", "glory"),
            "truth" to listOf("true", "truthful", "faithful", "sincere", "honest"),
            "life" to listOf("living", "live", "lived", "alive", "breath", "soul"),
            "death" to listOf("die", "died", "dying", "dead", "grave", "perish"),
            "money" to listOf("riches", "wealth", "gold", "silver", "treasure", "mammon", "poor"),
            "humility" to listOf("humble", "meek", "lowly", "humbleness", "contrite"),
            "pride" to listOf("proud", "haughty", "arrogant", "boast", "boastful", "vain"),
            "obedience" to listOf("obey", "obeyed", "obedient", "keep", "commandments", "disobedient"),
            "courage" to listOf("courageous", "bold", "brave", "strong", "fearless", "valiant"),
            "comfort" to listOf("comforted", "comforts", "console", "encourage", "help", "relief"),
            "healing" to listOf("heal", "healed", "healer", "cure", "whole", "sick", "restore"),
            "guidance" to listOf("guide", "guided", "lead", "led", "direct", "path", "way", "teach"),
            "protection" to listOf("protect", "protector", "refuge", "shelter", "shield", "fortress", "deliver"),
            "temptation" to listOf("tempt", "tempted", "trial", "test", "tried", "snare"),
            "repentance" to listOf("repent", "repented", "turn", "confess", "return", "sorrow"),
            "kindness" to listOf("kind", "goodness", "good", "gentle", "generous", "benevolent"),
            "patience" to listOf("patient", "longsuffering", "endure", "endurance", "wait", "perseverance"),
            "faithfulness" to listOf("faithful", "loyal", "steadfast", "sure", "constant", "trustworthy"),
            "anger" to listOf("angry", "wrath", "furious", "indignation", "provoked"),
            "jealousy" to listOf("jealous", "envy", "envious", "covet"),
            "greed" to listOf("greedy", "covetous", "covetousness", "riches", "mammon"),
            "thankfulness" to listOf("thankful", "grateful", "thanks", "give thanks", "bless"),
            "redemption" to listOf("redeem", "redeemed", "redemption", "buy back", "ransom", "deliver"),
            "creation" to listOf("create", "created", "maker", "formed", "heavens", "earth"),
            "marriage" to listOf("married", "wife", "husband", "wedding", "bride", "bridegroom"),
            "family" to listOf("children", "father", "mother", "son", "daughter", "household", "parents"),
            "generosity" to listOf("give", "gave", "giving", "generous", "gift", "offer", "cheerful"),
            "worry" to listOf("worried", "anxious", "anxiety", "careful", "troubled", "distressed"),
            "rest" to listOf("rested", "resting", "sabbath", "quiet", "peace", "still"),
        )
    }
}
