/*
 * Fills one quiz list row with the title, a rounded image and details of the latest attempt from
 * an optional QuizResult. Image loading into quizImage happens in sequence. The placeholder loads
 * first, then the remote image when an active network has Wi-Fi, cellular or Ethernet transport,
 * and then the placeholder again when the image is null or empty. Each later Glide load replaces
 * the earlier one in the same view. The result state picks one of three displays. No result, or an
 * unfinished result without a start date, hides the progress fields. An unfinished result shows
 * its start date and the percentage of questions answered. A finished result shows its end date
 * and points reached.
 */
package at.fenvaria.eventbert.util.quiz

import android.content.Context
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import at.fenvaria.eventbert.R
import at.fenvaria.eventbert.data.Quiz
import at.fenvaria.eventbert.data.QuizResult

import com.bumptech.glide.Glide
import com.bumptech.glide.load.MultiTransformation
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.request.RequestOptions

import java.text.SimpleDateFormat

import jp.wasabeef.glide.transformations.RoundedCornersTransformation

class QuizListViewHolder(val container: View, val context: Context) {
    companion object {
        const val DATE_FORMAT = "dd.MM.yyyy"
    }

    /**
     * Uses the default locale and belongs to one holder instance.
     */
    val sdf = SimpleDateFormat(DATE_FORMAT)

    val textViewTitle: TextView = container.findViewById(R.id.quiz_list_cell_title)
    val quizImage: ImageView = container.findViewById(R.id.quiz_cell_image)
    val textViewLastDate: TextView = container.findViewById(R.id.quiz_cell_last_try_date)
    val textViewLastTry: TextView = container.findViewById(R.id.quiz_cell_last_try)
    val percentageProgress: TextView = container.findViewById(R.id.progress_percentage)
    val percentageIndicator: TextView = container.findViewById(R.id.percentage_indicator)


    fun setQuizCell(quiz: Quiz, quizResult: QuizResult?) {

        textViewTitle.text = quiz.title

        // Uses a radius of 10 and a margin of 0, rounding only the left corners. CenterCrop runs
        // first, so the cropped image is what gets rounded.
        val transformation = RoundedCornersTransformation(
            10, 0,
            RoundedCornersTransformation.CornerType.LEFT
        )

        val options = RequestOptions()
            .transform(MultiTransformation(CenterCrop(), transformation))

        val placeholderRid: Int = R.drawable.quizitem_placeholder

        Glide.with(context)
            .load(placeholderRid)
            .apply(options)
            .into(quizImage)

        // Because the placeholder is already loaded, rows with no usable network keep showing it.
        if(isInternetAvailable(context)) {
            Glide.with(context)
                .load(quiz.image)
                .apply(options)
                .into(quizImage)
        }
        // This check runs after the network load, so a null or empty image always ends up showing
        // the placeholder. It hides percentageProgress, but the result branch below makes it
        // visible again when a dated result exists.
        if(quiz.image.isNullOrEmpty()){
            percentageProgress.visibility = View.INVISIBLE
            Glide.with(context)
                .load(placeholderRid)
                .apply(options)
                .into(quizImage)
        }

        if (quizResult == null) {
            textViewLastDate.visibility = View.INVISIBLE
            textViewLastTry.visibility = View.INVISIBLE
            percentageProgress.visibility = View.INVISIBLE
            percentageIndicator.visibility = View.INVISIBLE
        }else{

            textViewLastDate.visibility = View.VISIBLE
            textViewLastTry.visibility = View.VISIBLE
            percentageProgress.visibility = View.VISIBLE
            percentageIndicator.visibility = View.VISIBLE
            percentageProgress.text = getProgressPercentage(quizResult)
            // A missing endDate means the attempt is unfinished. In that case the progress value
            // is a percentage, so the indicator shows "%".
            if (quizResult.endDate == null){
                textViewLastTry.text = context.getString(R.string.quiz_list_started_at)
                if(quizResult.startDate != null){
                    textViewLastDate.text = sdf.format(quizResult.startDate!!)
                    percentageIndicator.text = "%"
                }else{
                    textViewLastDate.visibility = View.INVISIBLE
                    textViewLastTry.visibility = View.INVISIBLE
                    percentageProgress.visibility = View.INVISIBLE
                    percentageIndicator.visibility = View.INVISIBLE
                }
            }else{
                // A finished attempt shows raw points with the points label instead of "%".
                textViewLastDate.visibility = View.VISIBLE
                textViewLastTry.visibility = View.VISIBLE
                percentageProgress.visibility = View.VISIBLE
                percentageIndicator.text = context.getString(R.string.quiz_list_points)
                textViewLastTry.text = context.getString(R.string.quiz_list_finished_at)
                textViewLastDate.text = sdf.format(quizResult.endDate!!)
            }
        }
    }

    /**
     * Returns false when there is no active network or no capabilities for it. Only Wi-Fi,
     * cellular and Ethernet transports count as online.
     */
    private fun isInternetAvailable(context: Context): Boolean {
        val connectivityManager =
            context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val activeNetwork: Network = connectivityManager.activeNetwork?: return false
        val networkCapabilities = connectivityManager.getNetworkCapabilities(activeNetwork)?: return false
        return when {
            networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) -> true
            networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) -> true
            networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET) -> true
            else -> false
        }
    }

    /**
     * A finished attempt returns reachedPoints as it is. An unfinished attempt returns
     * answers/(questionCount/100.0), cut down to a whole number. For example, 3 answers out of 8
     * questions gives 3/0.08 = 37.5, which shows as "37". A questionCount of 0 divides by 0.0,
     * which gives Infinity (shown as Int.MAX_VALUE) or, with no answers, NaN (shown as 0).
     */
    private fun getProgressPercentage(quizResult: QuizResult): String{
        return if(quizResult.endDate != null){
            quizResult.reachedPoints.toString()
        }else{
            val answers = quizResult.answers.size
            val numberOfQuestions = quizResult.questionCount
            (answers/(numberOfQuestions/100.0)).toInt().toString()
        }
    }
}
