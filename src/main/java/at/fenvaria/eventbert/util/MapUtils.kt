/*
 * Renders a map marker bitmap from the labelled_marker layout: an icon, optionally tinted, with a
 * text label. The view is inflated and filled, and for TOP it is rewired with a ConstraintSet
 * before IconGenerator draws it into a Bitmap.
 */
package at.fenvaria.eventbert.util

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.drawable.Drawable
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import at.fenvaria.eventbert.R
import com.google.maps.android.ui.IconGenerator

object MapUtils {
    val TAG: String = this::class.java.simpleName

    fun getMarkerIconWithLabel(
        label: String?,
        icon: Drawable,
        iconColor: String? = null,
        labelPosition: LabelPosition,
        context: Context,
    ): Bitmap {
        val markerIcon = IconGenerator(context)

        val view = LayoutInflater.from(context).inflate(R.layout.labelled_marker, null)
        val markerImageView = view.findViewById<ImageView>(R.id.marker_icon)
        val markerLabelView = view.findViewById<TextView>(R.id.marker_label)

        markerImageView.setImageDrawable(icon)
        // iconColor must be a string Color.parseColor accepts, such as "#FF0000"; an unparsable
        // value is logged and the icon keeps its own colours. SRC_IN keeps the icon's shape and
        // alpha and paints it in that colour.
        if(iconColor != null) {
            try {
                markerImageView.setColorFilter(Color.parseColor(iconColor), PorterDuff.Mode.SRC_IN)
            } catch (e: Exception) {
                Log.e(TAG, "unable to set marker icon color")
                e.printStackTrace()
            }
        }

        markerLabelView.text = label

        // BOTTOM leaves the constraints exactly as defined in labelled_marker.
        when (labelPosition) {
            LabelPosition.TOP -> {
                val constraintSet = ConstraintSet()
                // The cast requires the root of labelled_marker to be a ConstraintLayout; TOP pins
                // the label to the parent's top and hangs the icon below it.
                constraintSet.clone(view as ConstraintLayout)
                constraintSet.connect(R.id.marker_label, ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP)
                constraintSet.connect(R.id.marker_icon, ConstraintSet.TOP, R.id.marker_label, ConstraintSet.BOTTOM)

                constraintSet.applyTo(view as ConstraintLayout)
            }
            LabelPosition.BOTTOM -> {}
        }

        markerIcon.setContentView(view)
        // A null background drops IconGenerator's default bubble, so only the inflated view is
        // drawn.
        markerIcon.setBackground(null)
        return markerIcon.makeIcon()
    }

    enum class LabelPosition {
        TOP,
        BOTTOM
    }
}
