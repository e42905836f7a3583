/*
 * Feeds QuizResult items to a list view, one row per result. It gives every row the same
 * ManualHighscoreUploadClickListener for its upload icon.
 */
package at.fenvaria.eventbert.util.quiz

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import at.fenvaria.eventbert.R
import at.fenvaria.eventbert.data.QuizResult

class QuizResultListViewAdapter(
    context: Context,
    resource: Int,
    val resultList: ArrayList<QuizResult>,
    val highscoreUploadClickListener: ManualHighscoreUploadClickListener
) : ArrayAdapter<QuizResult>(context, resource, resultList) {

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        val quizResult = resultList[position]

        // A recycled convertView is reused instead of inflating a new row. A new
        // QuizResultListViewHolder is still made on every call, so its findViewById lookups repeat
        // and all row values are written again each time.
        return if (convertView == null) {
            val rowView = LayoutInflater.from(context).inflate(R.layout.result_list_cell, parent, false)

            val viewHolder = QuizResultListViewHolder(rowView, highscoreUploadClickListener)
            viewHolder.setResultValues(quizResult, context)
            viewHolder.container
        } else {
            val viewHolder = QuizResultListViewHolder(convertView, highscoreUploadClickListener)
            viewHolder.setResultValues(quizResult, context)
            viewHolder.container
        }
    }

}
