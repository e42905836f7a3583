/*
 * Told the challenge index whenever a quiz question gets answered.
 */
package at.fenvaria.eventbert.util.quiz

interface QuestionAnsweredListener {
    fun onQuestionAnswered(challengeIndex: Int)
}
