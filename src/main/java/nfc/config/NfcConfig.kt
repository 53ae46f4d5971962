/*
 * Holds NFC settings parsed from JSON with Gson; its single field is a list of team identifiers.
 */
package nfc.config

import com.google.gson.FieldNamingPolicy
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.annotations.SerializedName

open class NfcConfig {
    @SerializedName("teamIds")
    val teamIds: MutableList<String> = mutableListOf()

    companion object {
        private fun getGson() : Gson {
            val gsonBuilder = GsonBuilder()
            // The explicit @SerializedName on teamIds overrides this underscore policy, so that
            // field is still read from the "teamIds" key.
            gsonBuilder.setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES)
            return gsonBuilder.create()
        }

        fun parse(jsonString: String): NfcConfig {
            return getGson().fromJson(jsonString, NfcConfig::class.java)
        }
    }
}
