/*
 * Keeps one name-keyed registry for each kind of Compose resource (drawables, strings, string
 * arrays, plurals and fonts) and exposes each as a read-only extension property on Res. Each
 * registry is a private mutable map that is created lazily, on its first read.
 */
package com.solratix.biblemap.resources

import org.jetbrains.compose.resources.DrawableResource
import org.jetbrains.compose.resources.ExperimentalResourceApi
import org.jetbrains.compose.resources.FontResource
import org.jetbrains.compose.resources.PluralStringResource
import org.jetbrains.compose.resources.StringArrayResource
import org.jetbrains.compose.resources.StringResource

// Lazily created, initially empty registries of every resource, keyed by name.
private val allDrawableResourcesDelegate = lazy { mutableMapOf<String, DrawableResource>() }
/**
 * Each delegate creates its own map independently, so reading one property never creates the maps
 * behind the others.
 */
private val allStringResourcesDelegate = lazy { mutableMapOf<String, StringResource>() }
private val allStringArrayResourcesDelegate = lazy { mutableMapOf<String, StringArrayResource>() }
private val allPluralStringResourcesDelegate = lazy { mutableMapOf<String, PluralStringResource>() }
private val allFontResourcesDelegate = lazy { mutableMapOf<String, FontResource>() }

/**
 * The getter returns the delegate's value, so the first read builds the map once and every later
 * read returns that same instance; typing it as Map hides mutators from callers.
 */
@ExperimentalResourceApi
val Res.allDrawableResources: Map<String, DrawableResource>
    get() = allDrawableResourcesDelegate.value

@ExperimentalResourceApi
val Res.allStringResources: Map<String, StringResource>
    get() = allStringResourcesDelegate.value

@ExperimentalResourceApi
val Res.allStringArrayResources: Map<String, StringArrayResource>
    get() = allStringArrayResourcesDelegate.value

@ExperimentalResourceApi
val Res.allPluralStringResources: Map<String, PluralStringResource>
    get() = allPluralStringResourcesDelegate.value

@ExperimentalResourceApi
val Res.allFontResources: Map<String, FontResource>
    get() = allFontResourcesDelegate.value
