/*
 * Holds one dated notification, and renders itself as a row for NotificationItemRecyclerAdapter.
 * Notifications sort by date. getView fills a reused or newly inflated cell with the time, title
 * and description, and it shows the icon view only when an icon string is present.
 */
package at.fenvaria.eventbert.data

import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import at.fenvaria.eventbert.R
import at.fenvaria.eventbert.util.notification.NotificationItemRecyclerAdapter
import at.fenvaria.eventbert.util.notification.NotificationListViewItem
import at.fenvaria.eventbert.util.notification.NotificationType
import java.text.SimpleDateFormat
import java.util.Date

class Notification(var id: Long, date: Date, var title: String?, var description: String?, var icon: String?, var buttonLink: String?, var image: String?, var type: NotificationType) : Comparable<Notification>, NotificationListViewItem {

    var date: Date? = date

    var isRead: Boolean = false

    override fun compareTo(other: Notification): Int {
        // Throws if this date is null. A null other.date also throws inside Date.compareTo.
        return date?.compareTo(other.date)!!
    }

    override fun getViewType(): Int {
        return NotificationItemRecyclerAdapter.RowType.LIST_ITEM.ordinal
    }

    override fun getView(inflater: LayoutInflater, convertView: View?): View? {
        // A recycled view is reused as it is, and the layout is inflated only when none is passed
        // in.
        var convertView = convertView
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.notification_item_cell, null)
        }

        val timeTextView = convertView?.findViewById<TextView>(R.id.notification_cell_time)
        val titleTextView = convertView?.findViewById<TextView>(R.id.notification_cell_title)
        val descriptionTextView = convertView?.findViewById<TextView>(R.id.notification_cell_description)
        val iconImageView = convertView?.findViewById<ImageView>(R.id.notification_cell_icon)

        // Uses the default locale and keeps only hours and minutes, so 14:05:33 shows as 14:05.
        val formatter = SimpleDateFormat("HH:mm")

        // A null date throws here.
        timeTextView?.text = formatter.format(date!!)
        titleTextView?.text = title
        descriptionTextView?.text = description

        // The icon string only toggles visibility; no image is loaded into the view here.
        if (icon.isNullOrEmpty()) {
            iconImageView?.visibility = View.GONE
        } else {
            iconImageView?.visibility = View.VISIBLE
        }

        return convertView
    }
}
