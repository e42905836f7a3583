/*
 * Shows the answers of one quiz attempt on a full screen. newInstance stores a quiz and its result
 * as JSON strings in the arguments, and onCreate turns them back into Quiz and QuizResult objects
 * with Gson. onCreateView then fills the toolbar, the title, the header image and a vertical
 * answer list from those two objects. Because onCreateView dereferences quiz and quizResult with
 * !!, both arguments must hold valid JSON before the view is built.
 */
package at.fenvaria.eventbert.ui.quiz

import android.graphics.BlendMode
import android.graphics.BlendModeColorFilter
import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.drawable.Drawable
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.widget.Toolbar
import androidx.core.content.res.ResourcesCompat
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import at.fenvaria.eventbert.MainActivity
import at.fenvaria.eventbert.R
import at.fenvaria.eventbert.apiclient.SyncManager
import at.fenvaria.eventbert.data.Quiz
import at.fenvaria.eventbert.data.QuizResult
import at.fenvaria.eventbert.util.quiz.QuizResultDetailAdapter

import com.bumptech.glide.Glide
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

import java.lang.reflect.Type

class QuizResultDetailFragment : Fragment() {

    val TAG = this::class.java.simpleName
    var titleTv: TextView? = null
    var headerImage: ImageView? = null
    var recyclerView: RecyclerView? = null
    var quiz: Quiz? = null
    var quizResult: QuizResult? = null
    var adapter: QuizResultDetailAdapter? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A missing bundle or key gives a null string here. Gson returns null for null input, so
        // the matching field stays null.
        val quizString = arguments?.getString(SERIALIZED_QUIZ)
        val resultString = arguments?.getString(SERIALIZED_RESULT)

        val gson = Gson()
        quiz = gson.fromJson(quizString, QUIZ_TYPE)
        quizResult = gson.fromJson(resultString, QUIZ_RESULT_TYPE)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View {
        val view = inflater.inflate(R.layout.fragment_quiz_result_detail, container, false)
        setupBackNavigation(view)
        titleTv = view.findViewById(R.id.quiz_result_title)
        headerImage = view.findViewById(R.id.quiz_header_image)
        recyclerView = view.findViewById(R.id.quiz_result_answer_listview)

        // The quiz!! dereference throws if SERIALIZED_QUIZ was absent or parsed to null.
        titleTv?.let { it.text = quiz!!.title }
        loadHeaderImage()
        // This runs after recyclerView is looked up, because the adapter and layout manager are
        // set on that view.
        setAnswerAdapter()

        return view
    }

    private fun setAnswerAdapter() {
        val context = requireContext()
        // The adapter gets the result's answers and the quiz's challenges, and both lists must be
        // non-null. How the adapter matches answers to challenges is decided inside
        // QuizResultDetailAdapter.
        adapter = QuizResultDetailAdapter(
            quizResult?.answers!!,
            quiz?.challenges!!,
            context
        )
        recyclerView?.adapter = adapter
        recyclerView?.layoutManager = LinearLayoutManager(context)
        val divider = DividerItemDecoration(context, DividerItemDecoration.VERTICAL)
        // Each call adds another decoration, so this relies on being called once for each created
        // view.
        recyclerView?.addItemDecoration(divider)
    }


    private fun loadHeaderImage() {
        // A quiz without an image gets the bundled placeholder drawable, so the header is never
        // left empty.
        if (quiz?.image != null) {
            val fullImgUrl = quiz?.image ?: null
            Glide.with(this)
                .load(fullImgUrl)
                .into(headerImage!!)
        } else {
            Glide.with(this)
                .load(R.drawable.quizitem_placeholder)
                .into(headerImage!!)
        }
    }

    private fun setupBackNavigation(view: View) {
        val toolbar: Toolbar = view.findViewById(R.id.toolbar)
        (activity as MainActivity).setToolbarStyle(toolbar, getString(R.string.quizResult))
        val backDrawable: Drawable? =
            ResourcesCompat.getDrawable(resources, R.drawable.baseline_arrow_back, null)
        // The back arrow is tinted only when server styling is present. Color.parseColor throws on
        // a colour string it cannot parse.
        if (SyncManager.styling != null) {
            // API 29 and later use BlendModeColorFilter, while older versions use the PorterDuff
            // overload. Both apply SRC_ATOP, so the tint replaces the arrow's colour and keeps its
            // shape.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                backDrawable?.colorFilter = BlendModeColorFilter(
                    Color.parseColor(SyncManager.styling?.navBarTintColor), BlendMode.SRC_ATOP
                )
            } else {
                backDrawable?.setColorFilter(
                    Color.parseColor(SyncManager.styling?.navBarTintColor), PorterDuff.Mode.SRC_ATOP
                )
            }
        }
        toolbar.navigationIcon = backDrawable
        toolbar.setNavigationContentDescription(R.string.content_label_toolbar_back_button)
        toolbar.setNavigationOnClickListener {
            // Back navigation is handed to the activity's normal back handling, which pops this
            // fragment when it is on the back stack.
            requireActivity().onBackPressed()
        }
    }

    companion object {
        val SERIALIZED_QUIZ = "serialized_quiz"
        val SERIALIZED_RESULT = "serialized_result"
        /**
         * The keys written here must match the ones read in onCreate.
         */
        fun newInstance(serializedQuiz: String, serializedResult: String): QuizResultDetailFragment {
            val fragment = QuizResultDetailFragment()
            val args = Bundle()
            args.putString(SERIALIZED_QUIZ, serializedQuiz)
            args.putString(SERIALIZED_RESULT, serializedResult)
            fragment.arguments = args

            return fragment
        }

        /**
         * TypeToken captures the full types that Gson needs to rebuild Quiz and QuizResult.
         */
        val QUIZ_TYPE: Type = object : TypeToken<Quiz>() {}.type
        val QUIZ_RESULT_TYPE: Type = object : TypeToken<QuizResult>() {}.type
    }
}
