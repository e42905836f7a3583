/*
 * Shows a quiz's start screen and the state of its saved result. The quiz JSON is read from
 * default shared preferences, where newInstance stored it, and the QuizResult is loaded from or
 * created under the key built from QuizFragment.QUIZ_RESULT_KEY and the quiz id. The header, the
 * result card and the start/continue/restart buttons are chosen by whether that result has a start
 * date and an end date. When the SHOW_RESULTS argument is set, onCreateView scores the answers,
 * stamps the end date and may open the highscore submission. onResume reloads the result and
 * rebuilds the card and buttons. Every start is reported to quizStartListener with the number of
 * answers already given, 0 for a fresh run, and highscore screens are pushed as child fragments
 * through MainActivity.
 */
package at.fenvaria.eventbert.ui.quiz

import android.bluetooth.BluetoothAdapter
import android.content.Context
import android.graphics.Bitmap
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Bundle
import android.text.format.DateUtils
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import androidx.preference.PreferenceManager

import at.fenvaria.eventbert.MainActivity
import at.fenvaria.eventbert.R
import at.fenvaria.eventbert.apiclient.SyncManager
import at.fenvaria.eventbert.data.Highscore
import at.fenvaria.eventbert.data.Quiz
import at.fenvaria.eventbert.data.QuizResult
import at.fenvaria.eventbert.util.BitmapUtils
import at.fenvaria.eventbert.util.quiz.ManualHighscoreUploadClickListener
import at.fenvaria.eventbert.util.quiz.QuizStartedListener

import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

import java.lang.reflect.Type
import java.util.Calendar
import java.util.Date
import java.util.Locale

class QuizStartFragment : Fragment(), ManualHighscoreUploadClickListener {

    private var quizStartButton: TextView? = null
    private var quizRestartButton: TextView? = null

    private var quizResultLayout: ConstraintLayout? = null

    private var quizResultDate: TextView? = null
    private var quizResultTimeLayout: ConstraintLayout? = null //set gone if hide time
    private var quizResultTimeIcon: ImageView? = null
    private var quizResultTimeText: TextView? = null
    private var quizResultPointsLayout: ConstraintLayout? = null
    private var quizResultPointsText: TextView? = null
    private var quizResultImage: ImageView? = null
    private var quizResultImagePatch: ConstraintLayout? = null // when is either current or not done quiz
    private var quizResultTitle: TextView? = null

    private var quizHighscoreLayout: ConstraintLayout? = null

    private var quizHeaderImage: ImageView? = null
    private var quizTitleTextView: TextView? = null
    private var quizTextView: TextView? = null

    /**
     * Set by the host. Every start path calls it with ?., so while it is null a start click saves
     * the result but opens nothing. onDestroy clears it.
     */
    var quizStartListener: QuizStartedListener? = null

    val TAG = this::class.java.simpleName

    /**
     * Parsed from the preferences JSON in onCreateView. Most click handlers dereference it with
     * !!, so it must be parsed before any button is clicked.
     */
    private var quiz: Quiz? = null
    /**
     * The raw JSON is kept alongside the parsed quiz so the result card can hand it unchanged to
     * QuizResultDetailFragment.
     */
    private var serializedQuiz: String? = null
    private var shouldShowResults = false
    /**
     * The working copy that saveQuizResults persists. It is replaced by a fresh load in onResume
     * and after every delete, so handlers read it at click time rather than capturing it.
     */
    private var quizResult: QuizResult? = null

    /**
     * The dialogs are held in fields so that onPause can dismiss whichever ones are open. Each
     * show call builds a new dialog and overwrites the field.
     */
    private var quizHighscoreUploadDialog: AlertDialog? = null
    var quizRestartDialog: AlertDialog? = null

    /**
     * Empties the resultsLayout container if the view still exists and drops the listener and two
     * text view references. The other view fields keep their references.
     */
    override fun onDestroy() {
        view?.findViewById<ConstraintLayout>(R.id.resultsLayout)?.removeAllViews()

        quizStartListener = null

        quizTitleTextView = null
        quizTextView = null

        super.onDestroy()
    }

