/*
 * Formats debug and error messages as "ClassName.method - message" under one log tag, but DEBUG is
 * fixed at false, so every method returns without logging; callers still build their message
 * strings before the call.
 */
package eu.norvitix.wallet.utils

import android.util.Log

object DebugLog {
    /**
     * Read-only, so none of the Log calls below can be reached unless this value is changed in
     * code.
     */
    private val DEBUG = false

    @JvmStatic
    fun logDebug(obj: Any, methodName: String, msg: String?) {
        if (DEBUG) Log.d(
            "YourWallet",
            obj::class.java.simpleName + "." + methodName + " - " + msg
        )
    }

    @JvmStatic
    fun logDebugByName(className: String, methodName: String, msg: String?) {
        if (DEBUG) Log.d(
            "YourWallet",
            "$className.$methodName - $msg"
        )
    }


    @JvmStatic
    fun logError(obj: Any, methodName: String, msg: String) {
        if (DEBUG) Log.e(
            "YourWallet",
            obj::class.java.simpleName + "." + methodName + " - " + msg
        )
    }

    @JvmStatic
    fun logErrorByName(className: String, methodName: String, msg: String) {
        if (DEBUG) Log.e(
            "YourWallet",
            "$className.$methodName - $msg"
        )
    }
}
