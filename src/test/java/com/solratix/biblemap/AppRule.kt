package com.solratix.biblemap

import androidx.compose.ui.test.junit4.createAndroidComposeRule
import org.jetbrains.compose.resources.AndroidContextProvider
import org.junit.rules.ExternalResource
import org.junit.rules.RuleChain
import org.robolectric.Robolectric

/**
 * Starts the app as Android does: the manifest's resources provider first, then MainActivity.
 * Robolectric creates no manifest provider by itself, so [ProviderFirst] does the host's part.
 */
class AppRule {
    val compose = createAndroidComposeRule<MainActivity>()
    val chain: RuleChain = RuleChain.outerRule(ProviderFirst()).around(compose)

    private class ProviderFirst : ExternalResource() {
        override fun before() {
            Robolectric.setupContentProvider(
                AndroidContextProvider::class.java,
                "com.solratix.biblemap.resources.AndroidContextProvider",
            )
        }
    }
}
