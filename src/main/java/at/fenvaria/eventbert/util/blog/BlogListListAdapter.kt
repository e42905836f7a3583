/*
 * Binds Blog objects to list cells that show the title, header image, entry count and the date of
 * the latest entry. getView wraps each cell, new or recycled, in a fresh holder that looks up its
 * views and fills them from the blog at that position. getItemPositionByContentId maps a content
 * entry's id back to the index of the blog that holds it.
 */
package at.fenvaria.eventbert.util.blog

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.ImageView
import android.widget.TextView
import at.fenvaria.eventbert.R
import at.fenvaria.eventbert.data.ContentObject
import at.fenvaria.eventbert.data.blog.Blog
import com.bumptech.glide.Glide
import java.text.SimpleDateFormat
import java.util.Calendar
import org.joda.time.DateTime
import org.joda.time.format.ISODateTimeFormat

class BlogListListAdapter(context: Context, resource: Int, val blogList: ArrayList<Blog>)
    : ArrayAdapter<Blog>(context, resource, blogList) {
    val inflater: LayoutInflater = LayoutInflater.from(context)

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        val blog = blogList[position]

        val container: View
        // A recycled convertView is reused, but a new holder is built for it on every call, so the
        // findViewById lookups run each time.
        if (convertView == null) {
            val cellView = inflater.inflate(R.layout.blog_list_list_cell, parent, false)

            val cellHolder = BlogListListViewHolder(cellView, context)
            cellHolder.setBlogCell(blog)
            container = cellHolder.container
        } else {
            val cellHolder = BlogListListViewHolder(convertView, context)
            cellHolder.setBlogCell(blog)
            container = cellHolder.container
        }
        return container
    }

    /**
     * Linear search over every blog and its content entries. It returns the first blog index whose
     * content holds the id, or -1 if there is none.
     */
    fun getItemPositionByContentId(contentId: Long): Int {
        for (i in 0 until blogList.size) {
            if (blogList[i].content != null) {
                for (j in 0 until blogList[i].content!!.size) {
                    if (blogList[i].content!![j].id == contentId) {
                        return i
                    }
                }
            }
        }
        return -1
    }

    inner class BlogListListViewHolder(val container: View, val context: Context) {
        val DATE_FORMAT = "dd.MMMM.yyyy"
        /**
         * The pattern gives day, full month name and year separated by dots, with the month name
         * in the default locale.
         */
        val sdf = SimpleDateFormat(DATE_FORMAT)
        val textViewTitle: TextView = container.findViewById(R.id.textViewBlogTitle)
        val blogImage: ImageView = container.findViewById(R.id.blog_list_image)
        val textViewLastEntry: TextView = container.findViewById(R.id.textViewLastEntry)
        val textViewNumberOfEntries: TextView = container.findViewById(R.id.textViewBlogPages)
        val lastEntryLabel: TextView = container.findViewById(R.id.blog_list_last_entry_label)

        fun setBlogCell(blog: Blog) {
            textViewTitle.text = blog.blogHeader.title

            if (blog.blogHeader.headerImg != null) {
                Glide
                        .with(context)
                        .load(blog.blogHeader.headerImg)
                        .centerCrop()
                        .into(blogImage)
                // The tag records which source was loaded, either the URL string or the
                // placeholder resource id as text.
                blogImage.tag = blog.blogHeader.headerImg.toString()
            } else {
                Glide
                        .with(context)
                        .load(R.drawable.blog_placeholder)
                        .centerCrop()
                        .into(blogImage)
                blogImage.tag = R.drawable.blog_placeholder.toString()
            }
            textViewLastEntry.text = getLastEntryDateString(blog)
            // A null or empty content list shows 0 and the no-entries label. Otherwise the label
            // is hidden.
            if (blog.content == null || blog.content!!.isEmpty() ) {
                textViewNumberOfEntries.text = 0.toString()
                lastEntryLabel.text = context.getString(R.string.blog_no_entries)
                lastEntryLabel.visibility = View.VISIBLE
            } else {
                textViewNumberOfEntries.text = blog.content?.size.toString()
                lastEntryLabel.visibility = View.GONE
            }

        }

        private fun getLastEntryDateString(blog: Blog): String {
            val lastEntry: ContentObject?
            lastEntry = if (blog.content == null || blog.content!!.isEmpty()) {
                null
            } else {
                // Relies on ContentObject being Comparable, so the first element after a
                // descending sort is the greatest under that ordering.
                blog.content!!.sortedDescending().first()
            }
            var lastEntryDate = ""
            if (lastEntry?.publishDate != null) {
                val dtf = ISODateTimeFormat.dateTimeNoMillis()
                // publishDate must be ISO 8601 without milliseconds, or parseDateTime throws. The
                // result passes through Calendar before sdf formats it.
                val parsedPublushDate: DateTime = dtf.parseDateTime(lastEntry.publishDate)
                val cal = Calendar.getInstance()
                cal.time = parsedPublushDate.toDate()
                lastEntryDate = sdf.format(cal.time)
            }
            return lastEntryDate
        }
    }
}
