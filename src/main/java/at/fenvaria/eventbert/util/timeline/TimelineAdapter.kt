/*
 * Feeds a RecyclerView timeline. Adapter position 0 is a header that shows the current user's
 * picture (or a placeholder icon) and an add-posting button; every later position shows
 * list[position - 1]. getItemViewType sorts each posting into TEXT, IMAGE or TEXT_AND_IMAGE by
 * which of text and image are filled, and onBindViewHolder uses that type to hide or fill the
 * content views of a single shared posting layout. User actions leave the adapter only through the
 * nullable listener properties, which callers set after construction; if a listener is null, its
 * action does nothing. Tapping an image opens a fullscreen dialog, and TimelineItemDecoration pads
 * the bottom of the last row.
 */
package at.fenvaria.eventbert.util.timeline

import android.app.AlertDialog
import android.content.Context
import android.graphics.BlendMode
import android.graphics.BlendModeColorFilter
import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.Rect
import android.net.Uri
import android.os.Build
import android.text.format.DateUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.widget.PopupMenu
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.res.ResourcesCompat
import androidx.recyclerview.widget.RecyclerView

import at.fenvaria.eventbert.R
import at.fenvaria.eventbert.data.timeline.Author
import at.fenvaria.eventbert.data.timeline.TimelinePosting

import com.bumptech.glide.Glide
import com.github.piasy.biv.view.BigImageView
import com.google.android.material.imageview.ShapeableImageView

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date

import org.joda.time.format.ISODateTimeFormat

/**
 * user is the signed-in author. If it is null, the header falls back to the icon and no posting
 * offers the edit/delete menu.
 */
