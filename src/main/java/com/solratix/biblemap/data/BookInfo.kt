/*
 * Per-book summary holding chapter and verse totals plus sort position.
 */
package com.solratix.biblemap.data

data class BookInfo(
    val name: String,
    val order: Int,        // 0-based 经卷顺序
    val chapterCount: Int,
    val verseCount: Int,
)
