/*
 * A favourites list row for one agenda item. It fills a reusable cell with time, title and room,
 * and tints its time bar by where the current clock time falls relative to the item's start and
 * end. The three private checks each read both times from the agenda item's header and return
 * false when either is missing, so an item without times gets no tint. toFavoriteReference turns
 * the row back into its content and agenda item id pair.
 */
package at.fenvaria.eventbert.util.favorites

import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView
import at.fenvaria.eventbert.R
import at.fenvaria.eventbert.apiclient.SyncManager
import at.fenvaria.eventbert.data.FavoriteReference
import at.fenvaria.eventbert.data.agendaitem.AgendaItem
import java.util.Date

/**
 * The Item contains a
 * title representing the text content
 * timeString a string that represents the time of the agendaItem
 * contentId contentObject ID
 * agendaItemId agendaItem ID
 *
 */
class FavouriteSectionItem(var title: String?, var roomName: String?, var timeString: String?, var agendaItemId: Long, var contentId: Long, var agendaItem: AgendaItem?, var wasUpdated: Boolean): FavouriteListItem {

    override fun getViewType(): Int {
        return FavouriteSectionListAdapter.RowType.LIST_ITEM.ordinal
    }

    override
    fun getView(inflater: LayoutInflater, convertView: View?): View? {
        var retConvertView = convertView
        if (retConvertView == null) {
            retConvertView = inflater.inflate(R.layout.favourite_cell_entry, null)
        }

        val tvTime: TextView? = retConvertView?.findViewById(R.id.favourite_cell_time)
        val tvTitle: TextView? = retConvertView?.findViewById(R.id.favourite_cell_title)
        val tvRoom: TextView? = retConvertView?.findViewById(R.id.favourite_cell_room)
        val timeSlotView: View? = retConvertView?.findViewById(R.id.time_slot_view)

        tvTime?.text = timeString
        tvTitle?.text = title
        tvRoom?.text = roomName

        val subtitleRelativeLayout: RelativeLayout? = retConvertView?.findViewById(R.id.favourite_cell_subtitle)
        // The room subtitle is laid out only when roomName has text. With GONE it takes no space
        // when the room is null or empty.
        subtitleRelativeLayout?.visibility = if (!roomName.isNullOrEmpty()) View.VISIBLE else View.GONE

        // A running item gets the styled navigation bar colour, a past item gets a light bar and a
        // grey title, and a future item gets a mid-grey bar. For example, with a start of 10:00
        // and an end of 11:00, a time of 10:30 counts as now, 11:30 as past and 09:00 as future.
        // At exactly 10:00 or 11:00 no branch matches, so no colour is set.
        if (checkIfNow()) {
            timeSlotView?.setBackgroundColor(Color.parseColor(SyncManager.getStyling()?.navBarBackgroundColor))
        } else {
            if (checkIfInPast()) {
                timeSlotView?.setBackgroundColor(Color.parseColor(PAST_BAR_COLOR))
                tvTitle?.setTextColor(Color.parseColor(PAST_TEXT_COLOR))
            } else if (checkIfInFuture()) {
                timeSlotView?.setBackgroundColor(Color.parseColor(FUTURE_BAR_COLOR))
            }
        }

        return retConvertView
    }

    /**
     * The arguments go in constructor order: the content id first, then the agenda item id. The
     * agenda item and display fields are not carried over.
     */
    fun toFavoriteReference(): FavoriteReference {
        return FavoriteReference(contentId, agendaItemId)
    }

    private fun checkIfNow(): Boolean {
        val fromMillis = agendaItem?.agendaItemHeader?.startTime?.timeInMillis
        val toMillis = agendaItem?.agendaItemHeader?.endTime?.timeInMillis
        val now = Date().time
        return if ((fromMillis != null) && (toMillis != null)) {
            now > fromMillis && now < toMillis
        } else {
            false
        }
    }

    private fun checkIfInPast(): Boolean {
        val fromMillis = agendaItem?.agendaItemHeader?.startTime?.timeInMillis
        val toMillis = agendaItem?.agendaItemHeader?.endTime?.timeInMillis
        val now = Date().time
        return if ((fromMillis != null) && (toMillis != null)) {
            now > toMillis
        } else {
            false
        }
    }

    private fun checkIfInFuture(): Boolean {
        val fromMillis = agendaItem?.agendaItemHeader?.startTime?.timeInMillis
        val toMillis = agendaItem?.agendaItemHeader?.endTime?.timeInMillis
        val now = Date().time
        return if ((fromMillis != null) && (toMillis != null)) {
            now < fromMillis
        } else {
            false
        }
    }

    /**
     * Hex colour strings, parsed with Color.parseColor on every bind.
     */
    companion object {
        val PAST_TEXT_COLOR = "#878787"
        val PAST_BAR_COLOR = "#f1f1f1"
        val FUTURE_BAR_COLOR = "#d8d8d8"
    }

}
