/*
 * Supplies a fixed list of ProgramIndexItem rows, each inflated from the one layout passed in,
 * with an optional click listener.
 */
package app.digitization.ui

import androidx.annotation.LayoutRes
import pass.ProgramIndexItem

class ProgramIndexAdapter(
    @LayoutRes private val layoutId: Int,
    private val items: List<ProgramIndexItem>,
    override val listener: ItemClickListener?
) : BaseBindingAdapter() {

    override fun getItemCount(): Int = items.count()

    override fun getItem(position: Int): Any = items[position]

    override fun getItemLayout(position: Int): Int = layoutId
}