    override fun onCreateView(
            inflater: LayoutInflater, container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        Log.d(TAG, "onCreateView")

        val view = inflater.inflate(R.layout.quiz_start_layout_new, container, false)

        val defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(requireContext())
        // The quiz comes from the shared preference entry written by newInstance, not from the
        // arguments bundle.
        serializedQuiz = defaultSharedPreferences.getString(CURRENT_QUIZ_KEY_QUIZ_START_FRAGMENT, "")
        quiz = Gson().fromJson(serializedQuiz, QUIZ_TYPE)
        // The !! makes arguments a precondition: a fragment not built through newInstance throws
        // here.
        shouldShowResults = arguments?.getBoolean(SHOW_RESULTS, false)!!

        // This needs the quiz parsed above, because it reads quiz.challenges and the quiz id.
        quizResult = loadOrCreateQuizResult()

        initViews(view)

        // Runs after initViews, because it writes into the header views bound there.
        setQuizHeader()

        Log.d(TAG, "shouldShowResults: $shouldShowResults")
        if (shouldShowResults) {
            // The flag is removed because the arguments bundle survives fragment recreation.
            // Without this, a recreated fragment would score the quiz again and move its end date.
            arguments?.remove(SHOW_RESULTS)

                Log.d(TAG,"shouldShowResults - evaluateAndShowResults")
                evaluateAndShowResults()
        }

        return view
    }


override fun onResume() {
    Log.d(TAG, "onResume")

    // show current Result
    quizResult = loadOrCreateQuizResult()
    // The result is reloaded on every resume, so the card shows whatever is currently stored under
    // the quiz's key. The loader never returns null, so the card is always refreshed.
    quizResult?.also { showResultLayout(it) }

        // The buttons are rebuilt after the reload because their handlers and labels depend on the
        // start and end dates of the new result.
        setQuizStartButton()

    super.onResume()
}

override fun onPause() {
    Log.d(TAG, "onPause")

    // Both dialogs are closed when the fragment leaves the foreground, so none stays attached to a
    // window that is going away.
    quizHighscoreUploadDialog?.dismiss()
    quizRestartDialog?.dismiss()

    super.onPause()
}

// calculated quiz time from quizResult.start/end
private fun getTimeStringFromQuizResult(quizResult: QuizResult): String {
    // The duration runs to endDate, or to the current time while the quiz is still running.
    // startDate must be set, or the !! throws.
    val endDate = Calendar.getInstance()
    quizResult.endDate?.also{endDate.time = it}
    var millis = endDate.timeInMillis - quizResult.startDate!!.time

    // Integer division truncates. For 5,400,000 ms: hours = 1, the remainder 1,800,000 gives
    // minutes = 30, so the hour text and the minute text are joined before the suffix. Seconds are
    // dropped.
    val hours = millis / (60 * 60 * 1000)
    millis -= hours * (60 * 60 * 1000)
    val minutes = millis / (60 * 1000)

    var timeString = ""
        timeString += if (hours > 0) {
        val hourString = getString(R.string.quiz_result_time_text_hour)
        String.format(hourString, hours.toString())
        } else {
            ""
        }
        // For exactly 3,600,000 ms, minutes is 0 and hours is 1, so only the hour part is shown.
        // For 45,000 ms both are 0, so the text for less than a minute is used.
        timeString += if (minutes > 0) {
        val minuteString = getString(R.string.quiz_result_time_text_minute)
        String.format(minuteString, minutes.toString())
        } else if (hours > 0) {
            ""
        } else {
        // A total under one minute uses the less-than-a-minute text.
        getString(R.string.quiz_result_time_less_than_one_minute)
        }
        // The suffix is appended in every case, after whichever hour and minute parts were chosen.
        timeString += getString(R.string.quiz_result_time_text)

    return timeString
}

/**
 * Returns the share of questions answered, as a whole percent truncated toward zero.
 */
private fun getCompletionPercentage(quizResult: QuizResult): Int {
    // prevent NaN results
    if(quizResult.questionCount == 0) {
        return 0
    }
    if(quizResult.answers.size == 0) {
        return 0
    }

    // For 8 questions and 3 answers: onePercent = 0.08, and 3 / 0.08 = 37.5, which toInt truncates
    // to 37.
    val onePercent = quizResult.questionCount / 100f
    return (quizResult.answers.size / onePercent).toInt()
}

private fun showResultLayout(quizResult: QuizResult) {
    // A start without an end means the quiz is in progress. An end date means it is finished,
    // whatever the start. Neither date means the result card is hidden.
    if (quizResult.startDate != null && quizResult.endDate == null) {
        // quiz in progress

        // show clickable left side
        quizResultImagePatch?.visibility = View.VISIBLE

        quizResultLayout?.visibility = View.VISIBLE

        quizResultTitle?.text = getString(R.string.quiz_result_title_ongoing)

        quizResultPointsLayout?.visibility = View.GONE

        quizResultImage?.setImageResource(R.drawable.quiz_result_in_progress_image)

        quizResultDate?.visibility = View.GONE

        // Completion is the answered share computed by getCompletionPercentage, shown with the
        // elapsed time on a second line.
        val completion = getCompletionPercentage(quizResult)

            var completionAndTimeString: String =
                String.format(getString(R.string.quiz_result_ongoing_text), completion)

        val timeString =  getTimeStringFromQuizResult(quizResult)
            if(timeString.isNotEmpty()) {
                completionAndTimeString += "\n" + timeString
            }

        quizResultTimeText?.text = completionAndTimeString

    } else if (quizResult.endDate != null) {
        // quiz complete

        // hide clickable left side
        quizResultImagePatch?.visibility = View.GONE

        quizResultTitle?.text = getString(R.string.quiz_result_title_finished)

        quizResultImage?.setImageResource(R.drawable.quiz_result_complete_image)

        quizResultLayout?.visibility = View.VISIBLE

        // points layout
        quizResultPointsLayout?.visibility = View.VISIBLE

        // show differently formatted date depending on how long ago the quiz was done
        val now = System.currentTimeMillis()
        // The relative date measures from the end date to now, with a resolution picked by
        // getRelativeTimeSpanUnit.
        val endDateInMillis = quizResult.endDate!!.time
        val diff: Long = now - endDateInMillis
        val spanUnit = getRelativeTimeSpanUnit(diff)
        quizResultDate?.text = DateUtils.getRelativeTimeSpanString(
            endDateInMillis, now,
            spanUnit
        )

        // reachedPoints comes from evaluateAndShowResults, and maxPoints is recomputed from the
        // quiz on every load.
        quizResultPointsText?.text = String.format(
            getString(R.string.quiz_result_points_text), quizResult.reachedPoints, quizResult.maxPoints)

        val timeString =  getTimeStringFromQuizResult(quizResult)
        // The time row is hidden only when the formatted duration is empty.
        if(timeString.isEmpty()) {
            quizResultTimeLayout?.visibility = View.GONE
        } else {
            quizResultTimeLayout?.visibility = View.VISIBLE
            quizResultTimeText?.text = timeString
        }
        quizResultTimeText?.text = getTimeStringFromQuizResult(quizResult)
        // Opening the detail view serializes the result as it is at click time and requires
        // serializedQuiz to be set.
        quizResultLayout?.setOnClickListener {
            val serializedQuizResult = Gson().toJson(quizResult)

            val resultFragment =
                QuizResultDetailFragment.newInstance(serializedQuiz!!, serializedQuizResult)
            (activity as MainActivity).addChildFragment(resultFragment)
        }
    } else {
        // show nothing -> no result
        if (quizResult.startDate == null && quizResult.endDate == null) {
            // hide clickable left side
            quizResultImagePatch?.visibility = View.GONE

            quizResultLayout?.visibility = View.GONE
        }
    }

}


/**
 * Must run before any of the show or set methods. They use ?. on these fields, so unbound views
 * would silently be left unchanged.
 */
private fun initViews(view: View) {

    // quiz header

    quizHeaderImage = view.findViewById(R.id.quiz_header_image)

    quizTitleTextView = view.findViewById(R.id.quizTitle)
    quizTextView = view.findViewById(R.id.quizText)

    // quiz result-layout

    quizResultLayout = view.findViewById(R.id.quiz_result_layout)

    quizResultTitle = view.findViewById(R.id.quiz_result_title)
    quizResultDate = view.findViewById<TextView>(R.id.quiz_result_date)
    quizResultImage = view.findViewById<ImageView>(R.id.quiz_result_image)

    quizResultImagePatch = view.findViewById(R.id.quiz_result_image_patch_layout)

    quizResultPointsLayout = view.findViewById(R.id.quiz_result_detail_points_layout)
    quizResultPointsText = view.findViewById<TextView>(R.id.quiz_result_points_text)

    quizResultTimeLayout = view.findViewById(R.id.quiz_result_detail_time_layout)
    quizResultTimeIcon = view.findViewById<ImageView>(R.id.quiz_result_time_icon)
    quizResultTimeText = view.findViewById<TextView>(R.id.quiz_result_time_text)

    //highscore upload
    quizHighscoreLayout = view.findViewById(R.id.quiz_result_highscore_layout)

    quizRestartButton = view.findViewById(R.id.quiz_restart_button)
    quizStartButton = view.findViewById(R.id.quiz_start_button)

    // The handler reads quizResult when the layout is clicked, so it sees the result as reloaded
    // in onResume.
    quizHighscoreLayout?.setOnClickListener {
        Log.d(TAG, "highscore click - synced: ${quizResult?.synced}")

        // finished but not uploaded yet -> offer the upload if online
        if (quizResult?.endDate != null && quizResult?.synced != true) {
            if (isInternetAvailable(requireContext())) {
                showHighscoreUploadDialog(Highscore.highscoreFromQuizResult(quizResult!!))
            }
            return@setOnClickListener
        }

        // otherwise just show the highscore list
        val highscoreUrl = getHighscoreUrl(quiz!!.id)
        val highscoreFragment = HighscoreUploadFragment.newInstance(highscoreUrl, null, null, getString(R.string.quiz_result_highscore))
        (activity as MainActivity).addChildFragment(highscoreFragment)
    }
}

/**
 * Builds a new dialog on each call with three choices. Negative calls markAsUploaded, saves and
 * opens the list. Neutral opens the list and leaves the result as it is, so the next click offers
 * the upload again. Positive calls markAsUploaded, saves and submits.
 */
private fun showHighscoreUploadDialog(highscore: Highscore) {
    quizHighscoreUploadDialog = AlertDialog.Builder(requireContext()).create()
    quizHighscoreUploadDialog?.setTitle(getString(R.string.highscore_upload_dialog_title))
    quizHighscoreUploadDialog?.setMessage(getString(R.string.highscore_upload_dialog_text))
    quizHighscoreUploadDialog?.setButton(
        AlertDialog.BUTTON_NEGATIVE,
        getString(R.string.highscore_upload_dialog_negative_button),
        { dialog, which ->
                quizResult?.markAsUploaded()
                saveQuizResults()

                val highscoreUrl = getHighscoreUrl(quiz!!.id)
                val highscoreFragment = HighscoreUploadFragment.newInstance(highscoreUrl, null, null, getString(R.string.quiz_result_highscore))
                (activity as MainActivity).addChildFragment(highscoreFragment)
            }
    )
    quizHighscoreUploadDialog?.setButton(AlertDialog.BUTTON_NEUTRAL,
        getString(R.string.highscore_upload_dialog_neutral_button),
        { dialog, which ->
                val highscoreUrl = getHighscoreUrl(quiz!!.id)
                val highscoreFragment = HighscoreUploadFragment.newInstance(highscoreUrl, null, null, getString(R.string.quiz_result_highscore))
                (activity as MainActivity).addChildFragment(highscoreFragment)
            }
    )
    quizHighscoreUploadDialog?.setButton(AlertDialog.BUTTON_POSITIVE,
        getString(R.string.highscore_upload_dialog_positive_button)) {
            dialog, which ->
        Log.d(TAG, "highscoreUpload")
        quizResult?.markAsUploaded()
        saveQuizResults()
        showHighscoreUpload(highscore)
    }
    quizHighscoreUploadDialog?.show()
}

// aligns the loaded header image, falls back to the placeholder on failure
val requestListener = object : RequestListener<Bitmap> {
    // Any thread may deliver this callback, so the placeholder is set through runOnUiThread.
    // Returning false leaves the failure to Glide's normal handling, and the placeholder is set
    // here because submit() has no view target.
    override fun onLoadFailed(
        e: GlideException?, model: Any?,
        target: Target<Bitmap>, isFirstResource: Boolean
    ): Boolean {
        Log.d(TAG, "glide onLoadFailed")
        requireActivity().runOnUiThread {
            // on loading failure set placeholder drawable again..
            quizHeaderImage?.scaleType = ImageView.ScaleType.CENTER_CROP
            quizHeaderImage?.setImageResource(R.drawable.quizitem_placeholder)
        }
        return false
    }

    override fun onResourceReady(
        resource: Bitmap, model: Any,
        target: Target<Bitmap>, dataSource: DataSource, isFirstResource: Boolean
    ): Boolean {
        Log.d(TAG, "glide onResourceReady")

        // The image is shown only when alignment yields a bitmap. Returning true then marks the
        // resource as handled. If alignment returns null, false is returned and nothing is shown.
        BitmapUtils.alignImageToTopLeftAndCropBottomRight(resource, requireActivity())?.also {
            requireActivity().runOnUiThread {
                // update image ScaleType to aligned
                quizHeaderImage?.scaleType = ImageView.ScaleType.MATRIX
                quizHeaderImage?.setImageBitmap(it)
            }
            return true
        }
        return false
    }
}

private fun setQuizHeader() {
    // set header values from quiz
    quizTitleTextView?.text = quiz?.title
    quizTextView?.text = quiz?.text

    // set quizHeader image if available else placeholder
    if (!quiz?.image.isNullOrEmpty()) {
        // submit() loads into a detached target, so this image reaches quizHeaderImage only
        // through requestListener.
        Glide.with(this /* context */)
            .asBitmap()
            .load(quiz?.image)
            .listener(requestListener)
            .submit()
    } else {
        // The placeholder path binds directly into the view and needs quizHeaderImage to be bound,
        // or the !! throws.
        quizHeaderImage?.scaleType = ImageView.ScaleType.CENTER_CROP
        // if the quiz does not have an image -> set a placeholder.
        Glide.with(this /* context */)
            .load(R.drawable.quizitem_placeholder)
            .centerCrop()
            .into(quizHeaderImage!!)
    }

}

/**
 * Picks one of three states from the result dates. In progress gives continue plus restart.
 * Finished gives a fresh start and hides restart. Not started gives an initial start.
 */
private fun setQuizStartButton() {
    if (quizResult?.startDate != null && quizResult?.endDate == null) {
        // quiz in progress -> apply continue on current question text
        quizStartButton?.let {
            it.text = getString(R.string.quiz_continue_button)
            it.setOnClickListener {
                Log.d(TAG, "quizStartButton -> Resume")
                // Resumes at the number of answers already stored, for example 3 after three
                // answered questions.
                quizStartListener?.onQuizStarted(quizResult?.answers!!.size)
            }
        }
        quizRestartButton?.let {
            it?.visibility = View.VISIBLE
            it?.setOnClickListener { showQuizRestartConfirmationDialog() }
        }
    } else if (quizResult?.endDate != null) {

        quizRestartButton?.visibility = View.GONE

        //if finished -> no restart; only create new
        quizStartButton?.let {
            it.text = getString(R.string.quiz_start_button)
            it.setOnClickListener {
                Log.d(TAG, "quizStartButton -> Restart")
                // make a new fresh QuizResult with the reused quizID
                val oldQuizId = quiz!!.id
                deleteSavedQuizResult(oldQuizId)
                //load freshly created QuizResult again
                quizResult = loadOrCreateQuizResult()
                //explicitly start Quiz timer on click/start
                quizResult?.startDate = Date()
                saveQuizResults()

                // The new start date is saved before the listener is told, so the quiz screen
                // reads a started result.
                quizStartListener?.onQuizStarted(0)
            }
        }
    } else if (quizResult?.startDate == null && quizResult?.endDate == null) {
        // quiz neither started nor finished -> apply start quiz text

        quizStartButton?.let {
            it.text = getString(R.string.quiz_start_button_start_initial)
        }

        quizRestartButton?.visibility = View.GONE

        quizStartButton?.let {
            it.setOnClickListener {
                Log.d(TAG, "quizStartButton -> Start")

                // A quiz without challenges cannot start. The click only logs and the button stays
                // as it is.
                if (quiz?.challenges.isNullOrEmpty()) {
                    Log.d(TAG, "wont start quiz<${quiz?.id}/${quiz?.title}> -> no challenges found")
                    return@setOnClickListener
                }

                //explicitly start Quiz timer on click/start
                quizResult!!.startDate = Date()
                saveQuizResults()

                quizStartListener?.onQuizStarted(0)
            }
        }

    }
}


// confirmed -> delete current QuizResult and replace by empty one
private fun showQuizRestartConfirmationDialog() {
    // In this dialog the positive button only cancels, while the negative button performs the
    // restart.
    quizRestartDialog = AlertDialog.Builder(requireContext()).create()
    quizRestartDialog?.let {
        it.setTitle(getString(R.string.quiz_restart_dialog_title))
        it.setMessage(getString(R.string.quiz_restart_dialog_message))
    }
    quizRestartDialog?.setButton(
        AlertDialog.BUTTON_POSITIVE,
        getString(R.string.default_cancel_button)
    ) { dialog, which ->
        //just cancel dialog
    }
    // The restart deletes the stored result, reloads a fresh one, stamps a new start date and
    // saves it, then starts at question 0, the same steps as the start-again path in
    // setQuizStartButton.
    quizRestartDialog?.setButton(
        AlertDialog.BUTTON_NEGATIVE,
        getString(R.string.quiz_restart_dialog_restart_button)
    ) { dialog, which ->
        val quizId = quiz!!.id

        //1. delete old/persistent QuizResult
        deleteSavedQuizResult(quizId)

        //2. make a new fresh QuizResult with the reused quizID
        //load freshly created QuizResult again
        quizResult = loadOrCreateQuizResult()

        //explicitly start Quiz timer on click/start
        quizResult?.startDate = Date()

        saveQuizResults()

        quizStartListener?.onQuizStarted(0)
    }
    quizRestartDialog?.show()
}


/**
 * Always returns a result. maxPoints is recomputed from the current quiz every time and overrides
 * any stored value. Reading challenges with !! throws if the quiz has none defined.
 */
private fun loadOrCreateQuizResult(): QuizResult {
    val defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(requireContext())

    // calc max Points from quiz question values
    var maxPoints = 0
    quiz?.challenges!!.forEach { maxPoints += it.points }

    // stored result of this quiz
    val serializedQuizResult = defaultSharedPreferences.getString(
        String.format(QuizFragment.QUIZ_RESULT_KEY, quiz!!.id),
        null
    )

    // For challenges worth 10, 20 and 5 points with nothing stored, the result is a new QuizResult
    // for the quiz id with 3 questions and maxPoints 35.
    if (serializedQuizResult == null) {
        // if not stored yet -> create new QuizResult
        return QuizResult( quiz!!.id, quiz!!.challenges!!.size).also {
            it.maxPoints = maxPoints
        }

    } else {
        val gson = Gson()
        // Stored JSON that cannot be parsed yields a fresh, unstarted result. The unreadable entry
        // stays in preferences until the next save overwrites it.
        try {
            val result: QuizResult = gson.fromJson(serializedQuizResult, QuizFragment.QUIZ_RESULT_TYPE)
            result.maxPoints = maxPoints
            return result
        } catch (e: Exception) {
            // if the stored result can't be read -> just build a new result
            return QuizResult(quiz!!.id, quiz!!.challenges!!.size).also {
                it.maxPoints = maxPoints
            }
        }
    }
}

/**
 * Serializes the whole current quizResult and writes it under the quiz's key. apply() updates
 * memory at once and writes to disk in the background.
 */
private fun saveQuizResults() {
    Log.d(TAG, "saveQuizResults")

    val defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(requireContext())
    val gson = Gson()
    val serializedQuizResults = gson.toJson(quizResult)
    defaultSharedPreferences.edit()
        .putString(String.format(QuizFragment.QUIZ_RESULT_KEY, quiz!!.id), serializedQuizResults)
        .apply()
}

/**
 * For 3 challenges worth 10, 20 and 5 and answers scoring 10, 0 and 5: correctAnswers is 2,
 * reachedPoints is 15, questionCount is 3 and maxPoints is 35 from the load.
 */
private fun evaluateAndShowResults() {
    val totalQuestions = quiz!!.challenges!!.size

    var totalPoints = 0
    quiz!!.challenges!!.forEach { challenge -> totalPoints += challenge.points }

    val correctAnswerList = quizResult!!.answers.filter { answer -> answer.points > 0 }.toList()
    val reachedPoints = quizResult!!.answers.sumOf { answer -> answer.points }

    quizResult?.reachedPoints = reachedPoints
    quizResult?.correctAnswers = correctAnswerList.size
    quizResult?.questionCount = totalQuestions

    // The end date is set to the current time on each call, which is why onCreateView removes the
    // SHOW_RESULTS flag first.
    quizResult?.endDate = Date()
    saveQuizResults()

    val highscore = Highscore.highscoreFromQuizResult(quizResult!!)
    // if the quiz is already synced -> do nothing automatically, but rather wait for the user to decide what to do.
    if (quizResult?.synced != true) {
        // skip the dialog and directly move on to the highscore upload, only if internet available
        if (isInternetAvailable(requireContext())) {
            showHighscoreUpload(highscore)
        }
    }
}


/**
 * Builds the host URL plus the flavor URL plus the quiz path. For quizId 42 the path part is
 * "/quiz/42/highscore/".
 */
private fun getHighscoreUrl(quizId: Long): String {
    // url to quiz/id/highscore
    var highscoreUrl = SyncManager.getCurrentHostUrl(requireContext()) + SyncManager.getFlavorUrl(requireContext())

    highscoreUrl += "/quiz/${quizId}/highscore/"

    return highscoreUrl
}


