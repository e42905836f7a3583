/*
 * Binds one answered quiz question into a RecyclerView row. It shows the challenge's title and
 * question, the points earned out of the challenge's points, and a tinted check or cross icon.
 * updateViewHolder decides the icon and the row's click action by whether the answer got the full
 * points. Tapping the row opens a dialog through showAnswerMessageDialog with the challenge's
 * success or fail message.
 */
package at.fenvaria.eventbert.util.quiz

import android.content.Context
import android.graphics.BlendMode
import android.graphics.BlendModeColorFilter
import android.graphics.PorterDuff
import android.graphics.drawable.Drawable
import android.os.Build
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.core.content.res.ResourcesCompat
import androidx.recyclerview.widget.RecyclerView
import at.fenvaria.eventbert.R
import at.fenvaria.eventbert.data.Challenge
import at.fenvaria.eventbert.data.QuizAnswer

class QuizResultDetailViewHolder(val view: View, val context: Context) : RecyclerView.ViewHolder(view) {

    val stateIcon: ImageView = view.findViewById(R.id.quiz_result_icon)
    val pointsTv: TextView = view.findViewById(R.id.quiz_result_points_text)
    val titleTv: TextView = view.findViewById(R.id.quiz_result_question_title)
    val descriptionTv: TextView = view.findViewById(R.id.quiz_result_question_description)
    val trailingIcon: ImageView = view.findViewById(R.id.quiz_result_detail_trailing_icon)

    fun updateViewHolder(answer: QuizAnswer, challenge: Challenge) {
        this.titleTv.text = challenge.title
        this.descriptionTv.text = challenge.question
        val userPoints = answer.points
        val maxPoints = challenge.points

        // The string resource is used as a format pattern that takes the earned points first and
        // the challenge's points second.
        this.pointsTv.text = String.format(
            context.getString(R.string.quiz_result_details_points),
            userPoints,
            maxPoints
        )

        val image: Drawable?
        if (userPoints == maxPoints) {
            image = ResourcesCompat.getDrawable(context.resources, R.drawable.ic_circle_check_regular, null)
            // BlendModeColorFilter needs API 29 (Q). Older devices get the same SRC_ATOP tint
            // through the PorterDuff overload.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                // getDrawable may return null, so the tint is applied only when the drawable
                // loaded. setImageDrawable below then receives that null.
                image?.colorFilter = BlendModeColorFilter(
                    context.resources.getColor(R.color.answerDialogCorrectIconColor, context.theme),
                    BlendMode.SRC_ATOP)
            } else {
                image?.setColorFilter(
                    context.resources.getColor(R.color.answerDialogCorrectIconColor, context.theme),
                    PorterDuff.Mode.SRC_ATOP)
            }

            // Each bind replaces the row's click listener, so a recycled row does not keep the
            // message of the item it showed before.
            this.view.setOnClickListener {
                showAnswerMessageDialog(challenge.successMessage)
            }
        } else {
            image = ResourcesCompat.getDrawable(context.resources, R.drawable.ic_circle_xmark_regular, null)
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                image?.colorFilter = BlendModeColorFilter(
                    context.resources.getColor(R.color.answerDialogIncorrectIconColor, context.theme),
                    BlendMode.SRC_ATOP)
            } else {
                image?.setColorFilter(
                    context.resources.getColor(R.color.answerDialogIncorrectIconColor, context.theme),
                    PorterDuff.Mode.SRC_ATOP)
            }

            this.view.setOnClickListener {
                showAnswerMessageDialog(challenge.failMessage)
            }
        }

        this.stateIcon.setImageDrawable(image)
    }

    private fun showAnswerMessageDialog(message: String) {
        val builder = AlertDialog.Builder(context)
        builder.setMessage(message)
        // The handler is empty because the dialog closes itself when the button is pressed.
        builder.setPositiveButton(context.getString(R.string.ok)) { _, _ ->
        }
        val dialog: AlertDialog = builder.create()
        dialog.show()
    }
}
