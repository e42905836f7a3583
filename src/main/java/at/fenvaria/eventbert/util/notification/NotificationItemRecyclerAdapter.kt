/*
 * Shows a mixed list of notifications and section headers in a RecyclerView. Each item reports a
 * RowType ordinal through getViewType, which onCreateViewHolder uses to pick the layout and
 * onBindViewHolder uses to pick the cast. A notification row shows its title, description and
 * relative time, an optional Glide image, an unread badge and an expandable description. When the
 * notification has a button link, the row also shows a styled button that follows deep links
 * through MainActivity and dismisses the inbox dialog. Holders are never recycled, so each
 * holder's `expanded` flag and click listeners stay tied to one row. Whole-row clicks go to the
 * listener set by setItemClickListener.
 */
package at.fenvaria.eventbert.util.notification

import android.animation.ObjectAnimator
import android.content.Context
import android.graphics.BlendMode
import android.graphics.BlendModeColorFilter
import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.Rect
import android.net.Uri
import android.os.Build
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.RotateAnimation
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.RecyclerView

import at.fenvaria.eventbert.MainActivity
import at.fenvaria.eventbert.R
import at.fenvaria.eventbert.apiclient.SyncManager
import at.fenvaria.eventbert.data.Notification
import at.fenvaria.eventbert.data.Styling
import at.fenvaria.eventbert.database.DatabaseHandler
import at.fenvaria.eventbert.util.DeepLinkParser

import com.bumptech.glide.Glide

import java.text.SimpleDateFormat
import java.util.Date

