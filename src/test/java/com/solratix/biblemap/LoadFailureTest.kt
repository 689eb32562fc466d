package com.solratix.biblemap

import androidx.compose.ui.test.hasText
import org.junit.Rule
import org.junit.Test
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Without the resources provider the Bible files can't be read: the app says so instead of loading. */
@RunWith(RobolectricTestRunner::class)
class LoadFailureTest {
    private val app = AppRule(withProvider = false)

    @get:Rule
    val rules: RuleChain = app.chain

    @Test
    fun loadFailure_showsTheErrorWithItsMessage() {
        app.compose.waitUntil(10_000) {
            app.compose.onAllNodes(
                hasText("Couldn't load the Bible text:\nAndroid context is not initialized", substring = true),
            ).fetchSemanticsNodes().isNotEmpty()
        }
    }
}
