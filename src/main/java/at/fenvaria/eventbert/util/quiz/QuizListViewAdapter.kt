/*
 * Supplies quiz rows to a ListView-style widget. For each row it finds the QuizResult whose
 * quiz_id matches the quiz and passes both to a new QuizListViewHolder. A recycled row view is
 * reused, but a new holder is built and fills every field again.
 */
package at.fenvaria.eventbert.util.quiz

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter

import at.fenvaria.eventbert.R
import at.fenvaria.eventbert.data.Quiz
import at.fenvaria.eventbert.data.QuizResult

class QuizListViewAdapter(
    context: Context,
    resource: Int,
    list: ArrayList<Quiz>,
    val resultList: ArrayList<QuizResult>
) : ArrayAdapter<Quiz>(context, resource, list) {

    val quizList: ArrayList<Quiz> = list

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {

        val currentQuiz: Quiz = quizList[position]
        // The loop has no break, so when several results share a quiz_id the last one in
        // resultList wins. With no match, result stays null and the holder hides the progress
        // fields.
        var result: QuizResult? = null
        for (i in resultList){
            if (i.quiz_id == quizList[position].id){
                result = i
            }
        }


        val holder: QuizListViewHolder
        var view: View

        // Both branches bind in the same way; they differ only in whether a fresh cell is
        // inflated. The returned holder.container is the same view that was inflated or passed in.
        if(convertView == null){
            val inflater = LayoutInflater.from(context)
            view = inflater.inflate(R.layout.quiz_list_cell, parent, false)
            holder = QuizListViewHolder(view, context)
            holder.setQuizCell(currentQuiz, result)

            view = holder.container
        }else{
            view = convertView

            holder = QuizListViewHolder(view, context)
            holder.setQuizCell(currentQuiz, result)

            view = holder.container
        }

        return view
    }
}
