/*
 * Shows a two-column grid of collections decoded from a JSON argument, with a quiz section that
 * lists only quizzes the user started but did not finish. onCreateView does nearly all the work.
 * It styles the toolbar, moves or hides the quiz header according to the position argument, and
 * can add a back button. It then sorts the collections, collects their quizzes, and checks each
 * quiz against the result stored in the default shared preferences. The fragment registers with
 * SyncManager in onCreate and deregisters in onDestroy, so styling syncs restyle its toolbar in
 * between. Arguments are expected to come from newInstance.
 */
package at.fenvaria.eventbert.ui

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
import android.widget.LinearLayout
import android.widget.ListView

import androidx.appcompat.widget.Toolbar
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.res.ResourcesCompat
import androidx.fragment.app.Fragment
import androidx.preference.PreferenceManager
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import at.fenvaria.eventbert.MainActivity
import at.fenvaria.eventbert.R
import at.fenvaria.eventbert.apiclient.StylingSyncCallback
import at.fenvaria.eventbert.apiclient.SyncManager
import at.fenvaria.eventbert.data.Collection
import at.fenvaria.eventbert.data.Quiz
import at.fenvaria.eventbert.data.QuizResult
import at.fenvaria.eventbert.data.Styling
import at.fenvaria.eventbert.data.menuitem.MenuItem
import at.fenvaria.eventbert.ui.quiz.QuizFragment
import at.fenvaria.eventbert.ui.quiz.QuizListFragment
import at.fenvaria.eventbert.util.PreferenceHelper
import at.fenvaria.eventbert.util.collection.CollectionListAdapter
import at.fenvaria.eventbert.util.quiz.QuizListViewAdapter

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

import java.lang.reflect.Type

import retrofit2.Call
import retrofit2.Response

class CollectionListFragment : Fragment(), StylingSyncCallback {
    val TAG = this::class.java.simpleName
    var collectionListAdapter: CollectionListAdapter? = null
    var quizListAdapter: QuizListViewAdapter? = null
    /**
     * Container that receives one inflated row per started quiz instead of a list view; kept as a
     * field so onDestroy can clear the rows' click listeners.
     */
    var quizListViewReplacement: LinearLayout? = null

    val collectionListItemClickListener =
        object : CollectionListAdapter.CollectionListItemClickListener {
            override fun onItemClick(view: View?, pos: Int) {
                // The item is looked up by position at click time, so a click opens whatever the
                // adapter holds at that position.
                val content = collectionListAdapter?.getItem(pos)?.collectionHeader?.contentCollectionUrl
                (activity as MainActivity).addChildFragment(
                    ContentFragment.newInstance(collectionListAdapter?.getItem(pos)?.collectionHeader?.title,
                    content, collectionListAdapter?.getItem(pos)?.collectionHeader?.id, true, false))
            }
        }

    override fun onCreate(savedInstanceState: Bundle?) {
        Log.d(TAG, "onCreate")
        // Registration happens before the view exists, so the styling callbacks check for an
        // attached activity and view before touching the toolbar.
        SyncManager.registerStylingCallBack(this)
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.collection_list_redesigned_fragment, container, false)
        val title = arguments?.getString(TITLE)

        val toolbar = view.findViewById<Toolbar>(R.id.toolbar)
        (activity as MainActivity).setToolbarStyle(toolbar, title)

