package at.fenvaria.eventbert.util

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Matrix
import android.util.DisplayMetrics

object BitmapUtils {
    val TAG: String = BitmapUtils::class.java.simpleName

    /**
     * The purpose of this function is to align the bitmap to the top and crop to the right side.
     * Portrait images seems to default to this behavior and landscape images seems to center the image and crop to left and right.
     */
    fun alignImageToTopLeftAndCropBottomRight(bitmap: Bitmap?, activity: Activity): Bitmap {
        //this is not quite right, because we want to show half of the image on the right side
        val maxWidth = getScreenWidth(activity)

        //half of the screen width, currently unused: the bitmap is scaled to the full screen width
        val halfWidth = maxWidth / 2
        // Only scales to the screen width with the aspect ratio kept; nothing is cropped here. A
        // null bitmap throws NullPointerException.
        val resized: Bitmap = getResizedBitmap(bitmap!!, maxWidth)

        return resized
    }

    /**
     * scales the bitmap to the approx desiredWidth
     *
     * @param bm
     * @param newWidth
     * @return
     */
    private fun getResizedBitmap(
        bm: Bitmap,
        newWidth: Int
    ): Bitmap {
        val width = bm.width
        val height = bm.height

        // CREATE A MATRIX FOR THE MANIPULATION
        val matrix = Matrix()

        // RESIZE THE BIT MAP

        val ratio = newWidth.toFloat() / width
        // Same factor on both axes keeps the aspect ratio. For example, a 540x960 source on a
        // 1080px-wide screen gives a ratio of 2.0 and a 1080x1920 result.
        matrix.postScale(ratio, ratio)

        // CALL THE CREATE BITMAP METHOD PULLING IN THE OLD BIT MAP,
        // THE
        // START POINTS AND THE NEW WIDTH & HEIGHT
        val resizedBitmap = Bitmap.createBitmap(bm, 0, 0, width, height,
            matrix, true)


        return resizedBitmap
    }

    private fun getScreenWidth(activity: Activity): Int {
        val metrics = DisplayMetrics()
        activity.windowManager.defaultDisplay.getMetrics(metrics)
        // Physical pixel width of the default display.
        return metrics.widthPixels
    }

}
