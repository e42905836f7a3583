/*
 * Told the challenge index at which a quiz has just started.
 */
package at.fenvaria.eventbert.util.quiz

interface QuizStartedListener {
    fun onQuizStarted(challengeIndex: Int)
}
