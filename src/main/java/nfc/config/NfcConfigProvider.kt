/*
 * Lazily loads the NFC configuration JSON from the remote config helper, parses it with
 * NfcConfig.parse and caches the result. getTeamIds returns a fresh copy of the team IDs on each
 * call.
 */
package nfc.config

import android.content.Context
import app.resources.NfcConfigSourceFactory
import app.passdb.RemoteConfigHelper
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.google.gson.JsonSyntaxException
import eu.norvitix.wallet.AppPreferences

class NfcConfigProvider(appContext: Context) {
    private val configSource: RemoteConfigHelper
    private val context: Context
    private var config: NfcConfig? = null

    init {
        val nfcConfigSourceFactory = NfcConfigSourceFactory()
        configSource = nfcConfigSourceFactory.getRemoteConfig()
        context = appContext;
    }

    /**
     * Returns true only after a successful parse. An empty string or "{}" leaves config null, so
     * the next getTeamIds call tries loading again.
     */
    private fun loadConfig() : Boolean {
        val jsonString = configSource.getNfcConfig();

        if(jsonString.isNotEmpty() && jsonString != "{}") {
            try {
                config = NfcConfig.parse(jsonString)
                return true
            } catch (e: JsonSyntaxException) {
                if (AppPreferences.isCrashlyticsEnabled(context)) {
                    FirebaseCrashlytics.getInstance().log("D/NfcConfigProvider: invalid nfc configuration json")
                    FirebaseCrashlytics.getInstance().recordException(e)
                }
                return false
            }
        }
        return false
    }

    /**
     * Builds a new list on every call, so changes by callers never reach the cached config. The
     * list is empty when nothing could be loaded.
     */
    fun getTeamIds() : ArrayList<String> {
        val teamIds : ArrayList<String> = arrayListOf()
        if(config == null) {
            loadConfig();
        }
        if(config != null) {
            teamIds.addAll(config!!.teamIds)
        }
        return teamIds
    }
}
