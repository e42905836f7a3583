package at.fenvaria.eventbert.util

import android.os.Handler
import android.os.Looper
import android.view.View

/**
 * Counts taps on the view that follow each other within TAP_INTERVAL_MS. Every tap reports
 * (count, false); when no further tap follows in time, the sequence ends with (count, true).
 * Replaces the view's click listener.
 */
class MultiTapDetector(view: View, private val callback: (Int, Boolean) -> Unit) {
    private val handler = Handler(Looper.getMainLooper())
    private var tapCount = 0

    private val sequenceEnd = Runnable {
        val count = tapCount
        tapCount = 0
        callback(count, true)
    }

    init {
        view.setOnClickListener {
            handler.removeCallbacks(sequenceEnd)
            tapCount++
            callback(tapCount, false)
            handler.postDelayed(sequenceEnd, TAP_INTERVAL_MS)
        }
    }

    companion object {
        const val TAP_INTERVAL_MS = 500L
    }
}
