/*
 * Holds one quiz score entry and builds it from a QuizResult. The companion turns the result's end
 * date into a formatted timestamp and its two dates into a whole-second duration.
 */
package at.fenvaria.eventbert.data

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class Highscore(var id: Long, var user: String, quizId: Long, var completionTimeStamp: String?, var completionDuration: Double, var points: Int, var meta_data: String?, var purpose: String?, var private: Boolean?, var deviceId: String?, var votes: Int) {
    var quiz: Long = quizId;

    /**
     * Sets placeholder values: the user is "anonymous" and every number is zero.
     */
    constructor() : this(0, "anonymous", 0, null, 0.0, 0, null, null, null, null, 0);

    companion object {

        val dateFormatString = "dd.MM.yyyy HH:mm:ss"

        private fun getDurationFromDates(startDate: Date?, endDate: Date?): Double {
            if (startDate != null && endDate != null) {
                // Integer division drops fractional seconds, so 2500 ms becomes 2, and then 2.0.
                return ((endDate.time - startDate.time) / 1000).toDouble();
            }
            return 0.0;
        }

        fun highscoreFromQuizResult(quizResult: QuizResult): Highscore {
            val highscore = Highscore()
            highscore.user = "anonymous"
            highscore.quiz = quizResult.quiz_id
            val df = SimpleDateFormat(dateFormatString, Locale.getDefault())
            // Uses the current time when endDate is null. The duration in that case is 0.0.
            highscore.completionTimeStamp = df.format(quizResult.endDate ?: Date())
            highscore.completionDuration = getDurationFromDates(quizResult.startDate, quizResult.endDate)
            highscore.points = quizResult.reachedPoints
            highscore.purpose = null
            highscore.private = null
            highscore.deviceId = null
            highscore.votes = 0

            return highscore
        }
    }


}
