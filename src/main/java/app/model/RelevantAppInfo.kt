package app.model

/**
 * The store app named by a pass: from the installed package (icon bytes, no icon URL) or from
 * its store page (icon URL, no icon bytes).
 */
class RelevantAppInfo(
    val packageName: String,
    val name: String,
    val developerName: String,
    val iconUrl: String,
    val icon: ByteArray?,
    val isInstalledApp: Boolean,
)
