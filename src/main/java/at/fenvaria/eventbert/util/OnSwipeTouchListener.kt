/*
 * Forwards every touch event to a GestureDetector whose inner listener claims each down event and,
 * on a fling, compares the start and end points to pick a direction. Subclasses override
 * onSwipeRight or onSwipeLeft; a fling that is not mainly horizontal, too short or too slow
 * reports false.
 */
package at.fenvaria.eventbert.util

import android.content.Context
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.View
import kotlin.math.abs

/**
 * Reports horizontal flings of at least 100 px at over 100 px/s to onSwipeRight and onSwipeLeft;
 * their result is returned as the touch result.
 */
open class OnSwipeTouchListener(context: Context) : View.OnTouchListener {
    /**
     * Holds the runtime subclass's simple name, not this class's name.
     */
    val TAG: String = this.javaClass.simpleName

    private val gestureDetector = GestureDetector(context, GestureListener())

    override fun onTouch(v: View?, event: MotionEvent): Boolean {
        return gestureDetector.onTouchEvent(event)
    }

    private inner class GestureListener : GestureDetector.SimpleOnGestureListener() {
        private val SWIPE_DISTANCE_THRESHOLD = 100
        private val SWIPE_VELOCITY_THRESHOLD = 100

        /**
         * Returning true for the down event keeps the view's touch stream coming, so the later
         * fling can be seen at all.
         */
        override fun onDown(e: MotionEvent): Boolean {
            return true
        }

        override fun onFling(e1: MotionEvent?, e2: MotionEvent, velocityX: Float, velocityY: Float): Boolean {
            // Without a start event there is no distance to measure, so the fling is ignored.
            if (e1 == null) return false
            val distanceX = e2.x - e1.x
            val distanceY = e2.y - e1.y
            // Example: 150 px right, 40 px down at 300 px/s passes all three checks and calls
            // onSwipeRight; exactly 100 px fails, since the tests are strict.
            if (abs(distanceX) > abs(distanceY) && abs(distanceX) > SWIPE_DISTANCE_THRESHOLD && abs(velocityX) > SWIPE_VELOCITY_THRESHOLD) {
                return if (distanceX > 0) onSwipeRight() else onSwipeLeft()
            }
            return false
        }
    }

    open fun onSwipeRight(): Boolean = false
    open fun onSwipeLeft(): Boolean = false
}
