/*
 * Turns horizontal swipes on the quiz challenge screen into switches between its quiz and map
 * layouts, driving QuizChallengeFragment's navigation methods and switch button directly.
 * imageFragmentVisible decides which direction acts: a right swipe works only while it is false, a
 * left swipe only while it is true.
 */
package at.fenvaria.eventbert.ui.quiz

import android.content.Context
import android.util.Log

import at.fenvaria.eventbert.R
import at.fenvaria.eventbert.util.OnSwipeTouchListener

class QuizChallengeSwipeListener(private val fragment: QuizChallengeFragment, context: Context) : OnSwipeTouchListener(context) {
    override fun onSwipeRight(): Boolean {
        Log.d(TAG, "scrollInterceptor.onSwipeRight")
        if (!fragment.imageFragmentVisible) {
            fragment.navigateToQuizLayout(true)
            fragment.quizImageMapSwitchButton.setImageResource(R.drawable.switch_to_map)
            fragment.quizImageMapSwitchButton.startAnimation(fragment.buttonBlinkAnimation)
        }
        // Returns true even when nothing switched, so every right swipe counts as handled.
        return true
    }

    override fun onSwipeLeft(): Boolean {
        Log.d(TAG, "scrollInterceptor.onSwipeLeft")
        if (fragment.imageFragmentVisible) {
            fragment.navigateToMapLayout(true)
            fragment.quizImageMapSwitchButton.setImageResource(R.drawable.switch_to_image)
            fragment.quizImageMapSwitchButton.startAnimation(fragment.buttonBlinkAnimation)
        }
        return true
    }
}