    private fun showHighscoreUpload(highscore: Highscore) {
    val defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(requireContext())
    // The submit endpoint is the highscore URL with "submit/" appended. Which stored device id is
    // read depends on a substring of that URL.
    var url = getHighscoreUrl(highscore.quiz) + "submit/"

    var selectedDeviceID = when {
        url.contains("eventbert-stg") -> {
            // Staging device ID
            defaultSharedPreferences.getLong("fcm_device_id_staging", 0L).toString()
        }
        url.contains("eventbert-dev") -> {
            // Dev device ID
            defaultSharedPreferences.getLong("fcm_device_id_dev", 0L).toString()
        }
        else -> {
            // Production device ID
            defaultSharedPreferences.getLong("fcm_device_id_prod", 0L).toString()
        }
    }
    highscore.deviceId = selectedDeviceID

    // request parameters for the highscore submit
    var highscoreJson = "completionTimeStamp=" + highscore.completionTimeStamp.toString() + "&completionDuration=" + String.format(Locale.US, "%.2f", highscore.completionDuration) + "&points=" + highscore.points +
            "&action=saveQuizResultStep1&device=" + highscore.deviceId

    val quizResult =  quizResult!!

    val dialogTitle = getString(R.string.quiz_result_highscore)

    // The result is passed along with the request, so the upload fragment receives the same object
    // this fragment holds.
    val highscoreUploadFragment = HighscoreUploadFragment.newInstance(url, highscoreJson, quizResult, dialogTitle)
    (activity as MainActivity).addChildFragment(highscoreUploadFragment)
}

/**
 * Removing the key makes the next loadOrCreateQuizResult build a fresh result.
 */
private fun deleteSavedQuizResult(quizId: Long) {
    val defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(requireContext())
    defaultSharedPreferences.edit()
        .remove(String.format(QuizFragment.QUIZ_RESULT_KEY, quizId))
        .apply()

    // if there is currently a fallback quizResult active -> reset endDate;
    // so restarting quiz works also when said quizResult was retrieved from fallback.
    quizResult?.endDate = null
}

private fun checkIfBluetoothIsRequired(): Boolean {
    if (quiz?.challenges.isNullOrEmpty()) {
        // yes for empty/undefined
        return true
    }

    quiz?.challenges?.forEach { challenge ->
        if (challenge.active_beacon_region != null || challenge.answer_beacon_region != null) {
            return true
        }
    }
    return false
}

private fun checkIfBluetoothIsEnabled(): Boolean {
    val bluetoothAdapter = BluetoothAdapter.getDefaultAdapter()
    return if (bluetoothAdapter == null) {
        // Device doesn't support Bluetooth
        false
    } else {
        bluetoothAdapter.isEnabled
    }
}

private fun showBluetoothWarning() {
    val alertDialogBuilder = AlertDialog.Builder(requireContext())
    alertDialogBuilder.setMessage(R.string.bluetooth_required)
        .setCancelable(false)
        .setPositiveButton(R.string.bluetooth_required_button) { dialog, _ ->
            dialog.dismiss()
        }

    val alertDialog = alertDialogBuilder.create()
    alertDialog.show()
}

private fun checkIfLocationPermissionNeeded(): Boolean {
    if (quiz?.challenges.isNullOrEmpty()) {
        return true
    }

    quiz?.challenges?.forEach { challenge ->
        if (challenge.active_beacon_region != null || challenge.active_region != null || challenge.answer_beacon_region != null || challenge.answer_region != null) {
            return true
        }
    }
    return false
}

/**
 * Returns true only if the active network reports a Wi-Fi, cellular or Ethernet transport. No
 * active network, no capabilities or any other transport yields false.
 */
private fun isInternetAvailable(context: Context): Boolean {
    val connectivityManager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
    val activeNetwork = connectivityManager.activeNetwork ?: return false
    val networkCapabilities = connectivityManager.getNetworkCapabilities(activeNetwork) ?: return false

    return when {
        networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) -> true
        networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) -> true
        networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET) -> true
        else -> false
    }
}

