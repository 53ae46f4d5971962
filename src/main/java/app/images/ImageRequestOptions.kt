/*
 * imageOptions builds a new RequestOptions on each call, so any options a caller chains onto it
 * stay with that caller.
 */
package app.images

import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions

/**
 * Glide options shared by the card and barcode images: fetched images stay in the disk cache.
 */
object ImageRequestOptions {
    @JvmStatic
    fun imageOptions(): RequestOptions = RequestOptions().diskCacheStrategy(DiskCacheStrategy.ALL)
}
