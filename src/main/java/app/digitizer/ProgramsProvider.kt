/*
 * Loads a programs table from a JSON string held by a remote config helper, keeps it in memory,
 * and offers lookup by id and a sorted display index. The helper is fetched once in init. The
 * first call to either public method parses the table while nothing is cached. Parsing prefixes
 * strip and logo image paths with the table's image base. Malformed JSON is reported to
 * Crashlytics only when the user's preference allows it, and leaves the cache empty so a later
 * call tries again.
 */
package app.digitizer

import android.content.Context
import app.passdb.RemoteConfigHelper
import app.resources.NfcConfigSourceFactory
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.google.gson.stream.MalformedJsonException
import eu.norvitix.wallet.AppPreferences
import java.text.Collator
import java.util.Locale
import pass.ProgramIndexItem
import pass.ProgramItem
import pass.ProgramsTable

class ProgramsProvider(private val appContext: Context) {
    private val storage: RemoteConfigHelper
    /**
     * Stays null until a parse succeeds, so each public call reloads while it is null.
     */
    private var programsTable: ProgramsTable? = null

    companion object {
        /**
         * Builds a collator for the default locale on each call, so titles sort by that locale's
         * rules rather than by raw character codes.
         */
        private fun compareByName(left: ProgramIndexItem, right: ProgramIndexItem): Int {
            val textTitleLeft = left.getTitle()
            val textTitleRight = right.getTitle()
            val collator = Collator.getInstance(Locale.getDefault())
            return collator.compare(textTitleLeft, textTitleRight)
        }
    }

    init {
        val sourceFactory = NfcConfigSourceFactory()
        storage = sourceFactory.getRemoteConfig()
    }

    private fun loadPrograms(): Boolean {
        val jsonString = storage.getLoyaltyDigitizationConfig()
        // An empty string or a bare "{}" counts as no data, and the cache is left untouched.
        if (jsonString.isNotEmpty() && jsonString != "{}") {
            val newTable: ProgramsTable?
            try {
                newTable = ProgramsTable.parse(jsonString)
                programsTable = newTable
            } catch (e: MalformedJsonException) {
                if (AppPreferences.isCrashlyticsEnabled(appContext)) {
                    val crashlytics = FirebaseCrashlytics.getInstance()
                    crashlytics.log("D/ProgramsTableProvider: invalid programs table json")
                    crashlytics.recordException(e)
                }
                return false
            }
            newTable?.let {
                // image paths in the table are relative to the table's image base
                val imageBase = newTable.getImageBase()
                it.getPrograms().forEach { pi ->
                    val stripImage = pi.getStripImage()
                    // Null or empty paths are skipped so they don't become the bare base; for
                    // example, base "img/" with "a.png" gives "img/a.png".
                    if (!stripImage.isNullOrEmpty()) {
                        pi.setStripImage(imageBase + stripImage)
                    }
                    val logoImage = pi.getLogoImage()
                    if (!logoImage.isNullOrEmpty()) {
                        pi.setLogoImage(imageBase + logoImage)
                    }
                }
            }
            // True even when the table holds no programs.
            return true
        }
        // else: no data
        return false
    }

    fun getProgramById(id: Long): ProgramItem? {
        if (programsTable == null)
            loadPrograms()
        // Null when loading fails or no id matches; on duplicate ids the first match wins.
        return programsTable?.getPrograms()?.find { it.getId() == id }
    }

    fun getPrograms(): List<ProgramIndexItem> {
        val programs = arrayListOf<ProgramIndexItem>()

        if (programsTable == null)
            loadPrograms()

        programsTable?.let {
            it.getPrograms().forEach { pi ->
                var title = "" + pi.getShortName()

                pi.getName()?.let { name ->
                    if (title.isNotEmpty())
                        title += " "
                    title += name
                }

                pi.getContentColor()?.let { color ->
                    title += " (${color.uppercase(Locale.getDefault())})"
                }

                programs.add(
                    ProgramIndexItem(
                        pi.getId(),
                        title,
                        pi.getLogoImage(),
                        pi.getBackgroundColor() ?: CardDigitizer.backgroundColor,
                        pi.getValueColor() ?: CardDigitizer.textColor
                    )
                )
            }
            // Sorting happens only when a table exists; otherwise an empty list is returned.
            programs.sortWith { lhs, rhs -> compareByName(lhs, rhs) }
        }

        return programs
    }
}