        // Without arguments only the inflated layout and toolbar are set up; no collections or
        // quizzes are shown.
        if (arguments != null) {
            // quiz list can be displayed at different position
            // default quiz list view position top / in this case do nothing
            var quizPos = arguments?.getString(QUIZ_POS)
            // A missing position falls back to top, which updateQuizPosition treats as the
            // layout's default and leaves untouched.
            if (quizPos == null) quizPos = MenuItem.QuizPositionTop
            updateQuizPosition(quizPos, view)

            // check if toolbar back navigation has to be setup
            if (arguments?.getBoolean(FRAGMENT_BACK) == true) {
                // setup toolbar navigation button ( function will go back by default )
                val backIcon = ResourcesCompat.getDrawable(resources, R.drawable.baseline_arrow_back, null)
                // The back icon is tinted only if styling has already been synced; otherwise the
                // drawable keeps its own color. API 29+ uses BlendModeColorFilter, older releases
                // use the PorterDuff overload.
                val styling = SyncManager.styling
                if (styling != null) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                        backIcon?.colorFilter = BlendModeColorFilter(
                            Color.parseColor(styling.navBarTintColor),
                            BlendMode.SRC_ATOP
                        )
                    } else backIcon?.setColorFilter(
                        Color.parseColor(styling.navBarTintColor),
                        PorterDuff.Mode.SRC_ATOP
                    )
                }
                toolbar.navigationIcon = backIcon
                toolbar.setNavigationOnClickListener {
                    requireActivity().onBackPressed()
                }
            }

            val gson = Gson()
            // Collections are sorted ascending by header title and copied into an ArrayList, so
            // the grid and the quiz section below both follow title order.
            val list = ArrayList(
            gson.fromJson<ArrayList<Collection>>(arguments?.getString(COLLECTION_LIST), COLLECTION_LIST_TYPE).sortedBy {
                it.collectionHeader.title
            })


            // adapter for collection list
            val recyclerView = view.findViewById<RecyclerView>(R.id.collection_list_recycler_view)
            // Two columns; the decoration is built with 14 as its spacing argument.
            recyclerView.layoutManager = GridLayoutManager(requireContext(), 2)
            recyclerView.addItemDecoration(CollectionListAdapter.CollectionListItemDecoration(14))
            collectionListAdapter = CollectionListAdapter(list, requireContext()).apply {
                // Stable ids must be enabled before the adapter is attached at the assignment
                // below; RecyclerView rejects the call once the adapter has observers.
                setHasStableIds(true)
            }
            collectionListAdapter?.setItemClickListener(collectionListItemClickListener)
            recyclerView.adapter = collectionListAdapter

            // adapter for quiz list adapter - could be displayed at different position
            val quizList = arrayListOf<Quiz>()
            // Collections without a quiz add nothing, so quizList can be shorter than the
            // collection list or empty.
            list.forEach { collection ->
                collection.quiz?.let { quizList.add(it) }
            }
            val preferences = PreferenceManager.getDefaultSharedPreferences(requireContext())
            val startedQuizWithResultList = arrayListOf<Quiz>()
            val startedQuizResultList = arrayListOf<QuizResult>()

            // A quiz counts as started when its stored result parses and has fewer answers than
            // questions. For example, 3 answers of 10 is shown, while 10 of 10, a missing string
            // or an unparsable string is left out. Each quiz and its result are appended together,
            // so both lists stay index-aligned for the adapter.
            quizList.forEach { quiz ->
                val key = String.format(QuizFragment.QUIZ_RESULT_KEY, quiz.id)
                val quizResultString = preferences.getString(key, null)
                if (!quizResultString.isNullOrEmpty()) {
                    val quizResult = quizResultStringToQuiz(quizResultString)
                    quizResult?.let {
                        if (it.answers.size < it.questionCount) {
                            startedQuizResultList.add(quizResult)
                            startedQuizWithResultList.add(quiz)
                        }
                    }
                }
            }
            // Called even with empty lists so the container is cleared and made invisible.
            updateShownStartedQuizzes(startedQuizWithResultList, startedQuizResultList, view)

            // The header's visibility depends on whether any collection has a quiz, not on how
            // many quizzes were started. With a hidden position it stays GONE as set by
            // updateQuizPosition.
            if (quizList.isEmpty()) {
                view.findViewById<ConstraintLayout>(R.id.collection_list_header).visibility =
                    View.GONE
            } else {
                view.findViewById<ConstraintLayout>(R.id.collection_list_header).apply {
                    if (quizPos != MenuItem.QuizPositionHidden) this.visibility = View.VISIBLE
                }
                // "All quizzes" opens the full quizList as JSON, including unstarted and finished
                // quizzes.
                view.findViewById<ConstraintLayout>(R.id.all_quizzes).setOnClickListener {
                    (activity as MainActivity).addChildFragment(
                        QuizListFragment.newInstance(
                            gson.toJson(quizList),
                            getString(R.string.collection_list_header_title),
                            true
                        )
                    )
                }
            }
        }
        return view
    }

    /**
     * Top is the layout's own arrangement, bottom re-anchors the header below the collection list,
     * and hidden removes the header. Any other string only looks up the views and changes nothing.
     */
    private fun updateQuizPosition(quizPos: String, view: View) {
        if (quizPos == MenuItem.QuizPositionTop) return
        val separatorBelowCollectionHeader = view.findViewById<View>(R.id.separator_below_collection_header)
        val separatorBelowCollectionList = view.findViewById<View>(R.id.separator_below_collection_list)
        val collectionListHeader = view.findViewById<ConstraintLayout>(R.id.collection_list_header)
        val collectionListLayout = view.findViewById<ConstraintLayout>(R.id.collection_list_layout)
        val collectionListScrollLayout = view.findViewById<ConstraintLayout>(R.id.collection_list_scroll_layout)

        if (quizPos == MenuItem.QuizPositionBottom) {
            // collection list moves to the top of the scroll layout, quiz header goes below the list
            separatorBelowCollectionHeader.visibility = View.GONE
            separatorBelowCollectionList.visibility = View.VISIBLE
            (collectionListLayout.layoutParams as ConstraintLayout.LayoutParams).apply {
                topToTop = collectionListScrollLayout.id
                // -1 is ConstraintLayout's unset value; clearing the old topToBottom leaves the
                // list pinned only to the scroll layout's top. Reassigning layoutParams makes the
                // change take effect.
                topToBottom = -1
            }.let { collectionListLayout.layoutParams = it }
            (collectionListHeader.layoutParams as ConstraintLayout.LayoutParams).apply {
                topToTop = -1
                // The header now hangs below the separator that follows the list, and topToTop is
                // cleared so the two constraints don't compete.
                topToBottom = separatorBelowCollectionList.id
            }.let { collectionListHeader.layoutParams = it }
        } else if (quizPos == MenuItem.QuizPositionHidden) {
            separatorBelowCollectionHeader.visibility = View.GONE
            collectionListHeader.visibility = View.GONE
        }
    }

    /**
     * Uses QuizListViewAdapter only as a row factory. Every row is created at once with no
     * recycled view and added to the container, so the container's height grows with the number of
     * started quizzes.
     */
    private fun updateShownStartedQuizzes(
        filteredQuizList: ArrayList<Quiz>,
        filteredQuizResultList: ArrayList<QuizResult>,
        view: View
    ) {
        quizListViewReplacement =
            view.findViewById(R.id.quiz_list_view_replacement)
        // Clears rows from any earlier call so repeated view creation does not duplicate them.
        quizListViewReplacement?.removeAllViews()
        val gson = Gson()
        if (filteredQuizList.isNotEmpty()) {
            quizListAdapter = QuizListViewAdapter(
                activity as Context,
                R.layout.collection_list_redesigned_fragment,
                filteredQuizList,
                filteredQuizResultList
            )
            val amount = quizListAdapter!!.count
            for (i in 0 until amount) {
                val item = quizListAdapter!!.getView(i, null, quizListViewReplacement!!)
                (item.layoutParams as ViewGroup.MarginLayoutParams).also {
                    // Margins are in pixels, not dp; the cast relies on the row having been
                    // inflated with margin-capable layout params.
                    it.setMargins(5, 5, 5, 20)
                }.let {
                    item.layoutParams = it
                }
                quizListViewReplacement?.addView(item)
                item.setOnClickListener {
                    // The quiz at index i is serialized to JSON when clicked and passed to
                    // QuizFragment together with its title.
                    val quiz = gson.toJson(quizListAdapter?.getItem(i))
                    (activity as MainActivity).addChildFragment(
                        QuizFragment.newInstance(
                            quizListAdapter?.getItem(i)?.title,
                            quiz,
                            true,
                            requireContext()
                        )
                    )
                }
            }
            quizListViewReplacement?.visibility = View.VISIBLE
        } else quizListViewReplacement?.visibility = View.INVISIBLE
        quizListViewReplacement?.requestLayout()
    }

    /**
     * Returns null for null input or any parse exception, so a corrupt stored result makes the
     * quiz count as not started.
     */
    private fun quizResultStringToQuiz(quizResultString: String?): QuizResult? {
        if (quizResultString == null) return null
        val gson = Gson()
        return try{
            gson.fromJson<QuizResult>(quizResultString, QuizFragment.QUIZ_RESULT_TYPE)
        } catch (exc: java.lang.Exception) {
            null
        }
    }

    override fun onResume() {
        val preferences = PreferenceManager.getDefaultSharedPreferences(requireContext())
        // The new-data flag is consumed here: the toolbar is restyled once and the flag removed,
        // so later resumes skip this until it is set again.
        if (preferences.getBoolean(PreferenceHelper.NEW_DATA_KEY, false)) {
            (activity as MainActivity).setToolbarStyle(requireView().findViewById(R.id.toolbar))
            PreferenceHelper.removeNewDataFlag(requireContext())
        }
        // Rebinds every grid item on each resume without reloading the list from arguments.
        collectionListAdapter?.notifyDataSetChanged()
        super.onResume()
    }

    override fun onDestroy() {
        // Pairs with the registration in onCreate, so SyncManager stops calling into a destroyed
        // fragment.
        SyncManager.deregisterStylingCallback(this)
        // release click listeners and child views so they don't keep the fragment alive
        if (quizListViewReplacement != null) {
            val size = quizListViewReplacement!!.childCount
            for (i in 0 until size) {
                quizListViewReplacement!!.getChildAt(i).setOnClickListener(null)
            }
            quizListViewReplacement?.removeAllViews()
        }
        super.onDestroy()
    }

    /**
     * Success and failure take the same path: both restyle the toolbar and ignore the call and
     * response objects.
     */
    override fun onStylingSyncSucess(call: Call<List<Styling>>, response: Response<List<Styling>>) {
        // check if the fragment is still attached to the activity before accessing it
        if (activity != null && view != null) {
            (activity as MainActivity).setToolbarStyle(requireView().findViewById(R.id.toolbar))
        }
    }

    override fun onStylingSyncFailure(call: Call<List<Styling>>?, t: Throwable) {
        // check if the fragment is still attached to the activity before accessing it
        if (activity != null && view != null) {
            (activity as MainActivity).setToolbarStyle(requireView().findViewById(R.id.toolbar))
        }
    }

    private fun setListViewHeightBasedOnChildren(listView: ListView?) {
        val listAdapter = listView?.adapter
        if (listView != null && listAdapter != null) {
            var totalHeight = 0
            for (i in 0 until listAdapter.count) {
                val listItem = listAdapter.getView(i, null, listView)
                listItem.measure(0, 0)
                totalHeight += listItem.measuredHeight
            }
            val params = listView.layoutParams
            params.height = totalHeight + (listView.dividerHeight * (listAdapter.count - 1))
            listView.layoutParams = params
            listView.requestLayout()
        } else Log.d(TAG, "Cant set ListView height, ListView or Adapter is null")
    }

    companion object {
        /**
         * A TypeToken keeps the generic element type that erasure would drop, so Gson builds
         * Collection objects rather than maps.
         */
        val COLLECTION_LIST_TYPE: Type = object : TypeToken<List<Collection>>() {}.type
        val COLLECTION_LIST = "collection_list"
        val QUIZ_POS = "quiz_position"
        val TITLE = "title"
        val FRAGMENT_BACK = "showBackButton"

        /**
         * A null fragmentBack is stored as false. A null quizPosition is stored as is and later
         * defaults to top in onCreateView.
         */
        fun newInstance(
            collectionList: String,
            title: String?,
            quizPosition: String?,
            fragmentBack: Boolean?
        ): CollectionListFragment {
            val fragment = CollectionListFragment()
            val args = Bundle()
            args.putString(COLLECTION_LIST, collectionList)
            args.putString(TITLE, title)
            args.putString(QUIZ_POS, quizPosition)
            args.putBoolean(FRAGMENT_BACK, fragmentBack ?: false)
            fragment.arguments = args
            return fragment
        }
    }

}
