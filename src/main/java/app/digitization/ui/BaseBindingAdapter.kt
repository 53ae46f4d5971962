/*
 * A base RecyclerView adapter that inflates every row through data binding and passes each row's
 * item, plus an optional handler, into the generated binding. Subclasses supply the item and
 * layout for each position. That layout id doubles as the view type, so onCreateViewHolder
 * receives it and inflates it directly.
 */
package app.digitization.ui

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.databinding.DataBindingUtil
import androidx.databinding.ViewDataBinding
import androidx.recyclerview.widget.RecyclerView

abstract class BaseBindingAdapter : RecyclerView.Adapter<BaseBindingAdapter.BindingViewHolder>() {

    protected abstract val listener: Any?

    protected abstract fun getItem(position: Int): Any

    protected abstract fun getItemLayout(position: Int): Int

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BindingViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        val binding: ViewDataBinding = DataBindingUtil.inflate(inflater, viewType, parent, false)
        return BindingViewHolder(binding)
    }

    override fun onBindViewHolder(holder: BindingViewHolder, position: Int) {
        val item = getItem(position)
        holder.bind(item)
        if (listener != null) holder.bindHandler(listener)
    }

    /**
     * Returning the layout resource as the view type means rows with different layouts never share
     * a recycled holder.
     */
    override fun getItemViewType(position: Int): Int {
        return getItemLayout(position)
    }

    inner class BindingViewHolder(private val binding: ViewDataBinding) :
        RecyclerView.ViewHolder(binding.root) {

        fun bind(item: Any) {
            // generated binding variable id of the item
            binding.setVariable(7, item)
            // Forces the new item onto the views at once rather than on the next frame, so a
            // recycled row does not briefly show its previous item.
            binding.executePendingBindings()
        }

        fun bindHandler(handler: Any?) {
            // generated binding variable id of the handler
            binding.setVariable(5, handler)
        }
    }
}
