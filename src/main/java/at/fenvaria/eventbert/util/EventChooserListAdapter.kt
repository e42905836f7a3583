/*
 * Backs a RecyclerView of event-code tiles, each showing a title and a logo that Glide loads when
 * logoImg is non-empty. The single-selection state lives in selectedPosition and picks one of
 * three tile styles during binding. setSelectedItem and clicks never call a notify method, so
 * styles change only when rows are rebound. Clicks go to an outside EventCodeListClickListener
 * with the adapter position. EventChooserListItemDecoration adds spacing based on layout position.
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
import com.bumptech.glide.Glide
import java.util.ArrayList

class EventChooserListAdapter(
    var eventCodeList: ArrayList<EventCode>,
    var context: Context
) : RecyclerView.Adapter<EventChooserListAdapter.EventChooserListViewHolder>() {

    var inflater: LayoutInflater? = LayoutInflater.from(context)
    var clickListener: EventCodeListClickListener? = null
    /**
     * Any value other than -1 is used directly as an index into eventCodeList by getSelectedItem
     * and onBindViewHolder.
     */
    var selectedPosition: Int = -1 //-1 means no element selected

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): EventChooserListViewHolder {
        val view = inflater!!.inflate(R.layout.event_code_recycler_view_cell, parent, false)
        return EventChooserListViewHolder(view)
    }

    override fun onBindViewHolder(holder: EventChooserListViewHolder, position: Int) {

        // The item is read by bindingAdapterPosition, but the style choice below compares the
        // position parameter.
        val currentEventCode = eventCodeList[holder.bindingAdapterPosition]
        holder.textView.text = currentEventCode.title
        if (!currentEventCode.logoImg.isNullOrEmpty()) {
            Glide.with(context)
                .load(currentEventCode.logoImg)
                .into(holder.imageView)
        }

        //selected cell background color
        if (position == selectedPosition) {
            // Example: with four items and selectedPosition 2, tile 2 gets this highlighted style
            // and tiles 0, 1 and 3 take the dimmed branch.
            holder.view.background = context.getDrawable(R.drawable.layout_bg_rounded_corners_event_code_selected)
            val textView = holder.view.findViewById<TextView>(R.id.eventCodeCellText)
            textView.setTextColor(Color.parseColor("#ffffff"))
            holder.view.alpha = 1f
        } else if (selectedPosition == -1) { //nothing is selected
            // With no selection, every tile shows the normal background at full opacity.
            holder.view.background = context.getDrawable(R.drawable.layout_bg_rounded_corners_event_code)
            val textView = holder.view.findViewById<TextView>(R.id.eventCodeCellText)
            textView.setTextColor(Color.parseColor("#d9000000"))
            holder.view.alpha = 1f
        } else { //a code is selected, but not this one
            // When another tile is selected, this one gets the deselected background and 0.65
            // alpha.
            holder.view.background = context.getDrawable(R.drawable.layout_bg_rounded_corners_event_code_deselected)
            val textView = holder.view.findViewById<TextView>(R.id.eventCodeCellText)
            textView.setTextColor(Color.parseColor("#d9000000"))
            holder.view.alpha = 0.65f
        }

    }

    override fun getItemCount(): Int {
        return eventCodeList.size
    }

    fun getSelectedItem(): EventCode? {
        return if(selectedPosition != -1){
            eventCodeList[selectedPosition]
        } else {
            null
        }
    }

    fun setSelectedItem(eventCode: String): Boolean {
        // This is a linear scan, so the first match wins on duplicate codes. When nothing matches
        // it returns false and leaves selectedPosition unchanged.
        for ((index, element) in eventCodeList.withIndex()){
            if(element.eventCode == eventCode) {
                selectedPosition = index
                return true
            }
        }
        return false
    }

    fun setItemClickListener(listener: EventCodeListClickListener) {
        this.clickListener = listener
    }

    inner class EventChooserListViewHolder(val view: View) :
        RecyclerView.ViewHolder(view), View.OnClickListener {
        val imageView: ImageView = view.findViewById(R.id.eventCodeCellImage)
        val textView: TextView = view.findViewById(R.id.eventCodeCellText)
        init {
            view.setOnClickListener(this)
        }

        override fun onClick(v: View?) {
            // This only reports the click, so the listener must update selectedPosition and
            // refresh the list if it wants the styles to change.
            if (clickListener != null) clickListener?.onItemClick(
                view,
                bindingAdapterPosition
            )
        }
    }

    interface EventCodeListClickListener {
        fun onItemClick(view: View, pos: Int)
    }

    class EventChooserListItemDecoration: RecyclerView.ItemDecoration() {
        override fun getItemOffsets(
            outRect: Rect,
            view: View,
            parent: RecyclerView,
            state: RecyclerView.State
        ) {
            // The first two layout positions get a 10 px top gap. Every even position also gets a
            // 10 px right gap, and all positions get a 10 px bottom gap. For example, position 4
            // gets right and bottom gaps, while position 3 gets only a bottom gap.
            if ((parent.getChildLayoutPosition(view) == 0) ||
                (parent.getChildLayoutPosition(view) == 1)
            ) {
                outRect.top = 10
            }

            if (parent.getChildLayoutPosition(view) % 2 == 0) {
                outRect.right = 10
            }
            outRect.bottom = 10
        }
    }

    /**
     * The item ID is the position, so it is stable only while the list order stays the same.
     */
    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    /**
     * Each position is its own view type, so a holder is only ever recycled for the same position.
     */
    override fun getItemViewType(position: Int): Int {
        return position
    }
}
