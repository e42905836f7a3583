/*
 * Shows a list of quizzes passed in as JSON through the fragment arguments, pairs each quiz with
 * any result stored locally in default shared preferences, and opens a quiz fragment when an item
 * is tapped. The toolbar follows sync state: the fragment registers for styling callbacks in
 * onCreate, deregisters in onDestroy, and restyles the toolbar on each callback or when a new-data
 * flag is set at resume. On resume it also replays a pending navigation target saved in
 * preferences by simulating a click on the matching item. The adapter lives in the companion
 * object, so it is shared by all instances and must be assigned in onCreateView before onResume
 * reads it.
 */
package at.fenvaria.eventbert.ui.quiz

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
import android.widget.ListView

import androidx.appcompat.widget.Toolbar
import androidx.core.content.res.ResourcesCompat
import androidx.fragment.app.Fragment
import androidx.preference.PreferenceManager

import at.fenvaria.eventbert.MainActivity
import at.fenvaria.eventbert.R
import at.fenvaria.eventbert.apiclient.StylingSyncCallback
import at.fenvaria.eventbert.apiclient.SyncManager
import at.fenvaria.eventbert.data.Quiz
import at.fenvaria.eventbert.data.QuizResult
import at.fenvaria.eventbert.data.Styling
import at.fenvaria.eventbert.util.PreferenceHelper
import at.fenvaria.eventbert.util.quiz.QuizListViewAdapter

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

import java.lang.reflect.Type

import retrofit2.Call
import retrofit2.Response

class QuizListFragment : Fragment(), StylingSyncCallback {
    lateinit var listView: ListView

    override fun onCreate(savedInstanceState: Bundle?) {
        Log.d(javaClass.simpleName, "onCreate")
        SyncManager.registerStylingCallBack(this)
        // If the activity is not a MainActivity or logging throws, the error is only printed and
        // creation continues.
        try {
            (requireActivity() as MainActivity).logFirebaseEvent(this.getString(R.string.fa_quiz_list_openend))
        } catch (e: Exception) {
            e.printStackTrace()
        }
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.quiz_list_fragment, container, false)

        // The title argument is also passed as the style argument to setToolbarStyle.
        val style = arguments?.getString(TITLE)
        val toolbar = view.findViewById<Toolbar>(R.id.toolbar)
        (activity as MainActivity).setToolbarStyle(toolbar, style)

        if (arguments != null) {
            toolbar.title = arguments?.getString(TITLE)
            // newInstance stores false when fragmentBack is null, so the back arrow appears only
            // when true was explicitly requested.
            if (arguments?.getBoolean(FRAGMENT_BACK) == true) {
                val icon = ResourcesCompat.getDrawable(resources, R.drawable.baseline_arrow_back, null)

                // The arrow is tinted only once styling has been synced; API 29 and up use
                // BlendModeColorFilter, older versions use the PorterDuff overload, both with
                // SRC_ATOP.
                if (SyncManager.styling != null) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                        icon?.colorFilter = BlendModeColorFilter(Color.parseColor(SyncManager.styling?.navBarTintColor), BlendMode.SRC_ATOP)
                    } else {
                        icon?.setColorFilter(Color.parseColor(SyncManager.styling?.navBarTintColor), PorterDuff.Mode.SRC_ATOP)
                    }
                }
                toolbar.navigationIcon = icon
                toolbar.setNavigationContentDescription(R.string.content_label_toolbar_back_button)

