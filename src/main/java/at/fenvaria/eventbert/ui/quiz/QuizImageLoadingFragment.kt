/*
 * Shows a quiz image inside a fragment, either downloaded from a URL or taken from a fallback
 * drawable resource. onCreateView reads the arguments that newInstance stored and then calls
 * loadImage. For a URL, Glide fetches a bitmap without a view target, and requestListenerBitmap
 * crops it through BitmapUtils and puts it into the image view on the UI thread. For no URL, Glide
 * loads the fallback resource straight into the view, with top corners rounded when a radius is
 * given. The progress bar is hidden by whichever listener finishes, and an expandable image opens
 * a zoomable dialog when tapped.
 */
package at.fenvaria.eventbert.ui.quiz

import android.app.AlertDialog
import android.graphics.Bitmap
import android.graphics.BlendMode
import android.graphics.BlendModeColorFilter
import android.graphics.PorterDuff
import android.graphics.drawable.Drawable
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.RelativeLayout

import androidx.core.content.res.ResourcesCompat
import androidx.fragment.app.Fragment

import at.fenvaria.eventbert.R
import at.fenvaria.eventbert.util.BitmapUtils

import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.MultiTransformation
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.Target
import com.github.piasy.biv.view.BigImageView

import jp.wasabeef.glide.transformations.RoundedCornersTransformation

class QuizImageLoadingFragment: Fragment() {
    val TAG: String = this.javaClass.simpleName
    var imageUrl: String? = null
    /**
     * Drawable resource id that is loaded only when imageUrl is null.
     */
    var fallBackImage: Int = 0
    var imageExpandable: Boolean = false
    var showLocationIcon = false
    /**
     * A value of 0 means the fallback image gets no crop or rounding transformation.
     */
    var cornerRadius = 0
    var progressBar: ProgressBar? = null
    var imageView: ImageView? = null
    val curveRadius = 10f
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View {
        Log.d(TAG, "onCreateView")

        val view = inflater.inflate(R.layout.quiz_fragment_image_view_layout, container, false)
        this.imageView = view.findViewById(R.id.quizImage)
        this.progressBar = view.findViewById(R.id.quizImageFragmentLoading)

        // Missing keys fall back to these defaults; imageExpandable defaults to true here although
        // its field starts as false, but newInstance always writes every key.
        if(arguments != null){
            this.imageUrl = requireArguments().getString(IMAGE_URL, null)
            this.imageExpandable = requireArguments().getBoolean(IMAGE_EXPANDABLE, true)
            this.showLocationIcon = requireArguments().getBoolean(SHOW_LOCATION_ICON, false)
            this.cornerRadius = requireArguments().getInt(CORNER_RADIUS, 0)
            this.fallBackImage = requireArguments().getInt(FALLBACK_IMAGE, 0)
        }
        // The freshly inflated view is passed in because the fragment's own view property stays
        // null until onCreateView returns.
        loadImage(view)
        return view
    }

    override fun onDestroy() {
        Log.d(TAG, "onDestroy")
        (view?.findViewById(R.id.imageLoadingLayout) as RelativeLayout?)?.removeAllViews()
        super.onDestroy()
    }

    private fun loadImage(view: View?){
        val progressBar = view?.findViewById(R.id.quizImageFragmentLoading) as ProgressBar?

        this.imageUrl?.let {
            progressBar?.visibility = View.VISIBLE
            // submit() leaves the bitmap unattached, so requestListenerBitmap is what shows it;
            // the click listener is registered at once, before the download finishes.
            Glide.with(this).asBitmap().load(it).listener(requestListenerBitmap).submit()
            setPictureClickListener(it)
        }?:run {
            // For example, cornerRadius 12 first center-crops the drawable, then rounds only the
            // top two corners with radius 12 and margin 0.
            if(cornerRadius != 0) {
                val options = RequestOptions().transform(
                    MultiTransformation(CenterCrop(),
                        RoundedCornersTransformation(cornerRadius, 0, RoundedCornersTransformation.CornerType.TOP)))

                // requestListener returns false, so Glide itself sets the drawable on imageView.
                Glide.with(this).load(fallBackImage).apply(options).listener(requestListener).into(this.imageView!!)
            } else {
                Glide.with(this).load(fallBackImage).listener(requestListener).into(this.imageView!!)
            }
        }
    }

    /**
     * imageAlpha runs from 0 to 255, so 128 draws the image at about half opacity, letting the
     * location icon stand out.
     */
    fun showImageLocationIcon() {
        Log.d(TAG, "showImageLocationIcon")
        val imageViewLocation = view?.findViewById(R.id.imageViewLocationIcon) as ImageView?
        this.imageView?.imageAlpha = 128
        imageViewLocation?.visibility = View.VISIBLE
    }

    /**
     * Restores full opacity (255) and removes the icon from layout.
     */
    fun hideImageLocationIcon() {
        Log.d(TAG, "hideImageLocationIcon")
        val imageViewLocation = view?.findViewById(R.id.imageViewLocationIcon) as ImageView?
        this.imageView?.imageAlpha = 255
        imageViewLocation?.visibility = View.GONE
    }

    /**
     * Looks both views up through the fragment's view, so this only has an effect after
     * onCreateView has returned.
     */
    private fun showImageLoading(){
        val image = view?.findViewById(R.id.quizImage) as ImageView?
        val progressBar = view?.findViewById(R.id.quizImageFragmentLoading) as ProgressBar?

        image?.visibility = View.GONE
        progressBar?.visibility = View.VISIBLE
    }

