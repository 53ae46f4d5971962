/*
 * Data binding adapters for colours, fonts and Glide image loading. Both hex colour adapters first
 * parse the string as given, then retry with a leading '#'; a null string leaves the view
 * unchanged. The image adapters build a centre-cropped Glide request, add a placeholder, error
 * image and transition where given, apply the shared image options, and load into the view.
 */
package app.digitization.ui

import android.annotation.SuppressLint
import android.graphics.Color
import android.graphics.Typeface
import android.graphics.drawable.Drawable
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.databinding.BindingAdapter
import app.images.ImageRequestOptions
import app.resources.GlideHelper
import com.bumptech.glide.GenericTransitionOptions
import eu.norvitix.wallet.R

@SuppressLint("PrivateResource")
object ViewBindingAdapters {

    @JvmStatic
    @BindingAdapter("backgroundColorHex")
    fun ViewGroup.setBackgroundColorHex(hexColor: String?) {
        if (hexColor == null) {
            return
        }

        // For example, "FF0000" fails the first parse and succeeds as "#FF0000"; a string that
        // fails in both forms throws from the second parse.
        val parsedColor = try {
            Color.parseColor(hexColor)
        } catch (e: Exception) {
            Color.parseColor("#${hexColor}")
        }

        setBackgroundColor(parsedColor)
    }

    @JvmStatic
    @BindingAdapter("android:textColor")
    fun TextView.setTextColorHex(hexColor: String?) {
        if (hexColor == null) {
            return
        }

        // Uses the same two-step parse as the background adapter, so "00FF00" and "#00FF00" give
        // the same colour.
        val parsedColor = try {
            Color.parseColor(hexColor)
        } catch (e: Exception) {
            Color.parseColor("#${hexColor}")
        }

        setTextColor(parsedColor)
    }

    @JvmStatic
    @BindingAdapter("android:textMedium")
    fun setTextMedium(view: TextView, medium: Boolean) {

        // The weight comes only from the font family name; both branches use the NORMAL style.
        if (medium) {
            view.typeface = Typeface.create("sans-serif-condensed-medium", Typeface.NORMAL)
        } else {
            view.typeface = Typeface.create("sans-serif-condensed", Typeface.NORMAL)
        }
    }

    @JvmStatic
    @BindingAdapter(
        "android:loadImage",
        "android:placeholderImg",
        "android:errorImg",
        "android:transitionResId",
        requireAll = false
    )
    /**
     * With requireAll false, any attribute that is not set arrives as null, and a null url is
     * loaded as an empty string.
     */
    fun loadImage(
        view: ImageView,
        url: String?,
        placeholderImg: Drawable?,
        errorImg: Drawable?,
        transitionResourceId: Int?
    ) {

        var requestBuilder = GlideHelper.getRequests(view.context)
            .load(url ?: "")
            .centerCrop()

        errorImg?.let {
            requestBuilder = requestBuilder.error(it)
        }

        placeholderImg?.let {
            requestBuilder = requestBuilder.placeholder(it)
        }

        // A null id gives the default fade-in, a positive id uses that animation, and 0 or a
        // negative id adds no transition at all.
        if (transitionResourceId != null) {
            if (transitionResourceId > 0) {
                requestBuilder =
                    requestBuilder.transition(GenericTransitionOptions.with(transitionResourceId))
            }
        } else {
            requestBuilder = requestBuilder.transition(GenericTransitionOptions.with(R.anim.fadein))
        }

        requestBuilder.apply(ImageRequestOptions.imageOptions())
        requestBuilder.into(view)
    }

    @JvmStatic
    @BindingAdapter(
        "android:cardImg",
        "android:cardId",
        requireAll = false
    )
    fun loadCardImage(view: ImageView, url: String?, programId: Long) {

        // A program id of 0 or less ignores the url and shows the add-card drawable instead.
        var requestBuilder = if (programId > 0) {
            GlideHelper.getRequests(view.context)
                .load(url ?: "")
                .centerCrop()
        } else {
            GlideHelper.getRequests(view.context)
                .load(R.drawable.add_custom_card)
                .centerCrop()
        }

        // The placeholder and fade-in apply to both branches above.
        requestBuilder = requestBuilder
            .placeholder(R.drawable.digitized_card_placeholder)
            .transition(GenericTransitionOptions.with(R.anim.fadein))

        requestBuilder.apply(ImageRequestOptions.imageOptions())
        requestBuilder.into(view)
    }

    @JvmStatic
    @BindingAdapter(
        "android:imageResourceId"
    )
    fun setImageResourceId(imageView: ImageView, resId: Int) {
        imageView.setImageResource(resId)
    }
}