                toolbar.setNavigationOnClickListener {
                    requireActivity().onBackPressed()
                }
            }
        }

        val gson = Gson()

        // QUIZ_LIST_TYPE describes List<Quiz>, for which Gson builds an ArrayList, so the
        // assignment to ArrayList holds.
        val quizList: ArrayList<Quiz> = gson.fromJson(arguments?.getString(QUIZ_LIST), QUIZ_LIST_TYPE)
        val quizResultList = ArrayList<QuizResult>()
        val preferences = PreferenceManager.getDefaultSharedPreferences(requireContext())
        // A result is added only for quizzes that have a stored, parseable result, so
        // quizResultList is not index-aligned with quizList; for example, with three quizzes and a
        // result only for the second, it holds one entry.
        quizList.forEach { quiz ->
            val localQuiz =
                    quizStringToQuiz(preferences.getString(String.format(QuizFragment.QUIZ_RESULT_KEY, quiz.id), null))
            localQuiz?.let { quizResultList.add(it) }
        }

        listView = view.findViewById(R.id.quizListView)
        listAdapter = QuizListViewAdapter(activity as Context, R.layout.quiz_list_fragment, quizList, quizResultList)
        listView.adapter = listAdapter
        listView.setOnItemClickListener { _, _, position, _ ->
            val quiz = listView.getItemAtPosition(position) as Quiz

            // The tapped quiz is serialized back to JSON and handed to QuizFragment together with
            // its title.
            val quizString = gson.toJson(quiz)
            (activity as MainActivity).addChildFragment(
                    QuizFragment.newInstance(quiz.title, quizString, true,
                            requireContext()) as Fragment
            )
        }

        return view
    }

    // Opens the quiz stored as pending navigation target and clears the stored target.
    private fun checkAndOpenSavedNavigationTarget() {
        val preferences = PreferenceManager.getDefaultSharedPreferences(requireContext())
        // -1 marks the absence of a target.
        val quizId = preferences.getLong(QUIZ_LIST_NAVIGATION_TARGET, -1)
        if (quizId != -1L){
            Log.d(javaClass.simpleName, "checkAndOpenSavedNavigationTarget quizId: $quizId")
            // The target is removed only when a quiz with that id is in the list; an unmatched id
            // stays stored and is retried on every resume.
            listAdapter.quizList.forEach { quiz->
                if(quiz.id == quizId) {
                    val position = listAdapter.getPosition(quiz)
                    // getChildAt indexes visible rows, but the click listener reads only the
                    // position, so the view argument does not affect which quiz opens.
                    listView.performItemClick(listView.getChildAt(position), position, listAdapter.getItemId(position))

                    preferences.edit().remove(QUIZ_LIST_NAVIGATION_TARGET).apply()
                }

            }
        }
    }

    override fun onResume() {
        // The new-data flag is cleared right after restyling, so the restyle happens once per
        // flag.
        if(PreferenceManager.getDefaultSharedPreferences(requireContext()).getBoolean(PreferenceHelper.NEW_DATA_KEY, false)) {
            val toolbar = view?.findViewById<Toolbar>(R.id.toolbar)!!
            (activity as MainActivity).setToolbarStyle(toolbar)
            PreferenceHelper.removeNewDataFlag(requireContext())
        }
        // Runs after onCreateView in the lifecycle, so listAdapter is already initialized here.
        checkAndOpenSavedNavigationTarget()
        super.onResume()
    }

    override fun onDestroy() {
        SyncManager.deregisterStylingCallback(this)
        super.onDestroy()
    }

    companion object {

        val QUIZ_LIST = "quiz_list"
        val TITLE = "title"
        val FRAGMENT_BACK = "showBackButton"
        val QUIZ_LIST_NAVIGATION_TARGET = "quiz_list_navigation_target"
        val QUIZ_LIST_TYPE: Type = object : TypeToken<List<Quiz>>() {
        }.type

        /**
         * Each onCreateView overwrites this with its own instance's adapter.
         */
        lateinit var listAdapter: QuizListViewAdapter

        fun newInstance(quizList: String, title: String?, fragmentBack: Boolean?): QuizListFragment {
            val fragment = QuizListFragment()
            val bundle = Bundle()
            bundle.putString(QUIZ_LIST, quizList)
            bundle.putString(TITLE, title)
            bundle.putBoolean(FRAGMENT_BACK, fragmentBack == true)
            fragment.arguments = bundle
            return fragment
        }
    }

    /**
     * Returns null for a missing or malformed JSON string, so that quiz simply gets no result.
     */
    private fun quizStringToQuiz(quiz: String?): QuizResult? {
        if (quiz == null) {
            return null
        }
        val gson = Gson()
        return try {
            gson.fromJson(quiz, QuizFragment.QUIZ_RESULT_TYPE)
        } catch (e: Exception) {
            null
        }
    }

    override fun onStylingSyncSucess(call: Call<List<Styling>>, response: Response<List<Styling>>) {
        // Callbacks can arrive while the fragment is detached or has no view, so restyling is
        // skipped then.
        if (activity != null && view != null) {
            val toolbar = view?.findViewById<Toolbar>(R.id.toolbar)!!
            (activity as MainActivity).setToolbarStyle(toolbar)
        }
    }

    override fun onStylingSyncFailure(call: Call<List<Styling>>?, t: Throwable) {
        // Failure restyles with whatever styling is currently available, just like success.
        if (activity != null && view != null) {
            val toolbar = view?.findViewById<Toolbar>(R.id.toolbar)!!
            (activity as MainActivity).setToolbarStyle(toolbar)
        }
    }
}
