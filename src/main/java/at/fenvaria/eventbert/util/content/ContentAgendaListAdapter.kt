/*
 * Shows content objects as agenda cells with a header image and a title, and passes taps to one
 * registered listener. onCreateViewHolder inflates a cell and marks its holder as not recyclable.
 * The holder looks up its two views once and makes the cell clickable, and onBindViewHolder fills
 * them from contentList at the given position. setItemClickListener stores the listener that
 * holders call, and a nested decoration sets spacing according to whether the position is even or
 * odd.
 */
package at.fenvaria.eventbert.util.content

import android.content.Context
import android.graphics.Rect
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.annotation.NonNull
import androidx.recyclerview.widget.RecyclerView

import at.fenvaria.eventbert.R
import at.fenvaria.eventbert.data.ContentObject

import com.bumptech.glide.Glide
import com.bumptech.glide.load.MultiTransformation
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.request.RequestOptions

import java.util.ArrayList

import jp.wasabeef.glide.transformations.RoundedCornersTransformation

class ContentAgendaListAdapter constructor(
    var contentList: ArrayList<ContentObject>,
    val context: Context
) :
    RecyclerView.Adapter<ContentAgendaListAdapter.ContentAgendaListViewHolder>() {
    var clickListener: AgendaListItemClickListener? = null
    var inflater: LayoutInflater? = LayoutInflater.from(context)

    @NonNull
    override fun onCreateViewHolder(
        @NonNull parent: ViewGroup,
        viewType: Int
    ): ContentAgendaListViewHolder {
        val view: View = inflater!!.inflate(R.layout.content_agenda_list_cell, parent, false)
        val viewHolder = ContentAgendaListViewHolder(view)
        // Because the holder is marked not recyclable, RecyclerView does not put it in its pool
        // for reuse by other positions.
        viewHolder.setIsRecyclable(false)
        return viewHolder
    }

    override fun getItemCount(): Int {
        return contentList.size
    }

    /**
     * Indexes contentList directly, so a position outside the list throws.
     */
    fun getItem(pos: Int): ContentObject {
        return contentList[pos]
    }

    override fun onBindViewHolder(@NonNull holder: ContentAgendaListViewHolder, position: Int) {
        holder.cellTitle.text = contentList[position].title

        // Center-crops the image, then rounds only the top corners with radius 10 and margin 0;
        // the agenda placeholder shows until the image loads.
        val options: RequestOptions = RequestOptions()
            .transform(
                MultiTransformation(
                    CenterCrop(),
                    RoundedCornersTransformation(10, 0, RoundedCornersTransformation.CornerType.TOP)
                )
            )

        Glide.with(context)
            .load(contentList[position].headerImg)
            .placeholder(R.drawable.agendaitem_placeholder)
            .apply(options)
            .into(holder.cellImage)
        holder.cellImage.clipToOutline = true
    }

    inner class ContentAgendaListViewHolder(val view: View) :
        RecyclerView.ViewHolder(view), View.OnClickListener {
        val cellImage: ImageView
        val cellTitle: TextView


        override fun onClick(view: View?) {
            // Does nothing while no listener is set; otherwise passes the cell root and
            // bindingAdapterPosition, which is RecyclerView.NO_POSITION if the holder is not
            // bound.
            clickListener?.onItemClick(this.view, bindingAdapterPosition)
        }

        init {
            cellTitle = view.findViewById(R.id.contentAgendaListCellTitle)
            cellImage = view.findViewById(R.id.contentAgendaListCellImage)
            view.setOnClickListener(this)
        }
    }

    fun setItemClickListener(listener: AgendaListItemClickListener?) {
        clickListener = listener
    }

    /**
     * Interface for click events on list items
     */
    interface AgendaListItemClickListener {
        abstract fun onItemClick(view: View?, pos: Int)
    }

    class ContentAgendaListItemDecoration constructor(var space: Int) :
        RecyclerView.ItemDecoration() {

        override fun getItemOffsets(
            @NonNull outRect: Rect,
            @NonNull view: View,
            @NonNull parent: RecyclerView,
            @NonNull state: RecyclerView.State
        ) {
            // Positions 0 and 1 get top 4, even positions get left 4 and right space, odd
            // positions get right 4, and all get space at the bottom; with space 8, position 1
            // gets top 4, right 4 and bottom 8.
            if (parent.getChildLayoutPosition(view) == 0 || parent.getChildLayoutPosition(view) == 1) {
                outRect.top = 4
            }
            if (parent.getChildLayoutPosition(view) % 2 == 0) {
                outRect.right = space
                outRect.left = 4
            } else {
                outRect.right = 4
            }
            outRect.bottom = space
        }
    }
}
