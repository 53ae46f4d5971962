/*
 * Shows a grid of 26 predefined card colour schemes in an AlertDialog and hands the tapped
 * scheme's three hex colour strings to a registered listener before closing. init builds the
 * scheme list and inflates the layout. onStart runs each time the dialog is shown and attaches the
 * adapter and a click handler that maps a grid position back into the same list. The listener is
 * read only at click time, so it may be set before or after the dialog is shown.
 */
package ui.digitization

import android.content.Context
import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.BaseAdapter
import androidx.appcompat.app.AlertDialog
import androidx.databinding.DataBindingUtil
import app.binding.AbstractGridBinding
import app.binding.TitleBinding
import eu.norvitix.wallet.R

class CardColorSchemePickerDialog(context: Context) : AlertDialog(context), DialogInterface.OnClickListener
{

    // Holds the background, label and value colours as hex strings. Equality and hashing compare
    // all three.
    class ColorSchemeItem(val bgColor: String, val lcColor: String, val vcColor: String) {

        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is ColorSchemeItem) return false

            if (bgColor != other.bgColor) return false
            if (lcColor != other.lcColor) return false
            if (vcColor != other.vcColor) return false

            return true
        }

        override fun hashCode(): Int {
            var result = bgColor.hashCode()
            result = 31 * result + lcColor.hashCode()
            result = 31 * result + vcColor.hashCode()
            return result
        }

        override fun toString(): String {
            return "ColorSchemeItem(bgColor=$bgColor, lcColor=$lcColor, vcColor=$vcColor)"
        }

    }

    interface ColorSchemeSelectedListener
    {
        // txtColor receives the item's lcColor, so the label colour becomes the text colour.
        fun onColorSchemeSelected(bgColor: String, txtColor: String, vcColor: String)
    }


    private var binding : AbstractGridBinding? = null
    private lateinit var  colorSchemes: List<ColorSchemeItem>
    // Stays null until setOnColorSchemeSelectedListener runs. A tap with no listener just closes
    // the dialog.
    private var listener : ColorSchemeSelectedListener? = null

    init
    {
        setTitle("")
        // Cancel's callback is the empty onClick. AlertDialog closes on a button press, so
        // cancelling reports nothing to the listener.
        setButton(DialogInterface.BUTTON_NEGATIVE,context.getString(android.R.string.cancel),this)
        window?.setBackgroundDrawableResource(R.color.colorPrimary)
        // Entries alternate a light background with dark text (#333333 label, #000000 value) and a
        // darker background with light text (#DDDDDD label, #FFFFFF value). For example, index 4
        // (#fea3a4) pairs with dark text and index 5 (#e52c65) with light text.
        colorSchemes = listOf(
            ColorSchemeItem("#FFFFFF", "#333333", "#000000"),
            ColorSchemeItem("#000000", "#DDDDDD", "#FFFFFF"),
            ColorSchemeItem("#d5d5d5", "#333333", "#000000"),
            ColorSchemeItem("#5c5c5c", "#DDDDDD", "#FFFFFF"),
            ColorSchemeItem("#fea3a4", "#333333", "#000000"),
            ColorSchemeItem("#e52c65", "#DDDDDD", "#FFFFFF"),
            ColorSchemeItem("#ffeb37", "#333333", "#000000"),
            ColorSchemeItem("#ca0000", "#DDDDDD", "#FFFFFF"),
            ColorSchemeItem("#fae88e", "#333333", "#000000"),
            ColorSchemeItem("#e19320", "#DDDDDD", "#FFFFFF"),
            ColorSchemeItem("#e5b8a1", "#333333", "#000000"),
            ColorSchemeItem("#926b00", "#DDDDDD", "#FFFFFF"),
            ColorSchemeItem("#dde9af", "#333333", "#000000"),
            ColorSchemeItem("#7bac00", "#DDDDDD", "#FFFFFF"),
            ColorSchemeItem("#b6f7bc", "#333333", "#000000"),
            ColorSchemeItem("#0d6e17", "#DDDDDD", "#FFFFFF"),
            ColorSchemeItem("#afe9dd", "#333333", "#000000"),
            ColorSchemeItem("#009275", "#DDDDDD", "#FFFFFF"),
            ColorSchemeItem("#bff1ff", "#333333", "#000000"),
            ColorSchemeItem("#0096bc", "#DDDDDD", "#FFFFFF"),
            ColorSchemeItem("#c2d2ee", "#333333", "#000000"),
            ColorSchemeItem("#0044aa", "#DDDDDD", "#FFFFFF"),
            ColorSchemeItem("#f3c5ff", "#333333", "#000000"),
            ColorSchemeItem("#5a2ca0", "#DDDDDD", "#FFFFFF"),
            ColorSchemeItem("#ffc7dd", "#333333", "#000000"),
            ColorSchemeItem("#a426c2", "#DDDDDD", "#FFFFFF")
        )
        binding = DataBindingUtil.inflate(layoutInflater, R.layout.dialog_color_scheme_picker, null,false)
        setView(binding?.root)
    }

    class ColorSchemesAdapter(private val mContext: Context, private val colorSchemes: List<ColorSchemeItem>) : BaseAdapter() {

        private class ViewHolder {

            lateinit var root: View
            lateinit var binding : TitleBinding
        }


        /**
         * Count follows the list size, so adding an entry to colorSchemes needs no other change.
         */
        override fun getCount(): Int = colorSchemes.size

        override fun getItem(i: Int): Any?  = null

        override fun getItemId(i: Int): Long  = 0

        /**
         * Inflates a row only when there is no recycled view; otherwise it reuses the holder kept
         * in the view's tag. It then binds the scheme at position.
         */
        override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
            val holder : ViewHolder
            if(convertView==null) {
                holder = ViewHolder().apply {
                    binding = DataBindingUtil.inflate(
                        LayoutInflater.from(mContext),
                        R.layout.color_scheme_picker_item,
                        parent, false
                    )
                    root = binding.root
                    root.tag = this
                }
            } else {
                holder = convertView.tag as ViewHolder
            }
            holder.binding.setData(colorSchemes[position])
            return holder.root
        }
    }

    override fun onClick(dialog: DialogInterface?, which: Int)
    {
        // do nothing
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

    }

    override fun onStart() {
        super.onStart()
        binding?.gridView?.adapter = ColorSchemesAdapter(context,colorSchemes)
        // Position i is the same index the adapter used, so colorSchemes[i] is the tapped swatch.
        binding?.gridView?.onItemClickListener = AdapterView.OnItemClickListener { _, _, i, _ ->
            val item = colorSchemes[i]
            listener?.onColorSchemeSelected(bgColor = item.bgColor,
                    txtColor = item.lcColor,
                    vcColor =  item.vcColor)
            dismiss()
        }
    }


    // Replaces any earlier listener, since only one is kept.
    fun setOnColorSchemeSelectedListener(onItemClickListener : ColorSchemeSelectedListener)
    {
        listener = onItemClickListener
    }

}
