/*
 * Immutable summary of one program, compared and hashed by value across all five constructor
 * fields.
 */
package pass

class ProgramIndexItem(
    private val programId: Long,
    private val title: String,
    private val logoUrl: String?,
    private val bgColor: String,
    private val textColor: String
) {
    fun getBgColor(): String {
        return bgColor
    }

    fun getLogoUrl(): String? {
        return logoUrl
    }

    fun getProgramId(): Long {
        return programId
    }

    fun getTextColor(): String {
        return textColor
    }

    fun getTitle(): String {
        return title
    }

    /**
     * Two items are equal only when all five fields match; a null logoUrl equals only another
     * null.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is ProgramIndexItem) return false

        return programId == other.programId &&
               title == other.title &&
               logoUrl == other.logoUrl &&
               bgColor == other.bgColor &&
               textColor == other.textColor
    }

    /**
     * Folds each field in the same order with multiplier 31, using 0 for a null logoUrl, so equal
     * items always produce equal hashes.
     */
    override fun hashCode(): Int {
        var h = programId.hashCode()
        h = 31 * h + title.hashCode()
        h = 31 * h + (logoUrl?.hashCode() ?: 0)
        h = 31 * h + bgColor.hashCode()
        h = 31 * h + textColor.hashCode()
        return h
    }

    override fun toString(): String {
        return "ProgramIndexItem(programId=$programId, title=$title, logoUrl=$logoUrl, bgColor=$bgColor, textColor=$textColor)"
    }
}