    /**
     * Used for the fallback-resource load; both callbacks only hide the spinner and return false
     * so Glide's target still handles the result.
     */
    val requestListener: RequestListener<Drawable> = object : RequestListener<Drawable> {
        override fun onLoadFailed(e: GlideException?, model: Any?,
                                  target: Target<Drawable>, isFirstResource: Boolean): Boolean {
            // Posting to the UI thread keeps the view change on the main thread whichever thread
            // calls back.
            requireActivity().runOnUiThread{ progressBar?.visibility = View.GONE }
            return false
        }

        override fun onResourceReady(resource: Drawable, model: Any,
                                     target: Target<Drawable>?, dataSource: DataSource,
                                     isFirstResource: Boolean): Boolean {
            //show imageView - we are finished when returning false
            requireActivity().runOnUiThread{ progressBar?.visibility = View.GONE }
            return false
        }
    }

    /**
     * Used for the URL load, which has no view target, so this listener must place the bitmap
     * itself.
     */
    val requestListenerBitmap: RequestListener<Bitmap> = object : RequestListener<Bitmap> {
        override fun onLoadFailed(e: GlideException?, model: Any?,
                                  target: Target<Bitmap>, isFirstResource: Boolean): Boolean {
            activity?.runOnUiThread{ progressBar?.visibility = View.GONE }
            return false
        }

        override fun onResourceReady(resource: Bitmap, model: Any,
                                     target: Target<Bitmap>?, dataSource: DataSource,
                                     isFirstResource: Boolean): Boolean {
            // Once the fragment is detached there is no activity to crop against or post to, so
            // the result is left to Glide.
            val hostActivity = activity ?: return false
            hostActivity.runOnUiThread{ progressBar?.visibility = View.GONE }
            val transformedBitmap = BitmapUtils.alignImageToTopLeftAndCropBottomRight(resource, hostActivity)
            // A null crop result leaves the image view unchanged and hands the resource back to
            // Glide.
            transformedBitmap?:run { return false }
            hostActivity.runOnUiThread{ imageView?.setImageBitmap(transformedBitmap) }
            // Returning true tells Glide the resource has been handled.
            return true
        }
    }

    /**
     * Does nothing when the image is not expandable; otherwise every tap builds a new dialog
     * showing the same URL.
     */
    fun setPictureClickListener(imageUrl: String) {
        if(imageExpandable){
            imageView?.apply {
                this.setOnClickListener { view ->
                    val alertDialogBuilder = AlertDialog.Builder(requireContext())
                    val dialogView = LayoutInflater.from(requireContext()).inflate(
                        R.layout.dialog_big_image_view, null)
                    alertDialogBuilder.setView(dialogView)
                    val bigImageView = dialogView.findViewById<BigImageView>(R.id.bigImageView)
                    bigImageView.setInitScaleType(3)
                    bigImageView.showImage(Uri.parse(imageUrl))
                    val exitButton = dialogView.findViewById<ImageView>(R.id.exitBigImageViewButton)
                    // getDrawable can return null, which is why both tinting branches guard
                    // against it.
                    val exitImage = ResourcesCompat.getDrawable(this@QuizImageLoadingFragment.resources, R.drawable.times_circle_black, null)
                    // BlendModeColorFilter exists only from API 29; older devices use the
                    // PorterDuff overload, and both tint the close icon light gray with SRC_ATOP.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                        if (exitImage != null) {
                            exitImage.colorFilter = BlendModeColorFilter(android.graphics.Color.LTGRAY,
                                BlendMode.SRC_ATOP)
                        }
                    } else {
                        exitImage?.setColorFilter(android.graphics.Color.LTGRAY, PorterDuff.Mode.SRC_ATOP);
                    }
                    exitButton.setImageDrawable(exitImage)
                    // The dialog is created before the exit listener is set so that the closure
                    // can dismiss it.
                    val dialog = alertDialogBuilder.create()
                    exitButton.setOnClickListener {
                        dialog.dismiss()
                    }
                    // Tapping outside the dialog also closes it, besides the exit button.
                    dialog.setCanceledOnTouchOutside(true)
                    dialog.show()
                }
            }
        }
    }

    companion object{
        /**
         * A null imageUrl selects the fallback path in loadImage; these arguments only take effect
         * if the fragment is created here.
         */
        fun newInstance(imageUrl: String?, fallBackImage: Int, expandableImage: Boolean,
                        showLocationIcon: Boolean, cornerRadius: Int): QuizImageLoadingFragment {
            val f = QuizImageLoadingFragment()
            val b = Bundle()
            b.putString(IMAGE_URL, imageUrl)
            b.putBoolean(IMAGE_EXPANDABLE, expandableImage)
            b.putBoolean(SHOW_LOCATION_ICON, showLocationIcon)
            b.putInt(CORNER_RADIUS, cornerRadius)
            b.putInt(FALLBACK_IMAGE, fallBackImage)
            f.arguments = b
            return f
        }
    /**
     * Bundle keys shared by newInstance and onCreateView.
     */
    val IMAGE_URL = "image_url"
    val IMAGE_EXPANDABLE = "image_expandable"
    val SHOW_LOCATION_ICON = "show_location_icon"
    val CORNER_RADIUS = "corner_radius"
    val FALLBACK_IMAGE = "fallback_image"
    }
}
