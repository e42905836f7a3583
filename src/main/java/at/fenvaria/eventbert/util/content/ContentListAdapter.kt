/*
 * Shows content objects as cells with a header image and a title, and passes taps to one
 * registered listener. When an item has no image, it loads a bundled placeholder instead. Each
 * position reports its own view type and each holder is marked not recyclable, so holders are not
 * shared between positions. onBindViewHolder fills the cell and writes a value into the image
 * view's tag that records which source was loaded. getItemPositionByContentId maps a content id
 * back to its adapter position.
 */
package at.fenvaria.eventbert.util.content

import android.content.Context
import android.graphics.Rect
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import at.fenvaria.eventbert.R
import at.fenvaria.eventbert.data.ContentObject

import com.bumptech.glide.Glide
import com.bumptech.glide.load.MultiTransformation
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.request.RequestOptions

import java.util.ArrayList

import jp.wasabeef.glide.transformations.RoundedCornersTransformation

class ContentListAdapter(var contentList: ArrayList<ContentObject>, val context: Context) :
    RecyclerView.Adapter<ContentListAdapter.ContentListViewHolder>() {
    var clickListener: ContentListItemClickListener? = null
    var inflater: LayoutInflater? = LayoutInflater.from(context)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ContentListViewHolder {
        var view: View = inflater!!.inflate(R.layout.content_default_list_cell, parent, false)
        val viewHolder: ContentListViewHolder = ContentListViewHolder(view)

        // Because the holder is not recyclable, RecyclerView keeps it out of its reuse pool.
        viewHolder.setIsRecyclable(false)

        return viewHolder
    }

    override fun getItemCount(): Int {
        return contentList.size
    }

    fun getItem(pos: Int): ContentObject {
        return contentList.get(pos)
    }

    override fun onBindViewHolder(holder: ContentListViewHolder, position: Int) {
        holder.cellTitle.text = contentList.get(position).title

        val options: RequestOptions = RequestOptions()
            .transform(
                MultiTransformation(
                    CenterCrop(),
                    RoundedCornersTransformation(10, 0, RoundedCornersTransformation.CornerType.TOP)
                )
            )

        // A null or empty headerImg loads the local placeholder drawable instead of a URL, and
        // both branches apply the same crop and top-corner rounding.
        if (contentList.get(position).headerImg.isNullOrEmpty()) {
            Glide.with(context)
                .load(R.drawable.contentitem_placeholder)
                .apply(options)
                .into(holder.cellImage)
            holder.cellImage.tag = "2131165606"
        } else {
            Glide.with(context)
                .load(contentList.get(position).headerImg)
                .apply(options)
                .into(holder.cellImage)
            // In this branch the tag holds the header image string itself.
            holder.cellImage.tag = contentList.get(position).headerImg
        }
        holder.cellImage.clipToOutline = true
    }

    inner class ContentListViewHolder(val view: View) :
        RecyclerView.ViewHolder(view), View.OnClickListener {
        val cellImage: ImageView
        val cellTitle: TextView


        override fun onClick(view: View?) {
            // Does nothing while no listener is set; otherwise passes the cell root and
            // bindingAdapterPosition, which may be RecyclerView.NO_POSITION.
            if (clickListener != null) clickListener?.onItemClick(this.view, bindingAdapterPosition)
        }

        init {
            cellTitle = view.findViewById(R.id.contentListCellTitle)
            cellImage = view.findViewById(R.id.contentListCellImage)
            view.setOnClickListener(this)
        }
    }

    /**
     * Scans the list in order and returns the first index whose id matches, so duplicate ids
     * resolve to the lowest index; it returns RecyclerView.NO_POSITION when nothing matches or the
     * list is empty.
     */
    fun getItemPositionByContentId(contentId: Long): Int {
        for (i in 0..contentList.size - 1) {
            if (contentList.get(i).id == contentId) return i
        }

        return RecyclerView.NO_POSITION
    }

    fun setItemClickListener(listener: ContentListItemClickListener?) {
        clickListener = listener
    }

    /**
     * Ids equal positions, so an item's id changes whenever it moves within contentList.
     */
    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    /**
     * Returning the position gives every row its own view type, so a holder only matches rows at
     * that same position.
     */
    override fun getItemViewType(position: Int): Int {
        return position
    }

    /**
     * Interface for click events on list items
     */
    interface ContentListItemClickListener {
        abstract fun onItemClick(view: View?, pos: Int)
    }

    class ContentListItemDecoration constructor(var space: Int) :
        RecyclerView.ItemDecoration() {
        override fun getItemOffsets(
            outRect: Rect,
            view: View,
            parent: RecyclerView,
            state: RecyclerView.State
        ) {
            // Positions 0 and 1 get top 4, even positions get left 4 and right space, odd
            // positions get right 4, and all get space at the bottom; with space 12, position 0
            // gets top 4, left 4, right 12 and bottom 12.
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
