/*
 * Hosts the app's single Compose screen, preparing Android storage and edge-to-edge layout before
 * the content is set.
 */
package com.solratix.biblemap

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge
import com.solratix.biblemap.io.initAndroidStorage

class MainActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        // Android 资源读取需要先初始化存储
        initAndroidStorage(this)
        enableEdgeToEdge() // 沉浸式：内容延伸到状态栏/导航栏区域
        // Storage setup and edge-to-edge run before the base onCreate, and setContent after it.
        super.onCreate(savedInstanceState)
        setContent { App() }
    }
}
