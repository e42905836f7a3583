/*
 * Turns touches on a view into horizontal swipe callbacks. onTouch passes each event to a
 * GestureDetector whose listener classifies flings. Subclasses override onSwipeRight or
 * onSwipeLeft to react, and init builds the detector before any touch can arrive.
 */
package at.fenvaria.eventbert.onboarding

import android.content.Context
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.View
import kotlin.math.abs

open class OnSwipeListener(context: Context?) : View.OnTouchListener {
    private val gestureDetector: GestureDetector
    override fun onTouch(v: View?, event: MotionEvent?): Boolean {
        return gestureDetector.onTouchEvent(event!!)
    }

    private inner class GestureListener : GestureDetector.SimpleOnGestureListener() {
        private val SWIPE_DISTANCE_THRESHOLD = 100
        private val SWIPE_VELOCITY_THRESHOLD = 100
        /**
         * Returning true here lets the detector keep tracking the gesture, so that onFling can be
         * reported.
         */
        override fun onDown(e: MotionEvent): Boolean {
            return true
        }

        override fun onFling(
            e1: MotionEvent,
            e2: MotionEvent,
            velocityX: Float,
            velocityY: Float
        ): Boolean {
            val distanceX = e2.x - e1.x
            val distanceY = e2.y - e1.y
            // Example: x moves 50 to 250 while y moves 30, at velocityX 400. The motion is mostly
            // horizontal and 200 exceeds 100, so onSwipeRight runs.
            if (abs(distanceX) > abs(distanceY) && abs(distanceX) > SWIPE_DISTANCE_THRESHOLD && abs(
                    velocityX
                ) > SWIPE_VELOCITY_THRESHOLD
            ) {
                if (distanceX > 0) {
                    onSwipeRight()
                } else {
                    onSwipeLeft()
                }
                return true
            }
            // Vertical, short or slow flings are left unconsumed.
            return false
        }
    }

    open fun onSwipeRight() {}
    open fun onSwipeLeft() {}

    init {
        gestureDetector = GestureDetector(context, GestureListener())
    }
}