class TimelineAdapter(
    var list: ArrayList<TimelinePosting>,
    val context: Context,
    val user: Author?
) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    val TAG = this::class.java.simpleName
    val sdf = SimpleDateFormat(DATE_FORMAT)
    val inflater: LayoutInflater = LayoutInflater.from(context)

    /**
     * The four listener properties start as null and are invoked with ?. so an unset listener
     * makes its click a no-op.
     */
    var headerClickListener: TimelineHeaderClickListener? = null
    var clickListener: TimelineClickListener? = null
    var shareListener: TimelineShareListener? = null
    var menuListener: TimelineMenuListener? = null

    private enum class TimelineViewType {
        HEADER, TEXT, IMAGE, TEXT_AND_IMAGE
    }

    /**
     * This only swaps the backing list reference; the caller must still notify the adapter so
     * RecyclerView re-reads getItemCount and the bound rows.
     */
    fun setNewDataList(newList: ArrayList<TimelinePosting>) {
        this.list.clear()
        this.list = newList
    }

    /**
     * All three posting types inflate the same layout, and binding hides whichever content view
     * the type does not use. Holders are marked non-recyclable, so the visibility changes made
     * during binding are not carried over into another posting's row.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // header view holder for the first position
        if (viewType === TimelineViewType.HEADER.ordinal) {
            val view: View =
                inflater.inflate(R.layout.timeline_header_view, parent, false)
            val timelineViewHolder = TimelineHeaderViewHolder(view)
            timelineViewHolder.setIsRecyclable(false)
            return timelineViewHolder
        }
        // posting view holder for all other positions
        val view: View =
            inflater.inflate(R.layout.timeline_posting_cell_image_with_text, parent, false)
        val timelineViewHolder = TimelineViewHolder(view)
        timelineViewHolder.setIsRecyclable(false)
        return timelineViewHolder
    }

    /**
     * Position 0 is always the header. Every other position maps to list[position - 1] because the
     * header shifts the postings down by one; for example, position 3 shows list[2].
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (position === 0) {
            val headerViewHolder = holder as TimelineHeaderViewHolder
            if (user?.profile_img != null) {
                headerViewHolder.userIconView.visibility = View.GONE
                headerViewHolder.userImageView.visibility = View.VISIBLE
                Glide.with(context)
                    .load(user.profile_img)
                    .centerCrop()
                    .into(headerViewHolder.userImageView)
            } else {
                headerViewHolder.userIconView.visibility = View.VISIBLE
                headerViewHolder.userImageView.visibility = View.GONE
            }

            // This replaces the holder's own click listener that was set in its init block, so
            // taps reach headerClickListener instead.
            headerViewHolder.addPosting.setOnClickListener {
                headerClickListener?.onHeaderButtonClick()
            }
        } else {
            val timelinePosting = list[position - 1]
            val timelineViewHolder = holder as TimelineViewHolder
            val viewType = getItemViewType(position)

            //Profile pic
            if (!timelinePosting.author.profile_img.isNullOrEmpty()) {
                timelineViewHolder.userInitials.visibility = View.GONE
                timelineViewHolder.shapeUserImage.visibility = View.VISIBLE
                Glide.with(context)
                    .load(timelinePosting.author.profile_img)
                    .centerCrop()
                    .into(timelineViewHolder.shapeUserImage)
            } else {
                var initials = ""
                initials = if (timelinePosting.author.first_name?.isEmpty() != true)
                    timelinePosting.author.first_name?.first().toString()
                else ""
                if (timelinePosting.author.last_name?.isEmpty() != true)
                    initials += timelinePosting.author.last_name?.first().toString()

                initials = initials.uppercase()
                timelineViewHolder.shapeUserImage.visibility = View.GONE
                timelineViewHolder.userInitials.text = initials
                timelineViewHolder.userInitials.visibility = View.VISIBLE
            }

            //Name
            timelineViewHolder.userName.text =
                timelinePosting.author.first_name.plus(" ").plus(timelinePosting.author.last_name)
            // The edit/delete menu is only wired for postings whose author id matches the
            // signed-in user. For everyone else the menu button is hidden.
            if (user != null && timelinePosting.author.id == user.id) {
                timelineViewHolder.menuButton.setOnClickListener {
                    val popup =
                        PopupMenu(context, timelineViewHolder.menuButton)
                    popup.inflate(R.menu.timeline_posting_menu)
                    // Returning true marks the edit and delete items as consumed. Any other item
                    // id falls through to false, so the menu does not treat it as handled.
                    popup.setOnMenuItemClickListener {
                        when (it.itemId) {
                            R.id.posting_edit -> {
                                menuListener?.onEditClick(timelinePosting.id)
                                return@setOnMenuItemClickListener true
                            }
                            R.id.posting_delete -> {
                                menuListener?.onDeleteClick(timelinePosting.id)
                                return@setOnMenuItemClickListener true
                            }
                        }
                        false
                    }
                    popup.show()
                }
            } else {
                timelineViewHolder.menuButton.visibility = View.GONE
            }

            //Date
            val format = ISODateTimeFormat.dateTime()
            val calendar = Calendar.getInstance()
            calendar.time = format.parseDateTime(timelinePosting.created_at).toDate()

            // This renders the time relative to now at minute resolution with abbreviated units,
            // so a posting created five minutes ago reads roughly like "5 min. ago".
            timelineViewHolder.time.text = DateUtils.getRelativeTimeSpanString(
                calendar.time.time, Date().time, DateUtils.MINUTE_IN_MILLIS,
                DateUtils.FORMAT_ABBREV_RELATIVE
            )

            //Content
            if (viewType === TimelineViewType.TEXT.ordinal) {
                timelineViewHolder.contentImage?.visibility = View.GONE
                timelineViewHolder.contentText?.text = timelinePosting.text
            } else if (viewType === TimelineViewType.IMAGE.ordinal) {
                timelineViewHolder.contentText?.visibility = View.GONE
                Glide.with(context)
                    .load(timelinePosting.image)
                    .centerCrop()
                    .into(timelineViewHolder.contentImage!!)
            } else if (viewType === TimelineViewType.TEXT_AND_IMAGE.ordinal) {
                timelineViewHolder.contentText?.text = timelinePosting.text
                if (timelinePosting.image.isNullOrEmpty()) {
                    timelineViewHolder.contentImage?.visibility = View.GONE
                } else {
                    Glide.with(context)
                        .load(timelinePosting.image)
                        .centerCrop()
                        .into(timelineViewHolder.contentImage!!)
                    timelineViewHolder.contentImage.visibility = View.VISIBLE
                }
            }

            // Only image-bearing types get the tap-to-enlarge listener. An IMAGE posting can still
            // have a null image, because getItemViewType also sends postings with neither text nor
            // image to IMAGE.
            if (viewType === TimelineViewType.IMAGE.ordinal || viewType === TimelineViewType.TEXT_AND_IMAGE.ordinal) {
                timelineViewHolder.contentImage?.setOnClickListener {
                    // An IMAGE posting may have no image at all, and then there is nothing to show.
                    val image = timelinePosting.image ?: return@setOnClickListener
                    val dialogBuilder = AlertDialog.Builder(context, R.style.FullscreenImageDialog)
                    val inflater = LayoutInflater.from(context)
                    val dialogView = inflater.inflate(R.layout.dialog_big_image_fullscreen, null)
                    dialogBuilder.setView(dialogView)

                    val bigImage = dialogView.findViewById<BigImageView>(R.id.bigImageView)
                    bigImage.setInitScaleType(2)
                    bigImage.showImage(Uri.parse(image))

                    val cancelImageButton = dialogView.findViewById<ImageView>(R.id.exitBigImageViewButton)
                    val shareImageButton = dialogView.findViewById<ImageView>(R.id.shareBigImageViewButton)

                    val timesDrawable = ResourcesCompat.getDrawable(context.resources, R.drawable.times, null)
                    val shareDrawable = ResourcesCompat.getDrawable(context.resources, R.drawable.share_square, null)

                    // BlendModeColorFilter requires API 29 (Q). Older devices use the deprecated
                    // PorterDuff overload; both tint the close and share icons light gray with
                    // SRC_ATOP.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                        timesDrawable?.colorFilter = BlendModeColorFilter(Color.LTGRAY, BlendMode.SRC_ATOP)
                        shareDrawable?.colorFilter = BlendModeColorFilter(Color.LTGRAY, BlendMode.SRC_ATOP)
                    } else {
                        @Suppress("DEPRECATION")
                        timesDrawable?.setColorFilter(Color.LTGRAY, PorterDuff.Mode.SRC_ATOP)
                        @Suppress("DEPRECATION")
                        shareDrawable?.setColorFilter(Color.LTGRAY, PorterDuff.Mode.SRC_ATOP)
                    }

                    cancelImageButton.setImageDrawable(timesDrawable)
                    shareImageButton.setImageDrawable(shareDrawable)

                    // The dialog is created before the button listeners are set, so the close
                    // button can capture alertDialog and dismiss it.
                    val alertDialog = dialogBuilder.create()
                    // set cancel click listener for cancel button
                    cancelImageButton.setOnClickListener {
                        alertDialog.dismiss()
                    }

                    shareImageButton.setOnClickListener {
                        // This click can only run after the guard above has found a non-null
                        // image, so the !! here cannot fail.
                        shareListener?.onShare(timelinePosting.image!!)
                    }

                    //click outside of dialog to dismiss
                    alertDialog.setCanceledOnTouchOutside(true)
                    alertDialog.show()
                }
            }
        }
    }

    /**
     * The count is always one more than the number of postings, so an empty list still shows the
     * header row.
     */
    override fun getItemCount(): Int {
        // one extra item for the header
        return list.size + 1
    }

    /**
     * Classification is by which fields are non-empty. Text plus image gives TEXT_AND_IMAGE, text
     * alone gives TEXT, and anything else gives IMAGE, including a posting with neither text nor
     * image.
     */
    override fun getItemViewType(position: Int): Int {
        if (position === 0) {
            return TimelineViewType.HEADER.ordinal
        }
        val posting = list[position - 1]
        if (!posting.text.isNullOrEmpty() && !posting.image.isNullOrEmpty()) {
            return TimelineViewType.TEXT_AND_IMAGE.ordinal
        } else if (!posting.text.isNullOrEmpty() && posting.image.isNullOrEmpty()) {
            return TimelineViewType.TEXT.ordinal
        }
        return TimelineViewType.IMAGE.ordinal
    }

    /**
     * This holder caches the views of the shared posting layout once, so binding does not repeat
     * findViewById. contentText and contentImage are nullable and are accessed with ?. or !!
     * during binding.
     */
    inner class TimelineViewHolder(val view: View) :
        RecyclerView.ViewHolder(view), View.OnClickListener {
        val shapeUserImage: ShapeableImageView
        val userInitials: TextView
        val userName: TextView
        val time: TextView
        val contentText: TextView?
        val contentImage: ImageView?
        val menuButton: ImageView
        var expanded=false

        override fun onClick(v: View?) {

        }

        init {
            val userImage =
                view.findViewById<ConstraintLayout>(R.id.userImageLayout)
            // clipToOutline makes the picture container and the image clip their content to the
            // view outline, so a loaded photo keeps the container's shape.
            userImage.clipToOutline = true

            shapeUserImage = view.findViewById(R.id.userImageView)
            shapeUserImage.clipToOutline = true
            userInitials = view.findViewById(R.id.userInitials)
            userName = view.findViewById(R.id.userName)
            time = view.findViewById(R.id.postingDate)
            contentText = view.findViewById(R.id.contentTextView)
            contentImage = view.findViewById(R.id.contentImage)
            menuButton = view.findViewById(R.id.menuButton)

        }
    }

    /**
     * This holder caches the header's views. Its init registers the holder itself as the add
     * button's click listener, but onBindViewHolder later replaces that listener.
     */
    inner class TimelineHeaderViewHolder(val view: View) :
        RecyclerView.ViewHolder(view), View.OnClickListener {
        val addPosting: TextView
        val userImageView: ShapeableImageView
        val userIconView: ShapeableImageView

        override fun onClick(v: View?) {

        }

        init {
            val userImage =
                view.findViewById<ConstraintLayout>(R.id.userImageLayout)
            userImage.clipToOutline = true
            addPosting = view.findViewById(R.id.addPosting)
            this.userImageView = view.findViewById(R.id.userImageView) as ShapeableImageView
            this.userImageView.clipToOutline = true
            this.userIconView = view.findViewById(R.id.userIconView) as ShapeableImageView
            this.userIconView.clipToOutline = true
            this.addPosting.setOnClickListener(this)
        }
    }

    /**
     * Adds 20 pixels of bottom space under the last adapter item. Because itemCount includes the
     * header, three postings give a count of 4, so position 3 is padded.
     */
    class TimelineItemDecoration : RecyclerView.ItemDecoration() {
        override fun getItemOffsets(
            outRect: Rect,
            view: View,
            parent: RecyclerView,
            state: RecyclerView.State
        ) {
            //position of the posting in the timeline, 0 is the add button
            val itemPosition = parent.getChildLayoutPosition(view)
            if (itemPosition == parent.adapter!!.itemCount - 1) {
                outRect.bottom = 20
            }
        }
    }

    /**
     * This listener receives the tapped view and its adapter position.
     */
    interface TimelineClickListener {
        fun onItemClick(view: View, pos: Int)
    }

    /**
     * This listener receives the image URL string of the posting that is currently shown in the
     * fullscreen dialog.
     */
    interface TimelineShareListener {
        fun onShare(url: String)
    }

    /**
     * Both callbacks receive the posting id. They are only reachable from the menu of postings
     * written by the signed-in user.
     */
    interface TimelineMenuListener {
        fun onEditClick(postingId: Long)
        fun onDeleteClick(postingId: Long)
    }

    interface TimelineHeaderClickListener {
        fun onHeaderButtonClick()
    }

    companion object {
        /**
         * A SimpleDateFormat pattern with a two-digit day, the full month name and the four-digit
         * year separated by dots, for example 04.March.2021 in an English locale.
         */
        const val DATE_FORMAT = "dd.MMMM.yyyy"
    }
}
