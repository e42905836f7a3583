/*
 * Hosts a quiz: the quiz JSON comes from the fragment arguments or, failing that, from shared
 * preferences, and one container swaps between a start/results child fragment and a child fragment
 * for each challenge. onResume loads the stored result for the quiz id, or builds a new one, and
 * either resumes the running quiz or shows the start screen. Child fragments report back through
 * onQuizStarted and onQuestionAnswered, which move to the next challenge or finish the quiz.
 * currentChildFragment records which child is shown, and the toolbar back button uses it to choose
 * between pausing the quiz and leaving it.
 */
package at.fenvaria.eventbert.ui.quiz

import android.Manifest
import android.content.Context
import android.graphics.BlendMode
import android.graphics.BlendModeColorFilter
import android.graphics.Color
import android.graphics.PorterDuff
import android.os.Build
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.Toolbar
import androidx.core.content.res.ResourcesCompat
import androidx.fragment.app.Fragment
import androidx.preference.PreferenceManager
import at.fenvaria.eventbert.EVBBaseFragment
import at.fenvaria.eventbert.MainActivity
import at.fenvaria.eventbert.R
import at.fenvaria.eventbert.apiclient.SyncFlagManager
import at.fenvaria.eventbert.apiclient.SyncManager
import at.fenvaria.eventbert.data.Quiz
import at.fenvaria.eventbert.data.QuizResult
import at.fenvaria.eventbert.util.LocationServiceManager
import at.fenvaria.eventbert.util.quiz.QuestionAnsweredListener
import at.fenvaria.eventbert.util.quiz.QuizStartedListener
import com.github.piasy.biv.BigImageViewer
import com.github.piasy.biv.loader.glide.GlideImageLoader
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import java.lang.reflect.Type
import java.util.Date

/**
 * Implements both listener interfaces so the start and challenge child fragments can call back
 * into this host.
 */
class QuizFragment: EVBBaseFragment(), QuizStartedListener, QuestionAnsweredListener {
    val TAG = this::class.java.simpleName

    //region Field definitions

    var title: String? = null
    /**
     * Decides whether the start screen shows a back icon and whether pressing it there leaves the
     * activity.
     */
    var fragmentBack: Boolean = false
    /**
     * Passed unchanged to every child fragment's newInstance, so it must be set in onCreateView
     * before any child is shown.
     */
    var serializedQuiz: String? = null
    var quiz: Quiz? = null

    /**
     * Rebuilt on every onResume; onQuestionAnswered fills in its startDate when the quiz first
     * moves past a challenge.
     */
    var quizResult: QuizResult? = null
    /**
     * The child last placed in quizFragmentContainer; it is removed before the next child replaces
     * it.
     */
    var currentChildFragment: Fragment? = null

    var challengeIndexStart = -1
    /**
     * A plain field, so a new fragment instance starts as false and may ask for the notification
     * permission again.
     */
    var permissionAlreadyAskedFor = false

    //endregion

    //region Companion Object

    companion object {
        /**
         * TypeToken keeps the full type information that Gson needs to deserialize these classes.
         */
        val QUIZ_TYPE: Type = object : TypeToken<Quiz>() {}.type
        val QUIZ_RESULT_TYPE: Type = object : TypeToken<QuizResult>() {}.type

        //Preferences
        val CURRENT_QUIZ_LINK = "current_universal_link"
        val CURRENT_QUIZ_KEY_QUIZ_FRAGMENT = "current_quiz_key_quiz_fragment"
        /**
         * Both key templates are formatted with the quiz id, so a quiz with id 7 uses
         * "quiz_result_7" and "quiz_paused_7".
         */
        val QUIZ_RESULT_KEY = "quiz_result_%d"
        val QUIZ_PAUSED = "quiz_paused_%d"

        //Fragment Arguments
        val TITLE = "title"
        val FRAGMENT_BACK = "showBackButton"
        val QUIZ = "quiz"

        val PERMISSION_REQUEST_FINE_LOCATION = 1
        val PERMISSION_REQUEST_COARSE_LOCATION = 2

        /**
         * Besides building the arguments, it writes the quiz to shared preferences at once, even
         * if the fragment is never shown.
         */
        fun newInstance(title: String?, serializedQuiz: String, fragmentBack: Boolean?, context: Context) : QuizFragment {
            val fragment = QuizFragment()
            val args = Bundle()
            val prefManager = PreferenceManager.getDefaultSharedPreferences(context)
            args.putString(TITLE, title)
            // The serialized quiz goes into the arguments and into shared preferences.
            // onCreateView reads it from the arguments and falls back to the stored value.
            args.putString(QUIZ, serializedQuiz)
            prefManager.edit().putString(CURRENT_QUIZ_KEY_QUIZ_FRAGMENT, serializedQuiz).apply()
            // A null fragmentBack is stored as false, so the start screen then has no back icon.
            args.putBoolean(FRAGMENT_BACK, fragmentBack ?: false)
            fragment.arguments = args

            return fragment
        }
    }

