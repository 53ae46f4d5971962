/*
 * Data binding adapters for the program index list and for barcode images. The list adapter
 * installs a new ProgramIndexAdapter on every call and treats null items as an empty list. The
 * barcode adapter picks a drawable for the type and loads it with Glide.
 */
@file:JvmName("DigitizationBindingsKt")

package app.digitization.ui

import android.widget.ImageView
import androidx.databinding.BindingAdapter
import androidx.recyclerview.widget.RecyclerView
import app.images.ImageRequestOptions
import app.resources.GlideHelper
import eu.norvitix.wallet.R
import pass.ProgramIndexItem

@BindingAdapter("items", "itemClickListener", requireAll = true)
fun bindRecyclerView(
    view: RecyclerView,
    items: List<ProgramIndexItem>?,
    itemClickListener: ItemClickListener?
) {
    view.setHasFixedSize(true)
    view.adapter = ProgramIndexAdapter(
        R.layout.digitization_program_index_item,
        items ?: arrayListOf(),
        itemClickListener
    )
}


@BindingAdapter("loadBarcodeImage")
fun loadBarcodeImage(view: ImageView, barcodeType: Int) {

    // Any type without its own branch falls to the CODE_128 drawable; for example, 3 gives the
    // PDF417 image, while 0 or 9 gives code_128.
    val barcodeImageId =  when (barcodeType) {
        2 /* QRCODE */ -> R.drawable.code_qr
        3 /* PDF_417 */ -> R.drawable.code_pdf417
        4 /* AZTEC */ -> R.drawable.code_aztec
        else /* CODE_128 */ -> R.drawable.code_128
    }

    val requests = GlideHelper.getRequests(view.context)

    requests
        .load(barcodeImageId)
        .centerCrop()
        .apply(ImageRequestOptions.imageOptions())
        .into(view)
}
