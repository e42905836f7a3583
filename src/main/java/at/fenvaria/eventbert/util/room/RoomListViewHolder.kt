/*
 * Wraps one room list cell: both child views are looked up once at construction, then callers set
 * the title from a room header and show or hide the location icon.
 */
package at.fenvaria.eventbert.util.room

import android.graphics.drawable.Drawable
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import at.fenvaria.eventbert.R
import at.fenvaria.eventbert.data.agendaitem.AgendaItemRoom

class RoomListViewHolder(val container: View) {

    val textViewTitle : TextView
    val locationIcon : ImageView

    init {
        textViewTitle = container.findViewById(R.id.room_list_cell_title)
        locationIcon = container.findViewById(R.id.locationSymbol)
    }

    fun setRoomObject(roomObject: AgendaItemRoom) {
        textViewTitle.text = roomObject.agendaItemRoomHeader.title
    }

    fun showRoomAsCurrentPosition(drawable : Drawable) {
        locationIcon.setImageDrawable(drawable)
        locationIcon.visibility = View.VISIBLE
    }

    fun hideLocationIcon() {
        // GONE also frees the icon's layout space, unlike INVISIBLE.
        locationIcon.visibility = View.GONE
    }
}
