/*
 * Shows collections as cells with a header image, a title and a progress bar for pages read, and
 * passes taps to one registered listener. onCreateViewHolder inflates a cell, and its holder looks
 * up the three views once and makes the whole cell clickable. onBindViewHolder then fills those
 * views from collectionList at the bound position and reads the current page through
 * MyCookieHandler. Taps go from the holder to clickListener with the adapter position, so they
 * only have an effect after setItemClickListener has been called. A nested decoration spaces the
 * cells according to whether their position is even or odd.
 */
package at.fenvaria.eventbert.util.collection

import android.content.Context
import android.graphics.Rect
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView

import androidx.annotation.NonNull
import androidx.recyclerview.widget.RecyclerView

import at.fenvaria.eventbert.R
import at.fenvaria.eventbert.data.Collection
import at.fenvaria.eventbert.util.MyCookieHandler

import com.bumptech.glide.Glide
import com.bumptech.glide.load.MultiTransformation
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.request.RequestOptions

import java.util.ArrayList

import jp.wasabeef.glide.transformations.RoundedCornersTransformation

class CollectionListAdapter(
    var collectionList: ArrayList<Collection>,
    val context: Context
) :
    RecyclerView.Adapter<CollectionListAdapter.CollectionListRedesignedViewHolder>() {
    /**
     * Stays null until setItemClickListener sets it, and while it is null, taps on cells do
     * nothing.
     */
    var clickListener: CollectionListItemClickListener? = null
    var inflater: LayoutInflater? = LayoutInflater.from(context)

    @NonNull
    override fun onCreateViewHolder(
        @NonNull parent: ViewGroup,
        viewType: Int
    ): CollectionListRedesignedViewHolder {
        // attachToRoot is false because RecyclerView adds the view itself; parent is passed only
        // so the cell gets matching layout params.
        val view: View =
            inflater!!.inflate(R.layout.collection_list_redesigned_cell, parent, false)
        return CollectionListRedesignedViewHolder(view)
    }

    override fun getItemCount(): Int {
        return collectionList.size
    }

    /**
     * Indexes collectionList directly, so a position outside the list throws
     * IndexOutOfBoundsException.
     */
    fun getItem(pos: Int): Collection {
        return collectionList[pos]
    }

    override fun onBindViewHolder(
        @NonNull holder: CollectionListRedesignedViewHolder,
        position: Int
    ) {
        holder.cellTitle.text = collectionList[position].collectionHeader.title
        // The maximum is the page count and the progress is the stored page, so with 10 pages and
        // page 3 the bar is 30% full; ProgressBar clamps progress into its range.
        holder.progressBar.max = collectionList[position].collectionHeader.numPages
        val currentPageOfCollectionFromCookie: Int =
            MyCookieHandler.getCurrentPageOfCollectionFromCookie(
                collectionList[position].collectionHeader.id,
                collectionList[position].collectionHeader.contentCollectionUrl, context
            )
        holder.progressBar.progress = currentPageOfCollectionFromCookie

        // Crops the image to fill the view first, then rounds only the top corners with radius 10
        // and margin 0.
        val options: RequestOptions = RequestOptions()
            .transform(
                MultiTransformation(
                    CenterCrop(),
                    RoundedCornersTransformation(10, 0, RoundedCornersTransformation.CornerType.TOP)
                )
            )

        // The placeholder shows until the header image loads, and Glide replaces any earlier
        // request on the same image view when a holder is rebound.
        Glide.with(context)
            .load(collectionList[position].collectionHeader.headerImg)
            .placeholder(R.drawable.contentcollectionitem_placeholder)
            .apply(options)
            .into(holder.cellImage)
        holder.cellImage.clipToOutline = true
    }

    inner class CollectionListRedesignedViewHolder(val view: View) :
        RecyclerView.ViewHolder(view), View.OnClickListener {
        val cellImage: ImageView
        val cellTitle: TextView
        val progressBar: ProgressBar


        override fun onClick(view: View?) {
            // Passes the cell root, which is the view the listener was set on, together with
            // bindingAdapterPosition, which is RecyclerView.NO_POSITION while the holder is not
            // bound to an item.
            clickListener?.onItemClick(this.view, bindingAdapterPosition)
        }

        init {
            cellImage = view.findViewById(R.id.collectionListCellImage)
            cellTitle = view.findViewById(R.id.collectionListCellTitle)
            progressBar = view.findViewById(R.id.collection_progress_bar)
            view.setOnClickListener(this)
        }
    }

    fun setItemClickListener(listener: CollectionListItemClickListener?) {
        clickListener = listener
    }

    /**
     * Interface for click events on list items
     */
    interface CollectionListItemClickListener {
        abstract fun onItemClick(view: View?, pos: Int)
    }


    class CollectionListItemDecoration constructor(var space: Int) :
        RecyclerView.ItemDecoration() {

        override fun getItemOffsets(
            @NonNull outRect: Rect,
            @NonNull view: View,
            @NonNull parent: RecyclerView,
            @NonNull state: RecyclerView.State
        ) {
            // Positions 0 and 1 get a top gap of 4, even positions get left 4 and right space, odd
            // positions get right 4, and every item gets space below; with space 16, position 2
            // gets left 4, right 16 and bottom 16.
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
