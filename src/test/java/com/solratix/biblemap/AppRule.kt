package com.solratix.biblemap

import androidx.compose.ui.test.junit4.createAndroidComposeRule
import com.solratix.biblemap.data.BibleRepository
import kotlinx.coroutines.runBlocking
import org.jetbrains.compose.resources.AndroidContextProvider
import org.junit.rules.ExternalResource
import org.junit.rules.RuleChain
import org.robolectric.Robolectric

/**
 * Starts the app as Android does: the manifest's resources provider first, then MainActivity.
 * Robolectric creates no manifest provider by itself, so the outer rule does the host's part.
 */
class AppRule(withProvider: Boolean = true) {
    val compose = createAndroidComposeRule<MainActivity>()
    val chain: RuleChain = RuleChain.outerRule(object : ExternalResource() {
        override fun before() {
            if (withProvider) setUpProvider() else AndroidContextProvider.ANDROID_CONTEXT = null
        }
    }).around(compose)
}

fun setUpProvider() {
    Robolectric.setupContentProvider(
        AndroidContextProvider::class.java,
        "com.solratix.biblemap.resources.AndroidContextProvider",
    )
}

/** The bundled Bible files, loaded as the app loads them. */
fun loadBible(): BibleRepository {
    setUpProvider()
    return runBlocking { BibleRepository.load() }
}
