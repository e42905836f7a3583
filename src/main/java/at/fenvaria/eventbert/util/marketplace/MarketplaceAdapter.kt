/*
 * Shows marketplace postings in a RecyclerView, one inflated cell per posting with title, details
 * and a header image. onCreateViewHolder inflates the cell and wraps it in the private holder, and
 * onBindViewHolder fills it from the list entry. Glide loads the header image with the adapter's
 * shared crop-and-round options. The list is held by reference, so item count and lookups follow
 * whatever the caller puts into it.
 */
package at.fenvaria.eventbert.util.marketplace

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import at.fenvaria.eventbert.R
import at.fenvaria.eventbert.data.marketplace.MarketPlacePosting
import at.fenvaria.eventbert.util.calendar.OnRowClickListener
import com.bumptech.glide.Glide
import com.bumptech.glide.load.MultiTransformation
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.request.RequestOptions
import jp.wasabeef.glide.transformations.RoundedCornersTransformation

class MarketplaceAdapter(
    val list: ArrayList<MarketPlacePosting>,
    val rowClickListener: OnRowClickListener,
    val context: Context
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    val TAG: String = javaClass.simpleName
    val inflater: LayoutInflater = LayoutInflater.from(context)
    /**
     * Shared by every bind: crops the image to fill the view, then rounds all four corners with
     * radius 10 and no margin.
     */
    var glideRequestOptions: RequestOptions = RequestOptions()
        .transform(
            MultiTransformation(
                CenterCrop(),
                RoundedCornersTransformation(10, 0, RoundedCornersTransformation.CornerType.ALL)
            )
        )

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val itemView = inflater.inflate(R.layout.marketplace_posting_cell, parent, false)
        val holder = MarketplacePostingViewHolder(itemView)
        // Marks the holder non-recyclable, so RecyclerView does not put it in its pool for reuse
        // at another position.
        holder.setIsRecyclable(false)
        return holder
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val posting = list[holder.bindingAdapterPosition]
        (holder as MarketplacePostingViewHolder).let {
            it.title.text = posting.title
            it.details.text = posting.details
            // Postings without a header image show the fixed text label instead, and with one, the
            // label is hidden and Glide loads the URL into the image view.
            if (posting.headerImg.isEmpty()) {
                it.imageLabel.apply {
                    visibility = View.VISIBLE
                    text = "AP"
                }
            } else {
                it.imageLabel.apply { visibility = View.GONE }
                Glide.with(context)
                    .load(posting.headerImg)
                    .apply(glideRequestOptions)
                    .into(it.image)
            }
        }
    }

    override fun getItemCount(): Int = list.size

    fun getItemByPosition(position: Int): MarketPlacePosting {
        return list[position]
    }

    /**
     * Uses the position itself as the ID, so an item's ID changes when it moves.
     */
    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    private class MarketplacePostingViewHolder(itemView: View) :
        RecyclerView.ViewHolder(itemView) {
        val image: ImageView = itemView.findViewById(R.id.posting_image)
        val imageLabel: TextView = itemView.findViewById(R.id.posting_image_label)
        val title: TextView = itemView.findViewById(R.id.posting_title)
        val details: TextView = itemView.findViewById(R.id.posting_details)
    }
}
