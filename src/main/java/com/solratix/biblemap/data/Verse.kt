/*
 * Holds one verse and derives lookup and citation strings from it.
 */
package com.solratix.biblemap.data

data class Verse(
    val book: String,
    val bookOrder: Int,
    val chapter: Int,
    val number: Int,
    val text: String,
) {
    /**
     * Book John, chapter 3, verse 16 yields John|3|16.
     */
    val key get() = "$book|$chapter|$number"
    val reference get() = "$book $chapter:$number"
    val shortReference get() = "$chapter:$number"
}
