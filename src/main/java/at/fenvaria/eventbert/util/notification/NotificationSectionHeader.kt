/*
 * A header row for the notification list: it reports the HEADER_ITEM ordinal so the recycler
 * adapter binds it with the header layout. getView separately reuses or inflates a header view and
 * sets its title.
 */
package at.fenvaria.eventbert.util.notification

import android.view.LayoutInflater
import android.view.View
import android.widget.TextView

import at.fenvaria.eventbert.R

class NotificationSectionHeader(val title: String) : NotificationListViewItem {

    override fun getViewType(): Int {
        return NotificationItemRecyclerAdapter.RowType.HEADER_ITEM.ordinal
    }

    override fun getView(inflater: LayoutInflater, convertView: View?): View? {
        var view = convertView

        if (view == null) {
            view = inflater.inflate(R.layout.notification_item_header, null)
        }

        val headerNotification = view?.findViewById<TextView>(R.id.notification_item_header_title)

        headerNotification?.text = title

        return view
    }
}
