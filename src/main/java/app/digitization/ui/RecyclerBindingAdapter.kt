/*
 * setItems runs from layouts that bind both items and passActionHandler, and it builds a fresh
 * adapter over the list each time. The overrides give BaseBindingAdapter each row's item, its
 * single row layout and the handler.
 */
package app.digitization.ui

import androidx.databinding.BindingAdapter
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import eu.norvitix.wallet.R
import eu.norvitix.wallet.services.SelectableCard

/**
 * The drawer's category list: one category_nav_item row per category, taps go to the handler.
 */
class RecyclerBindingAdapter(
    private val items: List<SelectableCard>,
    override val listener: PassActionHandler?
) : BaseBindingAdapter() {

    override fun getItem(position: Int): Any = items[position]

    override fun getItemLayout(position: Int): Int = R.layout.category_nav_item

    override fun getItemCount(): Int = items.size

    companion object {
        @JvmStatic
        @BindingAdapter("items", "passActionHandler")
        fun setItems(view: RecyclerView, items: List<SelectableCard>?, handler: PassActionHandler?) {
            // A layout manager set in XML is kept; a vertical LinearLayoutManager is added only
            // when none exists.
            if (view.layoutManager == null) {
                view.layoutManager = LinearLayoutManager(view.context)
            }
            // A null list binds as an empty one.
            view.adapter = RecyclerBindingAdapter(items ?: emptyList(), handler)
        }
    }
}
