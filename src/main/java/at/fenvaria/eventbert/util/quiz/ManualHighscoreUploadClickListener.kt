/*
 * Told when the user asks to upload a highscore by hand.
 */
package at.fenvaria.eventbert.util.quiz

interface ManualHighscoreUploadClickListener {
    fun onHighscoreUploadClicked()
}
