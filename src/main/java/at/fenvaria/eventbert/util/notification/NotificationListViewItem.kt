package at.fenvaria.eventbert.util.notification

import android.view.LayoutInflater
import android.view.View

/**
 * A row of the notification inbox; getViewType returns a NotificationItemRecyclerAdapter.RowType
 * ordinal.
 */
interface NotificationListViewItem {
    fun getViewType(): Int
    fun getView(inflater: LayoutInflater, convertView: View?): View?
}
