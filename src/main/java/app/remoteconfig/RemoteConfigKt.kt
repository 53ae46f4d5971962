package app.remoteconfig

import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import z6.g_2

/**
 * Runs init on a new builder and returns the result of its c().
 */
inline fun buildConfig(init: g_2.b_2.() -> Unit): g_2 {
    val builder = g_2.b_2()
    builder.init()
    return builder.c()
}

/**
 * Ignores the receiver and returns the default FirebaseRemoteConfig instance.
 */
val v6.a_2.remoteConfig: FirebaseRemoteConfig
    get() = FirebaseRemoteConfig.getInstance()