/**
 * Callback of ManualHighscoreUploadClickListener. Unlike the automatic path in
 * evaluateAndShowResults, it submits even when the result is already synced, and it shows a toast
 * when offline.
 */
override fun onHighscoreUploadClicked() {
    Log.d(TAG, "onHighscoreUploadClicked")
    val highscore = Highscore.highscoreFromQuizResult(quizResult!!)

    if (isInternetAvailable(requireContext())) {
        showHighscoreUpload(highscore)
    } else {
        Toast.makeText(context, getString(R.string.highscore_upload_offline_message), Toast.LENGTH_SHORT).show()
    }
}

// picks the resolution for the relative result date
private fun getRelativeTimeSpanUnit(dateDiff: Long): Long {
    // Returns the minimum resolution for DateUtils.getRelativeTimeSpanString. 30 s gives seconds,
    // 10 min gives minutes, 3 h gives hours and 2 days gives days.
    var unit = DateUtils.MINUTE_IN_MILLIS
    if (dateDiff < DateUtils.MINUTE_IN_MILLIS) {
        unit = DateUtils.SECOND_IN_MILLIS
    } else if (dateDiff >= DateUtils.HOUR_IN_MILLIS) {
        unit = DateUtils.DAY_IN_MILLIS
        if (dateDiff < DateUtils.DAY_IN_MILLIS) {
            unit = DateUtils.HOUR_IN_MILLIS
        }
    }
    return unit
}

    companion object {
        val RESULT_DATE_FORMAT = "dd.MM.yyyy, HH:mm"

        val SHOW_RESULTS = "show_results"

        val QUIZ = "quiz"

        /**
         * Gson needs this reflected Type to deserialize the preferences JSON into a Quiz.
         */
        val QUIZ_TYPE: Type = object : TypeToken<Quiz>() {}.type

        val CURRENT_QUIZ_KEY_QUIZ_START_FRAGMENT = "current_quiz_key_quiz_start_fragment"


        /**
         * The quiz JSON is stored under a single fixed preference key, so creating another
         * instance overwrites the quiz any earlier instance would read. apply() makes the new
         * value visible in memory before onCreateView reads it.
         */
        fun newInstance(serializedQuiz: String, context: Context, shouldShowResults: Boolean): QuizStartFragment {
            val fragment = QuizStartFragment()
            val args = Bundle()

            // the quiz is handed over via the shared preferences
            PreferenceManager.getDefaultSharedPreferences(context)
                .edit()
                .putString(CURRENT_QUIZ_KEY_QUIZ_START_FRAGMENT, serializedQuiz)
                .apply()

            // Read back and removed in onCreateView. Passing true makes the first view creation
            // score the quiz and stamp its end date.
            args.putBoolean(SHOW_RESULTS, shouldShowResults)

            fragment.arguments = args
            return fragment
        }
    }

}