    //endregion

    //region LifeCycle

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View
    {
        Log.d(TAG, "onCreateView")

        val view = inflater.inflate(R.layout.quiz_controller_layout, container, false)
        title = arguments?.getString(TITLE)
        // The default of true applies only when the key is missing; if there are no arguments at
        // all, the !! throws.
        fragmentBack = arguments?.getBoolean(FRAGMENT_BACK, true)!!

        // "Quiz" is only a fallback title; a non-null title on the parsed quiz replaces it below.
        if (title.isNullOrEmpty()) {
            title = "Quiz"
        }
        val toolbar = view.findViewById<Toolbar>(R.id.fragment_quiz_toolbar)
        showBackButton(fragmentBack)

        // Sets up the image viewer library with a Glide loader before any child fragment that may
        // use it is created.
        BigImageViewer.initialize(GlideImageLoader.with(activity?.applicationContext))

        val sharedPref = PreferenceManager.getDefaultSharedPreferences(requireContext())

        // The arguments take priority; the copy in preferences is used only when the arguments
        // hold no quiz string.
        serializedQuiz = arguments?.getString(QUIZ) ?: sharedPref.getString(CURRENT_QUIZ_KEY_QUIZ_FRAGMENT, "")
        quiz = Gson().fromJson(serializedQuiz, QUIZ_TYPE)

        if (quiz?.title != null) {
            title = quiz?.title
        }

        (activity as MainActivity).setToolbarStyle(toolbar, title)

        // The !! on a null quiz id or title throws here; the catch keeps a logging failure from
        // stopping view creation.
        try {
            (requireActivity() as MainActivity).logFirebaseEvent(getString(R.string.fa_quiz_opened), quiz?.id!!, quiz?.title!!)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return view
    }

    override fun onCreate(savedInstanceState: Bundle?)
    {
        super.onCreate(savedInstanceState)
    }

    override fun onPermissionRequestResult(permission: String, isGranted: Boolean) {

        Log.d(TAG, "onPermissionRequestResult: $permission / $isGranted")

        // The POST_NOTIFICATIONS result does not start the quiz by itself; the next onQuizStarted
        // call goes ahead because permissionAlreadyAskedFor is already true.
        when(permission) {

            Manifest.permission.POST_NOTIFICATIONS -> {
            }
        }
    }

    override fun onMultiplePermissionRequestResult(permissions: Map<String, Boolean>) {
        // not needed here
    }

    override fun onResume()
    {
        Log.d(TAG, "onResume")

        quizResult = loadOrCreateQuizResult()

        // Resumes only a quiz that has started, has not ended and is not paused. With three stored
        // answers it calls onQuizStarted(3); any other state shows the start screen.
        if (quizResult!!.startDate != null && quizResult!!.endDate == null && !isQuizPaused()) {
            Log.d(TAG, "resumingQuiz")
            onQuizStarted(quizResult!!.answers.size)
        } else {
            Log.d(TAG, "showQuizStartFragment")
            showQuizStartFragment(false)
        }

        val sharedPref = PreferenceManager.getDefaultSharedPreferences(requireContext())
        // Stores the quiz link on each resume; onQuestionAnswered removes it when the last
        // challenge is done.
        sharedPref.edit().putString(CURRENT_QUIZ_LINK, getUniversalQuizLink()).apply()
        super.onResume()
    }

    override fun onStop()
    {
        Log.d(TAG, "onStop")

        if (currentChildFragment != null && currentChildFragment is QuizChallengeFragment) {
            if (!isQuizPaused()) {
                val quizChallengeFragment = currentChildFragment as QuizChallengeFragment
            }
        }
        super.onStop()
    }

    override fun onDestroy()
    {
        Log.d(TAG, "onDestroy")
        // Drops the reference so a later show call does not try to remove a child from a destroyed
        // fragment.
        currentChildFragment = null
        super.onDestroy()
    }

    //endregion

    //region Private Methods

    private fun getUniversalQuizLink(): String {
        // The quiz id is added straight after the current URL as "quiz/<id>", with no separator
        // inserted between them.
        var currentUrl = SyncManager.getCurrentUrl(requireContext())
        return "$currentUrl" + "quiz/${quiz?.id}"
    }

    private fun resetUniversalQuizLink(context: Context) {

        PreferenceManager.getDefaultSharedPreferences(context).edit().remove(CURRENT_QUIZ_LINK).apply()
    }

    /**
     * On Android 13 and later, the first start that lacks the notification permission only asks
     * for it and returns without starting. The quiz then starts on the next call, whether or not
     * the permission was granted.
     */
    override fun onQuizStarted(challengeIndex: Int)
    {
        Log.d(TAG, "onQuizStarted with challenge index: $challengeIndex")
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {

            if (checkPermission(Manifest.permission.POST_NOTIFICATIONS)) {
                challengeIndexStart = -1
                executeQuizStart(challengeIndex)
            } else if (permissionAlreadyAskedFor) {
                challengeIndexStart = -1
                executeQuizStart(challengeIndex)
            } else {
                challengeIndexStart = -1
                val message = getString(R.string.notification_permission_rationale)
                requestPermission(Manifest.permission.POST_NOTIFICATIONS, message)
                permissionAlreadyAskedFor = true
            }

        } else {
            executeQuizStart(challengeIndex)
        }
    }

    private fun executeQuizStart(challengeIndex: Int) {
        Log.d(TAG, "executeQuizStart")

        // Only a start at challenge 0 counts as a new quiz for the started event; resuming from a
        // later index does not log it.
        if (challengeIndex == 0) {
            // Start of quiz
            try {
                (requireActivity() as MainActivity).logFirebaseEvent(getString(R.string.fa_quiz_started), quiz?.id!!, quiz?.title!!)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        // A quiz with no challenges shows nothing further; the start screen stays in place.
        if (!quiz?.challenges.isNullOrEmpty()) {
            getUniversalQuizLink()
            showChallengeFragment(challengeIndex)
        }
    }

    override fun onQuestionAnswered(challengeIndex: Int) {

        Log.d(TAG, "onQuestionAnswered with challenge index: $challengeIndex")

        // Any location tracking from the challenge just answered stops before the next challenge
        // or the results appear.
        LocationServiceManager.stopService(requireContext())

        // With 5 challenges, answering index 3 shows index 4, and answering index 4 gives 5, which
        // is not less than 5, so the results appear.
        var nextChallengeIndex = challengeIndex + 1
        if (nextChallengeIndex < quiz!!.challenges!!.size) {

            if (quizResult!!.startDate == null) {
                quizResult!!.startDate = Date()
            }

            showChallengeFragment(nextChallengeIndex)
        } else {
            // End of quiz - show results
            try {
                (requireActivity() as MainActivity).logFirebaseEvent(getString(R.string.fa_quiz_completed), quiz?.id!!, quiz?.title!!)
            } catch (e: Exception) {
                e.printStackTrace()
            }

            resetUniversalQuizLink(requireContext())

            // showQuizStartFragment(fragmentBack) does nothing when fragmentBack is false, so the
            // icon has to be cleared here first.
            if (!fragmentBack) {
                hideBackButton()
            }
            showQuizStartFragment(true)
            SyncFlagManager.removeQuizInProgressFlag(requireContext())
        }
    }

    private fun showChallengeFragment(challengeIndex: Int) {

        // An invalid index or missing challenges throws here. Only the analytics event is skipped;
        // the child fragment is still created below.
        try {
            val newChallenge = quiz?.challenges!![challengeIndex]
            (requireActivity() as MainActivity).logFirebaseEvent(getString(R.string.fa_quiz_challenge_started), newChallenge.id, newChallenge.title)
        } catch (e: Exception) {
            e.printStackTrace()
        }

        val fragment = QuizChallengeFragment.newInstance(serializedQuiz!!, challengeIndex, requireContext())
        fragment.setChallengeAnsweredListener(this)
        // The old child is removed and the new one put in place in two separate transactions; both
        // are committed asynchronously.
        if (currentChildFragment != null) {
            childFragmentManager.beginTransaction().remove((currentChildFragment)!!).commit()
        }
        currentChildFragment = fragment
        childFragmentManager.beginTransaction().replace(R.id.quizFragmentContainer, fragment).commit()
        // Challenges always get a back icon, because that button is the only way shown here to
        // pause a quiz.
        showBackButton(true)
    }

    private fun showQuizStartFragment(shouldShowResults: Boolean) {
        Log.d(TAG, "in showQuizStartFragment")

        val fragment = QuizStartFragment.newInstance(serializedQuiz!!, requireContext(), shouldShowResults)
        fragment.quizStartListener = this

        if (currentChildFragment != null) {
            childFragmentManager.beginTransaction().remove((currentChildFragment!!)).commit()
        }
        currentChildFragment = fragment
        childFragmentManager.beginTransaction().replace(R.id.quizFragmentContainer, fragment).commit()
        // The start screen shows the back icon only when fragmentBack is set.
        showBackButton(fragmentBack)
    }

    /**
     * maxPoints is always recomputed from the current challenges and overwrites any stored value;
     * points 10, 20 and 30 give 60. A missing or unparseable stored result gives a new QuizResult
     * sized to the number of challenges.
     */
    private fun loadOrCreateQuizResult(): QuizResult {
        val sharedPref = PreferenceManager.getDefaultSharedPreferences(requireContext())

        var maxPoints = 0
        quiz!!.challenges!!.forEach { challenge -> maxPoints += challenge.points }

        val serializedQuizResult = sharedPref.getString(String.format(QUIZ_RESULT_KEY, quiz!!.id), null)

        if (serializedQuizResult == null) {
            val quizResult = QuizResult(quiz!!.id, quiz!!.challenges!!.size)
            quizResult.maxPoints = maxPoints
            return quizResult
        }

        val gson = Gson()
        try {
            val quizResult: QuizResult? = gson.fromJson(serializedQuizResult, QUIZ_RESULT_TYPE)
            quizResult!!.maxPoints = maxPoints
            return quizResult
        } catch (e: Exception) {
            Log.e(TAG, "loadOrCreateQuizResult", e)
            val quizResult = QuizResult(quiz!!.id, quiz!!.challenges!!.size)
            quizResult.maxPoints = maxPoints
            return quizResult
        }
    }

    /**
     * Only the icon is cleared; the navigation click listener set by showBackButton stays
     * attached.
     */
    private fun hideBackButton() {
        val toolbar = view?.findViewById<Toolbar>(R.id.fragment_quiz_toolbar)
        toolbar?.navigationIcon = null
    }

    /**
     * Passing false changes nothing, so an icon set earlier stays visible unless hideBackButton
     * clears it.
     */
    private fun showBackButton(showBackNavigation: Boolean) {

        if (showBackNavigation) {
            var backIcon = ResourcesCompat.getDrawable(resources, R.drawable.baseline_arrow_back, null)
            // When styling is available, the icon is tinted with its navBarTintColor, using
            // BlendModeColorFilter from Android 10 and PorterDuff below that.
            if (SyncManager.styling != null) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    backIcon?.colorFilter = BlendModeColorFilter(Color.parseColor(SyncManager.styling?.navBarTintColor), BlendMode.SRC_ATOP)
                } else {
                    backIcon?.setColorFilter(Color.parseColor(SyncManager.styling?.navBarTintColor), PorterDuff.Mode.SRC_ATOP)
                }

            }
            view?.findViewById<Toolbar>(R.id.fragment_quiz_toolbar)?.navigationIcon = backIcon
            view?.findViewById<Toolbar>(R.id.fragment_quiz_toolbar)?.setNavigationContentDescription(R.string.content_label_toolbar_back_button)
            // The listener checks the current child on each click, so one listener serves both the
            // challenge screen and the start screen.
            view?.findViewById<Toolbar>(R.id.fragment_quiz_toolbar)?.setNavigationOnClickListener { v ->
                Log.d(TAG, "onNavigationClickListener")
                if (currentChildFragment != null && currentChildFragment is QuizChallengeFragment)  {
                    //Pause quiz
                    Log.d(TAG, "backPressed")

                    try {
                        val challenge = (currentChildFragment as QuizChallengeFragment).currentChallenge
                        (requireActivity() as MainActivity).logFirebaseEvent(getString(R.string.fa_quiz_challenge_paused), challenge.id, challenge.title)
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }

                    // Pausing clears the in-progress flag, stops location and beacon tracking,
                    // marks the challenge as paused and cancels its pending notification, then
                    // shows the start screen without results.
                    SyncFlagManager.removeQuizInProgressFlag(requireContext())
                    LocationServiceManager.stopService(requireContext())
                    (currentChildFragment as QuizChallengeFragment).stopBeaconRanging()
                    (currentChildFragment as QuizChallengeFragment).setQuizPaused(true)
                    (currentChildFragment as QuizChallengeFragment).cancelLocationReachedNotification()

                    if (!fragmentBack) {
                        hideBackButton()
                    }
                    showQuizStartFragment(false)
                }
                else if (currentChildFragment != null && currentChildFragment is QuizStartFragment){
                    if (fragmentBack) {
                        // On the start screen, the button leaves the activity only when
                        // fragmentBack is set; otherwise the click does nothing.
                        requireActivity().onBackPressed()
                    }
                }
            }
        }
    }

    /**
     * Reads the per-quiz paused flag, which is false when the key is missing; onResume uses it to
     * avoid resuming a paused quiz.
     */
    private fun isQuizPaused() : Boolean {
        val sharedPref = PreferenceManager.getDefaultSharedPreferences(requireContext())
        return sharedPref.getBoolean(String.format(QUIZ_PAUSED, quiz!!.id), false)
    }

    //endregion
}
