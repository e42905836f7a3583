/*
 * Lists the event's languages in a RecyclerView, each with its title and, for en and de, a flag.
 * selectedPosition (-1 for none) is set from outside and decides each row's look when the row is
 * bound, and getSelectedItem reads it back. Clicks go to the registered LanguageClickListener with
 * the row's language and event code and do not change the selection. LanguageListItemDecoration
 * adds the spacing between cells.
 */
package at.fenvaria.eventbert.util

import android.content.Context
import android.graphics.Color
import android.graphics.Rect
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import at.fenvaria.eventbert.R
import at.fenvaria.eventbert.data.EventCode

class LanguageAdapter(var languageList: ArrayList<EventCode.Language>, var context: Context):
    RecyclerView.Adapter<LanguageAdapter.LanguageViewHolder>() {

    /**
     * A change here only shows on rows after they are bound again.
     */
    var selectedPosition: Int = -1
    var inflater: LayoutInflater? = LayoutInflater.from(context)
    var clickListener: LanguageClickListener? = null

    override fun getItemCount(): Int {
        return languageList.size
    }

    interface LanguageClickListener {
        fun onItemClick(language: String?,  eventCode: String?)
    }

    fun getSelectedItem(): EventCode.Language? {
        return if(selectedPosition != -1) {
            languageList[selectedPosition]
        } else {
            null
        }
    }

    fun setItemClickListener(listener: LanguageClickListener) {
        this.clickListener = listener
    }

    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    /**
     * Each position has its own view type, so RecyclerView only reuses a holder for the same
     * position, and a flag set for one language never shows on another.
     */
    override fun getItemViewType(position: Int): Int {
        return position
    }

    class LanguageListItemDecoration: RecyclerView.ItemDecoration() {

        override fun getItemOffsets(
            outRect: Rect,
            view: View,
            parent: RecyclerView,
            state: RecyclerView.State
        ) {
            // Offsets are in pixels. Positions 0 and 1 get a top gap, even positions get a right
            // gap, and every item gets a bottom gap. Position 2, for example, gets right 10 and
            // bottom 10 but no top.
            if((parent.getChildLayoutPosition(view) == 0) || (parent.getChildLayoutPosition(view) == 1)) {
                outRect.top = 10
            }

            if(parent.getChildLayoutPosition(view)%2 == 0) {
                outRect.right = 10
            }

            outRect.bottom = 10
        }

    }

    inner class LanguageViewHolder(val view: View): RecyclerView.ViewHolder(view), View.OnClickListener {

        val imageView: ImageView = itemView.findViewById(R.id.languageCellImage)
        val textView: TextView = itemView.findViewById(R.id.languageCellText)

        init {
            view.setOnClickListener(this)
        }

        override fun onClick(view: View?) {
            if(clickListener != null) {
                // The current binding position picks the entry, so the callback gets the language
                // now shown in that row.
                clickListener?.onItemClick(languageList[bindingAdapterPosition].language, languageList[bindingAdapterPosition].eventCode)
            }
        }


    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): LanguageViewHolder {
        val view: View = inflater!!.inflate(R.layout.language_cell_view, parent, false)
        return LanguageViewHolder(view)
    }

    override fun onBindViewHolder(holder: LanguageViewHolder, position: Int) {
        val language = languageList[holder.bindingAdapterPosition]

        holder.textView.text = language.langTitle
        // Languages other than en and de keep whatever image the inflated layout has.
        when(language.language) {
            "en" -> {
                holder.imageView.setImageResource(R.drawable.language_flag_gb)
            }
            "de" -> {
                holder.imageView.setImageResource(R.drawable.language_flag_de)
            }
        }


        // There are three looks. The selected row is highlighted at full opacity, all rows look
        // neutral while nothing is selected, and once one row is selected the others fade to 65%
        // opacity.
        if(position == selectedPosition) {
            holder.view.background = context.getDrawable(R.drawable.layout_bg_rounded_corners_event_code_selected)
            holder.textView.setTextColor(Color.parseColor("#ffffff"))
            holder.view.alpha = 1F
        } else {
            if(selectedPosition == -1) {
                holder.view.background = context.getDrawable(R.drawable.layout_bg_rounded_corners_event_code)
                holder.textView.setTextColor(Color.parseColor("#d9000000"))
                holder.view.alpha = 1F
            } else {
                holder.view.background = context.getDrawable(R.drawable.layout_bg_rounded_corners_event_code_deselected)
                holder.textView.setTextColor(Color.parseColor("#d9000000"))
                holder.view.alpha = 0.65F
            }
        }
    }

}
