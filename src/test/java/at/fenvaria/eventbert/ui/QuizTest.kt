/*
 * Plays two quizzes from the More tab against the demo event's server data. Each quiz step is a
 * child fragment in quizFragmentContainer, and shownPart returns the current one. openQuiz picks a
 * quiz by title and presses start, answer types and submits a text, and confirmMessage checks and
 * dismisses the dialog each answer brings up. The first test answers a choice and a place
 * challenge, feeding a location through the foreground service the quiz starts, and then checks
 * the result screen. The second reads the points per answer from the stored result JSON.
 */
package at.fenvaria.eventbert.ui

import android.Manifest
import android.app.Application
import android.content.DialogInterface
import android.location.Location
import android.location.LocationManager
import android.os.Looper
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment
import androidx.preference.PreferenceManager
import androidx.recyclerview.widget.RecyclerView
import at.fenvaria.eventbert.MainActivity
import at.fenvaria.eventbert.R
import at.fenvaria.eventbert.TestHost
import at.fenvaria.eventbert.apiclient.SyncManager
import at.fenvaria.eventbert.data.Quiz
import at.fenvaria.eventbert.data.QuizResult
import at.fenvaria.eventbert.database.DatabaseHandler
import at.fenvaria.eventbert.notification.LocationUpdatesForegroundService
import at.fenvaria.eventbert.ui.quiz.HighscoreUploadFragment
import at.fenvaria.eventbert.ui.quiz.QuizChallengeFragment
import at.fenvaria.eventbert.ui.quiz.QuizFragment
import at.fenvaria.eventbert.ui.quiz.QuizListFragment
import at.fenvaria.eventbert.ui.quiz.QuizStartFragment
import com.google.gson.Gson
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class QuizTest {
    private lateinit var activity: MainActivity
    /**
     * Recomputed on each access by casting the test context.
     */
    private val app get() = TestHost.context as Application

    @Before
    fun joinDemo() {
        TestHost.startServer()
        assertTrue(TestHost.joinEvent("demo"))
        // Both permissions are granted before the main activity is built.
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS, Manifest.permission.ACCESS_FINE_LOCATION)
        activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // the resume sync rewrites the menu the More list reads
        TestHost.waitUntil { !SyncManager.fullSyncInProgress }
    }

    @After
    fun stop() {
        TestHost.stopServer()
        DatabaseHandler.getDB().close()
    }

    /**
     * The !! fails the test right away when no step is shown.
     */
    private fun QuizFragment.shownPart(): Fragment = childFragmentManager.findFragmentById(R.id.quizFragmentContainer)!!

    private fun confirmMessage(expected: String) {
        // Takes the latest dialog, compares its message text and presses the positive button.
        // idleMain then lets the next step appear.
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        assertEquals(expected, dialog.findViewById<TextView>(android.R.id.message)!!.text.toString())
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idleMain()
    }

    private fun openQuiz(title: String): QuizFragment {
        val quizzes = (activity.openFromMore("Quiz") as QuizListFragment).listView
        // Finds the list position whose Quiz has the given title (first throws if there is none)
        // and clicks it with no view and id 0.
        quizzes.performItemClick(null, (0 until quizzes.adapter.count).first { (quizzes.adapter.getItem(it) as Quiz).title == title }, 0)
        idleMain()
        val quizFragment = activity.shownScreen() as QuizFragment
        // The quiz opens on a start part; its button begins the first challenge.
        quizFragment.shownPart().requireView().findViewById<Button>(R.id.quiz_start_button).performClick()
        idleMain()
        return quizFragment
    }

    private fun QuizFragment.answer(input: String) {
        val view = shownPart().requireView()
        view.findViewById<EditText>(R.id.quizAnswerInput).setText(input)
        // Idling after submit lets the result dialog appear before confirmMessage looks for it.
        view.findViewById<Button>(R.id.quizAnswerButton).performClick()
        idleMain()
    }

    @Test
    fun quizFromMoreIsAnsweredAndItsResultShown() {
        val quizFragment = openQuiz("Old town quiz")

        // a choice: the second one is right
        val choice = quizFragment.shownPart() as QuizChallengeFragment
        assertEquals("How old is the tower?", choice.requireView().findViewById<TextView>(R.id.quizChallengeQuestion).text.toString())
        choice.requireView().findViewById<RecyclerView>(R.id.quizChoicesRecyclerView).findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        choice.requireView().findViewById<Button>(R.id.quizAnswerButton).performClick()
        idleMain()
        confirmMessage("Correct!")

        // a place: the location service follows the way there
        assertEquals("Walk to the river terrace.", (quizFragment.shownPart() as QuizChallengeFragment).requireView()
            .findViewById<TextView>(R.id.quizChallengeQuestion).text.toString())
        // The place challenge started the location service; the test takes the recorded intent.
        val started = shadowOf(app).nextStartedService
        assertEquals(LocationUpdatesForegroundService::class.java.name, started.component!!.className)
        // Robolectric does not run started services itself, so the service is built from that
        // intent and given create and startCommand with flags 0 and startId 1.
        Robolectric.buildService(LocationUpdatesForegroundService::class.java, started).create().startCommand(0, 1)
        shadowOf(app.getSystemService(LocationManager::class.java))
            .simulateLocation(Location(LocationManager.GPS_PROVIDER).apply { latitude = 48.2116; longitude = 16.3802 })
        idleMain()
        confirmMessage("Correct!")

        // online, the result goes on to the highscore upload; back shows it on the quiz screen
        assertTrue(activity.shownScreen() is HighscoreUploadFragment)
        // Back from the upload returns to the quiz screen, now showing the result in its start
        // part.
        activity.onBackPressed()
        idleMain()
        val result = ((activity.shownScreen() as QuizFragment).shownPart() as QuizStartFragment).requireView()
        assertEquals(activity.getString(R.string.quiz_result_title_finished), result.findViewById<TextView>(R.id.quiz_result_title).text.toString())
        // The expected text is built from the same string resource, formatted with 20 and 20.
        assertEquals(activity.getString(R.string.quiz_result_points_text, 20, 20), result.findViewById<TextView>(R.id.quiz_result_points_text).text.toString())
    }

    @Test
    fun answersScoreByTheirChallengesRules() {
        val quizFragment = openQuiz("Conference quiz")
        val choice = quizFragment.shownPart().requireView()
        choice.findViewById<RecyclerView>(R.id.quizChoicesRecyclerView).findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        choice.findViewById<Button>(R.id.quizAnswerButton).performClick()
        idleMain()
        // The second choice is wrong in this quiz, which scores 0 points, as the stored result
        // shows.
        confirmMessage("Not quite.")
        // The padded, upper-case input is accepted as correct.
        quizFragment.answer(" NEXT ")
        confirmMessage("Correct!")
        // within the wider of two ranges: that range's points
        quizFragment.answer("1200")
        confirmMessage("Correct!")

        // a place with an active region keeps its question hidden until the user gets there
        assertEquals(View.GONE, quizFragment.shownPart().requireView().findViewById<View>(R.id.quizQuestionLayout).visibility)
        // Results are stored as JSON under QUIZ_RESULT_KEY formatted with quiz id 1, and read back
        // with QUIZ_RESULT_TYPE.
        val stored = PreferenceManager.getDefaultSharedPreferences(activity).getString(String.format(QuizFragment.QUIZ_RESULT_KEY, 1), null)
        val result = Gson().fromJson<QuizResult>(stored, QuizFragment.QUIZ_RESULT_TYPE)
        // There is one entry per answered challenge: 0 for the wrong choice, 10 for the text and
        // 10 for the number. The unvisited place has no entry yet.
        assertEquals(listOf(0, 10, 10), result.answers.map { it.points })
    }
}
