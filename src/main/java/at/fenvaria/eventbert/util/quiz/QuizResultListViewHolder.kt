/*
 * Fills one list row from a QuizResult: points as reached over maximum, the end date or a
 * not-completed text, an upload icon and a medal icon picked from the percentage reached. A null
 * endDate marks a quiz still in progress, which hides the upload icon and shows the in-progress
 * image. setResultValues sets the text first and then calls setCellIcon for the image.
 */
package at.fenvaria.eventbert.util.quiz

import android.content.Context
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import at.fenvaria.eventbert.R
import at.fenvaria.eventbert.data.QuizResult
import java.text.SimpleDateFormat

class QuizResultListViewHolder(val container: View, listener: ManualHighscoreUploadClickListener) {

    val pointsTv: TextView = container.findViewById(R.id.resultListCellPoints)
    val dateTv: TextView = container.findViewById(R.id.resultListCellDate)
    val iconImageView: ImageView = container.findViewById(R.id.resultListCellImage)
    val syncedImageView: ImageView = container.findViewById(R.id.resultListSyncedIcon)
    val highscoreUploadClickListener = listener

    companion object {
        /**
         * Day, month, four-digit year and 24-hour time. SimpleDateFormat uses the device's default
         * locale.
         */
        val DATE_FORMAT = "dd.MM.yyyy HH:mm"
    }

    fun setResultValues(result: QuizResult, context: Context) {
        pointsTv.text = context.getString(R.string.quizResultPoints, result.reachedPoints, result.maxPoints)

        if (result.endDate != null) {
            dateTv.text = SimpleDateFormat(DATE_FORMAT).format(result.endDate!!)
        } else {
            dateTv.text = context.getString(R.string.quizResultNotYetCompleted)
        }

        // The upload icon appears only for a finished result that is not synced. Tapping it calls
        // onHighscoreUploadClicked with no argument, so the listener is not told which result was
        // tapped.
        if (result.endDate != null) {
            if (result.synced) {
                syncedImageView.visibility = View.GONE
            } else {
                syncedImageView.visibility = View.VISIBLE
                syncedImageView.setOnClickListener {
                    this.highscoreUploadClickListener.onHighscoreUploadClicked()
                }
            }
        } else {
            syncedImageView.visibility = View.GONE
        }

        setCellIcon(result)
    }

    private fun setCellIcon(result: QuizResult) {
        if (result.endDate == null) {
            this.iconImageView.setImageResource(R.drawable.highscore_icon_quiz_in_progress)
        } else {
            // Dividing by one percent of the maximum gives a percentage: 17 of 20 points is 17 /
            // 0.2 = 85, which falls in the silver range. A maximum of 0 gives an infinite or NaN
            // value, and NaN matches no range below, so the previous image stays.
            val resultPercent = result.reachedPoints / (result.maxPoints.toDouble() / 100)

            // The four ranges do not overlap, so at most one image is set. The bounds 66, 80 and
            // 90 each belong to the higher band.
            if (resultPercent < 66) {
                this.iconImageView.setImageResource(R.drawable.highscore_icon_quiz_finished)
            }
            if (resultPercent >= 66.0 && resultPercent < 80.0) {
                this.iconImageView.setImageResource(R.drawable.highscore_icon_medal_bronze)
            }
            if (resultPercent >= 80.0 && resultPercent < 90.0) {
                this.iconImageView.setImageResource(R.drawable.highscore_icon_medal_silver)
            }
            if (resultPercent >= 90) {
                this.iconImageView.setImageResource(R.drawable.highscore_icon_medal_gold)
            }
        }
    }
}
