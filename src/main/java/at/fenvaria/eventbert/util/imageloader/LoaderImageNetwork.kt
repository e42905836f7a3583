/*
 * Declares a contract for loading an image from a URL into an ImageView with given Glide options,
 * reporting the outcome through optional callbacks.
 */
package at.fenvaria.eventbert.util.imageloader

import android.graphics.drawable.Drawable
import android.widget.ImageView
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestOptions

interface LoaderImageNetwork {
    fun load(
        requestOptions: RequestOptions,
        url: String = "",
        success: ((drawable: Drawable) -> Unit)? = null,
        error: ((e: GlideException) -> Unit)? = null,
        ivImageView: ImageView
    )
}
