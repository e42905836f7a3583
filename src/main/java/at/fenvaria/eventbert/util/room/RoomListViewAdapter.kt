/*
 * Supplies one list row per AgendaItemRoom: getView inflates or reuses a room_list_cell, fills its
 * title through a RoomListViewHolder and, when currentRoom holds a room id, shows a
 * language-dependent location icon on the row whose header id matches it and hides it on the rest.
 * Rows read currentRoom only while being drawn.
 */
package at.fenvaria.eventbert.util.room

import android.content.Context
import android.graphics.drawable.Drawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import at.fenvaria.eventbert.R
import at.fenvaria.eventbert.data.agendaitem.AgendaItemRoom
import java.util.Locale

class RoomListViewAdapter(context: Context, resource: Int, list: ArrayList<AgendaItemRoom>) : ArrayAdapter<AgendaItemRoom>(context, resource, list) {

    /**
     * Same list handed to ArrayAdapter; getView reads rows from it by position.
     */
    var roomList = list
    // -1 means no current room is known
    var currentRoom : Long = -1

    override fun getView(position: Int, convertView: View?, parent: ViewGroup) : View {
        var holder : RoomListViewHolder
        val room : AgendaItemRoom = roomList.get(position)

        if (convertView == null) {
            val cellToInflate = LayoutInflater.from(context).inflate(R.layout.room_list_cell, parent, false)
            holder = RoomListViewHolder(cellToInflate)
            holder.setRoomObject(room)
            // With currentRoom at -1 neither icon call runs, so the icon keeps whatever state the
            // inflated or reused cell already has.
            if (currentRoom != (-1).toLong()) {
                if (room.agendaItemRoomHeader.id == currentRoom) {
                    holder.showRoomAsCurrentPosition(getLocalizedDrawable())
                } else {
                    holder.hideLocationIcon()
                }
            }
        } else {
            // A reused cell still gets a new holder, so both view lookups run again on every call.
            holder = RoomListViewHolder(convertView)
            holder.setRoomObject(room)
            if (currentRoom != (-1).toLong()) {
                if (room.agendaItemRoomHeader.id == currentRoom) {
                    holder.showRoomAsCurrentPosition(getLocalizedDrawable())
                } else {
                    holder.hideLocationIcon()
                }
            }
        }
        return holder.container
    }

    fun getLocalizedDrawable() : Drawable {
        // Any default language other than German gets the roomlist drawable.
        if (Locale.getDefault().language == "de") {
            return context.resources.getDrawable(R.drawable.raumliste, null)
        }
        return context.resources.getDrawable(R.drawable.roomlist, null)
    }
}
