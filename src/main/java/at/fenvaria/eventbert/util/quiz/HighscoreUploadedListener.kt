/*
 * Told the id of a quiz once its highscore is uploaded.
 */
package at.fenvaria.eventbert.util.quiz

interface HighscoreUploadedListener {
    fun onHighscoreUploaded(quizId: Long)
}
