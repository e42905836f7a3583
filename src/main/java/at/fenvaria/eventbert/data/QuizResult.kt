/*
 * Holds one quiz attempt: points, correct answers, question count, start and end dates, answers,
 * and flags for shown hints and permission requests; markAsUploaded only sets synced.
 */
package at.fenvaria.eventbert.data

import java.util.Date

class QuizResult(var quiz_id: Long, count: Int) {

    var maxPoints: Int = 0
    var reachedPoints: Int = 0
    var synced: Boolean = false
    var beaconInfoShown = false
    var locationInfoShown = false
    var alreadyAskedForBluetoothPermission = false
    var alreadyAskedForLocationPermission = false
    var correctAnswers = 0
    var questionCount = count
    var startDate: Date? = null
    var endDate: Date? = null

    var answers = ArrayList<QuizAnswer>()

    fun markAsUploaded(){
        synced = true
    }
}
