/*
 * Supplies AndroidStorage with its context and returns it as the platform Storage.
 */
package com.solratix.biblemap.io

import android.content.Context

internal var appContext: Context? = null

/**
 * Keeping the application context avoids retaining an Activity.
 */
fun initAndroidStorage(context: Context) { appContext = context.applicationContext }

fun platformStorage(): Storage = AndroidStorage