class NotificationItemRecyclerAdapter(
    var list: ArrayList<NotificationListViewItem>,
    val context: Context,
    val inboxFragment: DialogFragment
) :
    RecyclerView.Adapter<RecyclerView.ViewHolder?>() {

    /**
     * Each constant's ordinal is the integer view type: getItemViewType returns it and
     * onCreateViewHolder compares against it, so list items must report exactly these ordinals.
     */
    enum class RowType {
        LIST_ITEM, HEADER_ITEM
    }

    val TAG: String = javaClass.simpleName
    var clickListener: NotificationItemClickListener? = null
    val inflater: LayoutInflater = LayoutInflater.from(context)
    /**
     * Read once, when the adapter is built; if it is null, the button keeps its layout colors.
     */
    var styling: Styling? = DatabaseHandler.getStylingObject(context)

    /**
     * The previous list object is emptied before the reference is swapped, so any other holder of
     * that object sees it empty; nothing is notified here, so the caller must refresh the adapter.
     */
    fun setNewObjectList(newList: ArrayList<NotificationListViewItem>) {
        list.clear()
        list = newList
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return if (viewType == RowType.LIST_ITEM.ordinal) {
            val view = inflater.inflate(R.layout.notification_item_cell, parent, false)
            val viewHolder = NotificationItemViewHolder(view)
            // Marking the holder non-recyclable keeps the per-row expand state, rotated arrow and
            // listeners from leaking into another row.
            viewHolder.setIsRecyclable(false)
            viewHolder
        } else {
            val view = inflater.inflate(R.layout.notification_item_header, parent, false)
            val viewHolder = NotificationHeaderViewHolder(view)
            viewHolder.setIsRecyclable(false)
            viewHolder
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val listItem = list[holder.bindingAdapterPosition]
        if (holder.itemViewType == RowType.LIST_ITEM.ordinal) {
            // LIST_ITEM rows must be Notification objects with a non-null date, or the cast and
            // the `!!` below throw.
            val notification = listItem as Notification
            val realHolder = holder as NotificationItemViewHolder
            realHolder.title.text = notification.title
            realHolder.message.text = notification.description
            val notificationTime = getNotificationTime(notification.date!!)
            realHolder.timeTextView.text = notificationTime
            realHolder.icon.visibility = View.GONE
            if (notification.image.isNullOrEmpty()) {
                // The image view is looked up as nullable, so a layout without it simply skips the
                // image.
                realHolder.image?.visibility = View.GONE
            } else {
                realHolder.image?.visibility = View.VISIBLE
                Glide
                    .with(context)
                    .load(notification.image)
                    .centerCrop()
                    .into(realHolder.image!!)
            }
            if (notification.buttonLink.isNullOrEmpty()) {
                realHolder.button.visibility = View.GONE
            } else {
                realHolder.button.visibility = View.VISIBLE
                if (styling != null) {
                    // API 29 and later use BlendModeColorFilter, and older versions use the
                    // PorterDuff overload; either way Color.parseColor throws
                    // IllegalArgumentException on a malformed color string.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                        realHolder.button.background.colorFilter =
                            BlendModeColorFilter(
                                Color.parseColor(styling?.navBarBackgroundColor),
                                BlendMode.SRC_ATOP
                            )
                    } else {
                        realHolder.button.background.setColorFilter(
                            Color.parseColor(styling?.navBarBackgroundColor),
                            PorterDuff.Mode.SRC_ATOP
                        )
                    }
                    realHolder.button.setTextColor(Color.parseColor(styling?.navBarTitleColor))
                }
                // Both the current host and the link host must be non-null for anything to happen.
                // The path is then matched in order: "/content/", then "/quiz/", then
                // "/market_place/". A path such as "/a/content/quiz/1" therefore takes the content
                // branch.
                realHolder.button.setOnClickListener {
                    val link = notification.buttonLink
                    val linkUri = Uri.parse(link)
                    val linkHost = linkUri.host
                    val currentHostUrl = SyncManager.getCurrentHostUrl(context)
                    Log.d(TAG, "onItemClick")
                    Log.d(TAG, "currentHost     : ${currentHostUrl}")
                    Log.d(TAG, "linkHost         : ${linkUri}")
                    if (currentHostUrl == null || linkHost == null) {
                        return@setOnClickListener
                    }
                    if (linkUri.path.toString().contains("/content/")) {
                        val contentId = DeepLinkParser.parseContentAppLink(linkUri.path.toString())
                        // -1L means the id could not be parsed; then nothing navigates and the
                        // dialog stays open.
                        if (contentId != -1L) {
                            val menuItemId =
                                DeepLinkParser.getMenuItemIdByContentId(contentId, context)
                            (inboxFragment.activity as MainActivity).navigateToAppLinkTarget(
                                menuItemId,
                                true
                            )
                            inboxFragment.dismiss()
                        }
                    } else if (linkUri.path.toString().contains("/quiz/")) {
                        val quizId = DeepLinkParser.parseQuizAppLink(linkUri.path.toString())
                        if (quizId != -1L) {
                            val menuItemId = DeepLinkParser.getMenuItemIdByQuizId(quizId)
                            (inboxFragment.activity as MainActivity).navigateToAppLinkTarget(
                                menuItemId,
                                true
                            )
                            inboxFragment.dismiss()
                        }
                    } else if (linkUri.path.toString().contains("/market_place/")) {
                        // Marketplace links open externally without dismissing the dialog.
                        // Failures from requireActivity on a detached fragment, the cast, or
                        // openExternalUrl are caught and only printed.
                        try {
                            (inboxFragment.requireActivity() as MainActivity).openExternalUrl(linkUri.toString())
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    }
                }
            }
            if (notification.isRead) {
                realHolder.isReadBadge.visibility = View.GONE
            } else {
                realHolder.isReadBadge.visibility = View.VISIBLE
            }
            // Posting defers the check until the message view has been laid out, so
            // isTextTruncated sees a real measured width.
            realHolder.message.post {
                if (isTextTruncated(realHolder.message.text.toString(), realHolder.message)) {
                    // The text area and the arrow both toggle the same state: flip `expanded`,
                    // rotate the arrow, and animate maxLines.
                    realHolder.textLayout.setOnClickListener {
                        if (!realHolder.expanded) {
                            realHolder.expanded = true
                            rotateImageView(realHolder.expandButton, realHolder.expanded)
                            setTextViewParams(realHolder.message, realHolder.expanded)
                        } else {
                            realHolder.expanded = false
                            rotateImageView(realHolder.expandButton, realHolder.expanded)
                            setTextViewParams(realHolder.message, realHolder.expanded)
                        }
                    }
                    realHolder.expandButton.setOnClickListener {
                        if (!realHolder.expanded) {
                            realHolder.expanded = true
                            rotateImageView(realHolder.expandButton, realHolder.expanded)
                            setTextViewParams(realHolder.message, realHolder.expanded)
                        } else {
                            realHolder.expanded = false
                            rotateImageView(realHolder.expandButton, realHolder.expanded)
                            setTextViewParams(realHolder.message, realHolder.expanded)
                        }
                    }
                } else {
                    // INVISIBLE rather than GONE keeps the arrow's space, so the row layout does
                    // not shift.
                    realHolder.expandButton.visibility = View.INVISIBLE
                }
            }
        } else {
            // Any non-LIST_ITEM type is treated as a header, so header items must be
            // NotificationSectionHeader.
            val sectionHeader = listItem as NotificationSectionHeader
            val realHolder = holder as NotificationHeaderViewHolder
            realHolder.headerText.text = sectionHeader.title
        }
    }

    /**
     * Hyphens become underscores before lookup, e.g. "info-circle" becomes "info_circle". The
     * drawable folder is tried first, then mipmap, and the result is 0 if neither has the name.
     */
    private fun getIconIdByName(iconName: String): Int {
        val name = iconName.replace("-", "_")
        var id: Int = context.resources.getIdentifier(name, "drawable", context.packageName)
        if (id == 0) {
            id = context.resources.getIdentifier(name, "mipmap", context.packageName)
        }
        return id
    }

    override fun getItemCount(): Int {
        return list.size
    }

    /**
     * Delegates to the item, so onCreateViewHolder and onBindViewHolder agree on each row's kind.
     */
    override fun getItemViewType(position: Int): Int {
        return list[position].getViewType()
    }

    class NotificationItemDecoration : RecyclerView.ItemDecoration() {
        override fun getItemOffsets(
            outRect: Rect,
            view: View,
            parent: RecyclerView,
            state: RecyclerView.State
        ) {
            // Raw pixels, not dp, so the gap under each child looks smaller on denser screens.
            outRect.bottom = 20
        }
    }

    inner class NotificationItemViewHolder(val view: View) : RecyclerView.ViewHolder(view),
        View.OnClickListener {
        val title: TextView = view.findViewById(R.id.notification_cell_title)
        val message: TextView = view.findViewById(R.id.notification_cell_description)
        val icon: ImageView = view.findViewById(R.id.notification_cell_icon)
        val expandButton: ImageView = view.findViewById(R.id.notification_cell_expand_icon)
        val timeTextView: TextView = view.findViewById(R.id.notification_cell_time)
        val button: TextView = view.findViewById(R.id.notification_button)
        val isReadBadge: ImageView = view.findViewById(R.id.notification_cell_badge)
        /**
         * Nullable because the layout may not contain this view; onBindViewHolder uses safe calls
         * on it.
         */
        val image: ImageView? = view.findViewById(R.id.notification_image)
        val textLayout: ConstraintLayout = view.findViewById(R.id.notification_cell_text_layout)
        /**
         * Starts collapsed, matching the 2-line limit that setTextViewParams restores.
         */
        var expanded: Boolean = false

        init {
            view.setOnClickListener(this)
        }

        override fun onClick(v: View?) {
            if (clickListener != null) {
                // bindingAdapterPosition can be RecyclerView.NO_POSITION (-1) when the holder is
                // not bound; it is passed on unchanged.
                clickListener?.onItemClick(view, this.bindingAdapterPosition)
            }

        }
    }

    inner class NotificationHeaderViewHolder(val view: View) : RecyclerView.ViewHolder(view) {
        val headerText: TextView = view.findViewById(R.id.notification_item_header_title)
    }

    interface NotificationItemClickListener {
        fun onItemClick(v: View?, pos: Int)
    }

    /**
     * Elapsed whole minutes, truncated by integer division. Under 1 minute (including 59 s, or a
     * future date, which gives a negative value) shows the "now" string. 1 to 9 minutes fills the
     * minutes format, e.g. 5. Anything older shows only the clock time, e.g. "14:30", with no date
     * part.
     */
    private fun getNotificationTime(date: Date): String {
        val diff: Long = (Date().time - date.time) / 1000 / 60
        return if (diff < 1) {
            context.getString(R.string.notification_received_now)
        } else if ((diff >= 1) && (diff < 10)) {
            String.format(context.getString(R.string.notification_received_minutes), diff)
        } else SimpleDateFormat("HH:mm").format(date)
    }

    fun setItemClickListener(itemClickListener: NotificationItemClickListener) {
        clickListener = itemClickListener
    }

    // Measures the text with one extra line allowed to find out whether it exceeds the current max lines
    private fun isTextTruncated(text: String?, textView: TextView?): Boolean {
        // measuredWidth must be non-null here, because the `!!` below throws when textView is
        // null.
        val viewWidth = textView?.measuredWidth
        val currentMaxLines = textView?.maxLines ?: 2
        // For example, with maxLines 2 the text is measured with up to 3 lines; a lineCount of 3
        // then proves it did not fit in 2.
        textView?.maxLines = currentMaxLines + 1
        textView?.measure(
            View.MeasureSpec.makeMeasureSpec(viewWidth!!, View.MeasureSpec.AT_MOST),
            View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
        )

        val textHeight = textView?.lineCount!!
        // Puts the original limit back before reporting.
        textView.maxLines = currentMaxLines

        if (textHeight > currentMaxLines) {
            return true
        }

        // Fallback for text that fits the line count but is cut inside the last line: more than
        // one ellipsized character counts as truncated.
        if (textView != null && text != null) {
            val layout = textView.layout
            if (layout != null) {
                val lines = layout.lineCount
                if (lines > 0) {
                    val ellipsisCount = layout.getEllipsisCount(lines - 1)
                    if (ellipsisCount > 1) {
                        return true
                    }
                }
            }
        }

        return false
    }

    /**
     * Turns the arrow about its center, from 0 to 90 degrees when expanding and back when
     * collapsing. fillAfter keeps the final angle after the 500 ms animation ends.
     */
    private fun rotateImageView(view: ImageView, start: Boolean) {
        val rotateAnimation: RotateAnimation = if (start) {
            RotateAnimation(
                0f, 90f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f
            )
        } else {
            RotateAnimation(
                90f, 0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f
            )
        }
        rotateAnimation.duration = 500
        rotateAnimation.fillAfter = true
        view.startAnimation(rotateAnimation)
    }

    /**
     * ObjectAnimator drives TextView.setMaxLines by reflection on the "maxLines" property.
     * Expanded text is still capped at 25 lines, and collapsing returns to 2.
     */
    private fun setTextViewParams(textView: TextView, start: Boolean) {
        if (start) {
            val an = ObjectAnimator.ofInt(textView, "maxLines", 25)
            an.duration = 250
            an.start()
        } else {
            val an = ObjectAnimator.ofInt(textView, "maxLines", 2)
            an.duration = 250
            an.start()
        }
    }
}
