package app.digitization.ui

/**
 * An item click listener
 */
interface ItemClickListener {
    /**
     * Bound as the row layout's handler variable and receives a program id.
     */
    fun onItemClick(programId: Long)
}
