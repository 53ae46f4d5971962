/*
 * Parses the programs table JSON into a list of ProgramItem entries plus an image base string;
 * callers go through parse, which builds a fresh Gson on each call.
 */
package pass

import com.google.gson.FieldNamingPolicy
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.annotations.SerializedName

open class ProgramsTable {
    @SerializedName("imageBase") private var imageBase: String? = null
    @SerializedName("updatedAt") private var updatedAt: String = ""
    /**
     * Starts empty, so a table whose JSON lacks programs returns an empty list rather than null.
     */
    @SerializedName("programs") private var programs: List<ProgramItem> = ArrayList()

    fun getImageBase(): String? {
        return imageBase
    }

    fun getPrograms(): List<ProgramItem> {
        return programs
    }

    companion object Factory {

        private fun createGson(): Gson {
            return GsonBuilder()
                .setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES)
                .create()
        }

        fun parse(jsonString: String): ProgramsTable {
            return createGson().fromJson(jsonString, ProgramsTable::class.java)
        }
    }

}
