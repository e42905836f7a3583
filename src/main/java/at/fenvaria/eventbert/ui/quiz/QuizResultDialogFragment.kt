/*
 * Shows a summary dialog for one quiz result with an image, an end date, points, correct answers
 * and elapsed time. newInstance turns the QuizResult into JSON and stores the image URL, and
 * onCreateView decodes both and fills the views. Glide loads the image with a centre crop and
 * rounded top corners, while a progress bar stays visible until requestListener reports success or
 * failure. onStart resizes the window each time the dialog starts.
 */
package at.fenvaria.eventbert.ui.quiz

import android.graphics.drawable.Drawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView

import androidx.fragment.app.DialogFragment

import at.fenvaria.eventbert.R
import at.fenvaria.eventbert.data.QuizResult

import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.MultiTransformation
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.Target
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

import java.lang.reflect.Type
import java.net.MalformedURLException
import java.text.SimpleDateFormat
import java.util.Date

import jp.wasabeef.glide.transformations.RoundedCornersTransformation

class QuizResultDialogFragment : DialogFragment() {
    /**
     * The pattern gives day.month.year and 24-hour time, formatted in the device's default locale
     * and time zone.
     */
    val sdf: SimpleDateFormat = SimpleDateFormat(DATE_FORMAT_STRING)
    var quizImageLoading: ProgressBar? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onStart() {
        super.onStart()
        // -1 and -2 are MATCH_PARENT and WRAP_CONTENT, so the dialog spans the screen width and is
        // only as tall as its content.
        dialog?.window?.setLayout(-1, -2)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View {
        val v = inflater.inflate(R.layout.quiz_result_dialog_fragment, container, false)
        val imageView = v.findViewById<ImageView>(R.id.quizImage)
        quizImageLoading = v.findViewById(R.id.quizImageLoading)
        val date = v.findViewById<TextView>(R.id.quizResultDate)
        val points = v.findViewById<TextView>(R.id.quizResultPoints)
        val questions = v.findViewById<TextView>(R.id.quizResultQuestions)
        val time = v.findViewById<TextView>(R.id.quizResultTime)
        val close = v.findViewById<Button>(R.id.quizResultCloseButton)
        // Without arguments, no fields are filled and only the close button is wired.
        if (arguments != null) {
            val resultString = arguments?.getString(QUIZ_RESULT)
            val quizResult: QuizResult = Gson().fromJson(resultString, QUIZ_RESULT_TYPE)
            val imageUrl = arguments?.getString(QUIZ_IMAGE_URL)
            try {
                // The spinner is shown before either request starts. The shared listener hides it
                // whichever branch runs.
                quizImageLoading?.visibility = View.VISIBLE
                // CenterCrop runs first, then only the top corners are rounded with radius 10 and
                // margin 0.
                val options = RequestOptions().transform(
                    MultiTransformation(
                        CenterCrop(), RoundedCornersTransformation(
                            10, 0,
                            RoundedCornersTransformation.CornerType.TOP
                        )
                    )
                )
                // A null or empty URL falls back to the placeholder drawable, with the same
                // transformation and listener.
                if (imageUrl.isNullOrEmpty()) {
                    Glide.with(this)
                        .load(R.drawable.quizitem_placeholder)
                        .apply(options)
                        .listener(requestListener)
                        .into(imageView)
                } else {
                    Glide.with(this)
                        .load(imageUrl)
                        .apply(options)
                        .listener(requestListener)
                        .into(imageView)
                }
            } catch (e: MalformedURLException) {
                e.printStackTrace()
            }
            // A null endDate means the attempt is not finished, so a "not completed" text is shown
            // in place of a date.
            if (quizResult.endDate == null) {
                date.text = getString(R.string.quizResultNotYetCompleted)
            } else {
                date.text = sdf.format(quizResult.endDate!!)
            }
            // Reached points and maximum points fill the two format arguments of the points string
            // in that order.
            points.text = getString(
                R.string.quizResultPoints,
                quizResult.reachedPoints,
                quizResult.maxPoints
            )
            questions.text = getString(
                R.string.quizResultQuestions,
                quizResult.correctAnswers,
                quizResult.questionCount
            )
            // An unfinished attempt is measured up to the current time. startDate must be
            // non-null, or the !! throws.
            val endTime: Long = if (quizResult.endDate != null) quizResult.endDate!!.time else Date().time
            val duration: Long = endTime - quizResult.startDate!!.time
            // The duration is split into hours, minutes and seconds. For example, 3,725,000 ms
            // gives 1 hour, then 125,000 ms remains, which gives 2 minutes and 5 seconds.
            val diffHours: Long = duration / (60 * 60 * 1000)
            val diffMinutes: Long = duration % (60 * 60 * 1000) / (60 * 1000)
            val diffSeconds: Long = duration % (60 * 60 * 1000) % (60 * 1000) / 1000
            // The hours part appears only when it is above zero, so 125,000 ms shows as "2Min.
            // 5Sek.".
            time.text = (if (diffHours > 0) "${diffHours}Std. " else "") + "${diffMinutes}Min. ${diffSeconds}Sek."
        }
        close.setOnClickListener { dismiss() }
        return v
    }

    /**
     * A property initializer runs during construction, so the listener exists before onCreateView
     * uses it even though it is declared later.
     */
    val requestListener: RequestListener<Drawable?> =
        object : RequestListener<Drawable?> {
            override fun onLoadFailed(
                e: GlideException?,
                model: Any?,
                target: Target<Drawable?>,
                isFirstResource: Boolean,
            ): Boolean {
                quizImageLoading?.visibility = View.GONE
                // Returning false lets Glide still handle the target itself, showing an error
                // drawable if one is set.
                return false
            }

            override fun onResourceReady(
                resource: Drawable,
                model: Any,
                target: Target<Drawable?>?,
                dataSource: DataSource,
                isFirstResource: Boolean,
            ): Boolean {
                quizImageLoading?.visibility = View.GONE
                // Returning false lets Glide put the loaded drawable into the ImageView as usual.
                return false
            }
        }

    companion object {
        val QUIZ_RESULT: String = "quiz_result"
        val QUIZ_IMAGE_URL: String = "quiz_image_url"
        val FRAGMENT_TAG: String = "quiz_result_fragment"
        val DATE_FORMAT_STRING: String = "dd.MM.yyyy HH:mm"

        val QUIZ_RESULT_TYPE: Type = object : TypeToken<QuizResult>() {}.type

        /**
         * The result is stored as JSON, and the image URL is stored as given, under the keys that
         * onCreateView reads.
         */
        fun newInstance(quizResult: QuizResult, quizImage: String): QuizResultDialogFragment {
            val fragment = QuizResultDialogFragment()
            val args = Bundle()
            val resultString = Gson().toJson(quizResult)
            args.putString(QUIZ_RESULT, resultString)
            args.putString(QUIZ_IMAGE_URL, quizImage)
            fragment.arguments = args
            return fragment
        }
    }
}
