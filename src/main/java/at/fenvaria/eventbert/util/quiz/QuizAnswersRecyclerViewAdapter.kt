/*
 * Shows a list of Choice answers in a RecyclerView and keeps track of which positions are
 * selected, using a map keyed by position. Each cell's holder passes taps to an optional
 * ItemClickListener along with the bound position. A caller handling that tap can call
 * setSelected, which records the state, animates the tapped view and then rebinds every row. On
 * each bind, onBindViewHolder reads the map through isSelected and applies the static selected or
 * unselected style, so the selection survives view recycling. A nested item decoration adds fixed
 * spacing around cells.
 */
package at.fenvaria.eventbert.util.quiz

import android.content.Context
import android.graphics.Color
import android.graphics.Rect
import android.graphics.drawable.TransitionDrawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import at.fenvaria.eventbert.R
import at.fenvaria.eventbert.data.Choice

class QuizAnswersRecyclerViewAdapter(var choices: ArrayList<Choice>, val context: Context) :
    RecyclerView.Adapter<QuizAnswersRecyclerViewAdapter.QuizAnswerViewHolder>() {
    /**
     * Maps adapter position to a selected flag. A position that was never set counts as
     * unselected. Keys are positions rather than choices, so the flags do not follow a choice if
     * the choices list is reordered.
     */
    var mSelection = HashMap<Int, Boolean>()


    var inflater: LayoutInflater? = LayoutInflater.from(context)

    var clickListener: ItemClickListener? = null


    inner class QuizAnswerViewHolder(val view: View) : RecyclerView.ViewHolder(view), View.OnClickListener {
        val choiceTextView: TextView

        init {
            choiceTextView = view.findViewById(R.id.choiceText)


            view.setOnClickListener(this)

        }


        override fun onClick(view: View?) {
            // bindingAdapterPosition can be RecyclerView.NO_POSITION when the holder is no longer
            // bound, and the listener receives that value unchanged. view!! throws if the
            // framework passes null.
            if (clickListener != null) clickListener?.onItemClick(
                view!!,
                bindingAdapterPosition
            )
        }

        fun setChoice(choice: Choice) {
            choiceTextView.text = choice.choice
        }

        /**
         * Applies the style instantly with no transition. This is the path used on every bind.
         */
        fun checkButton(selected: Boolean) {
            if (selected) {
                view.setBackgroundResource(R.drawable.layout_bg_gray_rounded_corner)
                choiceTextView.setTextColor(Color.WHITE)
            } else {
                view.setBackgroundResource(R.drawable.layout_bg_rounded_corners_transparent)
                choiceTextView.setTextColor(Color.BLACK)
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): QuizAnswerViewHolder {
        val view: View = inflater!!.inflate(R.layout.multiple_choice_list_cell, parent, false)


        return QuizAnswerViewHolder(view)
    }

    override fun onBindViewHolder(holder: QuizAnswerViewHolder, position: Int) {
        holder.choiceTextView.text = choices[position].choice
        holder.checkButton(isSelected(position))
    }

    override fun getItemCount(): Int {
        return choices.size
    }

    /**
     * Delegates to the base adapter, which returns RecyclerView.NO_ID, so items have no stable
     * ids.
     */
    override fun getItemId(position: Int): Long {
        return super.getItemId(position)
    }

    /**
     * The state is stored before notifyDataSetChanged because the rebind of visible rows goes
     * through onBindViewHolder and checkButton, which read the map.
     */
    fun setSelected(pos: Int, selected: Boolean, view: View){
        this.mSelection[pos] = selected
        animateSelection(selected,view)
        notifyDataSetChanged()
    }

    fun animateSelection(selected: Boolean, view: View){
        val choiceText: TextView = view.findViewById(R.id.choiceText)
        if(selected){
            view.setBackgroundResource(R.drawable.quiz_gridviewcell_background)
            // The cast requires quiz_gridviewcell_background to inflate to a TransitionDrawable;
            // any other drawable type throws ClassCastException here.
            val transition: TransitionDrawable = view.background as TransitionDrawable;
            val duration = 200
        // Fades from the drawable's first layer to its second over 200 ms.
        transition.startTransition(duration)
            choiceText.setTextColor(Color.WHITE)
        }else{
            view.setBackgroundResource(R.drawable.layout_bg_rounded_corners_transparent)
            choiceText.setTextColor(Color.BLACK)
        }
    }

    /**
     * Returns true at the first true entry. Entries set to false stay in the map, so both an empty
     * map and an all-false map return false.
     */
    fun isAnyItemSelected(): Boolean{
        for ((key, value) in mSelection) {
            if (value) {
                return true
            }
        }
        return false
    }

    /**
     * A missing key falls back to false. For example, a position that was never tapped reads as
     * unselected.
     */
    fun isSelected(pos: Int): Boolean{
        return mSelection[pos] ?:  false
    }


    fun setItemClickListener(itemClickListener: ItemClickListener?) {
        this.clickListener = itemClickListener
    }


    interface ItemClickListener {
        fun onItemClick(view: View, pos: Int)
    }

    /**
     * Only space varies the result. For example, space 8 gives every cell left and right offsets
     * of 5 and a bottom offset of 18.
     */
    class QuizMultipleChoiceAnswerItemDecoration(var space: Int) :
        RecyclerView.ItemDecoration() {
        override fun getItemOffsets(
            outRect: Rect, view: View,
            parent: RecyclerView, state: RecyclerView.State
        ) {

            outRect.left = 5
            outRect.right = 5
            // Only layout positions 0 and 1 get a top offset of 5. All other cells get a top
            // offset of 0.
            if(parent.getChildLayoutPosition(view) <= 1){
                outRect.top = 5
            }
            outRect.bottom = space + 10
        }
    }
}
