/*
 * Holds the answer to one challenge, and its answer fields and time start null until they are set.
 */
package at.fenvaria.eventbert.data

import java.util.ArrayList
import java.util.Date

class QuizAnswer(var challenge_id: Long, var type: String, var points: Int) {
    var textAnswer: String? = null
    var choices: ArrayList<Boolean>? = null

    var estimationAnswer: Double? = null

    var answerTime: Date? = null
}
