/*
 * Feeds a RecyclerView with blog posts from a mutable list of ContentObject, showing one card per
 * post with its title, a formatted publish date and a header image loaded through Glide. The
 * adapter keeps a reference to that list: filterList swaps it and redraws every row, and the
 * lookup helpers scan the same list. Each holder handles taps on its own row and forwards the row
 * view and its adapter position to an optional listener set through setItemClickListener. The
 * nested item decoration adds vertical spacing between cards once it is attached to the
 * RecyclerView.
 */
package at.fenvaria.eventbert.util.blog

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
import java.text.SimpleDateFormat
import java.util.Calendar
import jp.wasabeef.glide.transformations.RoundedCornersTransformation
import org.joda.time.format.ISODateTimeFormat

class BlogListViewAdapter(
    var contentList: ArrayList<ContentObject>,
    val context: Context
) : RecyclerView.Adapter<BlogListViewAdapter.BlogListViewHolder>() {
    /**
     * Stays null until setItemClickListener is called, and taps are ignored while it is null.
     */
    var clickListener: BlogListItemClickListener? = null
    var inflater: LayoutInflater? = LayoutInflater.from(context)
    /**
     * The pattern gives the day, the full month name and the year separated by dots, using the
     * device default locale, and one instance is shared by all rows.
     */
    val sdf: SimpleDateFormat = SimpleDateFormat(DATE_FORMAT)

    inner class BlogListViewHolder(val view: View): RecyclerView.ViewHolder(view),
        View.OnClickListener {
        val textViewTitle = view.findViewById(R.id.blog_list_cell_title) as TextView
        val blogImage = view.findViewById(R.id.blog_cell_image) as ImageView
        val blogSubtitle = view.findViewById(R.id.blog_post_date) as TextView

        init {
            view.setOnClickListener(this)
        }
        // bindingAdapterPosition can be RecyclerView.NO_POSITION (-1) while an update is pending,
        // and it is passed to the listener unchanged.
        override fun onClick(v: View) {
            if (clickListener != null) {
                clickListener?.onItemClick(view, bindingAdapterPosition)
            }
        }
    }

    class BlogListItemDecoration : RecyclerView.ItemDecoration() {
        override fun getItemOffsets(
            outRect: Rect,
            view: View,
            parent: RecyclerView,
            state: RecyclerView.State
        ) {
            // Only the row at layout position 0 gets a 40 px top gap, so the list starts offset
            // from the top edge; every row gets 40 px below, which also separates consecutive
            // cards.
            if (parent.getChildLayoutPosition(view) == 0) {
                outRect.top = 40
            }
            outRect.bottom = 40
        }
    }


    /**
     * Ids equal positions, so a row's id changes when the list is filtered.
     */
    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    /**
     * Each position is its own view type, so a holder is reused only for the row at the same
     * position.
     */
    override fun getItemViewType(position: Int): Int {
        return position
    }


    fun filterList(filterList: java.util.ArrayList<ContentObject>) {
        // The given list is kept by reference, not copied, and notifyDataSetChanged rebinds every
        // visible row.
        contentList = filterList
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BlogListViewHolder {
        // Passing false for attachToRoot leaves it to RecyclerView to add the view to the parent.
        val view = inflater!!.inflate(R.layout.blog_list_cell, parent, false)
        return BlogListViewHolder(view)
    }

    override fun onBindViewHolder(holder: BlogListViewHolder, position: Int) {
        // Reads the post at the holder's bound position rather than at the position argument.
        val post = contentList[holder.bindingAdapterPosition]
        holder.textViewTitle.text = post.title
        // INVISIBLE keeps the date's space, so titles line up whether or not a post has a date.
        if (post.publishDate == null) {
            holder.blogSubtitle.visibility = View.INVISIBLE
        } else {
            holder.blogSubtitle.visibility = View.VISIBLE
            val formatter = ISODateTimeFormat.dateTimeNoMillis()
            val calendar = Calendar.getInstance()
            // The string must be ISO 8601 without milliseconds and with a zone. Otherwise Joda
            // throws IllegalArgumentException, which aborts the bind.
            calendar.time = formatter.parseDateTime(post.publishDate).toDate()
            holder.blogSubtitle.text = sdf.format(calendar.time)
        }
        // The image is first cropped to fill the view, then only its top corners are rounded, with
        // radius 10 and no margin.
        val options = RequestOptions().transform(
            MultiTransformation(CenterCrop(), RoundedCornersTransformation(
                10, 0, RoundedCornersTransformation.CornerType.TOP)))

        // A null or empty header URL shows the bundled placeholder instead.
        if (post.headerImg == null || post.headerImg!!.isEmpty()) {
            Glide.with(context).load(R.drawable.contentitem_placeholder)
                .apply(options).into(holder.blogImage)
            // The tag records which source was requested for this view, with the placeholder
            // marked by a fixed string.
            holder.blogImage.tag = "R.drawable.contentitem_placeholder"
        } else {
            Glide.with(context).load(post.headerImg)
                .apply(options).into(holder.blogImage)
            holder.blogImage.tag = post.headerImg

        }
    }

    fun setItemClickListener(listener: BlogListItemClickListener) {
        this.clickListener = listener
    }

    override fun getItemCount(): Int {
        return contentList.size
    }

    fun getItem(pos: Int): ContentObject {
        return contentList[pos]
    }

    /**
     * Scans linearly and returns the first matching index, or -1 when no id matches, including on
     * an empty list.
     */
    fun getItemPositionByContentId(contentId: Long): Int {
        for (u in 0 until contentList.size) {
            if (contentList[u].id == contentId) {
                return u
            }
        }
        return -1
    }
    /**
     * Runs the same scan but returns the object, or null when no id matches.
     */
    fun getContentItemByContentId(contentId: Long): ContentObject? {
        contentList.forEach {
            if (it.id == contentId) {
                return it
            }
        }
        return null
    }

    /**
     * Receives the tapped row view and its adapter position.
     */
    interface BlogListItemClickListener {
        fun onItemClick(view: View?, pos: Int)
    }

    companion object {
        const val DATE_FORMAT = "dd.MMMM.yyyy"
    }
}
