/*
 * Lists the answers in a quiz result, one cell per QuizAnswer. Each cell is bound to the Challenge
 * whose id matches the answer's challenge_id. The lookup scans originalQuestions linearly on every
 * bind.
 */
package at.fenvaria.eventbert.util.quiz

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import at.fenvaria.eventbert.R
import at.fenvaria.eventbert.data.Challenge
import at.fenvaria.eventbert.data.QuizAnswer

class QuizResultDetailAdapter(
    var answers: ArrayList<QuizAnswer>,
    var originalQuestions: ArrayList<Challenge>,
    var context: Context
) :
    RecyclerView.Adapter<QuizResultDetailViewHolder>() {

    var inflater: LayoutInflater? = LayoutInflater.from(context)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): QuizResultDetailViewHolder {
        // Passing parent gives the cell its layout params, and attachToRoot is false because
        // RecyclerView attaches the cell itself.
        val view = inflater!!.inflate(R.layout.quiz_result_detail_cell, parent, false)
        return QuizResultDetailViewHolder(view, context)
    }

    override fun onBindViewHolder(holder: QuizResultDetailViewHolder, position: Int) {
        val currentAnswer = answers[position]
        // The first matching challenge wins. If none matches, updateViewHolder is not called, so a
        // recycled holder keeps whatever it showed for its previous position.
        for(currentQuestion in originalQuestions){
            if(currentQuestion.id == currentAnswer.challenge_id){
                holder.updateViewHolder(currentAnswer, currentQuestion)
                break
            }
        }
    }

    override fun getItemCount(): Int {
        return answers.size
    }
}
