/*
 * Shows a grid of four barcode formats in an AlertDialog and hands the tapped format's
 * BarcodeFormat ordinal to a registered listener before closing. The init block builds the format
 * list and inflates the grid layout. onStart runs each time the dialog is shown and attaches the
 * adapter and the click handler. setOnFormatSelectedListener can be called before or after
 * showing, because the listener is read only at click time.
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
import app.binding.CardHeaderBinding
import app.binding.GridBinding
import eu.norvitix.wallet.R
import pass.BarcodeFormat

class BarcodeFormatPickerDialog(context : Context) : AlertDialog(context), DialogInterface.OnClickListener
{

    // Compared by value, so two items with the same id, label and drawable are equal.
    class BFItem(val id: Int, val name: String, val resId: Int) {
        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is BFItem) return false

            if (id != other.id) return false
            if (name != other.name) return false
            if (resId != other.resId) return false

            return true
        }

        override fun hashCode(): Int {
            var result = id
            result = 31 * result + name.hashCode()
            result = 31 * result + resId
            return result
        }

        override fun toString(): String {
            return "BFItem(id=$id, name=$name, resId=$resId)"
        }


    }

    interface FormatSelectedListener
    {
        fun onFormatSelected(format: Int)
    }


    private  var binding : GridBinding? = null
    private lateinit var formats: List<BFItem>
    private  var listener : FormatSelectedListener? = null

    init
    {
        setTitle("")
        // The cancel button's callback is this dialog's empty onClick. AlertDialog closes itself
        // after a button press, so cancelling reports nothing.
        setButton(DialogInterface.BUTTON_NEGATIVE,context.getString(android.R.string.cancel),this)
        window?.setBackgroundDrawableResource(R.color.colorPrimary)
        // Each id is the enum's ordinal, e.g. tapping QR sends PKBarcodeFormatQR.ordinal to the
        // listener.
        formats = listOf(
            BFItem(BarcodeFormat.PKBarcodeFormatCode128.ordinal, "CODE-128", R.drawable.code_128),
            BFItem(BarcodeFormat.PKBarcodeFormatQR.ordinal, "QR", R.drawable.code_qr),
            BFItem(BarcodeFormat.PKBarcodeFormatPDF417.ordinal, "PDF417", R.drawable.code_pdf417),
            BFItem(BarcodeFormat.PKBarcodeFormatAztec.ordinal, "AZTEC", R.drawable.code_aztec)
        )
        binding = DataBindingUtil.inflate(layoutInflater, R.layout.dialog_barcode_format_picker, null,false)
        setView(binding?.root)
    }

    class BarcodeFormatsAdapter(private val mContext: Context, private val barcodeFormats: List<BFItem>) : BaseAdapter() {

        private class ViewHolder {

            lateinit var root: View
            lateinit var binding : CardHeaderBinding
        }


        override fun getCount(): Int {
            // Fixed at four, matching the four entries built in init. getView indexes
            // barcodeFormats by position, so the list must hold at least this many items.
            return 4
        }

        override fun getItem(i: Int): Any?  = null

        override fun getItemId(i: Int): Long  = 0

        /**
         * Reuses a recycled row through the holder stored in its tag and inflates only when
         * convertView is null. It then rebinds the row to the item at position.
         */
        override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
            val holder : ViewHolder
            if(convertView==null) {
                holder = ViewHolder().apply {
                    binding = DataBindingUtil.inflate(
                        LayoutInflater.from(mContext),
                        R.layout.barcode_format_picker_item,
                        parent, false
                    )
                    root = binding.root
                    root.tag = this
                }
            } else {
                holder = convertView.tag as ViewHolder
            }
            holder.binding.setHeader(barcodeFormats[position])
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
        binding?.gridView?.adapter = BarcodeFormatsAdapter(context,formats)
        // Position i indexes formats in the same order the adapter shows them, so the tapped
        // cell's id is sent before the dialog closes.
        binding?.gridView?.onItemClickListener = AdapterView.OnItemClickListener { _, _, i, _ ->
            listener?.onFormatSelected(formats[i].id)
            dismiss()
        }
    }


    fun setOnFormatSelectedListener(onItemClickListener : FormatSelectedListener)
    {
        listener = onItemClickListener
    }

}
