/*
 * Helpers for a collapsible text block. One detects whether a TextView's text is cut off, one
 * rotates an arrow icon between 0 and 90 degrees, and one animates a TextView's maxLines between 2
 * and 25. They share no state, and each works only on the views passed in.
 */
package at.fenvaria.eventbert.util

import android.animation.ObjectAnimator
import android.text.Layout
import android.view.View
import android.view.animation.RotateAnimation
import android.widget.ImageView
import android.widget.TextView

object TextViewExpandUtils {
    /**
     * Allows one line beyond the current maxLines and remeasures at the current width; if the text
     * then needs more lines than before, it is cut off. maxLines is then set back.
     */
    fun isTextTruncated(text: String?, textView: TextView?): Boolean {
        val displayMetrics = textView?.measuredWidth ?: 0
        val maxLines = textView?.maxLines ?: 2
        textView?.maxLines = maxLines + 1
        textView?.measure(
                View.MeasureSpec.makeMeasureSpec(displayMetrics, View.MeasureSpec.AT_MOST),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED))
        // The !! throws if textView is null, and after it textView is smart-cast to non-null.
        // Example: with maxLines 2, text that measures 3 lines returns true.
        val needsMoreLines = textView?.lineCount!! > maxLines
        textView.maxLines = maxLines
        if (needsMoreLines) {
            return true
        } else if (textView != null && text != null) {
            val layout: Layout = textView.layout ?: return false
            val lineCount = layout.lineCount
            if (lineCount > 0) {
                // Otherwise it checks whether the layout elided characters on its last line, and
                // more than one elided character counts as truncated.
                val ellipsisCount = layout.getEllipsisCount(lineCount - 1)
                return ellipsisCount > 1
            }
        }
        return false
    }

    fun rotateImageView(imageView: ImageView, isExpanded: Boolean) {
        val animation: RotateAnimation = if (isExpanded) {
            RotateAnimation(0f, 90f, RotateAnimation.RELATIVE_TO_SELF,
                    0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f)
        } else {
            RotateAnimation(90f, 0f, RotateAnimation.RELATIVE_TO_SELF,
                    0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f)
        }

        animation.duration = 500
        // fillAfter keeps the icon at its end angle after the 500 ms animation instead of letting
        // it snap back.
        animation.fillAfter = true

        imageView.startAnimation(animation)
    }

    fun setTextViewParams(textView: TextView, isExpanded: Boolean) {
        if (isExpanded) {
            val animation = ObjectAnimator.ofInt(textView, "maxLines", 25)
            animation.duration = 250
            animation.start()
        } else {
            val animation = ObjectAnimator.ofInt(textView, "maxLines", 2)
            animation.duration = 250
            animation.start()
        }
    }
}
